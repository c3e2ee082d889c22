/*
 * Boxes and unboxes kotlin.Result for the Java classes, which cannot name Result's box-impl and
 * unbox-impl. A raw value is a success value or a failure made by ResultKt.createFailure.
 */
package labs.pegora.btc_wallet.generated

object ResultBox {
  /** The boxed Result that a Function1 over Result receives. */
  @JvmStatic
  fun box(raw: Any?): Any = Result.success(raw)

  /** The raw value inside a boxed Result, as Kotlin functions taking a Result expect it. */
  @JvmStatic
  @JvmName("unbox")
  @Suppress("UNCHECKED_CAST")
  fun <T> unbox(boxed: Any?): Result<T> = boxed as Result<T>
}
