/*
 * Routes the Result of one finished API call to the companion method that writes it into a channel
 * reply. The callbackId is fixed at construction: 0 is AppLockApi, 1 to 5 FilesApi, 6 to 18
 * KeyVaultApi, 19 to 23 LogSignerApi, 24 and 25 ScreenGuardApi, 26 SignatureVerifierApi, and 27
 * onward TorHostApi. The other three TorHostApi replies go through TorHostResultHandler instead.
 */
package labs.pegora.btc_wallet.generated;

import a2.l_2;

import io.flutter.plugin.common.BasicMessageChannel;

import kotlin.Result;

/** Passes the result of an API call back through the channel reply; the id picks the call. */
public final class ResultReplyHandler implements l_2 {
  public final int callbackId;
  /**
   * Passed on unchanged, together with the Result, to whichever reply method the id selects.
   */
  public final BasicMessageChannel.Reply reply;

  public ResultReplyHandler(BasicMessageChannel.Reply reply, int callbackId) {
    this.callbackId = callbackId;
    this.reply = reply;
  }

  @Override
  public final Object e(Object args) {
    switch (callbackId) {
      case 0:
        return AppLockApi.Companion.replyWithResult(reply, (Result) args);
      case 1:
        return FilesApi.Companion.replyFirstResult(reply, (Result) args);
      case 2:
        return FilesApi.Companion.replySecondResult(reply, (Result) args);
      case 3:
        return FilesApi.Companion.replyThirdResult(reply, (Result) args);
      case 4:
        return FilesApi.Companion.replyFourthResult(reply, (Result) args);
      case 5:
        return FilesApi.Companion.replyFifthResult(reply, (Result) args);
      case 6:
        // KeyVaultApi takes thirteen consecutive ids, so id 6 is its first reply and id 18 its
        // thirteenth.
        return KeyVaultApi.Companion.replyFirstResult(reply, (Result) args);
      case 7:
        return KeyVaultApi.Companion.replySecondResult(reply, (Result) args);
      case 8:
        return KeyVaultApi.Companion.replyThirdResult(reply, (Result) args);
      case 9:
        return KeyVaultApi.Companion.replyFourthResult(reply, (Result) args);
      case 10:
        return KeyVaultApi.Companion.replyFifthResult(reply, (Result) args);
      case 11:
        return KeyVaultApi.Companion.replySixthResult(reply, (Result) args);
      case 12:
        return KeyVaultApi.Companion.replySeventhResult(reply, (Result) args);
      case 13:
        return KeyVaultApi.Companion.replyEighthResult(reply, (Result) args);
      case 14:
        return KeyVaultApi.Companion.replyNinthResult(reply, (Result) args);
      case 15:
        return KeyVaultApi.Companion.replyTenthResult(reply, (Result) args);
      case 16:
        return KeyVaultApi.Companion.replyEleventhResult(reply, (Result) args);
      case 17:
        return KeyVaultApi.Companion.replyTwelfthResult(reply, (Result) args);
      case 18:
        return KeyVaultApi.Companion.replyThirteenthResult(reply, (Result) args);
      case 19:
        return LogSignerApi.Companion.replyFirstResult(reply, (Result) args);
      case 20:
        return LogSignerApi.Companion.replySecondResult(reply, (Result) args);
      case 21:
        return LogSignerApi.Companion.replyThirdResult(reply, (Result) args);
      case 22:
        return LogSignerApi.Companion.replyFourthResult(reply, (Result) args);
      case 23:
        return LogSignerApi.Companion.replyFifthResult(reply, (Result) args);
      case 24:
        return ScreenGuardApi.Companion.replyFirstResult(reply, (Result) args);
      case 25:
        return ScreenGuardApi.Companion.replySecondResult(reply, (Result) args);
      case 26:
        return SignatureVerifierApi.Companion.replyResult(reply, (Result) args);
      case 27:
        return TorHostApi.Companion.replyFirstResult(reply, (Result) args);
      case 28:
        return TorHostApi.Companion.replySecondResult(reply, (Result) args);
      // Every id not listed above, 29 or a negative one alike, reaches this TorHostApi reply.
      default:
        return TorHostApi.Companion.replyThirdResult(reply, (Result) args);
    }
  }
}
