/*
 * Declares the key vault calls that Dart makes and binds each one to its own message channel.
 * setUp registers KeyVaultMessageHandler ids 0 to 12, one per call in declaration order; each
 * handler unpacks the positional arguments and calls the implementation with a ResultReplyHandler
 * (ids 6 to 18) that hands the Result to the matching reply function, which wraps the value or
 * the error for the sender. A null api clears every handler.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Keeps the wallet seed sealed behind user authentication, and the database secret. */
interface KeyVaultApi {
  /**
   * Every call answers through its callback instead of a return value, so an implementation can
   * finish later on another thread or after a prompt, as KeyVaultApiImpl does for securityLevel,
   * sealSeed, authedDecode and dbSecret.
   */
  fun securityLevel(callback: (Result<SecurityLevel>) -> Unit)
  fun securityTrace(callback: (Result<String>) -> Unit)
  fun hasStrongBox(callback: (Result<Boolean>) -> Unit)
  fun authCapability(callback: (Result<AuthCapabilityResult>) -> Unit)
  /**
   * mnemonic and passphrase arrive as byte arrays, which KeyVaultApiImpl overwrites once it has
   * packed them; passphrase may be null, the only nullable argument in this interface.
   */
  fun sealSeed(alias: String, walletId: String, mnemonic: ByteArray, passphrase: ByteArray?, callback: (Result<Boolean>) -> Unit)
  /**
   * walletId is checked against the wallet id packed inside the sealed blob, so a request naming
   * another wallet fails with wallet_mismatch instead of returning that seed.
   */
  fun authedDecode(alias: String, walletId: String, callback: (Result<SeedMaterialResult>) -> Unit)
  fun hasSealedSeed(alias: String, callback: (Result<Boolean>) -> Unit)
  fun deleteSealedSeed(alias: String, callback: (Result<Boolean>) -> Unit)
  fun listSealedAliases(callback: (Result<List<String>>) -> Unit)
  fun dbSecret(callback: (Result<ByteArray>) -> Unit)
  fun deleteDbSecret(callback: (Result<Boolean>) -> Unit)
  /**
   * Removes every sealed seed with its keystore key and the database secret in one call;
   * KeyVaultApiImpl answers with the outcome of the preferences commit.
   */
  fun wipeAll(callback: (Result<Boolean>) -> Unit)
  fun networkFlavor(callback: (Result<String>) -> Unit)

