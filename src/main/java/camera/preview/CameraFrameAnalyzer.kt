package camera.preview

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/// Analyzes a frame from the camera and passes a cropped [Bitmap] to the callback.
class CameraFrameAnalyzer(private val callback: (Bitmap) -> Unit) : ImageAnalysis.Analyzer,
    OrientationListener {
    private var rotation: Int = 0
    private var paused: Boolean = false

    /**
     * Rotate a [Bitmap] by the specified degrees.
     * @param bitmap the bitmap to rotate.
     * @param rotationDegrees the degrees you want to rotate the bitmap.
     * @return the rotated bitmap.
     */
    fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotationDegrees.toFloat())
        // The input is recycled whenever a new bitmap comes back, so callers must not reuse it.
        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        if(rotatedBitmap != bitmap) {
            bitmap.recycle()
        }

        return rotatedBitmap
    }

    override fun analyze(image: ImageProxy) {
        if (paused) {
            image.close()
            return
        }

        Log.d("CameraPreviewLog", "analyze ${image.width} ${image.height} ${image.format} ${image.cropRect} ${image.imageInfo.rotationDegrees}")
        // Adds 90 degrees on top of the device angle; at 270 this gives 360, a full turn.
        val baseBitmap = rotateBitmap(toBitmap(image), rotation + 90)
        // Crops a centred 3:4 region, e.g. a 480x640 bitmap gives width 640/4*3 = 480 and offset
        // 0. The crop must fit inside the bitmap, or createBitmap throws.
        var newWidth = baseBitmap.height / 4 * 3
        var newHeight = baseBitmap.height
        if (rotation == 90 || rotation == 270) {
            newWidth = baseBitmap.width
            newHeight = baseBitmap.width / 4 * 3
        }
        val croppedBitmap = Bitmap.createBitmap(
            baseBitmap,
            (baseBitmap.width - newWidth) / 2,
            (baseBitmap.height - newHeight) / 2,
            newWidth,
            newHeight
        )

        callback(croppedBitmap)
        // Closed only after the pixels were copied into the bitmap, since the buffer belongs to
        // the image.
        image.close()
    }

    /// Convert the image to a bitmap.
    fun toBitmap(image: ImageProxy): Bitmap {
        val planes = image.planes
        val buffer = planes[0].buffer

        val pixelStride = planes[0].pixelStride
        val rowStride = planes[0].rowStride
        val rowPadding = rowStride - pixelStride * image.width
        Log.d("CameraPreviewLog", "rowPadding $rowPadding")

        // create bitmap
        val bitmap = Bitmap.createBitmap(image.width + rowPadding / pixelStride, image.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buffer)


        return bitmap
    }

    /// Pause scanning.
    fun pause() {
        paused = true
    }


    override fun setOrientation(orientation: Int) {
        this.rotation = orientation
    }
}
