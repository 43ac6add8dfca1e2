/*
 * One matrix maps bitmap pixels to view coordinates. reset fits it, the pinch listener and
 * single-finger drag change it, and keepFrameCovered corrects it after each change. The frame is
 * recomputed from the view size and heightWidthScale whenever the size, scale or bitmap changes.
 * onDraw paints the bitmap through the matrix, shades everything outside the frame and outlines
 * it, and clip redraws through the same matrix into a bitmap the size of the frame.
 */
package com.quadevio.couple.photo.clipImage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Shows an image under a crop frame whose height is the width times the given scale. The image is
 * moved with a finger and zoomed with two, and always covers the frame; [clip] returns the part
 * inside the frame.
 */
class ClipImageLayout(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private var heightWidthScale = 1f
    /**
     * Shared by drawing, clipping and gestures, so clip returns exactly what is visible inside the
     * frame.
     */
    private val matrix = Matrix()
    private val frame = RectF()
    private val shade = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val border = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }
    /**
     * The last touch position, updated on every event so that a drag moves by the change since the
     * previous event.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val zoom = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales about the fingers' focus point, then keepFrameCovered undoes any shrink below
            // the frame and closes any gap.
            matrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            keepFrameCovered()
            return true
        }
    })

    fun setHeightWidthScale(scale: Float) {
        heightWidthScale = scale
        reset(scale)
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        reset(heightWidthScale)
    }

    /** Puts the frame back in the middle, with the image fitted to cover it. */
    fun reset(scale: Float) {
        heightWidthScale = scale
        // Before layout the view has no size, and onSizeChanged calls reset again once it has one;
        // the scale is stored before this return so that the later call uses it.
        if (width == 0) return
        // The frame takes the smaller of 90% of the width and the width that fits 90% of the
        // height. For example, a 1000x1000 view at scale 2 gives a width of min(900, 450) = 450
        // and a height of 900.
        val frameWidth = minOf(width * 0.9f, height * 0.9f / scale)
        val left = (width - frameWidth) / 2
        val top = (height - frameWidth * scale) / 2
        frame.set(left, top, left + frameWidth, top + frameWidth * scale)
        // With no bitmap, only the frame changes and the view is redrawn.
        val image = bitmap ?: return invalidate()
        // The larger ratio makes the image cover the frame in both directions. For example, a
        // 450x900 frame over a 900x900 image gives max(0.5, 1) = 1, a 900x900 image that overflows
        // the frame's width.
        val fit = maxOf(frame.width() / image.width, frame.height() / image.height)
        matrix.setScale(fit, fit)
        // Centers the scaled image on the frame.
        matrix.postTranslate(frame.centerX() - image.width * fit / 2, frame.centerY() - image.height * fit / 2)
        invalidate()
    }

    /** The part of the image inside the frame, at the size the frame has on screen. */
    fun clip(): Bitmap {
        // Each side is at least 1 pixel, because a bitmap can't be created with a zero size before
        // layout.
        val out = Bitmap.createBitmap(frame.width().toInt().coerceAtLeast(1), frame.height().toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // The copy of the matrix is shifted by the frame's top-left corner, which places that
        // corner at the output's origin; the view's own matrix is left unchanged.
        bitmap?.let { Canvas(out).drawBitmap(it, Matrix(matrix).apply { postTranslate(-frame.left, -frame.top) }, null) }
        return out
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = reset(heightWidthScale)

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, matrix, null) }
        val outside = Path().apply {
            // EVEN_ODD with both rectangles fills the view minus the frame, so the frame itself
            // stays unshaded.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(outside, shade)
        canvas.drawRect(frame, border)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        zoom.onTouchEvent(event)
        // Dragging is skipped during a pinch and whenever more than one finger is down, so the two
        // gestures never move the image together.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !zoom.isInProgress && event.pointerCount == 1) {
            matrix.postTranslate(event.x - lastX, event.y - lastY)
            keepFrameCovered()
        }
        // Also recorded on down and up, so a new drag starts from its own first touch instead of
        // jumping from the previous gesture's last point.
        lastX = event.x
        lastY = event.y
        return true
    }

    /** Moves (and if needed scales) the image back so that no part of the frame is left empty. */
    private fun keepFrameCovered() {
        val image = bitmap ?: return
        val bounds = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()).also { matrix.mapRect(it) }
        // If either side is shorter than the frame, the image grows evenly about the frame's
        // center by the ratio that side lacks, and the bounds are then mapped again. For example,
        // bounds 400 wide over a 450-wide frame grow by 1.125.
        if (bounds.width() < frame.width() || bounds.height() < frame.height()) {
            val grow = maxOf(frame.width() / bounds.width(), frame.height() / bounds.height())
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY())
            bounds.set(0f, 0f, image.width.toFloat(), image.height.toFloat())
            matrix.mapRect(bounds)
        }
        // Each axis shifts the edge that leaves a gap back onto the frame edge. For example, image
        // left at 120 over frame left at 100 moves the image by -20; when there is no gap on an
        // axis, the shift is 0.
        matrix.postTranslate(
            if (bounds.left > frame.left) frame.left - bounds.left else if (bounds.right < frame.right) frame.right - bounds.right else 0f,
            if (bounds.top > frame.top) frame.top - bounds.top else if (bounds.bottom < frame.bottom) frame.bottom - bounds.bottom else 0f
        )
        invalidate()
    }
}
