package ui.target

import android.view.View

/**
 * @Description 具备加载过程中Drawable回调的view
 */
interface ViewTarget<T : View> : DrawableTarget {
    /**
     * 返回对应的view
     */
    val view: T
}
