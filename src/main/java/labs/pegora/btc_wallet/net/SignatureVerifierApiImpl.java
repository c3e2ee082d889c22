/*
 * Verifies an Ed25519 signature over a message with Bouncy Castle and hands the outcome to the
 * callback as a boxed Kotlin Result. Any exception raised while parsing the key or verifying
 * becomes a failure Result instead of escaping the method.
 */
package labs.pegora.btc_wallet.net;

import kotlin.jvm.functions.Function1;

import kotlin.Result;

import labs.pegora.btc_wallet.generated.ResultBox;

import labs.pegora.btc_wallet.generated.SignatureVerifierApi;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * Native-side Ed25519 signature verification backed by Bouncy Castle.
 */
public final class SignatureVerifierApiImpl implements SignatureVerifierApi {

    @Override
    public void verifyEd25519(
            byte[] publicKey,
            byte[] signature,
            byte[] message,
            Function1 callback
    ) {
        Object result;
        try {
            // The key is read from offset 0 of publicKey. A too-short or null array throws here,
            // and the catch below turns that into a failure.
            Ed25519PublicKeyParameters key = new Ed25519PublicKeyParameters(publicKey, 0);
            Ed25519Signer verifier = new Ed25519Signer();
            verifier.init(false, key);
            verifier.update(message, 0, message.length);
            // A signature that does not match yields a success Result holding false, not a
            // failure.
            result = verifier.verifySignature(signature);
        } catch (Throwable t) {
            result = kotlin.ResultKt.createFailure(t);
        }
        callback.invoke(ResultBox.box(result));
    }
}
