/*
 * Declares signing, verification, public-key listing and admin-key rotation as callback-based
 * calls, and binds each one to its own Flutter BasicMessageChannel. setUp registers one handler
 * per operation. Each handler unpacks the positional argument list and calls the implementation,
 * whose callback passes the Result to a reply method that wraps the success or the error for the
 * sender. All channels share the lazily built codec, and calling setUp again with null detaches
 * every handler.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Signs and verifies digests with the log keys. */
interface LogSignerApi {
  /**
   * No reply goes back on the channel until the implementation invokes this callback.
   */
  fun signDigest(digest: ByteArray, callback: (Result<ByteArray>) -> Unit)
  fun adminSignDigest(digest: ByteArray, callback: (Result<ByteArray>) -> Unit)
  fun publicKeys(callback: (Result<List<LogPublicKeyInfo>>) -> Unit)
  fun rotateAdminKey(callback: (Result<String>) -> Unit)
  fun verifyDigest(digest: ByteArray, signature: ByteArray, keyId: String, callback: (Result<Boolean>) -> Unit)

  companion object {
    // Built on first access and then shared by all five channels below.
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    /** Sets up an instance of `LogSignerApi` to handle messages through the `messenger`. */
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: LogSignerApi?, messageChannelSuffix: String = "") {
      // Example: suffix "main" yields channel names ending in "signDigest.main". An empty suffix
      // adds nothing, not even the dot, so several instances can sit side by side only with
      // distinct suffixes.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.LogSignerApi.signDigest$separatedMessageChannelSuffix", codec)
        // A null api clears the handler for this channel name, which is how the implementation is
        // unregistered. The same branch repeats for each channel below.
        if (api != null) {
          channel.setMessageHandler { message, reply -> signDigestHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.LogSignerApi.adminSignDigest$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> adminSignDigestHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.LogSignerApi.publicKeys$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> publicKeysHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.LogSignerApi.rotateAdminKey$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> rotateAdminKeyHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.LogSignerApi.verifyDigest$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> verifyDigestHandler(api, message, reply) }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun signDigestHandler(api: LogSignerApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // A payload that is not a list, or whose first entry is not a ByteArray, throws here before
      // the implementation is called.
      val args = payload as List<Any?>
      val digestArg = args[0] as ByteArray
      api.signDigest(digestArg) { result: Result<ByteArray> -> signDigestReply(reply, result) }
    }
    @JvmName("signDigestReply")
    fun signDigestReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<ByteArray>) {
      // A Kotlin Result holds either a value or an exception, so exactly one of onFailure and
      // onSuccess runs and the sender gets one reply per callback invocation.
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun adminSignDigestHandler(api: LogSignerApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = payload as List<Any?>
      val digestArg = args[0] as ByteArray
      api.adminSignDigest(digestArg) { result: Result<ByteArray> -> adminSignDigestReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("adminSignDigestReply")
    fun adminSignDigestReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<ByteArray>) {
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun publicKeysHandler(api: LogSignerApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // publicKeys takes no arguments, so the incoming payload is ignored and only the reply
      // matters.
      api.publicKeys { result: Result<List<LogPublicKeyInfo>> -> publicKeysReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("publicKeysReply")
    fun publicKeysReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<List<LogPublicKeyInfo>>) {
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun rotateAdminKeyHandler(api: LogSignerApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Ignores the payload like publicKeysHandler; the sender receives only the String result or
      // the error.
      api.rotateAdminKey { result: Result<String> -> rotateAdminKeyReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("rotateAdminKeyReply")
    fun rotateAdminKeyReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<String>) {
      result.onFailure {
        reply.reply(NativeApisPigeonUtils.wrapError(it))
      }
      result.onSuccess { tmp ->
        val wrapped: List<Any?> = NativeApisPigeonUtils.wrapResult(tmp)
        reply.reply(wrapped)
      }
    }
    @Suppress("UNCHECKED_CAST")
    fun verifyDigestHandler(api: LogSignerApi, payload: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Arguments are read by position as digest, signature, keyId, so the sender must pack them
      // in that order. Swapping digest and signature would still pass these casts, since both are
      // ByteArray.
      val args = payload as List<Any?>
      val digestArg = args[0] as ByteArray
      val signatureArg = args[1] as ByteArray
      val keyIdArg = args[2] as String
      api.verifyDigest(digestArg, signatureArg, keyIdArg) { result: Result<Boolean> -> verifyDigestReply(reply, result) }
    }
    @Suppress("UNCHECKED_CAST")
    @JvmName("verifyDigestReply")
    fun verifyDigestReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) {
      // A false verification result goes out as a normal success reply; only an exception in the
      // Result becomes an error reply.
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
