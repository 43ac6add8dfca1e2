/*
 * Times splash ads on the elapsed-realtime clock: shouldSkip holds only after markShown, and only
 * until SplashManager.countdownSeconds seconds have passed.
 */
package app.account

import android.os.SystemClock
import com.dorrerix.ad.SplashManager

/** When the splash ad last showed: another waits for the server's ad interval (SplashManager.countdownSeconds). */
object SplashSkipState {
    private var shownAt = 0L

    fun markShown() {
        shownAt = SystemClock.elapsedRealtime()
    }

    fun shouldSkip(): Boolean = shownAt != 0L && SystemClock.elapsedRealtime() - shownAt < SplashManager.countdownSeconds * 1000L
}
