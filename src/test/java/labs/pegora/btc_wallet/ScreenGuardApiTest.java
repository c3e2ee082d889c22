/*
 * Checks that ScreenGuardApi's setters change FLAG_SECURE on the activity's window, reading the
 * flag back after each call.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenGuardApiTest {

  private static int secureFlag(DartSide dart) {
    // Masks out the other window flags, giving FLAG_SECURE when it is set and 0 otherwise.
    return dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
  }

  @Test
  public void setSecureAndBlurToggleTheSecureFlag() throws Exception {
    DartSide dart = new DartSide();
    assertEquals(true, dart.value("ScreenGuardApi.setSecure", true));
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag(dart));
    assertEquals(true, dart.value("ScreenGuardApi.setSecure", false));
    assertEquals(0, secureFlag(dart));
    assertEquals(true, dart.value("ScreenGuardApi.setBlurInSwitcher", true));
    // Turning on blur in the app switcher sets the same secure flag again.
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag(dart));
  }
}
