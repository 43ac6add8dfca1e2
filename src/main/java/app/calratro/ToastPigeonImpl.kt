/*
 * Shows toasts and a single loading dialog on the held activity for Flutter calls through
 * ToastPigeon.ToastApi. The dialog field tracks the current LoadingDialog, so showProgressDialog
 * skips a second one while it is showing and dismissDialog clears it.
 */
package app.calratro

import android.util.Log
import app.audio.ToastPigeon
import app.dialog.LoadingDialog
import app.util.showToast
import flutter.plugin.base.ActivityHolder

class ToastPigeonImpl : ActivityHolder(), ToastPigeon.ToastApi {

    private var dialog: LoadingDialog? = null
    override fun showToast(message: String) {
        Log.d("ToastPigeonImpl", " message: $message $activity")
        activity?.showToast(message)
    }

    override fun showProgressDialog() {
        dialog?.let {
            if (it.isShowing) return
        }
        // activity!! throws if no activity is held at the time of the call.
        dialog = LoadingDialog(activity!!).apply { show() }
    }

    fun showToast(message: String, duration: Double) {
        // Durations of 2 or more pass false and shorter ones pass true, e.g. 1.5 passes true.
        if (duration >= 2) activity?.showToast(message, false)
        else activity?.showToast(message, true)
    }

    override fun showTimedToast(message: String, duration: Double) {
       showToast(message, duration)
    }

    override fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

}
