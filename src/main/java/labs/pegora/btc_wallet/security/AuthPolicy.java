/*
 * Answers capability questions about device authentication and key storage. It checks biometric or
 * device-credential availability through a status query where 0 counts as available, whether a
 * secure lock screen is set, and whether a StrongBox keystore is advertised. It holds no state, so
 * the single shared instance can be used from anywhere.
 */
package labs.pegora.btc_wallet.security;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
import static androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;

public final class AuthPolicy {
    public static final AuthPolicy INSTANCE = new AuthPolicy();

    private AuthPolicy() {
    }

    /**
     * True when the device can satisfy a biometric prompt. On API 30 and up the checked
     * authenticator mask also includes the device credential bit (DEVICE_CREDENTIAL).
     */
    public static boolean canUseBiometrics(Context context) {
        boolean strong;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            strong = BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL) == BIOMETRIC_SUCCESS;
        } else
            strong = BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG) == BIOMETRIC_SUCCESS;
        return strong;
    }

    public static boolean canUseDeviceCredential(Context context) {
        // Below API 30 this is false without running the query.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && BiometricManager.from(context).canAuthenticate(DEVICE_CREDENTIAL) == BIOMETRIC_SUCCESS;
    }

    public static boolean hasSecureLockScreen(Context context) {
        Object service = context.getSystemService("keyguard");
        // The cast assumes the keyguard service is present.
        return ((KeyguardManager) service).isDeviceSecure();
    }

    public static boolean supportsStrongBox(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.strongbox_keystore");
    }
}
