/*
 * Hosts the Flutter UI and connects native handlers to its engine. configureFlutterEngine
 * registers the plugins, stores the engine's binary messenger in MessengerHolder, and binds each
 * Pigeon API to its handler on that messenger. It then saves a deep-link "path" parameter in
 * AppSettings. Incoming intents go to the file and share helpers, and permission and activity
 * results go to helper classes. Picker request codes 20 and 21 are handled here.
 */
package com.dorrerix.piano

import android.content.Intent
import android.os.Bundle
import app.bridge.AdApiSetup
import app.bridge.KeyboardApiSetup
import bridge.NoopApiSetup
import app.bridge.PianoApiSetup
import app.bridge.PianoRecordApiSetup
import app.bridge.PianoShareApiSetup
import app.bridge.PushApiSetup
import app.bridge2.AppLinkLauncher
import app.bridge2.AudioRecorder
import app.bridge2.BridgeHolder
import app.bridge2.KeyboardSettingsImpl
import app.bridge2.NoopListener
import app.bridge2.ShareHandler
import app.bridge2.SplashAdLauncher
import app.bridge2.UserInfoProvider
import app.fileio.FileLinkerUtil
import app.fileio.ShareIntentUtil
import app.util.resetFontScale
import com.gyf.immersionbar.ImmersionBar
import config.AppSettings
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import messenger.MessengerHolder
import permission.PermissionUtil
import photopicker2.PhotoPicker2
import logging.Logger

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // This must run before the setUp calls below, because each one reads the messenger back
        // through MessengerHolder.get().
        MessengerHolder.init(messenger)

        // 注册所有 Pigeon API 处理器
        KeyboardApiSetup.setUp(MessengerHolder.get(), KeyboardSettingsImpl())
        PianoApiSetup.setUp(MessengerHolder.get(), UserInfoProvider(this))
        PianoRecordApiSetup.setUp(MessengerHolder.get(), AudioRecorder(this))
        NoopApiSetup.setUp(MessengerHolder.get(), NoopListener())
        PianoShareApiSetup.setUp(MessengerHolder.get(), ShareHandler(this))
        PushApiSetup.setUp(MessengerHolder.get(), AppLinkLauncher(this))
        AdApiSetup.setUp(MessengerHolder.get(), SplashAdLauncher())

        // 设置全局引用
        BridgeHolder.initBridge(MessengerHolder.get())

        // 保存深链接中的 path 参数
        intent.data?.let { uri->
            Logger.log( "deepPath =============== ${uri.getQueryParameter("path")}")
            // If the URI has no path parameter, the stored value is left unchanged. For example, a
            // URI ending in ?path=/song stores "/song" under "deepPath".
            uri.getQueryParameter("path")?.let {
                AppSettings.putString("deepPath", it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetFontScale(resources)

        // 文件打开处理
        FileLinkerUtil.onReceivedSharedFile(this, intent)
        // 分享/意图处理
        ShareIntentUtil.handleIntent(intent)
    }

    /**
     * This runs the same handlers as onCreate on the new intent. Without setIntent, the activity's
     * intent property still returns the original launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // 文件打开处理
        FileLinkerUtil.onReceivedSharedFile(this, intent)
        // 分享/意图处理
        ShareIntentUtil.handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        PermissionUtil.onRequestPermissionsResult(
            activity = this,
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Every result is passed to PermissionUtil and PhotoPicker2 whatever its request code.
        PermissionUtil.onActivityResult(
            this,
            requestCode,
            resultCode,
            intent
        )

        // 处理 PhotoPicker 结果
        PhotoPicker2.handleActivityResult(this, requestCode, resultCode, intent)

        // Cancelled or failed picks are ignored for both request codes below.
        if (resultCode == RESULT_OK) {
            // Recording file picker
            if (requestCode == 20 && intent != null) {
                // A result without a data URI is skipped.
                intent.data?.let { uri ->
                    AudioRecorder.copyRecordingTo(this, uri)
                }
            }

            // Generic file open chooser
            val FILE_OPEN_REQUEST_CODE = 21
            if (requestCode == FILE_OPEN_REQUEST_CODE && intent != null) {
                intent.data?.let { uri ->
                    Logger.log("选择打开文件: ${uri.path}")
                    // Open using Intent.ACTION_VIEW
                    val openIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "audio/*")
                        // This lets the chosen app read the picked URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // A chooser is always shown instead of opening a default app directly.
                    startActivity(Intent.createChooser(openIntent, "选择方式"))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .apply {
                // The status bar is hidden on every resume, so it stays hidden after the app
                // returns from the background.
                ImmersionBar.hideStatusBar(window)
            }.init()

        Logger.logDebug("testccc   onResume")
    }
}
