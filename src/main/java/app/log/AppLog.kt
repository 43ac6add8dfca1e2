/*
 * Sends each line both to Logger and to the file log, while error lines go to Logger.e and into
 * the file with an ERROR prefix. logInfo, writeLog and the top-level logError(Throwable) only
 * forward to log or logError.
 */
package app.log

import logging.Logger

/**
 * The app's log: each line goes to logcat and into the day's log file that [DorrerixLog] keeps,
 * which is uploaded with the user's id.
 */
object AppLog {
    fun log(message: String) {
        Logger.log(message)
        DorrerixLog.postMessage(message)
    }

    fun logInfo(message: String) = log(message)

    fun writeLog(message: String) = log(message)

    fun logError(message: String) {
        Logger.e(message)
        DorrerixLog.postMessage("ERROR $message")
    }

    /** Flushes the log and uploads the kept daily files under this user id. */
    fun postUserId(userId: String) = DorrerixLog.postUserId(userId)
}

/** Logs an error with its stack trace. */
fun logError(throwable: Throwable) = AppLog.logError(android.util.Log.getStackTraceString(throwable))
