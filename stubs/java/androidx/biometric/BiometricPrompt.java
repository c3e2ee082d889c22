/*
 * Stand-in for androidx.biometric's BiometricPrompt. There is no sensor: authenticate answers on
 * the main thread, with onAuthenticationSucceeded (carrying the given CryptoObject) when a
 * biometric is enrolled (see BiometricManager), else with onAuthenticationError(ERROR_NO_BIOMETRICS).
 */
package androidx.biometric;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.security.Signature;

/**
 * Unlike the real prompt, this one shows no dialog and keeps nothing of PromptInfo, so allowing a
 * device credential never helps: with no biometric enrolled, authenticate fails.
 */
public class BiometricPrompt {
  public static final int ERROR_NO_BIOMETRICS = 11;

  private final AuthenticationCallback callback;

  /**
   * The activity is ignored; the real prompt attaches itself to it.
   */
  public BiometricPrompt(FragmentActivity activity, AuthenticationCallback callback) {
    this.callback = callback;
  }

  public void authenticate(PromptInfo info) {
    authenticate(info, null);
  }

  public void authenticate(PromptInfo info, CryptoObject crypto) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (BiometricManager.biometricEnrolled()) {
        callback.onAuthenticationSucceeded(new AuthenticationResult(crypto));
      } else {
        callback.onAuthenticationError(ERROR_NO_BIOMETRICS, "No biometrics enrolled");
      }
    });
  }

  public static class CryptoObject {
    private final Signature signature;

    public CryptoObject(Signature signature) {
      this.signature = signature;
    }

    public Signature getSignature() {
      return signature;
    }
  }

  public static class AuthenticationResult {
    private final CryptoObject cryptoObject;

    AuthenticationResult(CryptoObject cryptoObject) {
      this.cryptoObject = cryptoObject;
    }

    public CryptoObject getCryptoObject() {
      return cryptoObject;
    }
  }

  public abstract static class AuthenticationCallback {
    public void onAuthenticationError(int errorCode, CharSequence errString) {}

    public void onAuthenticationSucceeded(AuthenticationResult result) {}
  }

  public static class PromptInfo {
    private PromptInfo() {}

    public static class Builder {
      private int authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG;
      private CharSequence negativeText;

      /**
       * The title is dropped and never required, whereas the real build refuses a missing title.
       */
      public Builder setTitle(CharSequence title) {
        return this;
      }

      public Builder setDescription(CharSequence description) {
        return this;
      }

      public Builder setAllowedAuthenticators(int authenticators) {
        this.authenticators = authenticators;
        return this;
      }

      public Builder setNegativeButtonText(CharSequence text) {
        this.negativeText = text;
        return this;
      }

      /** Negative text goes with biometrics alone, and is refused beside a device credential. */
      public PromptInfo build() {
        boolean credential = (authenticators & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0;
        if (credential == (negativeText != null)) {
          throw new IllegalArgumentException(credential
              ? "Negative text must not be set if device credential authentication is allowed."
              : "Negative text must be set and non-empty.");
        }
        return new PromptInfo();
      }
    }
  }
}
