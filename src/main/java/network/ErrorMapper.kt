/*
 * Sorts thrown errors into the network's exception types, with anything unknown returned
 * unchanged, and ErrorReporter logs a failure at error level through Logger.
 */
package network

import app.exception.SafeException
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import logging.Logger
import org.json.JSONException
import java.io.IOException

/** Turns what a request threw into the network's own exceptions. */
object ErrorMapper {
    /**
     * The order matters: Moshi's JsonEncodingException is an IOException, so the JSON case must
     * come before the IOException case. A SafeException, including this package's own exceptions,
     * passes through as it is.
     */
    fun map(e: Exception): Exception = when (e) {
        is SafeException -> e
        is JSONException, is JsonDataException, is JsonEncodingException -> ParseException(e.message ?: "")
        is IOException -> NetworkException(e.message ?: "")
        else -> e
    }
}

/** Reports a failed request in the app's log. */
object ErrorReporter {
    fun report(e: Exception) {
        // Only logged, with the exception attached; nothing is shown to the user.
        Logger.error(e, "network error: $e")
    }
}
