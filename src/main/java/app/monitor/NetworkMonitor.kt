/*
 * Tracks whether WiFi or cellular is up by registering one system network callback per transport.
 * Each callback keeps the set of its live networks and reports a single boolean. The two booleans
 * are merged into one NetworkState, with WiFi taking priority, and listeners and the log hear only
 * real changes. Bandwidth from capability updates is logged directly. State logging stays silent
 * until startMonitoring runs, which the lifecycle tracker calls on app entry.
 */
package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.log.AppLog

object NetworkMonitor {
    // 各网络类型当前是否可用，用于合并WiFi和蜂窝的状态
    private var wifiAvailable: Boolean = false
    private var cellularAvailable: Boolean = false
    // 统一维护监听集合
    private val networkListeners: MutableList<NetworkStateListener> = mutableListOf()
    /**
     * Starts as Lost, so a first report of no network produces no notification and no log line.
     */
    private var state: NetworkState = NetworkState.Lost
    private var monitoring: Boolean = false

    /**
     * 标记蜂窝网络是否可用。
     *
     * @param available true表示蜂窝网络可用
     */
    private fun setCellularAvailable(available: Boolean) {
        cellularAvailable = available
        updateState()
    }

    /**
     * 标记WiFi网络是否可用。
     *
     * @param available true表示WiFi网络可用
     */
    private fun setWifiAvailable(available: Boolean) {
        wifiAvailable = available
        updateState()
    }

    /**
     * 应用进入时开启网络状态日志。
     */
    fun startMonitoring() {
        // Logs the current merged state right away, so the entry line records whatever was already
        // known before monitoring began.
        monitoring = true
        logState(event = "enterApp")
    }

    /**
     * 根据最新的WiFi与蜂窝状态更新网络状态，仅在状态变化时通知监听方。
     */
    private fun updateState() {
        // WiFi is checked first. With both transports up the state is Available(Wifi), and losing
        // WiFi then yields Available(Cellular), which counts as a change.
        val newState = when {
            wifiAvailable -> NetworkState.Available(NetworkType.Wifi)
            cellularAvailable -> NetworkState.Available(NetworkType.Cellular)
            else -> NetworkState.Lost
        }
        // Equality works here because Available is a data class and Lost is a singleton. For
        // example, a second WiFi network coming up recomputes Available(Wifi), and the update
        // stops at this check.
        if (state == newState) {
            return
        }
        state = newState
        // Listeners are called synchronously before the log line, on whatever thread delivered the
        // platform callback.
        networkListeners.forEach { listener ->
            listener.onNetworkStateChanged(state)
        }
        logState(event = "change")
    }

    /**
     * 注册蜂窝与WiFi监听，记录带宽及连接状态变化。
     *
     * @param context 应用上下文
     */
    fun registerNetworkCallbacks(context: Context) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Each request filters on a single transport, so each callback sees only networks of its
        // own kind.
        manager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(),
            CellularCallback()
        )

        manager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            WifiCallback()
        )
    }

    /**
     * 输出当前网络状态，仅在开启监控后记录。
     *
     * @param event 事件描述
     */
    private fun logState(event: String) {
        if (!monitoring) {
            return
        }
        AppLog.log("NetworkStateLog $state, $event")
    }

    /**
     * 记录网络能力变化带来的带宽信息。
     *
     * @param networkType 网络类型标记
     * @param capabilities 最新的能力数据
     */
    private fun logCapabilities(networkType: String, capabilities: NetworkCapabilities) {
        val downstream = capabilities.linkDownstreamBandwidthKbps
        val upstream = capabilities.linkUpstreamBandwidthKbps
        AppLog.log("NetworkStateLog $networkType speed down:$downstream up:$upstream")
    }

    /**
     * 蜂窝网络回调，平台事件直接转发到统一状态处理。
     *
     */
    private class CellularCallback : ConnectivityManager.NetworkCallback() {
        // The transport stays up while any of its networks is.
        private val networks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networks.add(network)
            setCellularAvailable(available = true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            networks.remove(network)
            // Example: with networks A and B up, losing A leaves B, so cellular stays available.
            // Losing B then empties the set and reports cellular as unavailable.
            setCellularAvailable(available = networks.isNotEmpty())
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            logCapabilities("cellular", networkCapabilities)
        }
    }

    /**
     * WiFi网络回调，平台事件直接转发到统一状态处理。
     *
     */
    private class WifiCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Uses the same per-network set as the cellular callback, so one dropped WiFi network does
         * not mark WiFi lost while another remains.
         */
        private val networks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networks.add(network)
            setWifiAvailable(available = true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            networks.remove(network)
            setWifiAvailable(available = networks.isNotEmpty())
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            logCapabilities("wifi", networkCapabilities)
        }
    }
}
