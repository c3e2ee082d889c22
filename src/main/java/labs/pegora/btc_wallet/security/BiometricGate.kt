/*
 * Builds and shows an androidx BiometricPrompt for one authentication and reports the outcome
 * through two callbacks: onReady with the result's crypto object, or onError with a string code.
 * The allowed authenticators and the negative button are chosen together. Both depend on whether a
 * crypto object was passed and whether AuthPolicy says a device credential is usable, because the
 * prompt builder accepts only certain pairings of the two.
 */
package labs.pegora.btc_wallet.security

import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity

/**
 * Thin wrapper around BiometricPrompt that adapts to the device's best lock mode.
 *
 * If [crypto] is null and device credential is available:
 * - Allows BIOMETRIC_STRONG or DEVICE_CREDENTIAL authentication.
 *
 * When [crypto] is provided:
 * - biometric-bound flows use BIOMETRIC_STRONG.
 */
class BiometricGate(private val activity: FragmentActivity) {

    /**
     * Shows a BiometricPrompt and returns success/failure via callbacks.
     */
    fun withAuth(
        reason: String,
        crypto: BiometricPrompt.CryptoObject? = null,
        onReady: (BiometricPrompt.CryptoObject?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Auth level: when crypto is required, use biometric-only
        // minimum. When won't needed and we can fall back to device credential
        // (PIN/pattern/paasword) then It can include it as an option.
        val authType = if (crypto != null ||
            (!AuthPolicy.canUseDeviceCredential(activity))) {
                // Passing a crypto object, or having no usable device credential, limits the
                // prompt to strong biometrics.
                BIOMETRIC_STRONG
            } else {
                BIOMETRIC_STRONG or DEVICE_CREDENTIAL
            }

        // If the user must authenticate with biometric
        // it has a cancel option and when it is a weaker fallback
        // device credential such as a PIN that does not need the cancel option.
        val negativeText: String? = if (crypto == null && AuthPolicy.canUseDeviceCredential(activity)) {
            // There is no negative button when DEVICE_CREDENTIAL is allowed.
            // PromptInfo.Builder.build rejects negative text in that case and requires it
            // otherwise, so this condition must stay the exact inverse of the authType condition.
            null
        } else "Cancel"


        val promptBuilder = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Peg BTC Wallet")
            .setDescription(reason)
            .setAllowedAuthenticators(authType)
        if (negativeText != null) {
            promptBuilder.setNegativeButtonText(negativeText)
        }
        val promptInfo = promptBuilder.build()

        val prompt = BiometricPrompt(activity, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // Error codes become strings, so errorCode 7 is reported as AUTH_ERROR_7. Failed
                // biometric attempts are not overridden, so they leave the prompt open instead of
                // calling onError.
                onError("AUTH_ERROR_$errorCode")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onReady(result.cryptoObject)
            }
        })
        try {
            if (crypto == null) prompt.authenticate(promptInfo) else prompt.authenticate(promptInfo, crypto)
        } catch (e: Exception) {
            // An exception thrown while starting the prompt is reported through onError rather
            // than passed to the caller.
            onError("AUTH_START_FAILED")
        }
    }
}
