/*
 * Builds Pigeon reply lists: a one-element list for a result, a code, message and details triple
 * for an ApiError (other throwables go to PigeonMessages.wrapError), and an ApiError for a named
 * channel.
 */
package app.jalvonix

import app.pigeon.PigeonMessages

/** The Pigeon answer forms of the staff-detection API: a result, an error, or a channel that Dart does not answer. */
object MessageWrapper {
    fun wrapResult(result: Any?): List<Any?> = listOf(result)

    fun wrapError(exception: Throwable): List<Any?> =
        if (exception is ApiError) listOf(exception.code, exception.message, exception.details) else PigeonMessages.wrapError(exception)

    fun createConnectionError(channelName: String) =
        ApiError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
