/*
 * Passes a stored value to a reply handler chosen by kind: 0 goes to
 * KeyVaultApiImpl.deliverDbSecret, and any other kind, such as the 1 posted by
 * SecurityTierDetector, goes to its deliverResult.
 */
package labs.pegora.btc_wallet.security;

import kotlin.jvm.functions.Function1;

public final class DispatchRunnable implements Runnable {
    public final Function1 callback;
    public final int kind;
    public final Object value;

    public DispatchRunnable(int kind, Function1 callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                KeyVaultApiImpl.deliverDbSecret(this.callback, this.value);
                break;
            default:
                SecurityTierDetector.deliverResult(this.callback, this.value);
                break;
        }
    }
}
