/*
 * Rights an image file on disk: it reads the EXIF rotation, decodes the file, rotates the pixels
 * and saves them over the same path in the format that its extension selects.
 */
package photopicker2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import image.BitmapUtil
import java.io.File

object ImageRotateUtil {
    /** Turns the image file upright as its EXIF orientation says, in place. */
    fun autoRotate(path: String) {
        // 0 covers an upright image and a file without EXIF orientation, and in both cases the
        // file is left untouched.
        val degrees = ExifInterface(path).rotationDegrees
        if (degrees == 0) return
        // A file that cannot be decoded is left as it is.
        val image = BitmapFactory.decodeFile(path) ?: return
        // Bitmap.compress writes no EXIF data, so the saved file reads as 0 and a second call does
        // nothing.
        val upright = Bitmap.createBitmap(image, 0, 0, image.width, image.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        BitmapUtil.save(upright, File(path))
    }
}
