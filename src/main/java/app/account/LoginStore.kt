/*
 * Keeps Dart's login in AppSettings: the token through saveToken, and the user info and VIP flag
 * under their own keys. An empty token counts as no login, so getLoginEntity returns null.
 */
package app.account

import app.bridge.PianoLoginMessages
import config.AppSettings

/** The signed-in user as Dart handed it over: the token the requests carry, the user info, VIP. */
object LoginStore {
    fun saveLoginInfo(info: PianoLoginMessages.LoginInfo) {
        AppSettings.saveToken(info.token)
        AppSettings.put("key_user_info", info.userInfo)
        AppSettings.put("key_vip", info.isVip)
    }

    fun getUserInfo(): String = AppSettings.getString("key_user_info", "")

    /** The saved login, or null before any. */
    fun getLoginEntity(): PianoLoginMessages.LoginInfo? = AppSettings.token().takeIf { it.isNotEmpty() }
        ?.let { PianoLoginMessages.LoginInfo(it, getUserInfo(), AppSettings.get("key_vip", false)) }
}
