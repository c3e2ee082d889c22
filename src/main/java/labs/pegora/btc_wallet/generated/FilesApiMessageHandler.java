/*
 * Forwards each incoming message and its reply unchanged to one of five FilesApi companion
 * handlers chosen by the id, passing the api along.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.BasicMessageChannel;

/** Message handler for the FilesApi channels; the id picks the channel. */
public final class FilesApiMessageHandler implements BasicMessageChannel.MessageHandler {
  public final int handlerId;
  public final FilesApi api;

  /**
   * The api comes first and the id second, the reverse order of the result handlers' reply and id.
   */
  public FilesApiMessageHandler(FilesApi api, int handlerId) {
    this.handlerId = handlerId;
    this.api = api;
  }

  @Override
  public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        FilesApi.Companion.listFilesHandler(api, message, reply);
        return;
      case 1:
        FilesApi.Companion.readFileHandler(api, message, reply);
        return;
      case 2:
        FilesApi.Companion.writeFileHandler(api, message, reply);
        return;
      case 3:
        FilesApi.Companion.deleteFileHandler(api, message, reply);
        return;
      // Any id other than 0 to 3 reaches the fifth handler, so 4 and 99 behave alike.
      default:
        FilesApi.Companion.fileExistsHandler(api, message, reply);
        return;
    }
  }
}
