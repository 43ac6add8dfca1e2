/*
 * Bridges WeChat login between Dart and the host, as an EventBus subscriber from construction
 * until destroy. getCodeByApp sends the auth request through WXManager. getCodeByQR asks
 * QRCodeHelper for a code image, which goes to Dart as bytes, and the helper's failures become
 * toasts.
 */
package app.wechat.pigeon

import app.util.showLongToast
import com.dorrerix.wechat.WXManager
import event.AuthEvent
import flutter.plugin.base.ActivityHolder
import io.flutter.plugin.common.BinaryMessenger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qrlogin.QRCodeCallback
import qrlogin.QRCodeHelper
import wechat.WechatPigeonMessages

/**
 * WeChat login for Dart: by the WeChat app, or by a QR code that another phone scans. The auth
 * code of either way arrives as an [AuthEvent] and goes to Dart as `wechatGetCodeSuccess`.
 */
class WechatLoginPigeonImpl(messenger: BinaryMessenger) : ActivityHolder(), WechatPigeonMessages.WechatLoginApi {
    private val flutterApi = WechatPigeonMessages.WechatLoginFlutterApi(messenger)
    private val qrCodeHelper = QRCodeHelper()

    init {
        // Registered in init, so each instance receives AuthEvents until destroy unregisters it;
        // an instance never destroyed stays on the bus.
        EventBus.getDefault().register(this)
        qrCodeHelper.setCallBack(object : QRCodeCallback {
            override fun onFailure(content: String) {
                // A failure shows a toast only while an activity is held, and Dart is not told.
                activity?.showLongToast(content)
            }

            override fun onQrCode(theBitmap: ByteArray) {
                flutterApi.sendQRGetImageSuccess(theBitmap) {}
            }
        })
    }

    override fun getCodeByApp() {
        WXManager.sendAuthRequest()
    }

    override fun getCodeByQR() {
        qrCodeHelper.getQRCode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AuthEvent) {
        // The QR helper is stopped even when the code came through the app route.
        qrCodeHelper.stop()
        flutterApi.sendGetCodeSuccess(event.code) {}
    }

    override fun destroy() {
        super.destroy()
        EventBus.getDefault().unregister(this)
    }
}
