package app.util

import java.text.DecimalFormat

fun Double.formatDecimal(decimalPlaces: Int): String {
    // Always two decimals with no grouping, e.g. 3.14159 -> "3.14" and 5.0 -> "5.00".
    val decimalFormat = DecimalFormat("#####0.00") // 保留两位小数
    return decimalFormat.format(this)
}
