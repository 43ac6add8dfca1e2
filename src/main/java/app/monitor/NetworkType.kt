package app.monitor

/**
 * 网络传输类型，区分WiFi与蜂窝网络。
 */
enum class NetworkType {
    /**
     * When both are up, Wifi wins over Cellular in NetworkMonitor.updateState.
     */
    Cellular,
    Wifi
}
