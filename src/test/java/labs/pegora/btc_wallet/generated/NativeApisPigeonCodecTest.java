/*
 * Encodes one list that holds a value of each Pigeon enum and data class, along with null, a
 * string, a long and a byte array. It then decodes the list and compares the result with the
 * input.
 */
package labs.pegora.btc_wallet.generated;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NativeApisPigeonCodecTest {

  @Test
  public void everyPigeonTypeRoundTrips() {
    NativeApisPigeonCodec codec = new NativeApisPigeonCodec();
    List<Object> values = Arrays.asList(
        SecurityLevel.SECURE_ENCLAVE,
        TorTransport.SNOWFLAKE,
        new AuthCapabilityResult(true, false, true),
        new SeedMaterialResult(new byte[] {1, 2}, null),
        new LogPublicKeyInfo("app.logsign.v1", "log", new byte[] {3}, 1700000000000L),
        new TorConfigInput(TorTransport.OBFS4, List.of("obfs4 192.0.2.1:443"), true),
        new SocksEndpointResult("127.0.0.1", 9050L, "user", "pass"),
        null, "text", 42L, new byte[0]);
    List<?> decoded = (List<?>) codec.decodeMessage(codec.encodeMessage(values));
    // The byte array is left out of the list comparison, since arrays compare by identity, so only
    // its length is checked.
    assertEquals(values.subList(0, 10), decoded.subList(0, 10));
    assertEquals(0, ((byte[]) decoded.get(10)).length);
  }
}
