/*
 * Declares the Dart-callable authenticate API and binds an implementation to one
 * BasicMessageChannel. The handler reads the reason string from the first argument and replies
 * with either a wrapped Boolean or a wrapped error.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import kotlin.Result

interface AppLockApi {
  fun authenticate(reason: String, callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by AppLockApi. */
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    /** Sets up an instance of `AppLockApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: AppLockApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves the channel name unchanged; suffix x makes it end in
      // authenticate.x.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.AppLockApi.authenticate$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            authenticateHandler(api, message, reply)
          }
        } else {
          // A null api clears the handler, so messages on this channel are no longer answered
          // here.
          channel.setMessageHandler(null)
        }
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun authenticateHandler(api: AppLockApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val reasonArg = args[0] as String
      // The reply is sent from this callback, so the implementation may answer later; a
      // failed Result is sent as a wrapped error.
      api.authenticate(reasonArg) { result: Result<Boolean> ->
        authenticateReply(reply, result)
      }
    }
    @JvmName("authenticateReply")
    fun authenticateReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
  }
}
