/*
 * Stand-in for androidx.biometric's BiometricManager. A biometric counts as enrolled when the
 * system property biometric.enrolled is true (default false); a device credential is usable when
 * the keyguard reports a secure lock screen.
 */
package androidx.biometric;

import android.app.KeyguardManager;
import android.content.Context;

public class BiometricManager {
  public static final int BIOMETRIC_SUCCESS = 0;
  public static final int BIOMETRIC_ERROR_NONE_ENROLLED = 11;

  public interface Authenticators {
    int BIOMETRIC_STRONG = 15;
    int DEVICE_CREDENTIAL = 32768;
  }

  private final Context context;

  private BiometricManager(Context context) {
    this.context = context;
  }

  public static BiometricManager from(Context context) {
    return new BiometricManager(context);
  }

  static boolean biometricEnrolled() {
    return Boolean.getBoolean("biometric.enrolled");
  }

  public int canAuthenticate(int authenticators) {
    KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    if ((authenticators & Authenticators.DEVICE_CREDENTIAL) != 0 && keyguard.isDeviceSecure()) {
      return BIOMETRIC_SUCCESS;
    }
    if ((authenticators & Authenticators.BIOMETRIC_STRONG) != 0 && biometricEnrolled()) {
      return BIOMETRIC_SUCCESS;
    }
    return BIOMETRIC_ERROR_NONE_ENROLLED;
  }
}
