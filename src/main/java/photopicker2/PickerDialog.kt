/*
 * A dialog with take-photo, pick-photo and cancel buttons; it must be opened through
 * show(takePhoto, pickPhoto), which attaches the click actions. Each button runs its action and
 * then dismisses the dialog.
 */
package photopicker2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.dorrerix.photopicker.R
import databinding.DialogPickerBinding

/**
 * When cancelAction is given, touching outside no longer cancels the dialog.
 */
class PickerDialog(context: Context, val cancelAction: (() -> Unit)?) : Dialog(
    context, R.style.tips_dialog
) {

    private lateinit var binding: DialogPickerBinding

    fun show(takePhoto: () -> Unit, pickPhoto: () -> Unit) {
        // Shown first because the first show runs onCreate, which initialises binding before the
        // listeners below use it.
        super.show()

        binding.btnTakePhoto.setOnClickListener {
            takePhoto()
            dismiss()
        }

        binding.btnPickPhoto.setOnClickListener {
            pickPhoto()
            dismiss()
        }

        binding.btnCancel.setOnClickListener {
            cancelAction?.invoke()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (cancelAction != null) {
            setCanceledOnTouchOutside(false)
        }
    }
}
