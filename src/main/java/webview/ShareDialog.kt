/*
 * Collects the share content through chained setters, then shows an AlertDialog that holds a list
 * of the allowed platforms. Picking one dismisses the dialog. It then passes the content, the
 * allowed mask and the chosen platform's bit to the web view manager's own share flow.
 */
package webview

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.webview.WebViewManager

/**
 * The share sheet of a web page: it lists the channels whose bit is set in [type] (every channel
 * when none is) and shares through the chosen one as the page's own share type would.
 */
class ShareDialog(
    private val activity: Activity,
    private val type: Int,
    private val contentType: Int,
    private val manager: WebViewManager
) {
    private var url = ""
    private var content = ""
    private var imageUrl = ""
    private var title = ""

    fun setUrl(url: String) = apply { this.url = url }

    fun setContent(content: String) = apply { this.content = content }

    fun setImageUrl(imageUrl: String) = apply { this.imageUrl = imageUrl }

    fun setTitle(title: String) = apply { this.title = title }

    fun show() {
        val adapter = PlatformAdapter()
        // A type of 5 lists WeChat and QQ, and a type of 0 lists all four.
        adapter.addPlatforms(Platform.values().filter { type == 0 || type and it.shareType != 0 })
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        val dialog = AlertDialog.Builder(activity).setView(list).setNegativeButton("取消", null).create()
        // The listener is set after create so that it can dismiss this dialog before handing over.
        adapter.setOnItemClickListener(object : PlatformAdapter.OnItemClickListener {
            override fun onPlatformSelected(platform: Platform) {
                dialog.dismiss()
                manager.showShareDialog(imageUrl, type, platform.shareType, url, title, contentType, content)
            }
        })
        dialog.show()
    }
}
