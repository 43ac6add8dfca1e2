/*
 * Wraps a payment result code in which only 0 counts as success. paySuccess builds that case with
 * no error text.
 */
package event

/** The result of a WeChat payment, with WeChat's error code: 0 is paid. */
class PayEvent(val errCode: Int, val errStr: String? = null) {
    val isSuccess: Boolean get() = errCode == 0

    companion object {
        fun paySuccess() = PayEvent(0)
    }
}
