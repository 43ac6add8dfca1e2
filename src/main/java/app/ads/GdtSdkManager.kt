/*
 * Initializes the GDT ad SDK in two steps: it registers the app id without starting, then starts
 * with a listener whose only effect is to log the failure message or success.
 */
package app.ads

import android.content.Context
import com.qq.e.comm.managers.GDTAdSdk
import logging.Logger

object GdtSdkManager {

    fun init(context: Context, appId: String) {
        GDTAdSdk.initWithoutStart(context, appId)
        GDTAdSdk.start(SdkStartListener())
    }

    private class SdkStartListener : GDTAdSdk.OnStartListener {
        override fun onStartFailed(e: Exception?) {
            Logger.print(
                "testccc   GDTAdSdk  fail  Exception:" + e?.message
            )
        }

        override fun onStartSuccess() {
            Logger.print(
                "testccc   GDTAdSdk  start  success"
            )
        }
    }

}
