/*
 * Declares the audio playback interface that the host implements, together with its callback type,
 * its codec, and the map a failure is reported as.
 */
package app.audio;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class AudioPigeon {

    /**
     * Codec for the AudioHostApi channels; getCodec returns INSTANCE.
     */
    public static class AudioCodec extends StandardMessageCodec {

        /**
         * One shared instance; it adds nothing to StandardMessageCodec, so audio messages carry
         * only standard types.
         */
        public static final AudioCodec INSTANCE = new AudioCodec();

        public AudioCodec() {
        }

    }

    /**
     * Builds a map with the message, code and details of the given throwable.
     */
    public static Map<String, Object> wrapError(@NonNull Throwable exception) {
        // Builds a map of message, code and details. For example, an IllegalStateException gets
        // the code "IllegalStateException", and details holds the cause followed by the full stack
        // trace.
        Map<String, Object> errorMap = new HashMap<>();
        // toString() includes the class name, as in "java.lang.IllegalStateException: no file", so
        // the message holds the full name while the code holds the short one.
        errorMap.put(
            "message", exception.toString());
        errorMap.put(
            "code", exception.getClass().getSimpleName());
        errorMap.put(
            "details",
            "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorMap;
    }

    /**
     * Alias for wrapError; returns the same map.
     */
    @NonNull
    public static Map errorMap(@NonNull Throwable e) {
        // Returns a raw Map, so callers get it without type arguments.
        return wrapError(e);
    }

    /**
     * Each invocation of either method sends one reply, so an implementation should call exactly
     * one of them once per request.
     */
    public interface ReplyCallback<T> {

        void onSuccess(T result);

        void onError(Throwable error);
    }

    /**
     * Every method except stop answers through its callback. stop returns synchronously.
     */
    public interface AudioHostApi {

        void play(@NonNull String path, ReplyCallback<Void> callback);

        void playAssets(@NonNull String path, ReplyCallback<Void> callback);

        void playAssetsPackage(@NonNull String path, @NonNull String packageName, ReplyCallback<Void> callback);

        void playAssetsTime(@NonNull String path, @NonNull Long startTime, ReplyCallback<Void> callback);

        void playTime(@NonNull String path, @NonNull Long startTime, ReplyCallback<Void> callback);

        void stop();

        void getAudioDuration(@NonNull String path, ReplyCallback<Long> result);
    }
}
