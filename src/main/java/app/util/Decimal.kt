/*
 * Formats with DecimalFormat in the default locale and half-even rounding. With zero or negative
 * places there is no fraction, so 2.6 gives "3".
 */
package app.util

import java.text.DecimalFormat

fun Double.formatDecimal(decimalPlaces: Int): String {
    // decimalPlaces decimals with no grouping, e.g. 3.14159 with 2 -> "3.14" and 5.0 with 2 -> "5.00".
    val decimalFormat = DecimalFormat("#####0" + if (decimalPlaces > 0) "." + "0".repeat(decimalPlaces) else "") // 保留decimalPlaces位小数
    return decimalFormat.format(this)
}
