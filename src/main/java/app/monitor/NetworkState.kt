package app.monitor

/**
 * 网络连接状态定义，确保任意时刻仅有一个状态。
 */
sealed class NetworkState {
    data class Available(val type: NetworkType) : NetworkState()
    /**
     * Gives logs a fixed name. Available prints through its data-class toString.
     */
    object Lost : NetworkState() {
        override fun toString(): String = "Lost"
    }
}
