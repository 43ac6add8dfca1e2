/*
 * A connection is either connected with a wired or Bluetooth type, or disconnected.
 */
package app.monitor

/**
 * 封装连接状态。
 */
sealed class ConnectionState {
    data class Connected(val type: ConnectionType) : ConnectionState()
    object Disconnected : ConnectionState() {
        override fun toString(): String = "Disconnected"
    }
}
