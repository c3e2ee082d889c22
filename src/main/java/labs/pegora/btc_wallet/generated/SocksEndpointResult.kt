/*
 * Carries a SOCKS host, port and credentials across the platform channel as a positional list.
 * fromList reads slots 0 to 3 in the order toList writes them, and equality and hashing both work
 * on that list.
 */
package labs.pegora.btc_wallet.generated

/**
 * SOCKS proxy endpoint and its credentials, as sent from the native side to Dart.
 */
data class SocksEndpointResult (
  val host: String,
  val port: Long,
  val username: String,
  val password: String,

) {
  companion object {
    /**
     * The casts are unchecked, so a list that is too short or has a wrong type in any slot throws
     * here.
     */
    fun fromList(pigeonVar_list: List<Any>): SocksEndpointResult {
      val host = pigeonVar_list[0] as String
      val port = pigeonVar_list[1] as Long
      val username = pigeonVar_list[2] as String
      val password = pigeonVar_list[3] as String
      return SocksEndpointResult(host, port, username, password)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      host,
      port,
      username,
      password,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is SocksEndpointResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return NativeApisPigeonUtils.deepEquals(toList(), other.toList()) }
  override fun hashCode(): Int = toList().hashCode()
}
