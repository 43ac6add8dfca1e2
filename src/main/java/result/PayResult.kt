/*
 * Reads Alipay's result map. Missing keys read as empty strings, so an empty map is never a
 * success and its toString shows blank fields.
 */
package result

/** Alipay's result map: `resultStatus` 9000 is paid; an empty result is not. */
class PayResult(private val result: Map<String, String> = emptyMap()) {
    val resultStatus: String get() = result["resultStatus"].orEmpty()
    val memo: String get() = result["memo"].orEmpty()
    val isSuccess: Boolean get() = resultStatus == "9000"

    override fun toString() = "PayResult(resultStatus=$resultStatus, memo=$memo)"
}
