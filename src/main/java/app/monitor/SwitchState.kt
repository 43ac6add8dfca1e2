package app.monitor

/**
 * 开关状态。
 */
enum class SwitchState {
    /**
     * Delivered through OnOffListener.onStateChanged. There are only two values, with no unknown
     * state.
     */
    On,
    Off
}
