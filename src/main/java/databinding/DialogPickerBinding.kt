/*
 * Inflates the picker dialog with no parent and finds its three buttons once. Each field is
 * non-null, so a layout missing one of these ids fails when the binding is built rather than on
 * first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.dorrerix.piano.R

/** The views of layout dialog_picker. */
class DialogPickerBinding private constructor(val root: View) {
    val btnTakePhoto: View = root.findViewById(R.id.btnTakePhoto)
    val btnPickPhoto: View = root.findViewById(R.id.btnPickPhoto)
    val btnCancel: View = root.findViewById(R.id.btnCancel)

    companion object {
        fun inflate(inflater: LayoutInflater) = DialogPickerBinding(inflater.inflate(R.layout.dialog_picker, null))
    }
}
