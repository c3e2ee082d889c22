/*
 * Turns a wallet seed into a versioned byte blob and parses it back, with helpers for hex wallet
 * ids, byte comparison and zeroing. The layout is a version byte and a 16-byte wallet id. Then
 * come a big-endian 2-byte length and the bytes for the mnemonic, followed by the same for the
 * passphrase, so encode and decode must change together.
 */
package labs.pegora.btc_wallet.security

import java.nio.ByteBuffer
import java.security.MessageDigest

object SeedBlobCodec {

    const val VERSION = 1

    data class Plain(
        val walletId: String,
        val mnemonic: ByteArray,
        val passphrase: ByteArray?,
    )

    fun encode(
        walletIdBytes: ByteArray,
        mnemonicUtf8: ByteArray,
        passphraseUtf8: ByteArray?,
    ): ByteArray {
        /**
         * For example, a 12-byte mnemonic with no passphrase gives 1 + 16 + 2 + 12 + 2 = 33 bytes.
         * walletIdBytes must be exactly WALLET_ID_LEN long, because its real size is not counted
         * here.
         */
        val size =
            1 +
                WALLET_ID_LEN +
                2 +
                mnemonicUtf8.size +
                2 +
                (passphraseUtf8?.size ?: 0)

        val buf = ByteBuffer.allocate(size)

        buf.put(VERSION.toByte())
        buf.put(walletIdBytes)
        buf.putShort(mnemonicUtf8.lengthAsShort())
        buf.put(mnemonicUtf8)
        val pass = passphraseUtf8 ?: byteArrayOf()
        buf.putShort(pass.lengthAsShort())
        /**
         * A null passphrase and an empty one both write length 0, and decode turns length 0 back
         * into null.
         */
        if (passphraseUtf8 != null) {
            buf.put(passphraseUtf8)
        }

        return buf.array()
    }

    fun decode(blob: ByteArray): Plain {
        val buf = ByteBuffer.wrap(blob)

        // Masking with 0xFF reads the version byte as unsigned.
        val version =
            buf.get().toInt() and 0xFF

        if (version != VERSION) {
            throw IllegalArgumentException("unsupported blob version")
        }

        val walletIdBytes = ByteArray(WALLET_ID_LEN)
        buf.get(walletIdBytes)

        val mnemonicLen =
            buf.short.toInt()
        val mnemonic = ByteArray(mnemonicLen)
        buf.get(mnemonic)

        val passLen =
            buf.short.toInt()
        val passphrase: ByteArray? =
            if (passLen == 0) {
                null
            } else {
                ByteArray(passLen).also(buf::get)
            }

        return Plain(
            walletId = hex(walletIdBytes),
            mnemonic = mnemonic,
            passphrase = passphrase,
        )
    }

    /**
     * Reads the first 32 hex characters two at a time, so "0aff..." yields the bytes 0x0a and
     * 0xff.
     */
    fun walletIdToBytes(hex: String): ByteArray =
        ByteArray(WALLET_ID_LEN) { i ->
            hex.substring(i * 2, i * 2 + 2)
                .toInt(16)
                .toByte()
        }

    fun constantTimeEquals(
        a: ByteArray,
        b: ByteArray,
    ): Boolean = MessageDigest.isEqual(a, b)

    fun wipe(bytes: ByteArray?) {
        bytes?.fill(0)
    }

    private fun ByteArray.lengthAsShort(): Short {
        return this.size.toShort()
    }

    /**
     * Output is lowercase with two digits per byte, so a byte of -1 formats as "ff", matching the
     * input walletIdToBytes expects.
     */
    fun hex(bytes: ByteArray): String =
        bytes.joinToString(separator = "") { b ->
            "%02x".format(b)
        }

    const val WALLET_ID_LEN = 16
}
