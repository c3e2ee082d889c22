/*
 * Routes the Result of one finished API call to the companion method that writes it into a channel
 * reply. The callbackId is fixed at construction: 0 is AppLockApi, 1 to 5 FilesApi, 6 to 18
 * KeyVaultApi, 19 to 23 LogSignerApi, 24 and 25 ScreenGuardApi, 26 SignatureVerifierApi, and 27
 * onward TorHostApi. The other three TorHostApi replies go through TorHostResultHandler instead.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.BasicMessageChannel;

import kotlin.Unit;

/** Passes the result of an API call back through the channel reply; the id picks the call. */
public final class ResultReplyHandler implements Function1 {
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
  public final Object invoke(Object args) {
    switch (callbackId) {
      case 0:
        AppLockApi.Companion.authenticateReply(reply, ResultBox.unbox(args));
        break;
      case 1:
        FilesApi.Companion.listFilesReply(reply, ResultBox.unbox(args));
        break;
      case 2:
        FilesApi.Companion.readFileReply(reply, ResultBox.unbox(args));
        break;
      case 3:
        FilesApi.Companion.writeFileReply(reply, ResultBox.unbox(args));
        break;
      case 4:
        FilesApi.Companion.deleteFileReply(reply, ResultBox.unbox(args));
        break;
      case 5:
        FilesApi.Companion.fileExistsReply(reply, ResultBox.unbox(args));
        break;
      case 6:
        // KeyVaultApi takes thirteen consecutive ids, so id 6 is its first reply and id 18 its
        // thirteenth.
        KeyVaultApi.Companion.securityLevelReply(reply, ResultBox.unbox(args));
        break;
      case 7:
        KeyVaultApi.Companion.securityTraceReply(reply, ResultBox.unbox(args));
        break;
      case 8:
        KeyVaultApi.Companion.hasStrongBoxReply(reply, ResultBox.unbox(args));
        break;
      case 9:
        KeyVaultApi.Companion.authCapabilityReply(reply, ResultBox.unbox(args));
        break;
      case 10:
        KeyVaultApi.Companion.sealSeedReply(reply, ResultBox.unbox(args));
        break;
      case 11:
        KeyVaultApi.Companion.authedDecodeReply(reply, ResultBox.unbox(args));
        break;
      case 12:
        KeyVaultApi.Companion.hasSealedSeedReply(reply, ResultBox.unbox(args));
        break;
      case 13:
        KeyVaultApi.Companion.deleteSealedSeedReply(reply, ResultBox.unbox(args));
        break;
      case 14:
        KeyVaultApi.Companion.listSealedAliasesReply(reply, ResultBox.unbox(args));
        break;
      case 15:
        KeyVaultApi.Companion.dbSecretReply(reply, ResultBox.unbox(args));
        break;
      case 16:
        KeyVaultApi.Companion.deleteDbSecretReply(reply, ResultBox.unbox(args));
        break;
      case 17:
        KeyVaultApi.Companion.wipeAllReply(reply, ResultBox.unbox(args));
        break;
      case 18:
        KeyVaultApi.Companion.networkFlavorReply(reply, ResultBox.unbox(args));
        break;
      case 19:
        LogSignerApi.Companion.signDigestReply(reply, ResultBox.unbox(args));
        break;
      case 20:
        LogSignerApi.Companion.adminSignDigestReply(reply, ResultBox.unbox(args));
        break;
      case 21:
        LogSignerApi.Companion.publicKeysReply(reply, ResultBox.unbox(args));
        break;
      case 22:
        LogSignerApi.Companion.rotateAdminKeyReply(reply, ResultBox.unbox(args));
        break;
      case 23:
        LogSignerApi.Companion.verifyDigestReply(reply, ResultBox.unbox(args));
        break;
      case 24:
        ScreenGuardApi.Companion.setSecureReply(reply, ResultBox.unbox(args));
        break;
      case 25:
        ScreenGuardApi.Companion.setBlurInSwitcherReply(reply, ResultBox.unbox(args));
        break;
      case 26:
        SignatureVerifierApi.Companion.verifyEd25519Reply(reply, ResultBox.unbox(args));
        break;
      case 27:
        TorHostApi.Companion.stopReply(reply, ResultBox.unbox(args));
        break;
      case 28:
        TorHostApi.Companion.statusReply(reply, ResultBox.unbox(args));
        break;
      // Every id not listed above, 29 or a negative one alike, reaches this TorHostApi reply.
      default:
        TorHostApi.Companion.socksEndpointReply(reply, ResultBox.unbox(args));
        break;
    }
    return Unit.INSTANCE;
  }
}
