package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import labs.pegora.btc_wallet.generated.TorConfigInput;
import labs.pegora.btc_wallet.generated.TorTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** Creating the activity joins all seven APIs and the status callback to the messenger. */
  @Test
  public void startJoinsEveryApiAndTheStatusCallback() throws Exception {
    DartSide dart = new DartSide();
    // No biometric is enrolled by default, so the prompt answers with an error reply.
    assertEquals("AUTH_ERROR_11", dart.call("AppLockApi.authenticate", "unlock").get(0));
    assertEquals("mainnet", dart.value("KeyVaultApi.networkFlavor"));
    assertEquals(Collections.emptyList(), dart.value("FilesApi.listFiles"));
    assertEquals(true, dart.value("ScreenGuardApi.setSecure", false));
    // The all-zero key is no Ed25519 point, so the verifier answers with an error reply.
    assertEquals("IllegalArgumentException", dart.call("SignatureVerifierApi.verifyEd25519",
        new byte[32], new byte[64], new byte[0]).get(0));
    assertEquals(false, dart.value("LogSignerApi.verifyDigest", new byte[32], new byte[8], "none"));
    dart.value("TorHostApi.start", new TorConfigInput(TorTransport.NONE, List.of(), true));
    dart.settle(500);
    assertEquals("bootstrapping", dart.statuses.get(0));
    dart.value("TorHostApi.stop");
  }
}
