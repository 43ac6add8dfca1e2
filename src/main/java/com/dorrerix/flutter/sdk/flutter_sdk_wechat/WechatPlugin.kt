/*
 * Registers the app with WeChat while WXManager.registered is false, using the manifest's
 * wechatAppId (empty if missing) and the app name. It then binds the pay/share and login handlers
 * to the messenger. Both objects receive activity attach and detach, and config-change events are
 * ignored. Engine detach unbinds both handlers, destroys the login object and drops both
 * references.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_wechat

import app.util.ManifestMetaData
import app.wechat.pigeon.WechatLoginPigeonImpl
import app.wechat.pigeon.WechatPigeonImpl
import com.dorrerix.wechat.WXManager
import config.AppSettings
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import wechat.WechatApiHandlers
import wechat.WechatLoginApiHandlers

/**
 * The WeChat plugin: it registers the app with WeChat (app id from the manifest's `wechatAppId`),
 * sets up the pay/share and login APIs, and forwards the activity to them.
 */
class WechatPlugin : FlutterPlugin, ActivityAware {
    private var wechat: WechatPigeonImpl? = null
    private var login: WechatLoginPigeonImpl? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        // Skipped once WXManager reports that it is registered, so a later engine attach does not
        // register the app again.
        if (!WXManager.registered) {
            WXManager.regToWx(context, ManifestMetaData.getMetaData(context, "wechatAppId").orEmpty(), AppSettings.getAppName())
        }
        wechat = WechatPigeonImpl().also { WechatApiHandlers.setUp(binding.binaryMessenger, it) }
        // The login object also takes the messenger, which the pay/share object does not.
        login = WechatLoginPigeonImpl(binding.binaryMessenger).also { WechatLoginApiHandlers.setUp(binding.binaryMessenger, it) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        WechatApiHandlers.setUp(binding.binaryMessenger, null)
        WechatLoginApiHandlers.setUp(binding.binaryMessenger, null)
        login?.destroy()
        wechat = null
        login = null
    }

    /**
     * The null-safe calls make activity events that arrive before engine attach, or after detach,
     * do nothing.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        wechat?.onAttachedToActivity(binding)
        login?.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivity() {
        wechat?.onDetachedFromActivity()
        login?.onDetachedFromActivity()
    }
}
