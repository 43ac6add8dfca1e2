package app.monitor

/**
 * 监听网络可用性变化。
 */
interface NetworkStateListener {
    /**
     * @param state 最新的网络状态，包含网络可用性与类型
     */
    fun onNetworkStateChanged(state: NetworkState)
}
