/*
 * Binds one row of the platform list and keeps its name text view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorrerix.piano.R

/** The views of layout item_platform. */
class ItemPlatformBinding private constructor(val root: View) {
    val platformName: TextView = root.findViewById(R.id.platform_name)

    companion object {
        // With a parent and attach false, the row gets the parent's layout parameters but is not
        // added to it. With attach true, inflate returns the parent, and root would then be the
        // parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemPlatformBinding(inflater.inflate(R.layout.item_platform, parent, attach))
    }
}