  companion object {
    /** The codec used by KeyVaultApi, built on first access and shared by all channels. */
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    // The index of a name here is its KeyVaultMessageHandler id and, plus 6, the
    // ResultReplyHandler id used in the handler below, so sealSeed at index 4 pairs with reply id
    // 10; inserting or reordering a name shifts every later id out of step with the handler
    // functions.
    private val methods = listOf(
      "securityLevel",
      "securityTrace",
      "hasStrongBox",
      "authCapability",
      "sealSeed",
      "authedDecode",
      "hasSealedSeed",
      "deleteSealedSeed",
      "listSealedAliases",
      "dbSecret",
      "deleteDbSecret",
      "wipeAll",
      "networkFlavor",
    )
    /** Sets up an instance of `KeyVaultApi` to handle messages through the `messenger`. */
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: KeyVaultApi?, messageChannelSuffix: String = "") {
      // A suffix "b" turns the wipeAll channel into
      // dev.flutter.pigeon.btc_wallet.KeyVaultApi.wipeAll.b, so separate instances can listen side
      // by side; an empty suffix leaves the base names as they are.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // The position in methods is the KeyVaultMessageHandler id; ResultReplyHandler ids are 6 more.
      methods.forEachIndexed { id, method ->
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.KeyVaultApi.$method$separatedMessageChannelSuffix", codec)
        // A channel name holds one handler on a messenger, so calling setUp again with the same
        // suffix replaces the handlers registered earlier.
        channel.setMessageHandler(if (api != null) KeyVaultMessageHandler(api, id) else null)
      }
    }
    // Calls without arguments ignore message and pass only the reply handler, whose Result type is
    // fixed by the interface method it is handed to.
    fun securityLevelHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.securityLevel(ResultBox.replyHandler(reply, 6))
    }
    fun securityTraceHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.securityTrace(ResultBox.replyHandler(reply, 7))
    }
    fun hasStrongBoxHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.hasStrongBox(ResultBox.replyHandler(reply, 8))
    }
    fun authCapabilityHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.authCapability(ResultBox.replyHandler(reply, 9))
    }
    @Suppress("UNCHECKED_CAST")
    fun sealSeedHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // message is the positional argument list that Dart sent; a shorter list or an element of
      // the wrong type throws here, before the implementation is called.
      val args = message as List<Any?>
      val aliasArg = args[0] as String
      val walletIdArg = args[1] as String
      val mnemonicArg = args[2] as ByteArray
      // The cast to ByteArray? lets a null passphrase through, while the casts above reject null.
      val passphraseArg = args[3] as ByteArray?
      api.sealSeed(aliasArg, walletIdArg, mnemonicArg, passphraseArg, ResultBox.replyHandler(reply, 10))
    }
    @Suppress("UNCHECKED_CAST")
    fun authedDecodeHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val aliasArg = args[0] as String
      val walletIdArg = args[1] as String
      api.authedDecode(aliasArg, walletIdArg, ResultBox.replyHandler(reply, 11))
    }
    @Suppress("UNCHECKED_CAST")
    fun hasSealedSeedHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val aliasArg = args[0] as String
      api.hasSealedSeed(aliasArg, ResultBox.replyHandler(reply, 12))
    }
    @Suppress("UNCHECKED_CAST")
    fun deleteSealedSeedHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val aliasArg = args[0] as String
      api.deleteSealedSeed(aliasArg, ResultBox.replyHandler(reply, 13))
    }
    fun listSealedAliasesHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.listSealedAliases(ResultBox.replyHandler(reply, 14))
    }
    fun dbSecretHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.dbSecret(ResultBox.replyHandler(reply, 15))
    }
    fun deleteDbSecretHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.deleteDbSecret(ResultBox.replyHandler(reply, 16))
    }
    fun wipeAllHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.wipeAll(ResultBox.replyHandler(reply, 17))
    }
    fun networkFlavorHandler(api: KeyVaultApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.networkFlavor(ResultBox.replyHandler(reply, 18))
    }
    // Each reply function gives ResultBox.send a Result of the exact type its method yields; send
    // replies once, with the wrapped error on failure or the wrapped value on success, and
    // @JvmName pins the name that Java code calls.
    @JvmName("securityLevelReply")
    fun securityLevelReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<SecurityLevel>) = ResultBox.send(reply, result)
    @JvmName("securityTraceReply")
    fun securityTraceReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<String>) = ResultBox.send(reply, result)
    @JvmName("hasStrongBoxReply")
    fun hasStrongBoxReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("authCapabilityReply")
    fun authCapabilityReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<AuthCapabilityResult>) = ResultBox.send(reply, result)
    @JvmName("sealSeedReply")
    fun sealSeedReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("authedDecodeReply")
    fun authedDecodeReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<SeedMaterialResult>) = ResultBox.send(reply, result)
    @JvmName("hasSealedSeedReply")
    fun hasSealedSeedReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("deleteSealedSeedReply")
    fun deleteSealedSeedReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("listSealedAliasesReply")
    fun listSealedAliasesReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<List<String>>) = ResultBox.send(reply, result)
    @JvmName("dbSecretReply")
    fun dbSecretReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<ByteArray>) = ResultBox.send(reply, result)
    @JvmName("deleteDbSecretReply")
    fun deleteDbSecretReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("wipeAllReply")
    fun wipeAllReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("networkFlavorReply")
    fun networkFlavorReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<String>) = ResultBox.send(reply, result)
  }
}
