/*
 * Keeps one value per TrackType in a HashMap, with audio and video shortcuts layered over the
 * generic get, set and contains.
 */
package media.codec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import media.TrackType;

import java.util.HashMap;
import java.util.Map;

public class TrackTypeMap<T> {
    public Map<TrackType, T> valuesByTrack = new HashMap<>();

    public TrackTypeMap() {
    }

    /**
     * Video is the first parameter and audio the second; each is stored under its own key, so the
     * order of the two puts does not matter.
     */
    public TrackTypeMap(@NonNull T video, @NonNull T audio) {
        set(TrackType.AUDIO, audio);
        set(TrackType.VIDEO, video);
    }

    @Nullable
    public T get(@NonNull TrackType track) {
        return valuesByTrack.get(track);
    }

    /**
     * Tests key presence rather than the value, so after setAudio(null) hasAudio is true while
     * getAudio returns null.
     */
    public boolean contains(@NonNull TrackType track) {
        return valuesByTrack.containsKey(track);
    }

    public boolean hasAudio() {
        return contains(TrackType.AUDIO);
    }

    public boolean hasVideo() {
        return contains(TrackType.VIDEO);
    }

    @NonNull
    public T getNonNull(@NonNull TrackType track) {
        return valuesByTrack.get(track);
    }

    @NonNull
    public T getAudio() {
        return getNonNull(TrackType.AUDIO);
    }

    @NonNull
    public T getVideo() {
        return getNonNull(TrackType.VIDEO);
    }

    /**
     * A null value still creates the key, and nothing in this class removes a track once it has
     * been set.
     */
    public void set(@NonNull TrackType track, @Nullable T value) {
        valuesByTrack.put(track, value);
    }

    public void setAudio(@Nullable T value) {
        set(TrackType.AUDIO, value);
    }

    public void setVideo(@Nullable T value) {
        set(TrackType.VIDEO, value);
    }
}
