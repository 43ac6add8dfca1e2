/*
 * Names the two connection kinds that a Connected state can carry.
 */
package app.monitor

/**
 * 连接类型，区分有线与蓝牙。
 */
enum class ConnectionType {
    Wired,
    Bluetooth
}
