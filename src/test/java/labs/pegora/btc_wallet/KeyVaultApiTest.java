/*
 * Exercises KeyVaultApi over the Pigeon channel: the device queries, sealing a seed under a wallet
 * id and decoding it back, a refused prompt that leaves nothing sealed, and the lifetime of the
 * database secret. The biometric.enrolled system property decides whether the prompt succeeds. The
 * @After method clears it, so each test starts with no biometric unless it sets one.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import labs.pegora.btc_wallet.generated.AuthCapabilityResult;
import labs.pegora.btc_wallet.generated.SecurityLevel;
import labs.pegora.btc_wallet.generated.SeedMaterialResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyVaultApiTest {
  private static final String WALLET = "00112233445566778899aabbccddeeff";
  private static final byte[] MNEMONIC = "abandon ability able".getBytes(StandardCharsets.UTF_8);

  @After
  public void noBiometric() {
    System.clearProperty("biometric.enrolled");
  }

  @Test
  public void deviceQueriesReportTheStandInDevice() throws Exception {
    DartSide dart = new DartSide();
    // The key store stand-in is software-backed and has no StrongBox.
    assertEquals(SecurityLevel.SOFTWARE, dart.value("KeyVaultApi.securityLevel"));
    assertTrue(((String) dart.value("KeyVaultApi.securityTrace")).endsWith("level=SOFTWARE(api31+)"));
    assertEquals(false, dart.value("KeyVaultApi.hasStrongBox"));
    assertEquals(new AuthCapabilityResult(true, true, true), dart.value("KeyVaultApi.authCapability"));
    assertEquals("mainnet", dart.value("KeyVaultApi.networkFlavor"));
  }

  @Test
  public void sealedSeedDecodesOnlyForItsWallet() throws Exception {
    DartSide dart = new DartSide();
    // Sealing needs the prompt to succeed, so the biometric is enrolled before sealSeed.
    System.setProperty("biometric.enrolled", "true");
    assertEquals(true, dart.value("KeyVaultApi.sealSeed", "main", WALLET, MNEMONIC.clone(), null));
    assertEquals(true, dart.value("KeyVaultApi.hasSealedSeed", "main"));
    assertEquals(List.of("main"), dart.value("KeyVaultApi.listSealedAliases"));
    SeedMaterialResult seed = (SeedMaterialResult) dart.value("KeyVaultApi.authedDecode", "main", WALLET);
    assertArrayEquals(MNEMONIC, seed.getMnemonicBytes());
    // The seed was sealed with a null passphrase, so none comes back.
    assertNull(seed.getPassphraseBytes());
    // Changing only the first byte of the wallet id is enough for the decode to be refused with
    // wallet_mismatch.
    String otherWallet = "ff" + WALLET.substring(2);
    assertEquals("wallet_mismatch", dart.call("KeyVaultApi.authedDecode", "main", otherWallet).get(0));
    // An alias that was never sealed gives not_found rather than a mismatch.
    assertEquals("not_found", dart.call("KeyVaultApi.authedDecode", "other", WALLET).get(0));
    assertEquals(true, dart.value("KeyVaultApi.deleteSealedSeed", "main"));
    assertEquals(false, dart.value("KeyVaultApi.hasSealedSeed", "main"));
  }

  @Test
  public void refusedAuthSealsNothing() throws Exception {
    DartSide dart = new DartSide();
    // With no biometric enrolled the prompt fails, and its code comes back as AUTH_ERROR_11; the
    // next line shows that nothing was stored.
    assertEquals("AUTH_ERROR_11", dart.call("KeyVaultApi.sealSeed", "main", WALLET, MNEMONIC.clone(), null).get(0));
    assertEquals(false, dart.value("KeyVaultApi.hasSealedSeed", "main"));
  }

  @Test
  public void dbSecretStaysUntilDeletedOrWiped() throws Exception {
    DartSide dart = new DartSide();
    byte[] secret = (byte[]) dart.value("KeyVaultApi.dbSecret");
    // The secret is 32 bytes and stays the same across calls until it is deleted.
    assertEquals(32, secret.length);
    assertArrayEquals(secret, (byte[]) dart.value("KeyVaultApi.dbSecret"));
    assertEquals(true, dart.value("KeyVaultApi.deleteDbSecret"));
    byte[] renewed = (byte[]) dart.value("KeyVaultApi.dbSecret");
    assertNotEquals(List.of(secret), List.of(renewed));
    System.setProperty("biometric.enrolled", "true");
    dart.value("KeyVaultApi.sealSeed", "main", WALLET, MNEMONIC.clone(), "pass".getBytes(StandardCharsets.UTF_8));
    // wipeAll clears the sealed seed and the database secret together, so the later deleteDbSecret
    // finds nothing and answers false.
    assertEquals(true, dart.value("KeyVaultApi.wipeAll"));
    assertEquals(List.of(), dart.value("KeyVaultApi.listSealedAliases"));
    assertEquals(false, dart.value("KeyVaultApi.deleteDbSecret"));
  }
}
