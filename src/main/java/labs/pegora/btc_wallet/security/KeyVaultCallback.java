/*
 * Captures the caller's callback, the vault, an alias and two byte arrays so that, once
 * authentication hands back a CryptoObject, the matching KeyVaultApiImpl step can finish the
 * request.
 */
package labs.pegora.btc_wallet.security;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.biometric.BiometricPrompt.CryptoObject;

public final class KeyVaultCallback implements Function1 {
    public final String alias;
    public final Function1 callback;
    public final KeyVaultApiImpl keyVaultApi;
    public final int kind;
    public final byte[] payload;
    public final byte[] signature;

    public KeyVaultCallback(Function1 callback, KeyVaultApiImpl keyVaultApi, String alias, byte[] payload, byte[] signature, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.keyVaultApi = keyVaultApi;
        this.alias = alias;
        this.payload = payload;
        this.signature = signature;
    }

    @Override
    public final Object invoke(Object t) {
        // Kind 0 completes seed sealing and any other kind completes an authenticated decode; the
        // reply value must be a CryptoObject or the cast throws.
        switch (this.kind) {
            case 0:
                KeyVaultApiImpl.completeSealSeed(this.callback, this.keyVaultApi, this.alias, this.payload, this.signature, (CryptoObject) t);
                break;
            default:
                KeyVaultApiImpl.completeAuthedDecode(this.callback, this.keyVaultApi, this.alias, this.payload, this.signature, (CryptoObject) t);
                break;
        }
        return Unit.INSTANCE;
    }
}
