/*
 * Receives one asynchronous result, as SecurityApi's methods use it to answer Dart.
 */
package app.audio;

/**
 * Single-method consumer of one value of type T.
 */
public interface ValueCallback<T> {

    void accept(T value);
}
