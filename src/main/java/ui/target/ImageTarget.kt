package ui.target

import android.view.View

import androidx.annotation.MainThread

/**
 * @Description
 * 可添加和展示的目标对象
 */
interface ImageTarget<T : View> : ViewTarget<T> {
    /**
     * 加载被清除
     */
    @MainThread
    fun onLoadCleared()
}
