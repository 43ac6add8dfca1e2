/*
 * Inflates the clip-image screen and looks up its clipper and its back, reset and confirm views
 * once, when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.dorrerix.piano.R
import com.quadevio.couple.photo.clipImage.ClipImageLayout

/** The views of layout activity_clip_image. */
class ActivityClipImageBinding private constructor(val root: View) {
    val clipImageLayout: ClipImageLayout = root.findViewById(R.id.clip_image_layout)
    val back: View = root.findViewById(R.id.back)
    val reset: View = root.findViewById(R.id.reset)
    val confirm: View = root.findViewById(R.id.confirm)

    companion object {
        // Inflated with no parent, so the root's XML layout parameters are not applied until the
        // caller adds it to a container.
        fun inflate(inflater: LayoutInflater) = ActivityClipImageBinding(inflater.inflate(R.layout.activity_clip_image, null))
    }
}
