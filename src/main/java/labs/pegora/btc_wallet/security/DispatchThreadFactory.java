/*
 * Builds executor threads by kind: 0 through KeyVaultApiImpl.newIoThread, and any other value,
 * such as the 1 used by SecurityTierDetector, through newProbeThread.
 */
package labs.pegora.btc_wallet.security;

import java.util.concurrent.ThreadFactory;

public final class DispatchThreadFactory implements ThreadFactory {
    public final int kind;

    public DispatchThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                return KeyVaultApiImpl.newIoThread(runnable);
            default:
                return SecurityTierDetector.newProbeThread(runnable);
        }
    }
}
