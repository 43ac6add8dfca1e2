/*
 * Hosts a bridged WebView for a FragmentActivity and connects page actions to native features.
 * setupWebView must run first: it stores the view, configures it, loads the start URL and
 * registers the named handlers the page calls. Page requests arrive in two ways. Some are handler
 * calls such as share, payOrder and choosePhoto. Others are navigations caught by the
 * WebViewClient, which routes bridge messages, router links, share links and non-web intent
 * schemes. Share and payment replies are deferred: the handler stores the page's callback and the
 * host later answers through onShareResult or onPayResult.
 */
package com.dorrerix.webview

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.context.ext.jumpToMarket
import util.MimeUtil
import app.util.launchSafe
import app.util.showLongToast
import com.dorrerix.webview.entity.ShareParse
import config.AppSettings
import org.json.JSONException
import org.json.JSONObject
import photopicker2.PhotoPicker
import com.squareup.moshi.Moshi
import webview.CookieHelper
import webview.ImageDownloader
import webview.RouterBridge
import webview.ShareDialog
import webview.WebViewCallbacks
import logging.Logger
import upload.UploadFile
import upload.UploadRequest
import upload.Uploader
import java.io.File
import java.net.URISyntaxException

/**
 * Registers its lifecycle observer on construction. context is used for navigation routing,
 * intents and the market jump, while activity is used for dialogs, pickers, toasts and pushTo
 * routing.
 */
