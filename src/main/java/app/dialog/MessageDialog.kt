/*
 * Builds an AlertDialog with a message and two buttons whose texts have defaults. The message's
 * text gravity is applied when the dialog is shown.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A message with a confirm and a cancel button. Each button closes the dialog and runs its
 * callback; the dialog cannot be dismissed otherwise.
 */
class MessageDialog(
    context: Context,
    message: String,
    confirmText: String = "确定",
    cancelText: String = "取消",
    private val gravity: Int = Gravity.CENTER,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit
) : AlertDialog(context) {
    init {
        setMessage(message)
        setButton(BUTTON_POSITIVE, confirmText) { _, _ -> onConfirm() }
        setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> onCancel() }
        setCancelable(false)
    }

    // The message TextView exists only once the dialog has been shown, so gravity is set after
    // super.show(). Before that, findViewById would return null.
    override fun show() {
        super.show()
        findViewById<TextView>(android.R.id.message)?.gravity = gravity
    }
}
