/*
 * Hosts a web page inside a given activity without subclassing it. initialize inflates the layout,
 * wires the optional toolbar views, hands the web view to the lazily created WebViewManager, and
 * installs a chrome client and a back handler. Back navigation walks the web view's history first
 * and ends the activity only when no history is left. The inner chrome client sends progress to
 * the progress bar and titles to the title view. It sends permission requests to
 * onPagePermissionRequest and file chooser calls to the optional chromeClient field. openUrl
 * reopens the same activity class with the URL under extraKey, so initialize must run first.
 */
package webview

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.webview.R
import com.dorrerix.webview.WVJBWebView
import com.dorrerix.webview.WebViewManager

abstract class BaseWebActivity(protected val activity: AppCompatActivity) : WebViewCallbacks {
    /**
     * Assigned in initialize; goBack and the back handler read it, so calling them before
     * initialize throws an uninitialized property error.
     */
    lateinit var mWebView: WVJBWebView
    protected var titleView: TextView? = null
    var progressBar: ProgressBar? = null
    private var cancelView: TextView? = null
    protected var backButton: ImageView? = null
    /**
     * Optional outer client that also receives accepted titles and handles file chooser requests.
     */
    var chromeClient: WebChromeClient? = null

    /**
     * Intent extra name under which openUrl passes the URL; empty until initialize sets it.
     */
    protected var extraKey: String = ""

    // 懒加载: 首次访问 webViewManager 时才创建
    // this 作为 WebViewCallbacks 传入
    protected val webViewManager: WebViewManager by lazy {
        // The activity fills the first three parameters and this instance is the callback target.
        WebViewManager(activity, activity, activity, this)
    }

    override fun openUrl(url: String) {
        // Starts a fresh instance of the host activity's own class instead of loading the URL in
        // the current web view.
        val intent = Intent(activity, activity.javaClass)
        intent.putExtra(extraKey, url)
        activity.startActivity(intent)
    }

    fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            closeActivity()
        }
    }

    /**
     * Both the cancel view and goBack end here, so an override changes how both close.
     */
    open fun closeActivity() {
        activity.finish()
    }

    /**
     * Called only for the default layout; the safe calls skip any view that was not found.
     */
    protected fun bindViews() {
        cancelView?.setOnClickListener { closeActivity() }
        cancelView?.setTextColor(config.ThemeColors.textColor())
        backButton?.setOnClickListener { goBack() }
    }

    fun initialize(extraKey: String, url: String, layoutResID: Int = R.layout.activity_webview) {
        this.extraKey = extraKey
        activity.setContentView(layoutResID)
        // Custom layouts skip these lookups and leave the toolbar fields null, but must still
        // contain a view with id web_view.
        if (layoutResID == R.layout.activity_webview) {
            cancelView = activity.findViewById(R.id.cancel)
            backButton = activity.findViewById(R.id.back)
            titleView = activity.findViewById(R.id.title)
            progressBar = activity.findViewById(R.id.progress_bar)
            bindViews()
        }

        mWebView = activity.findViewById(R.id.web_view)

        // An empty URL finishes the activity after the content view is set, so no manager setup,
        // chrome client or back callback is installed.
        if (TextUtils.isEmpty(url)) {
            activity.finish()
            return
        }

        // 使用 WebViewManager 设置 WebView
        webViewManager.setupWebView(mWebView, url)
        // Runs after the manager's setup and before the chrome client below is assigned.
        onWebViewCreated(mWebView)

        // web chrome client
        mWebView.webChromeClient = WebChromeClientImpl()
        // Registered with the activity as lifecycle owner; this path calls activity.finish
        // directly rather than closeActivity.
        activity.onBackPressedDispatcher.addCallback(
            activity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    } else {
                        activity.finish()
                    }
                }
            }
        )
    }

    /**
     * By default every page request for device resources is denied; subclasses override to grant.
     */
    open fun onPagePermissionRequest(request: PermissionRequest) {
        request.deny()
    }

    inner class WebChromeClientImpl : WebChromeClient() {
        override fun onProgressChanged(
            view: WebView?,
            newProgress: Int
        ) {
            super.onProgressChanged(view, newProgress)
            // At 100 the bar hides; any other value shows it with that progress, e.g. 40 shows a
            // bar filled to 40.
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
            } else {
                progressBar?.visibility = View.VISIBLE
                progressBar?.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String) {
            super.onReceivedTitle(view, title)
            if (!title.startsWith("http")) {
                titleView?.text = title
                chromeClient?.onReceivedTitle(view, title)
            }
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            onPagePermissionRequest(request)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri?>?>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            // Without a chromeClient that takes the request, false lets the WebView cancel it.
            return chromeClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
        }
    }

    /**
     * Empty hook for subclasses, called once per initialize with a non-empty URL.
     */
    open fun onWebViewCreated(webview: WebView) {
    }
}
