/*
 * Routes the outcome of an authentication prompt to the handler selected by kind, casting the
 * reply value to the type that handler takes.
 */
package labs.pegora.btc_wallet.security;

import callback.ReplyCallback;

import kotlin.Result;

import crypto.SignatureHolder;

public final class ResultDispatcher implements ReplyCallback {
    public final int kind;
    public final ReplyCallback callback;

    public ResultDispatcher(ReplyCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // callback.ReplyCallback
    public final Object reply(Object t) {
        // Kinds 0 to 4 name handlers in AppLockApiImpl and KeyVaultApiImpl; any other value, such
        // as the 5 passed by LogSignerApiImpl, reaches adminSignFailed. A value of the wrong type
        // for its kind throws ClassCastException.
        switch (this.kind) {
            case 0:
                return AppLockApiImpl.onAuthSuccess(this.callback, (SignatureHolder) t);
            case 1:
                return AppLockApiImpl.onAuthFailure(this.callback, (String) t);
            case 2:
                return KeyVaultApiImpl.deliverSecurityTier(this.callback, (Result) t);
            case 3:
                return KeyVaultApiImpl.reportSealAuthFailure(this.callback, (String) t);
            case 4:
                return KeyVaultApiImpl.reportAuthedDecodeFailure(this.callback, (String) t);
            default:
                return LogSignerApiImpl.adminSignFailed(this.callback, (String) t);
        }
    }
}
