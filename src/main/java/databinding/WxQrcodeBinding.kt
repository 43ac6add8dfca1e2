/*
 * Inflates the QR code layout without a parent and finds its close button and image view once; a
 * layout missing either id fails when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorrerix.piano.R

/** The views of layout wx_qrcode. */
class WxQrcodeBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.close_button)
    val qrCodeImage: ImageView = root.findViewById(R.id.qr_code_image)

    companion object {
        fun inflate(inflater: LayoutInflater) = WxQrcodeBinding(inflater.inflate(R.layout.wx_qrcode, null))
    }
}
