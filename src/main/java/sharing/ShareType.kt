/*
 * Dart sends a share channel as its index. from maps that index to the enum, and an index out of
 * range, such as 7, falls back to WECHAT_FRIEND.
 */
package sharing

/** Where a share goes; Dart names it by its index. */
enum class ShareType {
    WECHAT_FRIEND, WECHAT_MOMENTS, QQ, QZONE;

    companion object {
        fun from(channel: Long): ShareType = values().getOrElse(channel.toInt()) { WECHAT_FRIEND }
    }
}

typealias ShareHelper = share.ShareHelper
