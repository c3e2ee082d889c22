/*
 * Exposes two screen-protection switches, secure mode and blur in the app switcher, over one
 * BasicMessageChannel each. setUp binds the handlers, or removes them when given a null api. Each
 * handler reads a single Boolean, calls the implementation, and replies with the wrapped Boolean
 * result or the wrapped error.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Screen-protection toggles. */
interface ScreenGuardApi {
  fun setSecure(enabled: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setBlurInSwitcher(enabled: Boolean, callback: (Result<Boolean>) -> Unit)

  companion object {
    // Created on first use and shared by both channels.
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    /** Sets up an instance of `ScreenGuardApi` to handle messages through the `messenger`. */
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: ScreenGuardApi?, messageChannelSuffix: String = "") {
      // With suffix "x" the first channel becomes "...ScreenGuardApi.setSecure.x". The registering
      // side and the sender must use the same suffix for messages to reach these handlers.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.ScreenGuardApi.setSecure$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> setSecureHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.ScreenGuardApi.setBlurInSwitcher$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> setBlurInSwitcherHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun setBlurInSwitcherHandler(api: ScreenGuardApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = payload as List<Any?>
      // The flag is read from index 0 and must be a Boolean; a missing or differently typed entry
      // throws before the implementation runs.
      val enabledArg = args[0] as Boolean
      api.setBlurInSwitcher(enabledArg) { result: Result<Boolean> -> setBlurInSwitcherReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("setBlurInSwitcherReply")
    fun setBlurInSwitcherReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
      // Exactly one branch runs, because a Result is either a failure or a success.
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun setSecureHandler(api: ScreenGuardApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = payload as List<Any?>
      val enabledArg = args[0] as Boolean
      // The sender receives the Boolean that the implementation hands back, which is separate from
      // the enabled value it sent.
      api.setSecure(enabledArg) { result: Result<Boolean> -> setSecureReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("setSecureReply")
    fun setSecureReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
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
