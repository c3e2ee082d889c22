/*
 * Serves two roles through one object: as a message handler it forwards each message and reply to
 * AppLockApi when the id is 0 and to SignatureVerifierApi otherwise, and as a view visitor it
 * hands its target to ViewUtils.isInstanceOfAny.
 */
package labs.pegora.btc_wallet.generated;

import android.view.View;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.util.ViewUtils;

/**
 * Message handler for the app lock and signature verifier channels; the id picks the channel.
 * Also a view visitor that matches views against an array of classes.
 */
public final class AppLockVerifierMessageHandler implements BasicMessageChannel.MessageHandler, ViewUtils.ViewVisitor {
  public final int handlerId;
  /**
   * Its type must fit the role: an AppLockApi or SignatureVerifierApi for messages, a Class array
   * for view visits, or the casts throw.
   */
  public final Object target;

  public AppLockVerifierMessageHandler(int handlerId, Object target) {
    this.handlerId = handlerId;
    this.target = target;
  }

  @Override
  public void onMessage(Object message, BasicMessageChannel.Reply reply) {
    switch (handlerId) {
      case 0:
        AppLockApi.Companion.authenticateHandler((AppLockApi) target, message, reply);
        return;
      default:
        SignatureVerifierApi.Companion.verifyEd25519Handler((SignatureVerifierApi) target, message, reply);
        return;
    }
  }

  @Override
  public boolean run(View view) {
    return ViewUtils.isInstanceOfAny((Class[]) target, view);
  }
}
