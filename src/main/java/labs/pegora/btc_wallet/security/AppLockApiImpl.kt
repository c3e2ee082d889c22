/*
 * Answers Flutter's authenticate request by first requiring a secure lock screen, then running a
 * BiometricGate prompt without a crypto object and turning its outcome into a Result for the
 * pigeon callback. Success reports true, and each failure carries a code string as the
 * FlutterError code.
 */
package labs.pegora.btc_wallet.security

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import labs.pegora.btc_wallet.generated.AppLockApi
import labs.pegora.btc_wallet.generated.FlutterError

/**
 * Pigeon host implementation for AppLockApi:
 * - authenticate: biometric or credential prompt
 *
 * The reply is bridged to Flutter via a pigeon-generated callback.
 */
class AppLockApiImpl(
    private val activity: FragmentActivity,
) : AppLockApi {

    private val gate = BiometricGate(activity)

    /**
     * Authenticates the user.
     *
     * @param reason user-visible reason string shown by the system prompt
     * @param callback bridging callback for success/failure
     */
    override fun authenticate(
        reason: String,
        callback: (Result<Boolean>) -> Unit
    ) {
        try {
            // This is checked before any prompt is built, so a device without a secure lock screen
            // gets the fixed no_lock_screen code rather than a prompt error.
            if (!AuthPolicy.hasSecureLockScreen(activity)) {
                callback(Result.failure(FlutterError("no_lock_screen", "No secure lock screen", null)))
                return
            }

            gate.withAuth(
                reason = reason,
                onReady = { crypto -> onAuthSuccess(callback, crypto) },
                onError = { code -> onAuthFailure(callback, code) }
            )
        } catch (e: Exception) {
            // If setting up the prompt throws, the error falls back to a generic message when
            // e.message is null.
            callback(Result.failure(FlutterError("auth_setup_failed", e.message ?: "auth setup failed", null)))
        }
    }

    companion object {
        /** The prompt succeeded; the crypto object is unused because none was asked for. */
        @JvmStatic
        fun onAuthSuccess(callback: (Result<Boolean>) -> Unit, crypto: BiometricPrompt.CryptoObject?) {
            callback(Result.success(true))
        }

        /** The prompt failed or was cancelled; code is the gate's error code. */
        @JvmStatic
        fun onAuthFailure(callback: (Result<Boolean>) -> Unit, code: String) {
            callback(Result.failure(FlutterError(code, "Authentication failed", null)))
        }
    }
}
