/*
 * Boxes and unboxes kotlin.Result for the Java classes, which cannot name Result's box-impl and
 * unbox-impl. A raw value is a success value or a failure made by ResultKt.createFailure.
 * Also joins KeyVaultApi and FilesApi to ResultReplyHandler and the channel reply.
 */
package labs.pegora.btc_wallet.generated

import io.flutter.plugin.common.BasicMessageChannel

object ResultBox {
  /** The boxed Result that a Function1 over Result receives. */
  @JvmStatic
  fun box(raw: Any?): Any = Result.success(raw)

  /** The raw value inside a boxed Result, as Kotlin functions taking a Result expect it. */
  @JvmStatic
  @JvmName("unbox")
  @Suppress("UNCHECKED_CAST")
  fun <T> unbox(boxed: Any?): Result<T> = boxed as Result<T>

  /** ResultReplyHandler for callbackId, typed as the callback an API method takes. */
  @Suppress("UNCHECKED_CAST")
  fun <T> replyHandler(reply: BasicMessageChannel.Reply<Any?>, callbackId: Int): (Result<T>) -> Unit =
    ResultReplyHandler(reply, callbackId) as (Result<T>) -> Unit

  /** Sends a finished call's value, or its error, back to the caller. */
  fun <T> send(reply: BasicMessageChannel.Reply<Any?>, result: Result<T>) {
    result.onFailure { reply.reply(NativeApisPigeonUtils.wrapError(it)) }
    result.onSuccess { reply.reply(NativeApisPigeonUtils.wrapResult(it)) }
  }
}
