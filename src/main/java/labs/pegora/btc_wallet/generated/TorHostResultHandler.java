/*
 * Routes the Result of a finished TorHostApi call to startReply, newIsolationCredentialsReply or
 * latestLogsReply; the first three TorHostApi replies use ResultReplyHandler ids 27 onward.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.BasicMessageChannel;

import kotlin.Unit;

/** Passes the result of a TorHostApi call back through the channel reply; the id picks the call. */
public final class TorHostResultHandler implements Function1 {
  public final int callbackId;
  public final BasicMessageChannel.Reply reply;

  public TorHostResultHandler(BasicMessageChannel.Reply reply, int callbackId) {
    this.callbackId = callbackId;
    this.reply = reply;
  }

  /**
   * Id 0 is start, 1 the fifth reply and any other id the sixth; a non-Result argument makes the
   * cast throw.
   */
  @Override
  public final Object invoke(Object args) {
    switch (callbackId) {
      case 0:
        TorHostApi.Companion.startReply(reply, ResultBox.unbox(args));
        break;
      case 1:
        TorHostApi.Companion.newIsolationCredentialsReply(reply, ResultBox.unbox(args));
        break;
      default:
        TorHostApi.Companion.latestLogsReply(reply, ResultBox.unbox(args));
        break;
    }
    return Unit.INSTANCE;
  }
}
