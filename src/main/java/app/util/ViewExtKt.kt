package app.util

import android.view.View

fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    // Uses the default 1000 ms interval.
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    // Replaces any click listener already set on the view.
    setOnClickListener(safeClickListener)
}
