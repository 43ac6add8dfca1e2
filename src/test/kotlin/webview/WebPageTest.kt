package webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import android.widget.TextView
import backend.Backend
import com.dorrerix.webview.R
import com.dorrerix.webview.WVJBWebView
import config.AppSettings
import host.DartPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J36: the web page opens with its cookies and title, and each call of its JS bridge runs its code; a picked photo's upload answers the page. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @Test
    fun thePageAndItsBridgeCalls() {
        AppSettings.put("base_url", Backend.start())
        val said = mutableListOf<String>()
        val dart = DartPlayer { said.add(it) }
        val url = "https://h5.siteone.example/help"
        val activity = dart.launch("com.dorrerix.piano.splash.WebViewActivity", extras = mapOf("extra_web_url" to url))
        val web = activity.findViewById<WVJBWebView>(R.id.web_view)
        val page = shadowOf(web)
        assertEquals(url, page.lastLoadedUrl)
        // The cookies go to the site's domain, as the code names it.
        assertTrue(CookieManager.getInstance().getCookie(".siteone.example").contains("qz-client="))
        page.webChromeClient.onReceivedTitle(web, "帮助中心")
        assertEquals("帮助中心", activity.findViewById<TextView>(R.id.title).text)

        // The page's script queues a call and signals it over the bridge's URL scheme; the view fetches the queue.
        fun call(handler: String, data: Any, callbackId: String = "") {
            page.webViewClient.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__")
            assertTrue(page.lastEvaluatedJavascript.contains("_fetchQueue"))
            page.lastEvaluatedJavascriptCallback.onReceiveValue(
                JSONArray().put(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId)).toString())
            dart.settle()
        }

        call("jumpToMarket", JSONObject().put("packageName", "com.dorrerix.tuner").toString())
        val market = "started outside the app: market://details?id=com.dorrerix.tuner#"
        repeat(50) { if (said.none { it.startsWith(market) }) dart.settle() }
        assertTrue(said.any { it.startsWith(market) })
        call("share", JSONObject().put("title", "标题").put("imageUrl", "").put("url", url).put("shareType", 0)
            .put("contentType", 1).put("content", "内容").toString())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        call("payOrder", JSONObject().put("payChannel", "wechat").put("orderNo", "o-1").toString())
        call("updateUser", JSONObject.NULL)
        call("closeaccount", JSONObject.NULL)

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val photo = File(activity.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        dart.resultsFor[MediaStore.ACTION_PICK_IMAGES] = { Activity.RESULT_OK to Intent().setData(Uri.fromFile(photo)) }
        call("choosePhoto", JSONObject.NULL, "cb-photo")
        repeat(100) { if (!page.lastEvaluatedJavascript.contains("cb-photo")) dart.settle() }
        val answer = JSONObject(JSONObject(JSONArray("[" + page.lastEvaluatedJavascript.substringAfter("(").substringBeforeLast(")") + "]").getString(0)).getString("responseData"))
        assertTrue(Backend.files.containsKey(answer.getString("uuid")))
        assertTrue(answer.getString("fileUrl").isNotEmpty())
        call("pushTo", "https://h5.siteone.example/other")
        assertEquals(2, said.count { it.startsWith("screen: WebViewActivity") })
    }
}
