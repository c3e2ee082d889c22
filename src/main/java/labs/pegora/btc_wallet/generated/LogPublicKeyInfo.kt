/*
 * Holds one public key's identifier, role, raw bytes and creation time in milliseconds, and
 * converts it to and from a four-entry positional list for the message channel.
 */
package labs.pegora.btc_wallet.generated

/** Public-key descriptor as delivered to the log. */
data class LogPublicKeyInfo (
  val keyId: String,
  val role: String,
  val publicKeyBytes: ByteArray,
  val createdAtMs: Long
)
 {
  companion object {
    /**
     * Reads by fixed index, so a shorter list or an entry of another type throws instead of
     * building a partial record.
     */
    fun fromList(list: List<Any?>): LogPublicKeyInfo {
      val keyId = list[0] as String
      val role = list[1] as String
      val publicKeyBytes = list[2] as ByteArray
      val createdAtMs = list[3] as Long
      return LogPublicKeyInfo(keyId, role, publicKeyBytes, createdAtMs)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      keyId,
      role,
      publicKeyBytes,
      createdAtMs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is LogPublicKeyInfo) {
      return false
    }
    if (this === other) {
      return true
    }
    return NativeApisPigeonUtils.deepEquals(toList(), other.toList()) }
  override fun hashCode(): Int = java.util.Arrays.deepHashCode(toList().toTypedArray())
}
