/*
 * Checks LogSignerApi. A digest signed with the log key verifies only under that key's id and for
 * that same digest. The admin key signs only after a successful prompt, and rotating it adds a new
 * versioned id. publicKeys then lists each key id with its role.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import labs.pegora.btc_wallet.generated.LogPublicKeyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogSignerApiTest {
  private final byte[] digest = new byte[32];

  @After
  public void noBiometric() {
    System.clearProperty("biometric.enrolled");
  }

  @Test
  public void signDigestVerifiesUnderTheLogKeyOnly() throws Exception {
    DartSide dart = new DartSide();
    byte[] signature = (byte[]) dart.value("LogSignerApi.signDigest", digest);
    assertEquals(true, dart.value("LogSignerApi.verifyDigest", digest, signature, "app.logsign.v1"));
    byte[] other = digest.clone();
    other[0] = 1;
    assertEquals(false, dart.value("LogSignerApi.verifyDigest", other, signature, "app.logsign.v1"));
    // A key id that names no key answers false, not an error.
    assertEquals(false, dart.value("LogSignerApi.verifyDigest", digest, signature, "unknown"));
  }

  @Test
  public void adminKeySignsAfterAuthRotatesAndIsListed() throws Exception {
    DartSide dart = new DartSide();
    System.setProperty("biometric.enrolled", "true");
    byte[] signature = (byte[]) dart.value("LogSignerApi.adminSignDigest", digest);
    assertEquals(true, dart.value("LogSignerApi.verifyDigest", digest, signature, "app.logadmin.v1"));
    assertEquals("app.logadmin.v2", dart.value("LogSignerApi.rotateAdminKey"));
    dart.value("LogSignerApi.signDigest", digest);
    List<String> listed = new ArrayList<>();
    for (Object info : (List<?>) dart.value("LogSignerApi.publicKeys")) {
      listed.add(((LogPublicKeyInfo) info).getKeyId() + "=" + ((LogPublicKeyInfo) info).getRole());
    }
    // Both admin versions stay listed after rotation, the older one included, ahead of the log
    // key.
    assertEquals(List.of("app.logadmin.v1=log_admin", "app.logadmin.v2=log_admin", "app.logsign.v1=log"),
        listed);
  }

  @Test
  public void refusedAdminAuthIsAnError() throws Exception {
    DartSide dart = new DartSide();
    // Without an enrolled biometric the admin signature fails with the prompt's error code.
    assertEquals("AUTH_ERROR_11", dart.call("LogSignerApi.adminSignDigest", digest).get(0));
  }
}
