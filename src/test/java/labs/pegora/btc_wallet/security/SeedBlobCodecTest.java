/*
 * Round-trips a seed blob through SeedBlobCodec, with a passphrase and with an empty one. It also
 * checks that decode refuses a blob with a changed first byte and a blob cut short.
 */
package labs.pegora.btc_wallet.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

import org.junit.Test;

public class SeedBlobCodecTest {
  private static final String WALLET = "0aff00112233445566778899aabbccdd";

  @Test
  public void encodeAndDecodeRoundTripWithAndWithoutPassphrase() {
    SeedBlobCodec codec = SeedBlobCodec.INSTANCE;
    byte[] mnemonic = {'a', 'b', 'c'};
    // The wallet id goes in as bytes from walletIdToBytes and comes out of decode as the same hex
    // string.
    byte[] blob = codec.encode(codec.walletIdToBytes(WALLET), mnemonic, new byte[] {'p'});
    SeedBlobCodec.Plain plain = codec.decode(blob);
    assertEquals(WALLET, plain.getWalletId());
    assertArrayEquals(mnemonic, plain.getMnemonic());
    assertArrayEquals(new byte[] {'p'}, plain.getPassphrase());
    // An empty passphrase is stored with length 0 and comes back as none.
    assertNull(codec.decode(codec.encode(codec.walletIdToBytes(WALLET), mnemonic, new byte[0])).getPassphrase());
  }

  @Test
  public void corruptBlobsAreRefused() {
    SeedBlobCodec codec = SeedBlobCodec.INSTANCE;
    byte[] blob = codec.encode(codec.walletIdToBytes(WALLET), new byte[] {'a', 'b'}, null);
    byte[] wrongVersion = blob.clone();
    wrongVersion[0] = 2;
    // A blob whose first byte is changed to 2 is refused with IllegalArgumentException instead of
    // being read.
    assertThrows(IllegalArgumentException.class, () -> codec.decode(wrongVersion));
    // Cutting off the last three bytes makes decode run out of input, which shows up as
    // ByteBuffer's BufferUnderflowException, not as an error of the codec's own.
    assertThrows(BufferUnderflowException.class, () -> codec.decode(Arrays.copyOf(blob, blob.length - 3)));
  }
}
