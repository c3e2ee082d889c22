/*
 * Routes the Result of a finished TorHostApi call to replyStart, replyFifthResult or
 * replySixthResult; the first three TorHostApi replies use ResultReplyHandler ids 27 onward.
 */
package labs.pegora.btc_wallet.generated;

import a2.l_2;

import io.flutter.plugin.common.BasicMessageChannel;

import kotlin.Result;

/** Passes the result of a TorHostApi call back through the channel reply; the id picks the call. */
public final class TorHostResultHandler implements l_2 {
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
  public final Object e(Object args) {
    switch (callbackId) {
      case 0:
        return TorHostApi.Companion.replyStart(reply, (Result) args);
      case 1:
        return TorHostApi.Companion.replyFifthResult(reply, (Result) args);
      default:
        return TorHostApi.Companion.replySixthResult(reply, (Result) args);
    }
  }
}
