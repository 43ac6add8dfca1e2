package app.monitor

/**
 * 开关状态变化的通用回调。
 */
interface OnOffListener {
    /**
     * @param state 最新的开关状态，包含开启或关闭信息
     */
    fun onStateChanged(state: SwitchState)
}
