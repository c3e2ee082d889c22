/*
 * Captures the caller's callback, the vault, an alias and two byte arrays so that, once
 * authentication hands back a SignatureHolder, the matching KeyVaultApiImpl step can finish the
 * request.
 */
package labs.pegora.btc_wallet.security;

import callback.ReplyCallback;

import crypto.SignatureHolder;

public final class KeyVaultCallback implements ReplyCallback {
    public final String alias;
    public final ReplyCallback callback;
    public final KeyVaultApiImpl keyVaultApi;
    public final int kind;
    public final byte[] payload;
    public final byte[] signature;

    public KeyVaultCallback(ReplyCallback replyCallback, KeyVaultApiImpl keyVaultApiImpl, String str, byte[] bArr, byte[] bArr2, int i) {
        this.kind = i;
        this.callback = replyCallback;
        this.keyVaultApi = keyVaultApiImpl;
        this.alias = str;
        this.payload = bArr;
        this.signature = bArr2;
    }

    @Override // callback.ReplyCallback
    public final Object reply(Object t) {
        // Kind 0 completes seed sealing and any other kind completes an authenticated decode; the
        // reply value must be a SignatureHolder or the cast throws.
        switch (this.kind) {
            case 0:
                return KeyVaultApiImpl.completeSealSeed(this.callback, this.keyVaultApi, this.alias, this.payload, this.signature, (SignatureHolder) t);
            default:
                return KeyVaultApiImpl.completeAuthedDecode(this.callback, this.keyVaultApi, this.alias, this.payload, this.signature, (SignatureHolder) t);
        }
    }
}
