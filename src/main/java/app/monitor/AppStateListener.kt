package app.monitor

/**
 * 监听应用前后台变化。
 */
interface AppStateListener {
    /**
     * @param state 当前应用状态
     */
    fun onAppStateChanged(state: AppState)
}
