/*
 * Inflates the splash layout without a parent and keeps the frame found under id ad_layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dorrerix.piano.R

/** The views of layout activity_splash. */
class ActivitySplashBinding private constructor(val root: View) {
    val adLayout: FrameLayout = root.findViewById(R.id.ad_layout)

    companion object {
        // With a null parent and attach false, inflate returns the layout's own root.
        fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}
