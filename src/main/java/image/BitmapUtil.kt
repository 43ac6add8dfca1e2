/*
 * The format depends on the file extension, ignoring case: "a.PNG" is saved as PNG, while "a.jpg"
 * or a name with no extension is saved as JPEG.
 */
package image

import android.graphics.Bitmap
import java.io.File

object BitmapUtil {
    /** Writes the image to the file, as PNG for a ".png" name and as JPEG otherwise. */
    fun save(image: Bitmap, file: File) {
        val format = if (file.extension.equals("png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // Quality 95 matters only for JPEG, since PNG is lossless. use closes the stream even when
        // compress throws.
        file.outputStream().use { image.compress(format, 95, it) }
    }
}
