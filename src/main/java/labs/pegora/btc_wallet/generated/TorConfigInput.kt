/*
 * Holds the transport, bridge lines and Tor flag that start receives, and converts them to and
 * from a three-slot list whose order fromList and toList must keep in step.
 */
package labs.pegora.btc_wallet.generated

/**
 * Tor settings passed from Dart when starting Tor.
 */
data class TorConfigInput (
  val transport: TorTransport,
  val bridgeLines: List<String>,
  val useTor: Boolean,

) {
  companion object {
    fun fromList(pigeonVar_list: List<Any>): TorConfigInput {
      val transport = pigeonVar_list[0] as TorTransport
      // Type erasure means this cast checks only that the value is a List, not that its elements
      // are strings.
      val bridgeLines = pigeonVar_list[1] as List<String>
      val useTor = pigeonVar_list[2] as Boolean
      return TorConfigInput(transport, bridgeLines, useTor)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      transport,
      bridgeLines,
      useTor,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is TorConfigInput) {
      return false
    }
    if (this === other) {
      return true
    }
    return NativeApisPigeonUtils.deepEquals(toList(), other.toList()) }
  override fun hashCode(): Int = toList().hashCode()
}
