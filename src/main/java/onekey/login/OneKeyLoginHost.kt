/*
 * Bridges Flutter calls to a native login page. Each getToken releases any earlier LoginAuthView
 * and builds a new one bound to the current activity, so only one is held at a time. Its callbacks
 * report token results, cancel, number-switch and back events to Flutter through the messenger
 * kept in config.
 */
package onekey.login

import androidx.lifecycle.lifecycleScope
import app.util.launchSafe
import app.util.showLongToast
import flutter.onekeylogin.LoginAuthView
import flutter.plugin.base.ActivityHolder
import io.flutter.plugin.common.BinaryMessenger
import onekey.login.OneKeyLoginMessages.OneKeyLoginFlutterApi

class OneKeyLoginHost : ActivityHolder(),
    OneKeyLoginMessages.OneKeyLoginApiHandler {

    private var authHelper: LoginAuthView? = null
    var config: BinaryMessenger? = null

    fun runOneKeyLogin(config: OneKeyLoginMessages.LoginPageConfig) {

        // This throws if no activity is attached. The previous login page is released first.
        authHelper?.releaseLoginPage()
        authHelper = LoginAuthView(activity = activity!!).apply {

            // On success Flutter gets the token JSON, or an empty string if it is null, and then
            // the page is released.
            this.tokenSuccessCallback = { json ->
                OneKeyLoginFlutterApi(this@OneKeyLoginHost.config).onSuccess(json.orEmpty()) {
                }
                releaseLoginPage()
            }

            // On failure the page is released before the toast shows and the JSON goes to Flutter.
            this.tokenFailureCallback = { json ->
                releaseLoginPage()
                this@OneKeyLoginHost.activity?.showLongToast("一键登录失败，唤起登录页面")
                OneKeyLoginFlutterApi(this@OneKeyLoginHost.config).onError(json.orEmpty()) {
                }
            }

            this.loginCancelAction = {
                OneKeyLoginFlutterApi(this@OneKeyLoginHost.config).loginControllerPresentSuccess {
                }
            }

            this.switchAction = {
                OneKeyLoginFlutterApi(this@OneKeyLoginHost.config).changeNumber {
                }
            }

            this.closeAction = {
                OneKeyLoginFlutterApi(this@OneKeyLoginHost.config).clickBack {
                }
            }
        }

        authHelper?.config = config

        // If there is no lifecycle owner, init is never launched.
        lifecycleOwner?.lifecycleScope?.launchSafe {
            authHelper?.init()
        }
    }


    override fun getToken(config: OneKeyLoginMessages.LoginPageConfig) {
        runOneKeyLogin(config)
    }

    override fun dismiss(isDismissed: Boolean) {
        dismissLoginPage(isDismissed)
    }

    fun dismissLoginPage(isDismissed: Boolean) {
        authHelper?.releaseLoginPage()
    }

}
