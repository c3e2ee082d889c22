/*
 * Holds a failure as a Throwable so it can travel inside Kotlin Result failures; wrapError
 * flattens it into code, message and details, and onStatus rebuilds one from an error reply list.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Error with a code, a message and details that is passed back over a platform channel. */
public final class FlutterError extends Throwable {
  private final String code;
  private final Object details;

  public FlutterError(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }

  // Default-argument form: bit 2 of the mask drops the message, bit 4 the details.
  public FlutterError(
      String code, String message, Object details, int mask, DefaultConstructorMarker marker) {
    this(code, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : details);
  }

  public final String getMessage() {
    // The message is stored by Throwable, so this is null when the mask form dropped it.
    return super.getMessage();
  }

  public final String getCode() {
    return code;
  }

  public final Object getDetails() {
    return details;
  }
}
