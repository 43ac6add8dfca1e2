/*
 * Forwards Flutter's login calls to LoginStore: it saves the login info it receives and returns
 * LoginStore's user info string unchanged.
 */
package app.bridge2

import android.content.Context
import app.account.LoginStore
import app.bridge.PianoLoginMessages

class UserInfoProvider(val context: Context) : PianoLoginMessages.PianoApi {
    override fun saveLoginInfo(info: PianoLoginMessages.LoginInfo) {
        LoginStore.saveLoginInfo(info)
    }

    override fun getUserInfo(): String {
        return LoginStore.getUserInfo()
    }
}
