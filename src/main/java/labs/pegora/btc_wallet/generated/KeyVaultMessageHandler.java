/*
 * Forwards each incoming message and its reply unchanged to one of thirteen KeyVaultApi companion
 * handlers, picked by the id fixed at construction. Ids 0 to 11 map one to one, with 0 going to
 * securityLevelHandler and 1 to 11 to the second through twelfth handlers; every other id reaches
 * the thirteenth.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.BasicMessageChannel;

/** Message handler for the KeyVaultApi channels; the id picks the channel. */
public final class KeyVaultMessageHandler implements BasicMessageChannel.MessageHandler {
  public final int handlerId;
  /**
   * Passed as the first argument to whichever handler the id selects.
   */
  public final KeyVaultApi api;

  public KeyVaultMessageHandler(KeyVaultApi api, int handlerId) {
    this.handlerId = handlerId;
    this.api = api;
  }

  @Override
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        KeyVaultApi.Companion.securityLevelHandler(api, message, reply);
        return;
      case 1:
        // From here the handler number is one more than the id, so id 5 reaches
        // authedDecodeHandler, the sixth.
        KeyVaultApi.Companion.securityTraceHandler(api, message, reply);
        return;
      case 2:
        KeyVaultApi.Companion.hasStrongBoxHandler(api, message, reply);
        return;
      case 3:
        KeyVaultApi.Companion.authCapabilityHandler(api, message, reply);
        return;
      case 4:
        KeyVaultApi.Companion.sealSeedHandler(api, message, reply);
        return;
      case 5:
        KeyVaultApi.Companion.authedDecodeHandler(api, message, reply);
        return;
      case 6:
        KeyVaultApi.Companion.hasSealedSeedHandler(api, message, reply);
        return;
      case 7:
        KeyVaultApi.Companion.deleteSealedSeedHandler(api, message, reply);
        return;
      case 8:
        KeyVaultApi.Companion.listSealedAliasesHandler(api, message, reply);
        return;
      case 9:
        KeyVaultApi.Companion.dbSecretHandler(api, message, reply);
        return;
      case 10:
        KeyVaultApi.Companion.deleteDbSecretHandler(api, message, reply);
        return;
      case 11:
        KeyVaultApi.Companion.wipeAllHandler(api, message, reply);
        return;
      // Id 12 and every unmatched value, negative ones included, end here.
      default:
        KeyVaultApi.Companion.networkFlavorHandler(api, message, reply);
        return;
    }
  }
}
