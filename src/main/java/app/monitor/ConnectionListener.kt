package app.monitor

/**
 * 监听连接状态的变化。
 */
interface ConnectionListener {
    /**
     * @param state 当前连接状态
     */
    fun onConnectionChanged(state: ConnectionState)
}
