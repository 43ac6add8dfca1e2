/*
 * Keeps handlers in a map by name. handleMessages decodes the fetched queue and dispatches each
 * message, and send posts replies to the page through _handleMessageFromNative on the view's
 * thread. Registering a name again replaces its handler.
 */
package com.dorrerix.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

/**
 * A WebView with a JavaScript bridge: the page loads `wvjbscheme://__BRIDGE_LOADED__`, the view
 * injects the bridge script (asset `WebViewJavascriptBridge.js`), the page queues its calls and
 * loads `wvjbscheme://__WVJB_QUEUE_MESSAGE__`, and the view fetches the queue, runs the handler
 * registered under each call's name and sends its answer back to the page.
 */
class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    fun interface ResponseCallback {
        fun respond(data: Any?)
    }

    fun interface Handler {
        fun handle(data: Any, callback: ResponseCallback)
    }

    /**
     * Keyed by handlerName; a message naming no registered handler is dropped without a reply.
     */
    private val handlers = mutableMapOf<String, Handler>()

    fun registerHandler(name: String, handler: Handler) {
        handlers[name] = handler
    }

    fun injectBridge() {
        // Reads the whole asset on every call, so injecting twice evaluates the script twice.
        val script = context.assets.open("WebViewJavascriptBridge.js").bufferedReader().use { it.readText() }
        evaluateJavascript(script, null)
    }

    /** Fetches the page's queued calls and runs them. */
    fun flushMessageQueue() {
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();") { queue -> handleMessages(queue) }
    }

    /** Runs each call of the queue, given as the JSON of its array (or of that array's string). */
    fun handleMessages(queue: String?) {
        // evaluateJavascript reports an undefined or null result as the text null, which is
        // treated here as an empty queue.
        if (queue.isNullOrEmpty() || queue == "null") return
        // A result that starts with a quote is a JSON string holding the array text. Wrapping it
        // in brackets and reading element 0 unescapes it, so a quoted, escaped array becomes plain
        // array text that JSONArray can parse.
        val text = if (queue.startsWith("\"")) JSONArray("[$queue]").getString(0) else queue
        val messages = JSONArray(text)
        for (i in 0 until messages.length()) {
            val message = messages.getJSONObject(i)
            val callbackId = message.optString("callbackId")
            // Replies only when the message carried a callbackId; a null answer is sent as JSON
            // null.
            val callback = ResponseCallback { data ->
                if (callbackId.isNotEmpty()) {
                    send(JSONObject().put("responseId", callbackId).put("responseData", data ?: JSONObject.NULL))
                }
            }
            // Absent data is passed as JSONObject.NULL, because Handler takes non-null data.
            handlers[message.optString("handlerName")]?.handle(message.opt("data") ?: JSONObject.NULL, callback)
        }
    }

    private fun send(message: JSONObject) {
        // quote turns the message into a JavaScript string literal, and post runs the call on the
        // view's thread even when a handler answers from another thread.
        post { evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(${JSONObject.quote(message.toString())});", null) }
    }
}
