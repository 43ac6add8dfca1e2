/*
 * Shows an indeterminate progress bar in an AlertDialog, with an optional title and message.
 */
package app.dialog

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/** A spinner, with a title and a message when given, that stays until it is dismissed or cancelled. */
class LoadingDialog(context: Context, title: String? = null, message: String? = null) : AlertDialog(context) {
    init {
        setTitle(title)
        setMessage(message)
        setView(ProgressBar(context))
        // Back presses and outside taps do not close it, so code must call dismiss.
        setCancelable(false)
    }
}
