/*
 * Connects a Flutter engine to a JalvoNixHandler. Attaching to the engine builds the handler from
 * the engine's binary messenger and texture registry and registers it with JalvoNixApi. Activity
 * attach and detach events, including config-change ones, are forwarded to it, and engine detach
 * unregisters by passing null.
 */
package camera.preview

import app.jalvonix.JalvoNixApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/// A class representing a CameraPreview flutter plugin.
class CameraPreviewPlugin : FlutterPlugin, ActivityAware {

    /**
     * Null until the engine attaches, so activity events arriving earlier do nothing.
     */
    private var handler: JalvoNixHandler? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        handler = JalvoNixHandler(
            flutterPluginBinding.binaryMessenger,
            flutterPluginBinding.textureRegistry
        )

        JalvoNixApi.setUp(
            flutterPluginBinding.binaryMessenger,
            handler
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler?.onAttachedToActivity(binding)
    }

    /**
     * A config change calls detach then reattach on the same handler instance.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        handler?.onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        handler?.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        handler?.onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        JalvoNixApi.setUp(binding.binaryMessenger, null)
    }
}
