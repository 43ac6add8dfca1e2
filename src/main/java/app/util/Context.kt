/*
 * Context extensions for toasts, an installed-package check and a tablet check. showToast builds
 * its toast with ToastUtil.makeToast and centers it. showShortToast and showLongToast hand the
 * text to ToastUtil.showToast, and the top-level showLongToast only forwards.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.Gravity
import android.widget.Toast
import ui.toast.ToastUtil

/**
 * 显示吐司消息
 *
 * 本函数扩展了 Context 类，提供了一个方便的方法来显示吐司消息，并自定义消息的显示时长。
 * 它使用 ToastUtil.makeToast 方法来创建吐司消息，并将其显示在屏幕中央。
 *
 * @param text 要显示的文本消息
 * @param shortLength 吐司显示的长度标志，默认为 true。true 表示短时间显示，false 表示长时间显示。
 */
fun Context.showToast(text: String, shortLength: Boolean = true) {
    // 创建吐司消息，根据 shortLength 参数选择显示时长
    val toast = ToastUtil.makeToast(
        this,
        text,
        if (shortLength) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    )
    // Shown centered on screen, unlike showShortToast and showLongToast.
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    // Any exception, not only a missing package, is treated as not installed.
    return try {
        // GET_ACTIVITIES also loads the package's activities, which are not used. Only whether the
        // call throws decides the result.
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * 判断当前设备是否是平板
 *
 * @return 如果当前设备是平板，则返回true；否则返回false。
 */
fun Context.isTablet(): Boolean {
    // 获取设备屏幕大小配置
    // The "large" size class and anything above it count as a tablet, not only "xlarge".
    return (resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * Goes through ToastUtil.showToast with its default position, not the centered makeToast path.
 */
fun Context.showShortToast(text: String) {
    ToastUtil.showToast(this, text, Toast.LENGTH_SHORT)
}

/**
 * Same path as showShortToast but with Toast.LENGTH_LONG. The top-level showLongToast forwards
 * here.
 */
fun Context.showLongToast(text: String) {
    ToastUtil.showToast(this, text, Toast.LENGTH_LONG)
}

/** The same long toast, for callers that pass the context first. */
@JvmName("showLongToastWithContext")
fun showLongToast(context: Context, text: String) = context.showLongToast(text)
