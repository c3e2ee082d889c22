/*
 * Sends one status string per call to the Dart side and reports the outcome through a callback as
 * a Kotlin Result. Each onStatus builds the channel name from a fixed base plus the optional
 * suffix, opens a new BasicMessageChannel on the stored messenger with the shared codec, and
 * sends. The reply decides between success, an error from Dart, and a connection error naming the
 * channel.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** Sends Tor status updates to the Dart side over a message channel. */
public final class TorStatusCallbackApi {
  public static final Companion Companion = new Companion(null);
  private final BinaryMessenger binaryMessenger;
  /**
   * Must not be null, since onStatus reads its length; an empty suffix leaves the base channel
   * name unchanged.
   */
  private final String messageChannelSuffix;

  // Default-argument form: bit 2 of the mask replaces the suffix with "".
  public TorStatusCallbackApi(
      BinaryMessenger binaryMessenger,
      String messageChannelSuffix,
      int mask,
      DefaultConstructorMarker marker) {
    this(binaryMessenger, (mask & 2) != 0 ? "" : messageChannelSuffix);
  }

  public TorStatusCallbackApi(BinaryMessenger binaryMessenger, String messageChannelSuffix) {
    super();
    this.binaryMessenger = binaryMessenger;
    this.messageChannelSuffix = messageChannelSuffix;
  }

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Every instance uses the one codec reached through codecDelegate.
     */
    public final MessageCodec<Object> getCodec() {
      return (MessageCodec) codecDelegate.getValue();
    }
  }

  private static final NativeApisPigeonCodec newCodec() {
    return new NativeApisPigeonCodec();
  }

  private static final kotlin.Lazy codecDelegate =
      kotlin.LazyKt.lazy(TorStatusCallbackApi::newCodec);

  /** Creates a new codec for the lazily initialized codec. */
  public static NativeApisPigeonCodec createCodec() {
    return newCodec();
  }

  /** Tor status update. */
  public void onStatus(String state, Function1 callback) {
    // Only a non-empty suffix adds anything, built from "." and the suffix.
    String separatedMessageChannelSuffix =
        messageChannelSuffix.length() > 0
            ? "." + messageChannelSuffix
            : "";
    final String channelName =
        "dev.flutter.pigeon.btc_wallet.TorStatusCallbackApi.onStatus"
            + separatedMessageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, Companion.getCodec());
    // The state string is the only argument; the reply arrives through the lambda, which calls
    // callback.invoke exactly once on each of its three paths.
    channel.send(
        java.util.Collections.singletonList(state),
        channelReply -> {
          // A reply list with more than one element carries an error: code, message, details.
          if (channelReply instanceof List) {
            List<Object> listReply = (List<Object>) channelReply;
            if (listReply.size() > 1) {
              Throwable error =
                  new FlutterError((String) listReply.get(0), (String) listReply.get(1),
                          (String) listReply.get(2));
              callback.invoke(ResultBox.box(new Result.Failure(error)));
            } else {
              // A list of zero or one element counts as success, and its contents are not read.
              callback.invoke(ResultBox.box(Unit.INSTANCE));
            }
          } else {
            // Any reply that is not a list, null included, is reported as a connection error
            // carrying the channel name.
            Throwable error = NativeApisPigeonUtils.createConnectionError(channelName);
            callback.invoke(ResultBox.box(new Result.Failure(error)));
          }
        });
  }
}
