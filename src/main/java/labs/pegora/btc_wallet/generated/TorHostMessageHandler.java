/*
 * Forwards each incoming message and its reply to one of six TorHostApi companion handlers chosen
 * by the id, with the api as the first argument.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.BasicMessageChannel;

/** Message handler for the TorHostApi channels; the id picks the channel. */
public final class TorHostMessageHandler implements BasicMessageChannel.MessageHandler {
  public final int handlerId;
  public final TorHostApi api;

  public TorHostMessageHandler(TorHostApi api, int handlerId) {
    this.handlerId = handlerId;
    this.api = api;
  }

  @Override
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        // Id 0 goes to startHandler and ids 1 to 4 to the second through fifth handlers, so id 3
        // reaches the fourth, socksEndpointHandler.
        TorHostApi.Companion.startHandler(api, message, reply);
        return;
      case 1:
        TorHostApi.Companion.stopHandler(api, message, reply);
        return;
      case 2:
        TorHostApi.Companion.statusHandler(api, message, reply);
        return;
      case 3:
        TorHostApi.Companion.socksEndpointHandler(api, message, reply);
        return;
      case 4:
        TorHostApi.Companion.newIsolationCredentialsHandler(api, message, reply);
        return;
      // Id 5 and every unmatched id reach the sixth handler.
      default:
        TorHostApi.Companion.latestLogsHandler(api, message, reply);
        return;
    }
  }
}
