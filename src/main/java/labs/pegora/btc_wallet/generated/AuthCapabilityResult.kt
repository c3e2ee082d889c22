/*
 * Carries three Boolean capability flags over the Pigeon channel as a positional list. toList
 * writes them in declaration order, and fromList reads the same indices back, so the two must stay
 * in step.
 */
package labs.pegora.btc_wallet.generated

/**
 * Kết quả kiểm tra capability xác thực trên thiết bị
 * (biometric + Device Credential / secure lock screen).
 *
 * - [hasSecureLockScreen]: máy có bật secure lock screen hay chưa.
 * - [canUseDeviceCredential]: có thể xác thực bằng Device Credential hay không.
 * - [canUseBiometrics]: có thể xác thực bằng biometric hay không.
 */
data class AuthCapabilityResult (
  val hasSecureLockScreen: Boolean,
  val canUseBiometrics: Boolean,
  val canUseDeviceCredential: Boolean
)
{
  companion object {
    /**
     * Throws if the list has fewer than three items or any of the first three is not a Boolean;
     * extra items are ignored.
     */
    fun fromList(pigeonVar_list: List<Any?>): AuthCapabilityResult {
      val hasSecureLockScreen = pigeonVar_list[0] as Boolean
      val canUseBiometrics = pigeonVar_list[1] as Boolean
      val canUseDeviceCredential = pigeonVar_list[2] as Boolean
      return AuthCapabilityResult(hasSecureLockScreen, canUseBiometrics, canUseDeviceCredential)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      hasSecureLockScreen,
      canUseBiometrics,
      canUseDeviceCredential,
    )
  }
  /**
   * Equality and hashCode both compare toList, so results with the same three flags are equal and
   * hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is AuthCapabilityResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return NativeApisPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
