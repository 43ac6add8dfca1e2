/*
 * Wraps the app's server calls around one private post, which runs on the IO dispatcher, passes
 * the body to ResponseHandler.handle and returns its data object. The reports launch post through
 * report with error display off, while showPopupDialog and closeAccount await it, so a mapped
 * failure reaches their callers.
 */
package app.network

import android.app.Activity
import android.os.Build
import app.dialog.MessageDialog
import app.util.launchSafe
import config.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import network.ErrorMapper
import network.ErrorReporter
import network.NetworkException
import network.ResponseHandler
import org.json.JSONObject
import request.ApiRequest
import request.PostRequest
import request.RequestParams

/** The app's own calls to its server: base values, the popup notice, account closing and app start/stop. */
object CommonNetwork {

    /** Sends the device's base values: its id, version, channel, language, time zone, model and screen. */
    fun uploadBaseValue(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        // Language and time zone fall back to empty strings when unset, and the screen size is in
        // pixels.
        val params = mapOf(
            "deviceId" to AppSettings.getDeviceId(), "version" to AppSettings.getVersion(),
            "channel" to AppSettings.getChannel(), "language" to AppSettings.get("key_language", ""),
            "timeZone" to AppSettings.get("key_time_zone", ""), "model" to Build.MODEL,
            "sdkInt" to Build.VERSION.SDK_INT, "screenWidth" to metrics.widthPixels, "screenHeight" to metrics.heightPixels
        )
        report("/base/user/value", params)
    }

    /** Shows the server's popup notice, if it has one, in a message dialog. */
    suspend fun showPopupDialog(activity: Activity) {
        // Errors are not shown here. An answer without a data object returns quietly, but a failed
        // request throws to the caller.
        val data = post("/base/popup", emptyMap(), false) ?: return
        val content = data.optString("content")
        // An empty content means there is no notice, and a finishing activity gets no dialog.
        if (content.isEmpty() || activity.isFinishing) return
        MessageDialog(activity, content, data.optString("confirmText").ifEmpty { "确定" }) {}.show()
    }

    /** Closes the user's account with the ticket of a passed captcha. */
    suspend fun closeAccount(ticket: String) {
        // Uses the default showError of true. The data object is dropped, and a failure propagates
        // as the mapped error.
        post("/user/account/close", mapOf("ticket" to ticket))
    }

    fun reportAppStart(coldBoot: Boolean) = report("/log/app/start", mapOf("coldBoot" to coldBoot))

    fun reportAppStop() = report("/log/app/stop", emptyMap())

    fun reportAdEvent(params: Map<String, Any?>) = report("/base/ad/report", params)

    /** A report that nobody waits for: failures are only logged. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun report(path: String, params: Map<String, Any?>) {
        // launchSafe adds its own exception handler, so a failure ends in handleError with no
        // onError.
        GlobalScope.launchSafe { post(path, params, false) }
    }

    /** Posts the parameters and returns the answer's data object; a failure is reported and thrown. */
    private suspend fun post(path: String, params: Map<String, Any?>, showError: Boolean = true): JSONObject? =
        withContext(Dispatchers.IO) {
            val request: ApiRequest = PostRequest(RequestParams(path, params, showError))
            try {
                request.newCall().execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    // An empty body is an error before any parsing. ResponseHandler runs before
                    // the HTTP status check, so it sees error bodies too.
                    if (body.isEmpty()) throw NetworkException("response 数据为空")
                    ResponseHandler.handle(body, showError, response.request.url)
                    if (!response.isSuccessful) throw NetworkException(response.message)
                    // JSONObject throws on a body that is not JSON, which the catch below maps.
                    // optJSONObject gives null when data is missing or not an object.
                    JSONObject(body).optJSONObject("data")
                }
            } catch (e: Exception) {
                val error = ErrorMapper.map(e)
                ErrorReporter.report(error)
                throw error
            }
        }
}