class WebViewManager(
    val activity: FragmentActivity,
    val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val webViewCallback: WebViewCallbacks
) {

    init {
        lifecycleOwner.lifecycle.addObserver(MyObserver())
    }

    inner class MyObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate() {
            Logger.log("onCreate")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            Logger.log("onDestroy")
            // webView is lateinit, so setupWebView must have run before the owner reaches
            // ON_DESTROY, or this access throws.
            webView.destroy()
        }
    }

    /**
     * Pending reply for the page's latest share call. A new share call replaces it, so an earlier
     * call that got no result is never answered.
     */
    private var shareCallback: WVJBWebView.ResponseCallback? = null
    /**
     * Pending reply for the latest payOrder call, kept under the same replace-on-new-call rule as
     * shareCallback.
     */
    private var payCallback: WVJBWebView.ResponseCallback? = null
    lateinit var webView: WVJBWebView
    private var currentUrl = ""

    inner class WebViewLogClient : WebViewClient() {

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            Logger.log("webviewlog $url onLoadResource")
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            Logger.log("webviewlog $url onPageCommitVisible")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Logger.log("webviewlog $url onPageFinished")

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Logger.log("webviewlog $url onPageStarted")

        }


        /**
         * Returning true stops the WebView from loading the URL itself. The checks run in order,
         * so a URL the router matches is never treated as a share link or an intent.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.log("shouldOverrideUrlLoading url: $url")
            // For URLs on this payment host, the URL is loaded again with the current page URL as
            // Referer header. view.url must be non-null here, or the !! throws.
            if (url.contains("wx.tenpay.com")) {
                val map = HashMap<String, String>()
                map["Referer"] = view.url!!
                webView.loadUrl(url, map)
                return true
            } else {
                // Because of indexOf > 0, a marker counts only after the start of the URL. The
                // bridge-loaded marker leads to injectBridge and the queue marker to
                // flushMessageQueue.
                if (url.startsWith("wvjbscheme")) {
                    // messages sent by the JS side of the bridge
                    if (url.indexOf("__BRIDGE_LOADED__") > 0) {
                        webView.injectBridge()
                    } else if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
                        webView.flushMessageQueue()
                    } else {
                        Logger.log("UnkownMessage:$url")
                    }
                    // Every bridge-scheme URL is consumed, known or not, so the WebView never
                    // navigates to it.
                    return true
                } else {
                    if (RouterBridge.hasPushMatch(url)) {
                        RouterBridge.push(this@WebViewManager.context, url)
                        return true
                    }
                    if (isShareUrl(url)) {
                        shareFromParams(url)
                        return true
                    }
                    // openIntentUrl consumes every non-web scheme it can parse. Anything else,
                    // including ordinary http and https pages, returns false and loads in the
                    // WebView.
                    if (openIntentUrl(url)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Stores the view first because the handlers, the client and the lifecycle observer all read
     * the webView field.
     */
    fun setupWebView(webView: WVJBWebView, url: String) {
        this.webView = webView
        this.currentUrl = url
        webView.settings.apply {
            // A fixed 100 makes page text ignore the system font-size setting. Wide viewport with
            // overview mode fits the page to the screen width.
            textZoom = 100
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            builtInZoomControls = false
        }
        webView.webViewClient = WebViewLogClient()
        // Called before loadUrl, so any cookies it sets apply to the very first request.
        CookieHelper.syncCookiesIfNeeded(currentUrl)
        webView.loadUrl(currentUrl)
        webView.setOnCreateContextMenuListener { _, _, _ -> showImageMenu() }
        // Downloads are not handled inside the WebView; the URL is handed to an external browsable
        // activity.
        webView.setDownloadListener { url, _, _, _, _ -> url?.let { openBrowser(it) } }
        registerHandlers()
    }

    /**
     * Maps each handler name the page can call to a native action. Handlers that take no reply
     * never answer their callback. The method ends by handing the ready view to the host through
     * onWebViewAttached.
     */
    fun registerHandlers() {
        webView.registerHandler("pushTo") { data, _ ->
            Log.e("pushTo", data.toString())
            handlePushTo(data.toString())
        }
        // Each callback is kept before the call runs, so an outcome known at once still reaches it.
        webView.registerHandler("share") { data, callback ->
            shareCallback = callback
            shareFromJson(data)
        }
        webView.registerHandler("payOrder") { data, callback ->
            payCallback = callback
            payOrder(data)
        }
        webView.registerHandler("updateUser") { _, _ ->
            webViewCallback.onRefresh()
        }
        webView.registerHandler("closeaccount") { _, _ ->
            webViewCallback.onClose()
        }
        webView.registerHandler("choosePhoto") { data, callback ->
            choosePhoto(callback)
        }
        webView.registerHandler("jumpToMarket") { data, callback ->
            val obj = JSONObject(data.toString())
            val packageName = obj.optString("packageName")
            context.jumpToMarket(packageName)
        }
        webViewCallback.onWebViewAttached(webView)
    }

    /**
     * Work starts in the owner's lifecycleScope through launchSafe. The page's reply comes later
     * from ChoosePhotoCallback, when the upload succeeds or fails.
     */
    private fun choosePhoto(callback: WVJBWebView.ResponseCallback) {
        lifecycleOwner.lifecycleScope.launchSafe {
            // The picker variant depends on the host: pickPhotoAsync when it intercepts back,
            // otherwise pickPhotoWithCancel.
            var photopickPath = if (webViewCallback.shouldInterceptBack()) {
                PhotoPicker.pickPhotoAsync(activity)
            } else {
                PhotoPicker.pickPhotoWithCancel(activity)
            }
            val pickFile = File(photopickPath)
            Logger.log("webviewchoosephoto: ${pickFile.name}")
            val file = UploadFile.create(pickFile, "feedback_img", 0, 0)
                .fileName(pickFile.name)
                .mimeType(MimeUtil.getMimeType(pickFile.path))
                .build()
            val packageName = AppSettings.packageName()
            // The signing endpoint switches between test and production according to
            // AppSettings.isTest().
            val url = if (AppSettings.isTest()) {
                "https://test-api.example/oss/sign/once"
            } else {
                "https://api.example/oss/sign/once"
            }
            // Header values come from stored settings, with empty strings for missing keys. For
            // package p, channel c and version v, qz-package reads p_android:c:v. qz-client joins
            // device id d, package and platform as d_p_android.
            val request = UploadRequest.Builder(Uri.parse(url), file, 1)
                .header("qz-token", AppSettings.token())
                .header(
                    "qz-package",
                    "${packageName}_android:${AppSettings.get(
                        "key_channel",
                        ""
                    )}:${AppSettings.get("key_version", "")}"
                )
                .header(
                    "qz-client",
                    AppSettings.get("key_device_id", "") + "_$packageName" + "_android"
                )
                .header("qz-lang", AppSettings.get("key_language", ""))
                .header("qz-tz", AppSettings.get("key_time_zone", ""))
                .build()
            Uploader.upload(
                request,
                ChoosePhotoCallback(callback)
            )
        }
    }

    /** Answers the page's pending share with its outcome. */
    fun onShareResult(success: Boolean) {
        // Clearing after the reply means a later result without a new share call does nothing,
        // because a null callback is skipped.
        shareCallback?.respond(JSONObject().put("success", success))
        shareCallback = null
    }

    /** Answers the page's pending payment with its outcome. */
    fun onPayResult(success: Boolean) {
        // Same one-shot rule as onShareResult, applied to payment replies.
        payCallback?.respond(JSONObject().put("success", success))
        payCallback = null
    }

    /**
     * A null URL returns at once. A URL the router recognises opens natively, and anything else
     * goes to the host's openUrl.
     */
    fun handlePushTo(url: String?) {
        url ?: return
        if (RouterBridge.hasPushMatch(url)) {
            RouterBridge.push(activity, url)
        } else {
            webViewCallback.openUrl(url)
        }
    }

    private fun isShareUrl(str: String) =
        Regex("qzzb://action/share", RegexOption.IGNORE_CASE).matches(str.substringBefore("?"))

    fun share(
        title: String,
        imageUrl: String,
        url: String,
        shareType: Int,
        contentType: Int,
        content: String
    ) {
        // Writing shareType in base 2 and parsing it back gives the same number, e.g. 5 becomes
        // "101" and then 5. So showShareDialog receives equal type and shareType values.
        val str = shareType.toString(2)
        val shareTypeInt = Integer.parseInt(str, 2)
        // Posted to the UI thread because the result may be a dialog or an activity launch.
        this.activity.runOnUiThread {
            showShareDialog(
                imageUrl,
                shareTypeInt,
                shareType,
                url,
                title,
                contentType,
                content
            )
        }
    }

    private fun downloadImage(imageUrl: String) {
        // Saving to the gallery happens only once the download callback supplies a local path.
        ImageDownloader.download(imageUrl) { s ->
            saveImage(s)
        }
    }

    /**
     * Uses the last '/'-separated segment as the image title, e.g. /data/pics/a.jpg gives a.jpg.
     * An empty path does nothing, and any exception is printed rather than shown to the user.
     */
    fun saveImage(photoPath: String) {
        try {
            if (!TextUtils.isEmpty(photoPath)) {
                val paths = photoPath.split("/")
                if (paths.isNotEmpty()) {
                    val name = paths.last()
                    MediaStore.Images.Media.insertImage(
                        activity.applicationContext.contentResolver, photoPath,
                        name, null
                    )
                    // A media scan broadcast for the file path follows the gallery insert, and a
                    // toast then reports success.
                    activity.applicationContext.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$photoPath")
                        )
                    )
                    activity.showLongToast("图片保存图库成功")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * payChannel and orderNo are required. If either is missing or the data is not JSON, the
     * exception is printed, nothing is forwarded and payCallback stays pending. url defaults to an
     * empty string.
     */
    fun payOrder(data: Any) {
        val str = data.toString()
        try {
            val jsonObject = JSONObject(str)
            val payChannel = jsonObject.getString("payChannel")
            val orderNo = jsonObject.getString("orderNo")
            val h5Url = jsonObject.optString("url", "")
            webViewCallback.onLoadUrl(payChannel, orderNo, h5Url)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads each value from the link's query. A missing or non-numeric contentType or shareType
     * becomes 0, and shareType 0 leads to the share dialog in showShareDialog.
     */
    fun shareFromParams(url: String) {
        val title = RouterBridge.getPushValue(url, "title")
        val shareUrl = RouterBridge.getPushValue(url, "url")
        val imageUrl = RouterBridge.getPushValue(url, "imageurl")
        val contentType = RouterBridge.getPushValue(url, "contentType").toIntOrNull() ?: 0
        val shareType = RouterBridge.getPushValue(url, "shareType").toIntOrNull() ?: 0
        val content = RouterBridge.getPushValue(url, "content")
        share(title, imageUrl, shareUrl, shareType, contentType, content)
    }

    /**
     * A null parse result returns quietly, and a parse failure is printed. In both cases the
     * shareCallback stored by the handler is left waiting.
     */
    fun shareFromJson(data: Any) {
        try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(ShareParse::class.java)
            val shareParse = adapter.fromJson(data.toString()) ?: return
            val title = shareParse.title
            val imageUrl = shareParse.imageUrl
            val url = shareParse.url
            val shareType = shareParse.shareType
            val contentType = shareParse.contentType
            val content = shareParse.content
            share(title, imageUrl, url, shareType, contentType, content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only URLs not starting with http or ftp are treated as intents. One that cannot be parsed
     * returns false and goes to the WebView.
     */
    fun openIntentUrl(url: String): Boolean {
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            val intent = try {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } catch (e: URISyntaxException) {
                return false
            }
            // a page must not pick the component that is started
            intent.component = null
            intent.selector = null
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            // True is returned even when no app handles the intent, so the WebView never tries to
            // load the custom scheme.
            return true
        }
        return false
    }

    /**
     * Only image hits open the menu. Confirming downloads the hit's extra string and saves the
     * result to the gallery.
     */
    fun showImageMenu() {
        val hitTestResult = webView.hitTestResult
        if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            AlertDialog.Builder(activity).apply {
                setTitle("提示")
                setMessage("保存图片到本地")
                setPositiveButton("确认") { _, _ ->
                    hitTestResult.extra?.let { downloadImage(it) }
                }
                setNegativeButton("取消") { _, _ -> }
            }.create().apply {
                show()
                // Buttons are recolored after show(), since getButton returns them only once the
                // dialog is shown.
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Opens the URL in whichever activity handles ACTION_VIEW with the browsable category.
     */
    fun openBrowser(url: String) {
        Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            data = Uri.parse(url)
            activity.startActivity(this)
        }
    }

    fun showShareDialog(
        imageUrl: String,
        type: Int,
        shareType: Int,
        url: String,
        title: String,
        contentType: Int,
        content: String
    ) {
        // Each single power of two from 1 to 16 goes straight to webViewCallback.launch with that
        // same value. Any other number, such as 0 or 3, opens a ShareDialog built with type,
        // contentType and this manager.
        when (shareType) {
            1 -> webViewCallback.launch(
                1,
                shareType,
                url,
                title,
                content,
                imageUrl,
                activity
            )

            2 -> webViewCallback.launch(
                2,
                shareType,
                url,
                title,
                content,
                imageUrl,
                activity
            )

            4 -> webViewCallback.launch(
                4,
                shareType,
                url,
                title,
                content,
                imageUrl,
                activity
            )

            8 -> webViewCallback.launch(
                8,
                shareType,
                url,
                title,
                content,
                imageUrl,
                activity
            )


            16 -> webViewCallback.launch(
                16,
                shareType,
                url,
                title,
                content,
                imageUrl,
                activity
            )

            else -> {
                // A finishing activity cannot show a dialog, so the method returns without showing
                // anything.
                val shareDialog = if (activity.isFinishing) {
                    return
                } else ShareDialog(
                    activity,
                    type,
                    contentType,
                    this
                )
                shareDialog.setUrl(url)
                shareDialog.setContent(content)
                shareDialog.setImageUrl(imageUrl)
                shareDialog.setTitle(title)
                shareDialog.show()
            }
        }
    }

}
