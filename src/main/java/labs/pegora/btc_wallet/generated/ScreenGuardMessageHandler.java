/*
 * Forwards each incoming message and its reply to one of two ScreenGuardApi companion handlers,
 * passing the api along.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.BasicMessageChannel;

/** Message handler for the ScreenGuardApi channels; the id picks the channel. */
public final class ScreenGuardMessageHandler implements BasicMessageChannel.MessageHandler {
  public final int handlerId;
  public final ScreenGuardApi api;

  public ScreenGuardMessageHandler(ScreenGuardApi api, int handlerId) {
    this.handlerId = handlerId;
    this.api = api;
  }

  @Override
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        ScreenGuardApi.Companion.setSecureHandler(api, message, reply);
        return;
      // Any id other than 0, not just 1, reaches the second handler.
      default:
        ScreenGuardApi.Companion.setBlurInSwitcherHandler(api, message, reply);
        return;
    }
  }
}
