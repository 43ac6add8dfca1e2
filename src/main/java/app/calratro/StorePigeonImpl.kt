/*
 * Answers store status queries from the Flutter side through StorePigeon.StoreApi. Each status
 * call delegates synchronously to one of six SecurityManager checks, and checkStatus maps to the
 * fourth check. checkAndroid instead runs SecurityManager.checkAsync in the holder's lifecycle
 * coroutine scope and reports back through the callback.
 */
package app.calratro

import androidx.lifecycle.lifecycleScope
import app.audio.StorePigeon
import app.context.ext.SecurityManager
import app.util.launchSafe
import flutter.plugin.base.ActivityHolder

class StorePigeonImpl : ActivityHolder(), StorePigeon.StoreApi {

    /**
     * Serves as the accessor for the fourth check, which has no getStatusFour counterpart among
     * the overrides below.
     */
    override fun checkStatus(): Boolean {
        return isFourthCheckPassed();
    }

    fun isFirstCheckPassed(): Boolean {
        return SecurityManager.isFirstCheckPassed()
    }

    fun isSecondCheckPassed(): Boolean {
        return SecurityManager.isSecondCheckPassed()
    }

    fun isThirdCheckPassed(): Boolean {
        return SecurityManager.isThirdCheckPassed()
    }

    fun isFourthCheckPassed(): Boolean {
        return SecurityManager.isFourthCheckPassed()
    }

    fun isFifthCheckPassed(): Boolean {
        return SecurityManager.isFifthCheckPassed()
    }

    fun isSixthCheckPassed(): Boolean {
        return SecurityManager.isSixthCheckPassed()
    }

    override fun getStatusFive(): Boolean {
        return isFifthCheckPassed()
    }

    override fun getStatusTwo(): Boolean {
        return isSecondCheckPassed()
    }

    override fun getStatusSix(): Boolean {
        return isSixthCheckPassed()
    }

    override fun getStatusThree(): Boolean {
        return isThirdCheckPassed()
    }

    override fun getStatusOne(): Boolean {
        return isFirstCheckPassed()
    }

    /**
     * With no lifecycleOwner nothing is launched and the callback is never called; otherwise
     * success is sent only after checkAsync returns inside the launched block, and always with
     * true rather than a check result.
     */
    override fun checkAndroid(callback: StorePigeon.Result<Boolean>?) {
        val launch = lifecycleOwner?.lifecycleScope
        launch?.launchSafe {
            SecurityManager.checkAsync()
            callback?.success(true)
        }
    }

}
