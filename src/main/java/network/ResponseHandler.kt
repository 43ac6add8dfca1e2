/*
 * Checks a response body's business code and throws it as a ServerException, optionally toasting
 * the message first.
 */
package network

import android.os.Handler
import android.os.Looper
import app.util.showShortToast
import config.AppSettings
import okhttp3.HttpUrl
import org.json.JSONObject

/**
 * The server's answers are `{"code": …, "msg": …, "data": …}`; a code other than [SUCCESS] is a
 * business error.
 */
object ResponseHandler {
    const val SUCCESS = 200

    /**
     * A body with no code counts as success. optInt gives 0 for a code that is not a number, so
     * {"code":"x"} counts as an error.
     */
    fun hasErrorCode(json: JSONObject): Boolean = json.has("code") && json.optInt("code") != SUCCESS

    /**
     * Throws the body's business error as a ServerException with its code, after showing its
     * message when [showError] is set; a body without one passes.
     */
    fun handle(body: String, showError: Boolean, url: HttpUrl) {
        // A body that is not a JSON object throws JSONException here, before any code is checked.
        val json = JSONObject(body)
        if (!hasErrorCode(json)) return
        val message = json.optString("msg")
        if (showError && message.isNotEmpty()) {
            // The toast is posted to the main thread, so handle can be called from a network
            // thread.
            Handler(Looper.getMainLooper()).post { AppSettings.context.showShortToast(message) }
        }
        // An empty message is replaced by the URL and code, e.g. ending in ": 401".
        throw ServerException(message.ifEmpty { "$url: ${json.optInt("code")}" }, json.optInt("code"))
    }
}
