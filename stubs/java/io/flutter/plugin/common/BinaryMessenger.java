/*
 * Stand-in for the Flutter engine's BinaryMessenger: the channel names and byte messages that pass
 * between Dart and the Android side. Only the members that the project's code calls are here.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  /** Sends a message to whoever listens on the channel; the reply arrives through callback. */
  void send(String channel, ByteBuffer message, BinaryReply callback);

  /** Sets the one handler of a channel; null removes it. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
