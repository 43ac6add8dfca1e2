/*
 * Exposes encryption, decryption, signature checking and captcha flows to Flutter by delegating to
 * SecurityUtil and CaptchaUtil. Every method except verifySign does its work in a GlobalScope
 * coroutine through launchSafe and reports back through the ValueCallback. The captcha methods
 * need an attached activity, because they dereference it with !!.
 */
package app.calratro

import app.audio.SecurityApi
import app.audio.ValueCallback
import app.util.launchSafe
import captcha.CaptchaUtil
import com.dorrerix.security.SecurityUtil
import flutter.plugin.base.ActivityHolder
import kotlinx.coroutines.GlobalScope

class SecurityPigeonImpl: ActivityHolder(),SecurityApi {
    override fun encryptString(
        str: String,
        result: ValueCallback<String>
    ) {
        GlobalScope.launchSafe {
            result.accept(SecurityUtil.encryptString(str))
        }
    }

    override fun destroyAccountKey(result: ValueCallback<String>) {
        GlobalScope.launchSafe {
            CaptchaUtil.captcha(activity!!, "close_account") {
                result.accept(it)
            }
        }
    }

    override fun captchaSMS(
        mobile: String,
        isBind: Boolean,
        result: ValueCallback<String>
    ) {
        GlobalScope.launchSafe {
            // isBind selects the captcha scene, "bind" or "sms_code", and the mobile number is
            // passed along.
            CaptchaUtil.captcha(activity!!, if(isBind) "bind" else "sms_code", mobile) {
                result.accept(it)
            }
        }
    }

    override fun decryptString(
        str: String,
        result: ValueCallback<String>
    ) {
        GlobalScope.launchSafe {
            result.accept(SecurityUtil.decryptString(str))
        }
    }

    override fun decryptSmartScore(
        bytes: ByteArray,
        result: ValueCallback<ByteArray>
    ) {
        GlobalScope.launchSafe {
            result.accept(SecurityUtil.decryptSmartScore(bytes))
        }
    }

    override fun verifySign(
        content: String,
        sign: String,
        result: ValueCallback<Boolean>
    ) {
        // Unlike the other methods, this one answers synchronously on the calling thread.
        result.accept(SecurityUtil.verifySignature(content, sign))
    }

}
