/*
 * View extensions for debounced clicks, visibility and the top margin; visibleIf chooses between
 * VISIBLE and GONE, never INVISIBLE.
 */
package app.util

import android.view.View
import android.view.ViewGroup

fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    // Uses the default 1000 ms interval.
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    // Replaces any click listener already set on the view.
    setOnClickListener(safeClickListener)
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Sets the top margin; a view whose parent gives no margins is left as it is. */
fun View.updateMargin(top: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = top
        // Assigning the params back goes through setLayoutParams, which requests a new layout so
        // the margin takes effect.
        layoutParams = it
    }
}
