/*
 * Holds one global click hook that SafeClickListener calls before each accepted click.
 */
package app.util

import android.view.View

// 钩子，有按钮的时候会调用这里
object ClickListenerHolder {
    var onClickListener: ((View) -> Unit)? = null
}
