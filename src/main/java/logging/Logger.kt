/*
 * Maps the app's many logging names onto the info, verbose and error levels of TaggedLogger under
 * one tag: log goes to info, the debug-style names go to verbose, and e and the throwable forms go
 * to error.
 */
package logging

import media.codec.TaggedLogger

/**
 * The app's logger: every level goes to logcat under one tag. It never writes into the file log
 * (DorrerixLog logs its own work through it, so that would loop).
 */
object Logger : TaggedLogger("Dorrerix") {
    fun log(message: String) = info(message)

    fun log(throwable: Throwable) = error(throwable)

    fun d(message: String) = verbose(message)

    fun debug(message: String) = verbose(message)

    fun logDebug(message: String) = verbose(message)

    fun print(message: String) = verbose(message)

    fun e(message: String) = error(message, null)

    /**
     * The message defaults to the throwable's toString, so error(e) logs e with its own text.
     */
    fun error(throwable: Throwable, message: String = throwable.toString()) = error(message, throwable)

    /** A logger under another tag, as in `Logger.tag("OAuthListener").i(message)`. */
    fun tag(tag: String) = Tagged(tag)

    /**
     * Each tag call builds a fresh logger, which offers only info under the name i.
     */
    class Tagged(tag: String) : TaggedLogger(tag) {
        fun i(message: String) = info(message)
    }
}
