/*
 * Connects the Flutter Pigeon WechatApi calls to WeChat sharing, mini program launches and
 * payments on Android. Most share and launch calls first need an attached activity and an
 * installed WeChat client, and show a toast and return when the client is missing. Payment calls
 * store their Flutter reply in resultCallback and start the work in the lifecycle owner's
 * lifecycleScope. That reply is later completed from the EventBus pay events. Attaching to an
 * activity must happen first, because it adds the QR polling observer to the lifecycle and
 * registers this object for events; detaching unregisters it from EventBus.
 */
package app.wechat.pigeon

import android.graphics.BitmapFactory
import androidx.lifecycle.lifecycleScope
import app.util.isTablet
import app.util.launchSafe
import app.util.showLongToast
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.WXPay
import config.AppSettings
import share.ShareHelper
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import flutter.plugin.base.ActivityHolder
import payevent.PayCancelEvent
import event.PayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import wechat.WechatPigeonMessages

class WechatPigeonImpl : ActivityHolder(), WechatPigeonMessages.WechatApi {
    /**
     * Created on first use. Because qrPayObserver is built from this instance, reading the
     * observer also creates wxPay.
     */
    private val wxPay by lazy { WXPay() }

    /**
     * An inner-class instance bound to wxPay. The same observer is passed to every QR and paySafe
     * call, and stopCheck and PayCancelEvent stop its polling.
     */
    private val qrPayObserver by lazy {
        wxPay.QrCorePayLifecycleObserver()
    }
    /**
     * Holds only the most recent payment reply. A second pay call made before an event arrives
     * replaces the first reply, and that first reply is then never answered.
     */
    private var resultCallback: WechatPigeonMessages.Reply<Boolean>? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        // The observer is added only when a lifecycle owner exists, so it can follow the activity
        // lifecycle during QR polling.
        lifecycleOwner?.lifecycle?.addObserver(qrPayObserver)
        EventBus.getDefault().register(this)

    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        // After this, no PayEvent or PayCancelEvent reaches this object, so any pending
        // resultCallback stays unanswered.
        EventBus.getDefault().unregister(this)
    }

    override fun shareTextFriend(text: String) {
        // Without an activity the call returns silently, with no toast, because the toast needs a
        // context.
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        ShareHelper.shareText(text, false)
    }

    override fun shareTextCircle(text: String) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        ShareHelper.shareText(text, true)
    }

    override fun shareImgFriend(image: ByteArray) {
        // The install check runs before any activity check, so a missing client gives a toast only
        // when an activity is attached, and returns either way.
        if (!WXManager.isWxInstalled()) {
            currentActivity?.let { showLongToast(it, "请先安装微信") }
            return
        }
        // Decodes the whole byte array, from offset 0 to image.size, into one bitmap.
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        ShareHelper.shareImage(bitmap, false)
    }

    override fun shareImgCircle(image: ByteArray) {
        if (!WXManager.isWxInstalled()) {
            currentActivity?.let { showLongToast(it, "请先安装微信") }
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        ShareHelper.shareImage(bitmap, true)
    }

    override fun shareWebFriend(url: String, title: String, content: String, image: ByteArray?) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        // A null image falls back to the app's default icon resource, decoded with the activity's
        // resources.
        val bmp = if (image == null) {
            // 从资源加载 默认分享图标
            BitmapFactory.decodeResource(c.resources, AppSettings.defaultIconRes())
        } else {
            BitmapFactory.decodeByteArray(image, 0, image.size)
        }
        ShareHelper.shareWeb(url, title, content, bmp, false)
    }

    override fun shareWebCircle(url: String, title: String, content: String, image: ByteArray?) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        val bmp = if (image == null) {
            // 从资源加载 默认分享图标
            BitmapFactory.decodeResource(c.resources, AppSettings.defaultIconRes())
        } else {
            BitmapFactory.decodeByteArray(image, 0, image.size)
        }
        ShareHelper.shareWeb(url, title, content, bmp, true)
    }

    override fun openCustomServer(corpId: String, url: String) {
        if (!WXManager.isWxInstalled()) {
            currentActivity?.let { showLongToast(it, "请先安装微信") }
            return
        }
        WXManager.openCustomerService(currentActivity!!, corpId, url)
    }

    override fun isWXAppInstalled(callback: WechatPigeonMessages.Reply<Boolean>?) {
        // Replies at once with the current install state and does no other check.
        callback?.onReply(WXManager.isWxInstalled())
    }

    /**
     * Every mini program launch in this class uses this id, whatever appId the caller passes.
     */
    private val miniProgramId = "YOUR_MINI_PROGRAM_ID"

    override fun payOrderByQR(
        orderId: String,
        amount: Double,
        isSandbox: Boolean,
        url: String,
        callback: WechatPigeonMessages.Reply<Boolean>?
    ) {
        // The reply is stored before launching, so a pay event that arrives while the coroutine
        // runs can still answer it.
        this.resultCallback = callback
        // If there is no lifecycle owner, nothing is launched, but the callback stays stored until
        // a pay event arrives.
        lifecycleOwner?.lifecycleScope?.launchSafe {
            wxPay.payWithQrCore(
                currentActivity!!,
                lifecycleOwner!!,
                qrPayObserver,
                orderId,
                amount,
                isSandbox,
                url
            )
        }
    }

    override fun payOrderByMini(appId: String, orderId: String) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        lifecycleOwner?.lifecycleScope?.launchSafe {
           // The path carries the order number as the orderNo query parameter. For example, order
           // A1 opens paySystem/orderInfo/index?orderNo=A1.
           WXManager.launchMiniProgram(miniProgramId, "paySystem/orderInfo/index?orderNo=${orderId}")
        }
    }

    override fun jumpMini(appId: String, ghId: String, path: String, callback: WechatPigeonMessages.Reply<Void>?) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        WXManager.launchMiniProgram(ghId, path)
        // Replies with null as soon as the launch is requested. It does not wait for the mini
        // program to finish.
        callback?.onReply(null)
    }

    override fun shareMiniProgramFriend(
        url: String,
        miniId: String,
        path: String,
        image: ByteArray?,
        title: String
    ) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        val bmp = if (image == null) {
            // 从资源加载 默认分享图标
            BitmapFactory.decodeResource(c.resources, AppSettings.defaultIconRes())
        } else {
            BitmapFactory.decodeByteArray(image, 0, image.size)
        }
        // The same null-image fallback used for web shares supplies the thumbnail here.
        ShareHelper.shareMiniProgram(url, miniId, path, title, bmp)
    }

    override fun payMini(appId: String, goodsId: String, amount: Double) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // toInt truncates the amount, so 9.99 becomes 9 before the preorder is created. The
            // new order number then goes into the mini program path.
            val preOrder = wxPay.createPreorder(goodsId, amount.toInt()).orderNo
            WXManager.launchMiniProgram(miniProgramId, "paySystem/orderInfo/index?orderNo=${preOrder}")
        }
    }

    override fun payMiniWithUrl(appId: String, goodsId: String, amount: Double, url: String) {
        val c = currentActivity ?: return
        if (!WXManager.isWxInstalled()) {
            showLongToast(c, "请先安装微信")
            return
        }
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // Same as payMini, but url is also passed to createPreorder.
            val preOrder = wxPay.createPreorder(goodsId, amount.toInt(), url).orderNo
            WXManager.launchMiniProgram(miniProgramId, "paySystem/orderInfo/index?orderNo=${preOrder}")
        }
    }

    override fun payGoods(
        goodsId: String,
        amount: Double,
        isSandbox: Boolean,
        callback: WechatPigeonMessages.Reply<Boolean>?
    ) {
        this.resultCallback = callback
        // The choice of branch is made inside the coroutine, so the install check and the tablet
        // check run when the coroutine executes.
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // 已安装微信且非平板时直接调起微信支付，否则使用二维码支付
            if (WXManager.isWxInstalled() && !currentActivity!!.isTablet()){
                wxPay.paySafe(currentActivity!!, lifecycleOwner!!, qrPayObserver, goodsId, amount, isSandbox)
            }else{
                // On the QR path a preorder is created from goodsId alone, and its order number
                // goes to payWithQrCore together with the original amount.
                val orderNo = wxPay.createPreorder(goodsId).orderNo
                wxPay.payWithQrCore(currentActivity!!, lifecycleOwner!!, qrPayObserver, orderNo, amount, isSandbox)
            }
        }
    }

    override fun payGoodsWithUrl(
        goodsId: String,
        amount: Double,
        isSandbox: Boolean,
        url: String,
        callback: WechatPigeonMessages.Reply<Boolean>?
    ) {
        this.resultCallback = callback
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // 已安装微信且非平板时直接调起微信支付，否则使用二维码支付
            if (WXManager.isWxInstalled() && !currentActivity!!.isTablet()){
                wxPay.paySafe(currentActivity!!, lifecycleOwner!!, qrPayObserver, goodsId, amount, isSandbox, url)
            }else{
                // The named url argument leaves the other createPreorder parameters at their
                // defaults.
                val orderNo = wxPay.createPreorder(goodsId, url = url).orderNo
                wxPay.payWithQrCore(currentActivity!!, lifecycleOwner!!, qrPayObserver, orderNo, amount, isSandbox, url)
            }
        }
    }

    override fun payOrder(
        orderId: String,
        amount: Double,
        isSandbox: Boolean,
        callback: WechatPigeonMessages.Reply<Boolean>?
    ) {
        this.resultCallback = callback
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // 已安装微信且非平板时直接调起微信支付，否则使用二维码支付
            if (WXManager.isWxInstalled() && !currentActivity!!.isTablet()){
                // On the direct path only the order id is passed. Amount and isSandbox are used
                // only on the QR path.
                wxPay.pay(orderId)
            }else{
                wxPay.payWithQrCore(currentActivity!!, lifecycleOwner!!, qrPayObserver, orderId, amount, isSandbox)
            }
        }
    }

    override fun payOrderWithUrl(
        orderId: String,
        amount: Double,
        isSandbox: Boolean,
        url: String,
        callback: WechatPigeonMessages.Reply<Boolean>?
    ) {
        this.resultCallback = callback
        lifecycleOwner?.lifecycleScope?.launchSafe {
            // 已安装微信且非平板时直接调起微信支付，否则使用二维码支付
            if (WXManager.isWxInstalled() && !currentActivity!!.isTablet()){
                wxPay.pay(orderId, url)
            }else{
                wxPay.payWithQrCore(currentActivity!!, lifecycleOwner!!, qrPayObserver, orderId, amount, isSandbox, url)
            }
        }
    }

    override fun stopCheck() {
       // Stops QR polling without answering resultCallback, so the Flutter reply stays pending
       // until a pay event arrives.
       qrPayObserver.stopPolling()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        // Forwards the event's success flag to the stored reply. The call does nothing if no
        // payment is waiting.
        if (event.isSuccess) {
            resultCallback?.onReply(true)
        } else {
            resultCallback?.onReply(false)
        }
        // Cleared after replying, so a later event finds no callback and does not answer the same
        // request twice.
        resultCallback = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayCancelEvent) {
        // A cancel stops QR polling first, then answers the pending payment with false and clears
        // it.
        qrPayObserver.stopPolling()
        resultCallback?.onReply(false)
        resultCallback = null
    }
}
