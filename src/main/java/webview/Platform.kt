/*
 * Each share type is a distinct bit, so a page's type can combine them, such as 1 | 4 = 5 for
 * WeChat and QQ.
 */
package webview

/** The channels of the share sheet, each with its bit of a page's share type. */
enum class Platform(val shareType: Int, val label: String) {
    WECHAT(1, "微信"),
    WECHAT_MOMENTS(2, "朋友圈"),
    QQ(4, "QQ"),
    QZONE(8, "QQ空间")
}
