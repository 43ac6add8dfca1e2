/*
 * Throttles clicks so that onSafeClick and the global hook run at most once per interval
 * milliseconds.
 */
package app.util

import android.os.SystemClock
import android.view.View

/**
 * 一个安全的点击监听器，用于防止短时间内多次点击事件触发。
 *
 * @param interval 设置点击事件之间的最小间隔时间，单位为毫秒。默认值为1000毫秒。
 * @param onSafeClick 当满足安全点击条件时执行的回调函数，参数为点击事件的视图View。
 */
class SafeClickListener(
    private var interval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    // 上一次点击事件的时间戳
    private var lastClickTime: Long = 0

    /**
     * 处理点击事件，根据时间间隔判断是否执行回调。
     *
     * @param v 点击事件的视图对象。
     */
    override fun onClick(v: View) {
        // 计算当前时间与上一次点击事件的时间间隔
        val timeInterval = SystemClock.elapsedRealtime() - lastClickTime
        // Rejected clicks leave lastClickTime unchanged. With interval 1000, a click at 5000 ms
        // and one at 5600 ms are 600 ms apart, so the second is dropped, while one at 6100 ms
        // passes.
        if (timeInterval < interval) {
            return
        }
        // 更新点击事件的时间戳
        lastClickTime = SystemClock.elapsedRealtime()
        ClickListenerHolder.onClickListener?.invoke(v)
        onSafeClick(v)
    }
}
