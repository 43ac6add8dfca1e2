/*
 * Writes a 200 by 100 PNG whose left half is red and right half blue, opens ClipImageActivity on
 * its path, presses confirm and decodes the file again. Native graphics mode makes drawing and PNG
 * decoding produce real pixels, so the test can check that the result is square and spans the
 * colour seam.
 */
package com.quadevio.couple.photo.clipImage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.widget.Button
import com.dorrerix.piano.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The crop screen writes the framed part of the image back to its path. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClipImageActivityTest {
    @Test
    fun confirmWritesTheCroppedImageBack() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "photo.png")
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // clipRect limits the second fill to columns 100 to 199, which gives the blue right half.
        Canvas(image).apply { drawColor(Color.RED); clipRect(100, 0, 200, 100); drawColor(Color.BLUE) }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val intent = Intent(app, ClipImageActivity::class.java).putExtra("extra_path", file.path)
        val activity = Robolectric.buildActivity(ClipImageActivity::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.confirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val cropped = BitmapFactory.decodeFile(file.path)
        assertEquals(cropped.width, cropped.height)
        // With a centred 100 by 100 frame, columns 25 and 75 of the crop are columns 75 and 125 of
        // the source, one on each side of the seam.
        assertEquals(Color.RED, cropped.getPixel(cropped.width / 4, cropped.height / 2))
        assertEquals(Color.BLUE, cropped.getPixel(cropped.width * 3 / 4, cropped.height / 2))
    }
}
