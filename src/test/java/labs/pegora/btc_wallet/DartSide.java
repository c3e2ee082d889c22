/*
 * Plays Dart's part for the tests and the launcher: starts MainActivity under Robolectric on a
 * device with a secure lock screen and the AndroidKeyStore stand-in, sends each call encoded with
 * NativeApisPigeonCodec on the Pigeon channel, runs the main looper until the reply is back, and
 * records every status that the app sends to TorStatusCallbackApi.onStatus.
 */
package labs.pegora.btc_wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import labs.pegora.btc_wallet.generated.NativeApisPigeonCodec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

final class DartSide {
  static final String PREFIX = "dev.flutter.pigeon.btc_wallet.";

  final NativeApisPigeonCodec codec = new NativeApisPigeonCodec();
  final List<String> statuses = new CopyOnWriteArrayList<>();
  final MainActivity activity;
  final BinaryMessenger messenger;

  DartSide() throws Exception {
    AndroidKeyStoreProvider.install();
    // Keys outlive a test in the stand-in key store, as they would outlive an app reinstall's
    // preferences; each run starts from an empty store.
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    for (String alias : Collections.list(keyStore.aliases())) {
      keyStore.deleteEntry(alias);
    }
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
        .setIsDeviceSecure(true);
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
        System.getProperty("tor.stub.dir", "stubs/tor");
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    messenger.setMessageHandler(PREFIX + "TorStatusCallbackApi.onStatus", (message, reply) -> {
      statuses.add((String) ((List<?>) codec.decodeMessage(message)).get(0));
      reply.reply(codec.encodeMessage(Collections.emptyList()));
    });
  }

  /** Sends Api.method with args and returns the decoded reply: [value] or [code, message, details]. */
  List<?> call(String apiMethod, Object... args) {
    AtomicReference<Object> reply = new AtomicReference<>();
    messenger.send(PREFIX + apiMethod, codec.encodeMessage(Arrays.asList(args)),
        bytes -> reply.set(bytes == null ? "no handler" : codec.decodeMessage(bytes)));
    long deadline = System.currentTimeMillis() + 10_000;
    while (reply.get() == null) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("no reply to " + apiMethod);
      }
      settle(20);
    }
    if (!(reply.get() instanceof List)) {
      throw new AssertionError(apiMethod + ": " + reply.get());
    }
    return (List<?>) reply.get();
  }

  /** The value of a successful reply; an error reply fails with its code and message. */
  Object value(String apiMethod, Object... args) {
    List<?> reply = call(apiMethod, args);
    if (reply.size() != 1) {
      throw new AssertionError(apiMethod + " failed: " + reply.get(0) + ": " + reply.get(1));
    }
    return reply.get(0);
  }

  /** Lets background threads post to the main looper for ms, running what they post. */
  void settle(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
