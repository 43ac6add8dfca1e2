package app.util

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources

/**
 * 重置字体缩放为默认值
 * 该函数用于在应用程序中重置字体缩放因子为默认值（1.0f）它通过修改资源配置来实现这一目的
 * 如果当前字体缩放因子不为1.0f，则更新字体缩放因子为1.0f，并通知资源管理器更新其配置
 * @param res 应用程序资源管理器包含当前字体缩放配置
 * @return 更新后的资源管理器
 */
fun Activity.resetFontScale(res: Resources): Resources {
    // 获取当前的字体缩放配置
    val config: Configuration = res.configuration

    // 如果当前字体缩放不是默认值（1.0f）
    if (res.configuration.fontScale != 1.0f) {
        // 重置字体缩放为默认值
        config.fontScale = 1.0f

        // 更新资源管理器的配置
        res.updateConfiguration(config, res.displayMetrics)
    }

    // 返回更新后的资源管理器
    return res
}
