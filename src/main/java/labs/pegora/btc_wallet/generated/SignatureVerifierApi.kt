/*
 * Offers one operation over a single BasicMessageChannel: checking an Ed25519 signature over a
 * message with a given public key. setUp attaches the handler, or removes it for a null api. The
 * handler unpacks three byte arrays, calls verifyEd25519, and replies with the wrapped Boolean or
 * the wrapped error.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Ed25519 signature verification. */
interface SignatureVerifierApi {
  fun verifyEd25519(publicKey: ByteArray, signature: ByteArray, message: ByteArray, callback: (Result<Boolean>) -> Unit)

  companion object {
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    /** Sets up an instance of `SignatureVerifierApi` to handle messages through the `messenger`. */
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: SignatureVerifierApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves the channel name as is; "b" turns it into "...verifyEd25519.b".
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.SignatureVerifierApi.verifyEd25519$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> verifyEd25519Handler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun verifyEd25519Handler(api: SignatureVerifierApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = payload as List<Any?>
      // The order is publicKey, signature, message. All three are ByteArray, so these casts do not
      // catch a sender that packs them differently.
      val publicKeyArg = args[0] as ByteArray
      val signatureArg = args[1] as ByteArray
      val messageArg = args[2] as ByteArray
      api.verifyEd25519(publicKeyArg, signatureArg, messageArg) { result: Result<Boolean> -> verifyEd25519Reply(reply, result) }
    }
    @JvmName("verifyEd25519Reply")
    fun verifyEd25519Reply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
      // The reply carries whatever Boolean the implementation returns; only a failed Result
      // produces an error reply.
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
  }
}
