/*
 * Connects the Flutter engine to a single OneKeyLoginHost. On engine attach it gives the binary
 * messenger to the host and registers the host as the OneKeyLoginApi handler; on detach it
 * registers null in its place. Activity lifecycle events are passed unchanged to the same host.
 */
package flutter.onekeylogin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import onekey.login.OneKeyLoginApiSetup
import onekey.login.OneKeyLoginHost

class OneKeyLoginPlugin : FlutterPlugin, ActivityAware {
    /**
     * lazy creates the host on the first access to delegate and keeps that one instance for every
     * later callback.
     */
    private val handlerDelegate = lazy(HandlerFactory)

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        val messenger = flutterPluginBinding.binaryMessenger
        delegate.config = messenger
        OneKeyLoginApiSetup.setUp(messenger, delegate)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        OneKeyLoginApiSetup.setUp(binding.binaryMessenger, null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        delegate.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        delegate.onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        delegate.onReattachedToActivityForConfigChanges(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        delegate.onDetachedFromActivityForConfigChanges()
    }

    /**
     * Must stay declared after handlerDelegate, because property initializers run in order and
     * this line reads handlerDelegate when it runs.
     */
    private val delegate: OneKeyLoginHost by handlerDelegate
    private object HandlerFactory : () -> OneKeyLoginHost {
        override fun invoke(): OneKeyLoginHost = OneKeyLoginHost()
    }
}
