/*
 * Reads sizes from a Context. getScreenHeight fills a Point through the deprecated default-display
 * call and returns its height in pixels, and getDimension returns the resource value as a Float.
 */
package app.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * 获取屏幕的高度
 *
 * @return 屏幕的高度（像素）
 */
@Suppress("DEPRECATION")
fun Context.getScreenHeight(): Int {
    // 创建一个Point对象来存储屏幕尺寸
    val size = Point()

    // 使用WindowManager获取默认显示的屏幕尺寸
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)

    // 返回屏幕高度
    return size.y
}


/**
 * Returns pixels already scaled for density, unrounded. A missing id throws
 * Resources.NotFoundException.
 */
fun Context.getDimension(id: Int): Float {
    return resources.getDimension(id)
}
