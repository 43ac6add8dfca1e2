/*
 * Strips every '#' and adds one back, so "ff0000" and "#ff0000" parse alike.
 */
package app.util

import android.graphics.Color

fun String.parseHexColor(): Int {
    // 如果颜色代码包含 # 号，则去掉
    val colorCode = if (contains("#")) replace("#", "") else this

    // 统一加上 # 前缀
    val hexColor = "#$colorCode"

    // 将字符串解析为颜色
    return Color.parseColor(hexColor)
}
