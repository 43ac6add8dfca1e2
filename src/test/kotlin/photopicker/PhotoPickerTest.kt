/*
 * Launches the app through DartPlayer, grants the media and camera permissions, and stubs each
 * picker and camera intent through resultsFor before calling PhotoPickerApi. Every reply is a
 * one-element list holding a path, bytes or null. The lost-data slot is filled by a result that no
 * pending call claims.
 */
package photopicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import fileutil.FileUriUtil
import host.DartPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The picker API answers Dart with the path of a picked (compressed) image, a photo, a video, a lost pick's bytes; a cancelled pick answers null. */
@RunWith(RobolectricTestRunner::class)
class PhotoPickerTest {
    private val api = "dev.flutter.pigeon.flutter_sdk_photopicker.PhotoPickerApi"

    /**
     * Writes a 40 by 30 PNG to file, creating its folders first, and returns the same file.
     */
    private fun png(file: File) = file.apply {
        parentFile?.mkdirs()
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun picksAnswerWithTheirPathsOrAsLostData() {
        val dart = DartPlayer {}
        val activity = dart.launch()
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA
        )
        // A video pick that an earlier instance of the app started answers when no call waits for it: Dart retrieves it once.
        assertEquals(listOf(null), dart.send("$api.retrieveLostData", "null"))
        val lost = File(activity.cacheDir, "picked/lost.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        dart.resultsFor[Intent.ACTION_PICK] = { Activity.RESULT_OK to Intent().setData(FileUriUtil.getUri(activity, lost)) }
        // The pick is started on the activity directly, not through the API, so its result has no
        // call waiting and is kept as lost data.
        activity.startActivityForResult(Intent(Intent.ACTION_PICK), 4)
        dart.settle()
        assertArrayEquals(lost.readBytes(), (dart.send("$api.retrieveLostData", "null") as List<*>)[0] as ByteArray)
        // Lost data is handed out once; a second retrieve gives null.
        assertEquals(listOf(null), dart.send("$api.retrieveLostData", "null"))

        val picked = png(File(activity.cacheDir, "picked/in.png"))
        dart.resultsFor[MediaStore.ACTION_PICK_IMAGES] = { Activity.RESULT_OK to Intent().setData(Uri.fromFile(picked)) }
        val gallery = (dart.send("$api.pickGalleryAndroid", """["选择图片"]""") as List<*>)[0] as String
        // The answer is a new file rather than the picked one, as the image is compressed into a
        // copy.
        assertNotEquals(picked.path, gallery)
        assertTrue(File(gallery).length() > 0)

        // The camera stub writes the PNG to the EXTRA_OUTPUT URI the app supplied and returns no
        // data intent.
        dart.resultsFor[MediaStore.ACTION_IMAGE_CAPTURE] = { intent ->
            val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            activity.contentResolver.openOutputStream(output)!!.use { it.write(picked.readBytes()) }
            Activity.RESULT_OK to null
        }
        val photo = (dart.send("$api.pickCameraAndroid", """["拍照"]""") as List<*>)[0] as String
        assertTrue(File(photo).length() > 0)

        val video = File(activity.getExternalFilesDir(null), "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        dart.resultsFor[Intent.ACTION_PICK] = { Activity.RESULT_OK to Intent().setData(FileUriUtil.getUri(activity, video)) }
        val videoPath = (dart.send("$api.pickGalleryVideoAndroid", "null") as List<*>)[0] as String
        // The returned path keeps the picked file's name.
        assertEquals("clip.mp4", File(videoPath).name)

        // A cancelled pick answers [null] rather than an error.
        dart.resultsFor[Intent.ACTION_PICK] = { Activity.RESULT_CANCELED to null }
        assertEquals(listOf(null), dart.send("$api.pickGalleryVideoAndroid", "null"))
        dart.resultsFor[MediaStore.ACTION_PICK_IMAGES] = { Activity.RESULT_CANCELED to null }
        assertEquals(listOf(null), dart.send("$api.pickGalleryAndroid", """["选择图片"]"""))
    }
}
