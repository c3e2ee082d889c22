/*
 * Routes the outcome of an authentication prompt to the handler selected by kind, casting the
 * reply value to the type that handler takes.
 */
package labs.pegora.btc_wallet.security;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import labs.pegora.btc_wallet.generated.ResultBox;

import androidx.biometric.BiometricPrompt.CryptoObject;

public final class ResultDispatcher implements Function1 {
    public final int kind;
    public final Function1 callback;

    public ResultDispatcher(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object t) {
        // Kinds 0 to 4 name handlers in AppLockApiImpl and KeyVaultApiImpl; any other value, such
        // as the 5 passed by LogSignerApiImpl, reaches adminSignFailed. A value of the wrong type
        // for its kind throws ClassCastException.
        switch (this.kind) {
            case 0:
                AppLockApiImpl.onAuthSuccess(this.callback, (CryptoObject) t);
                break;
            case 1:
                AppLockApiImpl.onAuthFailure(this.callback, (String) t);
                break;
            case 2:
                KeyVaultApiImpl.deliverSecurityTier(this.callback, ResultBox.unbox(t));
                break;
            case 3:
                KeyVaultApiImpl.reportSealAuthFailure(this.callback, (String) t);
                break;
            case 4:
                KeyVaultApiImpl.reportAuthedDecodeFailure(this.callback, (String) t);
                break;
            default:
                return LogSignerApiImpl.adminSignFailed(this.callback, (String) t);
        }
        return Unit.INSTANCE;
    }
}
