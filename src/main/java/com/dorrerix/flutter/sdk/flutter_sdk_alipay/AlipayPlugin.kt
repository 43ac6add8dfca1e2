/*
 * Binds one AlipayApiImpl to the engine's messenger while the plugin is attached and clears that
 * binding on detach. The same instance receives the activity when one attaches, and is told when
 * the activity leaves.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_alipay

import alipay.api.AlipayApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import pigeon.Messages

/** The Alipay plugin: it sets up the pay API and forwards the activity to it. */
class AlipayPlugin : FlutterPlugin, ActivityAware {
    /**
     * Created once per plugin, so the engine binding and the activity callbacks reach the same
     * object.
     */
    private val api = AlipayApiImpl()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) =
        Messages.Api.setUp(binding.binaryMessenger, api)

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) =
        Messages.Api.setUp(binding.binaryMessenger, null)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = api.onAttachedToActivity(binding)

    /**
     * Config-change detach and reattach are ignored; only a full attach or a full detach reaches
     * the API.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivity() = api.onDetachedFromActivity()
}
