/*
 * Tests by parsing, so a JSON array or plain text gives false.
 */
package network

import org.json.JSONObject

object JsonUtils {
    /** True for the text of a JSON object. */
    fun isJson(text: String): Boolean = runCatching { JSONObject(text) }.isSuccess
}
