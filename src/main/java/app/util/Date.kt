package app.util

import java.util.Date

/**
 * Long类型的扩展函数，用于日期格式化
 *
 * 此扩展函数允许Long类型（通常代表时间戳）直接使用特定的日期格式来转换为字符串表示的日期
 *
 * @param pattern 日期格式的模式字符串，例如"yyyy-MM-dd HH:mm:ss"
 * @return 返回符合指定格式的日期字符串
 */
fun Long.formatDate(pattern: String): String {
    // 创建一个SimpleDateFormat实例，使用指定的格式模式
    val dateFormat = java.text.SimpleDateFormat(pattern)

    // 使用创建的SimpleDateFormat实例将Long类型的时间戳转换为日期字符串
    // 并返回结果
    return dateFormat.format(Date(this))
}
