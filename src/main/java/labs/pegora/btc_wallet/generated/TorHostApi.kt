/*
 * Declares the native Tor operations Dart can invoke and binds each one to its own named message
 * channel. setUp registers one handler per operation on the given messenger. Each handler casts
 * its arguments out of the incoming list, calls the matching method, and answers once the callback
 * delivers a Result, wrapping either the value or the error. A null api clears all six handlers,
 * and a non-empty suffix gives every channel name a dotted ending so separate instances can
 * coexist.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 * Native Tor controller that Dart calls through Pigeon message channels.
 */
interface TorHostApi {
  /**
   * The handler answers Dart only when the implementation invokes callback, so the work may finish
   * later; a failed Result becomes an error reply instead of a thrown exception.
   */
  fun start(config: TorConfigInput, callback: (Result<SocksEndpointResult>) -> Unit)
  fun stop(callback: (Result<Boolean>) -> Unit)
  fun status(callback: (Result<String>) -> Unit)
  /**
   * A null success value still counts as success and is wrapped as a result, not an error.
   */
  fun socksEndpoint(callback: (Result<SocksEndpointResult?>) -> Unit)
  /**
   * These declared exceptions are for Java callers; anything thrown directly, rather than passed
   * as a failed Result, escapes the channel handler unwrapped.
   */
  @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
  fun newIsolationCredentials(key: String, callback: (Result<SocksEndpointResult?>) -> Unit)
  fun latestLogs(callback: (Result<List<String>>) -> Unit)


  companion object {
    /** The codec used by TorHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // One codec instance, built on first access, is shared by every channel that setUp creates.
      NativeApisPigeonCodec()
    }
    /** Sets up an instance of `TorHostApi` to handle messages from the `messageChannelSuffix`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: TorHostApi?, messageChannelSuffix: String = "") {
      // For suffix "main" the start channel becomes
      // dev.flutter.pigeon.btc_wallet.TorHostApi.start.main; an empty suffix adds nothing, so the
      // base names are used.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.start$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            startHandler(api, message, reply)
          }
        } else {
          // A null api removes any handler previously registered under this channel name.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.stop$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // stop takes no arguments, so the message payload is ignored.
          channel.setMessageHandler { _, reply ->
            stopHandler(api, null, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.status$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            statusHandler(api, null, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.socksEndpoint$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            socksEndpointHandler(api, null, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.newIsolationCredentials$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            newIsolationCredentialsHandler(api, message, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.btc_wallet.TorHostApi.latestLogs$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Like stop, status and socksEndpoint, this handler ignores the message and replies with
          // the list the implementation returns.
          channel.setMessageHandler { _, reply ->
            latestLogsHandler(api, null, reply)
          }
        } else {
          // Clearing this last handler finishes teardown when setUp is called with a null api.
          channel.setMessageHandler(null)
        }
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun startHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any>
      // The message is a list whose first slot already holds the decoded TorConfigInput; any
      // other shape fails with a ClassCastException inside the handler.
      val configArg = args[0] as TorConfigInput
      api.start(configArg) { result: Result<SocksEndpointResult> ->
        startReply(reply, result)
      }
    }
    @JvmName("startReply")
    fun startReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<SocksEndpointResult>) {
      val error = result.exceptionOrNull()
      // A failed Result is sent back as an error reply rather than thrown here.
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun stopHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.stop{ result: Result<Boolean> ->
        stopReply(reply, result)
      }
    }
    @JvmName("stopReply")
    fun stopReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun statusHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.status{ result: Result<String> ->
        statusReply(reply, result)
      }
    }
    @JvmName("statusReply")
    fun statusReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<String>) {
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun socksEndpointHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.socksEndpoint{ result: Result<SocksEndpointResult?> ->
        socksEndpointReply(reply, result)
      }
    }
    @JvmName("socksEndpointReply")
    fun socksEndpointReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<SocksEndpointResult?>) {
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun newIsolationCredentialsHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any>
      // The isolation key arrives as the only String in the argument list.
      val keyArg = args[0] as String
      api.newIsolationCredentials(keyArg) { result: Result<SocksEndpointResult?> ->
        newIsolationCredentialsReply(reply, result)
      }
    }
    @JvmName("newIsolationCredentialsReply")
    fun newIsolationCredentialsReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<SocksEndpointResult?>) {
      val error = result.exceptionOrNull()
      if (error != null) {
        reply.reply(NativeApisPigeonUtils.wrapError(error))
      } else {
        val data = result.getOrNull()
        reply.reply(NativeApisPigeonUtils.wrapResult(data))
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun latestLogsHandler(api: TorHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.latestLogs{ result: Result<List<String>> ->
        latestLogsReply(reply, result)
      }
    }
    @JvmName("latestLogsReply")
    fun latestLogsReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<List<String>>) {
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
