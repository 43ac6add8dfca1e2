/*
 * Builds an ordinary toast and then, by reflection, swaps the handler inside its private TN
 * object. The new handler runs on the same looper, passes each message to the old one and swallows
 * BadTokenException. If a field is missing or reflection fails, runCatching drops the error and
 * the toast is returned unmodified.
 */
package ui.toast

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

/**
 * A toast for API 25, where showing a toast whose window token has gone throws BadTokenException
 * from the toast's own handler: that handler's messages are run with the exception caught.
 */
object CompatToast {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        val toast = Toast.makeText(context, text, duration)
        runCatching {
            val tn = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }.get(toast)
            val field = tn.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }
            val handler = field.get(tn) as Handler
            // Messages go straight to the old handler's handleMessage, so its own handling runs
            // inside the try.
            field.set(tn, object : Handler(handler.looper) {
                override fun handleMessage(msg: Message) {
                    try {
                        handler.handleMessage(msg)
                    } catch (e: WindowManager.BadTokenException) {
                    }
                }
            })
        }
        return toast
    }
}
