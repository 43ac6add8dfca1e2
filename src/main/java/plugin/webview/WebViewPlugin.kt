/*
 * Connects a single UrlHandler to the host API while attached to the engine, and clears the
 * registration on detach. Activity attach and detach are forwarded so the handler can start
 * activities. Nothing is forwarded on configuration-change callbacks.
 */
package plugin.webview

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class WebViewPlugin : FlutterPlugin, ActivityAware {
    /**
     * Lazy, so the same instance serves both the host-API registration and the activity callbacks.
     */
    private val handler by lazy { UrlHandler() }
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        hostapi.HostApiRegistrar.setUp(binding.binaryMessenger, handler)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Mirrors onAttachedToEngine but passes null in place of handler.
        hostapi.HostApiRegistrar.setUp(binding.binaryMessenger, null)
    }

    override fun onDetachedFromActivity() {
        handler.onDetachedFromActivity()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler.onAttachedToActivity(binding)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }
}
