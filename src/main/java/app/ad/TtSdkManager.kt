/*
 * Initializes the ad SDK with one config built from the given app id, name and debug flag.
 */
package app.ad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

/** Starts the CSJ ad SDK with the app's id and name. */
object TtSdkManager {
    fun init(context: Context, appId: String, appName: String, debug: Boolean) {
        TTAdSdk.init(context, TTAdConfig.Builder().appId(appId).appName(appName).debug(debug).build())
    }
}
