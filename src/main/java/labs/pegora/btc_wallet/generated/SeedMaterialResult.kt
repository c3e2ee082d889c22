/*
 * Holds mnemonic bytes and optional passphrase bytes, and converts them to and from the two-entry
 * list form used on the message channel.
 */
package labs.pegora.btc_wallet.generated

/** Mnemonic + passphrase materials reached as ByteArrays on this channel. */
data class SeedMaterialResult (
  val mnemonicBytes: ByteArray,
  val passphraseBytes: ByteArray? = null
)
 {
  companion object {
    fun fromList(list: List<Any?>): SeedMaterialResult {
      val mnemonicBytes = list[0] as ByteArray
      // The cast accepts null, but index 1 must still exist, since toList always emits two
      // entries, a null passphrase included.
      val passphraseBytes = list[1] as ByteArray?
      return SeedMaterialResult(mnemonicBytes, passphraseBytes)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      mnemonicBytes,
      passphraseBytes,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SeedMaterialResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return NativeApisPigeonUtils.deepEquals(toList(), other.toList()) }
  override fun hashCode(): Int = java.util.Arrays.deepHashCode(toList().toTypedArray())
}
