/*
 * Holds the audio-playback message types shared with Dart. FilePlayApi declares the host's
 * playAudio and stopAudio, and wrapError turns a thrown error into a three-element list.
 * FilePlayFlutter goes the other way, sending a value or a play-end timestamp to Dart on fixed
 * channel names, each send on a new channel whose callback only signals that Dart answered.
 */
package app.pigeon;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public class FilePlayMessages {
  /**
   * Error carrying a code and details that are passed to Flutter.
   */
  public static class FlutterError extends RuntimeException {
    /** The error code. */
    public String code;

    /** The error details. */
    public Object details;
  }

  /**
   * Always returns three elements: code, message, details. For a FlutterError these are its
   * fields, which may be null. Any other throwable uses its toString, its simple class name, and
   * its cause plus stack trace. For example, IllegalStateException("x") becomes
   * ["java.lang.IllegalStateException: x", "IllegalStateException", "Cause: null, Stacktrace:
   * ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Both branches add three entries in the same order, so a reader can take code, message and
    // details by position.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Implemented on the host and called from FilePlayHost handlers. Anything thrown by a method is
   * sent back to Dart as a wrapError list.
   */
  public interface FilePlayApi {
    
    void playAudio(@NonNull String path, @NonNull Long startTs, @NonNull Long endTs, @NonNull Long state);
    
    void stopAudio();
  }

  public static class FilePlayFlutter {
    /**
     * Every send uses this one messenger, opening a new BasicMessageChannel on it each time
     * instead of keeping one.
     */
    @NonNull
    public final BinaryMessenger binaryMessenger;

    public FilePlayFlutter(@NonNull BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** Public interface for sending reply. */
    
    public interface FilePlayReply<T> {
      void reply(T reply);
    }
    /** The codec used by FilePlayFlutter. */
    @NonNull
    public static MessageCodec<Object> getMessageCodec() {
      // Returns a new codec on each call. Both senders use it, so the Double and the Long go out
      // in the standard encoding.
      return new StandardMessageCodec();
    }

    /**
     * The value is sent as a one-element list. The callback receives null no matter what Dart
     * replies.
     */
    public void sendResultAudioCallback(@NonNull Double arg_value, @NonNull FilePlayReply<Void> callback) {
      // The name must match the channel Dart listens on exactly, or nothing receives the message.
      final String channelName = "dev.flutter.pigeon.flutter_sdk_practice.FilePlayFlutter.resultAudioCallback";
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      // channelReply is never read, so a reply from Dart, an error list or a null reply all reach
      // the callback as null.
      channel.send(new ArrayList<Object>(Collections.singletonList(arg_value)), channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * The start timestamp is sent as a one-element list. The reply content is ignored, and the
     * callback gets null.
     */
    public void sendResultAudioPlayEnd(@NonNull Long startTs, @NonNull FilePlayReply<Void> callback) {
      // A separate channel from resultAudioCallback. Dart tells the two messages apart only by
      // this name.
      final String channelName = "dev.flutter.pigeon.flutter_sdk_practice.FilePlayFlutter.resultAudioPlayEnd";
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getMessageCodec());
      channel.send(new ArrayList<Object>(Collections.singletonList(startTs)), channelReply -> {
        callback.reply(null);
      });
    }
  }
}
