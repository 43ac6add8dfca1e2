package app.audio;

/**
 * Single-method consumer of one value of type T.
 */
public interface ValueCallback2<T> {

    void accept(T value);
}
