/*
 * Sends app lifecycle notifications from Java to Dart. Each send method opens a channel on the
 * stored messenger and posts a message with no payload. It then calls the given callback with null
 * once Dart replies.
 */
package app.pigeon;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public class AppStatusFlutter {

  @NonNull
  public final BinaryMessenger messenger;

  public AppStatusFlutter(@NonNull BinaryMessenger argBinaryMessenger) {
    this.messenger = argBinaryMessenger;
  }

  /** Public interface for sending reply. */
  
  public interface AppStatusReply<T> {
    void reply(T reply);
  }
  /** The codec used by AppStatusFlutter. */
  @NonNull
  public static MessageCodec<Object> getMessageCodec() {
    // A fresh StandardMessageCodec is built per call; the Dart listener must decode with the
    // standard codec too.
    return new StandardMessageCodec();
  }

  public void sendAppDidBecomeActive(@NonNull AppStatusReply<Void> callback) {
    final String channelName = "dev.flutter.pigeon.AppStatusFlutter.appDidBecomeActive";
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(messenger, channelName, getMessageCodec());
    channel.send(null, channelReply -> {
      // The reply content is ignored, so the callback only signals that Dart answered.
      callback.reply(null);
    });
  }
  public void sendAppDidEnterBackground(@NonNull AppStatusReply<Void> callback) {
    final String channelName = "dev.flutter.pigeon.AppStatusFlutter.appDidEnterBackground";
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(messenger, channelName, getMessageCodec());
    channel.send(null, channelReply -> {
      callback.reply(null);
    });
  }
}
