/*
 * Drives AppLockApi.authenticate through DartSide under Robolectric and checks the reply lists:
 * [true] when the biometric.enrolled property is set, and an error code with its message when the
 * prompt is refused or the device reports no secure lock screen.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockApiTest {

  @After
  public void noBiometric() {
    // Cleared after each test so an enrolled state never carries over into the next one.
    System.clearProperty("biometric.enrolled");
  }

  @Test
  public void authenticateAnswersTrueOnceTheUserPasses() throws Exception {
    DartSide dart = new DartSide();
    System.setProperty("biometric.enrolled", "true");
    assertEquals(List.of(true), dart.call("AppLockApi.authenticate", "Unlock the wallet"));
  }

  @Test
  public void refusedPromptAndMissingLockScreenAreErrors() throws Exception {
    DartSide dart = new DartSide();
    List<?> refused = dart.call("AppLockApi.authenticate", "Unlock the wallet");
    assertEquals(List.of("AUTH_ERROR_11", "Authentication failed"), refused.subList(0, 2));
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
        .setIsDeviceSecure(false);
    assertEquals("no_lock_screen", dart.call("AppLockApi.authenticate", "Unlock").get(0));
  }
}
