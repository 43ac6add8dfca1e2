/*
 * Forwards Flutter log calls. setUserId reaches LogUploader only when an activity is attached,
 * while info writes each line through AppLog.
 */
package app.calratro

import app.audio.LogReporterApi
import app.log.AppLog
import app.log.LogUploader
import flutter.plugin.base.ActivityHolder

class UserLogPigeonImpl: ActivityHolder(), LogReporterApi.LogReporterHostApi {
    override fun setUserId(userId: String) {
        currentActivity?.let {
            LogUploader.setUserId(it, userId)
        }
    }

    override fun info(log: String) {
        AppLog.writeLog(log)
    }

}
