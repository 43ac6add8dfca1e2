/*
 * When attached to a Flutter engine, registers a method channel named home_indicator with the
 * fixed-reply handler. On detach it clears the handler and drops the channel, so no further calls
 * reach it.
 */
package app.homeindicator

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class HomeIndicatorPlugin : FlutterPlugin {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "home_indicator")
        channel?.setMethodCallHandler(HomeIndicatorMethodHandler())
    }

    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }
}
