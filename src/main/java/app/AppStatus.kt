package app

import android.app.ActivityManager

/** The app's process state, which the splash screen reads before it closes onto the main page. */
object AppStatus {
    /** True while the app's process is in the foreground. */
    fun isForeground(): Boolean = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
