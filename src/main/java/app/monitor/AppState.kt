/*
 * Separates the foreground state, which carries a cold-boot flag, from the background state.
 */
package app.monitor

/**
 * 应用前后台状态。
 * Foreground携带coldBoot标志，便于区分冷启动与回前台。
 */
sealed class AppState {
    data class Foreground(val coldBoot: Boolean) : AppState()
    object Background : AppState()
}
