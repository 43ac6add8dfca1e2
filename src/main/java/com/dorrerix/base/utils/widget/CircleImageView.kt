package com.dorrerix.base.utils.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

/**
 * 圖形化imageview，圓角 width/2
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The corner radius is half the measured width. A 200px width gives 100px corners, which
        // is a full circle only when height equals width.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(measuredWidth.toFloat() / 2)
            .build()
    }
}
