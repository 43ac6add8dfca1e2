package ui.target

import android.graphics.drawable.Drawable

import androidx.annotation.MainThread

/**
 * @Description 图片加载过程中,Drawable的回调
 */
interface DrawableTarget {

    /**
     * 加载开始
     */
    @MainThread
    fun onLoadStarted(placeholder: Drawable?)

    /**
     * 加载失败
     */
    @MainThread
    fun onLoadFailed(errorDrawable: Drawable?)

    /**
     * 加载成功
     */
    @MainThread
    fun onResourceReady(resource: Drawable?)
}
