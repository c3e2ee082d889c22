/*
 * Declares the file calls that Dart makes on the app's own storage and binds each one to its own
 * message channel. setUp registers FilesApiMessageHandler ids 0 to 4, one per call in declaration
 * order; each handler unpacks the positional arguments and calls the implementation with a
 * ResultReplyHandler (ids 1 to 5) whose Result goes to the matching reply function. A null api
 * clears every handler.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Reads and writes named files in the app's private storage. */
interface FilesApi {
  fun listFiles(callback: (Result<List<String>>) -> Unit)
  fun readFile(name: String, callback: (Result<ByteArray>) -> Unit)
  fun writeFile(name: String, bytes: ByteArray, callback: (Result<Boolean>) -> Unit)
  fun deleteFile(name: String, callback: (Result<Boolean>) -> Unit)
  fun fileExists(name: String, callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by FilesApi, built on first access and shared by all channels. */
    val codec: MessageCodec<Any?> by lazy {
      NativeApisPigeonCodec()
    }
    private val methods = listOf(
      "listFiles",
      "readFile",
      "writeFile",
      "deleteFile",
      "fileExists",
    )
    /** Sets up an instance of `FilesApi` to handle messages through the `messenger`. */
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: FilesApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // The position in methods is the FilesApiMessageHandler id; ResultReplyHandler ids are 1 more.
      methods.forEachIndexed { id, method ->
        val channel = BasicMessageChannel<Any?>(messenger, "dev.flutter.pigeon.btc_wallet.FilesApi.$method$separatedMessageChannelSuffix", codec)
        channel.setMessageHandler(if (api != null) FilesApiMessageHandler(api, id) else null)
      }
    }
    fun listFilesHandler(api: FilesApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.listFiles(ResultBox.replyHandler(reply, 1))
    }
    @Suppress("UNCHECKED_CAST")
    fun readFileHandler(api: FilesApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val nameArg = args[0] as String
      api.readFile(nameArg, ResultBox.replyHandler(reply, 2))
    }
    @Suppress("UNCHECKED_CAST")
    fun writeFileHandler(api: FilesApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val nameArg = args[0] as String
      val bytesArg = args[1] as ByteArray
      api.writeFile(nameArg, bytesArg, ResultBox.replyHandler(reply, 3))
    }
    @Suppress("UNCHECKED_CAST")
    fun deleteFileHandler(api: FilesApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val nameArg = args[0] as String
      api.deleteFile(nameArg, ResultBox.replyHandler(reply, 4))
    }
    @Suppress("UNCHECKED_CAST")
    fun fileExistsHandler(api: FilesApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      val nameArg = args[0] as String
      api.fileExists(nameArg, ResultBox.replyHandler(reply, 5))
    }
    @JvmName("listFilesReply")
    fun listFilesReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<List<String>>) = ResultBox.send(reply, result)
    @JvmName("readFileReply")
    fun readFileReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<ByteArray>) = ResultBox.send(reply, result)
    @JvmName("writeFileReply")
    fun writeFileReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("deleteFileReply")
    fun deleteFileReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
    @JvmName("fileExistsReply")
    fun fileExistsReply(reply: BasicMessageChannel.Reply<Any?>, result: Result<Boolean>) = ResultBox.send(reply, result)
  }
}
