/*
 * Signs a message with BouncyCastle's Ed25519 and sends it to SignatureVerifierApi.verifyEd25519.
 * The verifier must accept the signature, reject it once one bit of the message changes, and
 * answer a key too short to read with an error reply.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierApiTest {

  @Test
  public void verifyEd25519AcceptsAGoodSignatureOnly() throws Exception {
    DartSide dart = new DartSide();
    // A fixed seed keeps the key pair, and so the signature, the same on each run.
    Ed25519PrivateKeyParameters key = new Ed25519PrivateKeyParameters(new byte[32], 0);
    byte[] message = "release 1.0.0".getBytes(StandardCharsets.UTF_8);
    Ed25519Signer signer = new Ed25519Signer();
    signer.init(true, key);
    signer.update(message, 0, message.length);
    byte[] signature = signer.generateSignature();
    byte[] publicKey = key.generatePublicKey().getEncoded();

    assertEquals(true, dart.value("SignatureVerifierApi.verifyEd25519", publicKey, signature, message));
    // Flipping the lowest bit of the first message byte must turn the answer to false, not to an
    // error.
    message[0] ^= 1;
    assertEquals(false, dart.value("SignatureVerifierApi.verifyEd25519", publicKey, signature, message));
    // A key too short to read is an error reply, not a false.
    assertEquals(3, dart.call("SignatureVerifierApi.verifyEd25519", new byte[4], signature, message).size());
  }
}
