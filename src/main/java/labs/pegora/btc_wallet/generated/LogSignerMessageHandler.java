/*
 * Forwards each incoming message and its reply to one of five LogSignerApi companion handlers
 * chosen by the id, with the api passed along as the first argument.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.BasicMessageChannel;

/** Message handler for the LogSignerApi channels; the id picks the channel. */
public final class LogSignerMessageHandler implements BasicMessageChannel.MessageHandler {
  public final int handlerId;
  public final LogSignerApi api;

  public LogSignerMessageHandler(LogSignerApi api, int handlerId) {
    this.handlerId = handlerId;
    this.api = api;
  }

  @Override
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        LogSignerApi.Companion.signDigestHandler(api, message, reply);
        return;
      case 1:
        // From here the handler number is the id plus one, so id 3 reaches the
        // fourth, rotateAdminKeyHandler.
        LogSignerApi.Companion.adminSignDigestHandler(api, message, reply);
        return;
      case 2:
        LogSignerApi.Companion.publicKeysHandler(api, message, reply);
        return;
      case 3:
        LogSignerApi.Companion.rotateAdminKeyHandler(api, message, reply);
        return;
      // Id 4 and any unmatched id reach the fifth handler.
      default:
        LogSignerApi.Companion.verifyDigestHandler(api, message, reply);
        return;
    }
  }
}
