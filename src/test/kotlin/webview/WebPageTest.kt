/*
 * Runs the web page screen in Robolectric against the loopback Backend and plays the page's side
 * of its WVJB bridge. call() posts one message as the page's script would, and answer() reads the
 * reply the view evaluates back into the page. The single test goes in order through loading,
 * sharing, paying, reloading, photo upload and closing. Later steps lean on state that earlier
 * ones set, such as the installed QQ package and base_url.
 */
package webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import android.widget.TextView
import backend.Backend
import com.dorrerix.webview.R
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.wechat.WXPay
import config.AppSettings
import event.PayEvent
import host.DartPlayer
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The page's script queues a call and signals it over the bridge's URL scheme; the view fetches the queue. */
internal fun DartPlayer.call(web: WVJBWebView, handler: String, data: Any, callbackId: String = "") {
    val page = shadowOf(web)
    // The view answers the queue signal by evaluating the page's _fetchQueue script. The test then
    // feeds that script's callback a JSON array holding one message, as the page would return it.
    page.webViewClient.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__")
    assertTrue(page.lastEvaluatedJavascript.contains("_fetchQueue"))
    page.lastEvaluatedJavascriptCallback.onReceiveValue(
        JSONArray().put(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId)).toString())
    settle()
}

/** The answer that the page got for its call [callbackId], once it came. */
internal fun DartPlayer.answer(web: WVJBWebView, callbackId: String): JSONObject {
    // Settles at most 100 times, and stops settling once the last script evaluated in the page
    // names the callback id.
    repeat(100) { if (!shadowOf(web).lastEvaluatedJavascript.contains(callbackId)) settle() }
    val js = shadowOf(web).lastEvaluatedJavascript
    assertTrue(js.contains(callbackId))
    // That script passes one JSON string to a function. Wrapping the text between its first '('
    // and last ')' in brackets parses that argument as a one-element array. The message's
    // responseData is itself a JSON string holding the answer.
    return JSONObject(JSONObject(JSONArray("[" + js.substringAfter("(").substringBeforeLast(")") + "]").getString(0)).getString("responseData"))
}

/** The web page opens with its cookies and title, and each call of its JS bridge runs its code and answers the page. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @Test
    fun thePageAndItsBridgeCalls() {
        // Starts the loopback server once and points the app's base_url at it, so every backend
        // call below reaches it.
        val base = Backend.start()
        AppSettings.put("base_url", base)
        val said = mutableListOf<String>()
        val dart = DartPlayer { said.add(it) }
        val url = "https://h5.siteone.example/help"
        val activity = dart.launch("com.dorrerix.piano.splash.WebViewActivity", extras = mapOf("extra_web_url" to url))
        val web = activity.findViewById<WVJBWebView>(R.id.web_view)
        val page = shadowOf(web)
        assertEquals(url, page.lastLoadedUrl)
        // The cookies go to the site's domain, as the code names it.
        assertTrue(CookieManager.getInstance().getCookie(".siteone.example").contains("qz-client="))
        // Playing the Chrome client's title callback must set the screen's title view.
        page.webChromeClient.onReceivedTitle(web, "帮助中心")
        assertEquals("帮助中心", activity.findViewById<TextView>(R.id.title).text)

        dart.call(web, "jumpToMarket", JSONObject().put("packageName", "com.dorrerix.tuner").toString())
        val market = "started outside the app: market://details?id=com.dorrerix.tuner#"
        // The market link is reported only after queued work runs, so this settles up to 50 times
        // until it appears.
        repeat(50) { if (said.none { it.startsWith(market) }) dart.settle() }
        assertTrue(said.any { it.startsWith(market) })
        val share = JSONObject().put("title", "标题").put("imageUrl", "").put("url", url).put("contentType", 1).put("content", "内容")
        // shareType 0 opens a dialog instead of sending, and the test dismisses it before going
        // on.
        dart.call(web, "share", share.put("shareType", 0).toString())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // Shared to QQ, with the image at imageUrl as the thumbnail: QQ gets the page, and the page hears that QQ took it.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        dart.call(web, "share", share.put("shareType", 4).put("imageUrl", "$base/static/splash.png").toString(), "cb-share")
        assertEquals(true, dart.answer(web, "cb-share").getBoolean("success"))
        // The started intent is reported with its text percent-encoded, so the check looks for the
        // content, a space and the url in that form.
        assertTrue(said.any { it.startsWith("started outside the app: ") && "package=com.tencent.mobileqq" in it && Uri.encode("内容 $url") in it })
        // The app's share link, with its parameters, shares the same way.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, "qzzb://action/share?title=T&url=$url&imageurl=&contentType=1&shareType=4&content=link"))
        repeat(50) { if (said.none { Uri.encode("link $url") in it }) dart.settle() }
        assertTrue(said.any { "package=com.tencent.mobileqq" in it && Uri.encode("link $url") in it })

        // A payment goes to the backend's order in the channel that the page names; the page hears the outcome.
        val orderNo = runBlocking { WXPay().createPreorder("vip-month").orderNo }
        dart.call(web, "payOrder", JSONObject().put("payChannel", "alipay_app").put("orderNo", orderNo).toString(), "cb-alipay")
        assertEquals(false, dart.answer(web, "cb-alipay").getBoolean("success"))
        dart.call(web, "payOrder", JSONObject().put("payChannel", "wxpay").put("orderNo", orderNo).toString(), "cb-wxpay")
        // Settles until both payment requests, each with its channel, are recorded in order.
        repeat(50) { if (Backend.payRequests.size < 2) dart.settle() }
        assertEquals(listOf(orderNo to "alipay_app", orderNo to "wxpay"), Backend.payRequests.toList())
        // WeChat's answer, as WXEntryActivity posts it.
        EventBus.getDefault().post(PayEvent(0))
        assertEquals(true, dart.answer(web, "cb-wxpay").getBoolean("success"))

        dart.call(web, "updateUser", JSONObject.NULL)
        // updateUser answers by reloading the page once.
        assertEquals(1, page.reloadInvocations)

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val photo = File(activity.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Fakes the picker: asked to pick images, DartPlayer returns RESULT_OK with the photo
        // file's Uri.
        dart.resultsFor[MediaStore.ACTION_PICK_IMAGES] = { Activity.RESULT_OK to Intent().setData(Uri.fromFile(photo)) }
        dart.call(web, "choosePhoto", JSONObject.NULL, "cb-photo")
        val answer = dart.answer(web, "cb-photo")
        // The returned uuid must be one the backend signed and then received, which ties the
        // answer to a real upload.
        assertTrue(Backend.files.containsKey(answer.getString("uuid")))
        assertTrue(answer.getString("fileUrl").isNotEmpty())
        // A failed upload answers the page too.
        AppSettings.put("base_url", "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort })
        dart.call(web, "choosePhoto", JSONObject.NULL, "cb-photo-failed")
        assertFalse(dart.answer(web, "cb-photo-failed").has("fileUrl"))
        AppSettings.put("base_url", base)
        // With no one to take a file input, the WebView cancels it, so the page's next file input still works.
        assertFalse(page.webChromeClient.onShowFileChooser(web, {}, null))
        dart.call(web, "pushTo", "https://h5.siteone.example/other")
        // The two reports are the screen opened at launch and the one pushTo opened.
        assertEquals(2, said.count { it.startsWith("screen: WebViewActivity") })
        dart.call(web, "closeaccount", JSONObject.NULL)
        assertTrue(activity.isFinishing)
    }
}
