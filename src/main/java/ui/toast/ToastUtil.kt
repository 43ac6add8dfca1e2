/*
 * Builds toasts whose view is a custom layout showing the message, using CompatToast on API 25 and
 * the platform Toast elsewhere. showToast builds one and shows it at once.
 */
package ui.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.dorrerix.base.R

object ToastUtil {
    // 创建使用自定义布局的Toast
    @SuppressLint("ShowToast")
    @JvmStatic
    fun makeToast(context: Context, message: String, duration: Int): Toast {
        // API 25 上使用单独的实现创建Toast
        val toast = if (Build.VERSION.SDK_INT == 25) {
            CompatToast.makeText(context, message, duration)
        } else {
            Toast.makeText(context, message, duration)
        }
        // The view is inflated with no parent. The safe call skips setting the text when the
        // layout has no view with id message.
        LayoutInflater.from(context).inflate(R.layout.layout_toast, null).run {
            findViewById<TextView>(R.id.message)?.text = message
            // Replaces the default toast view, so this layout is what appears.
            toast.setView(this)
        }

        return toast
    }

    @JvmStatic
    fun showToast(context: Context, message: String, duration: Int) {
        val toast: Toast = makeToast(context, message, duration)
        toast.show()
    }
}
