/*
 * Sends the four upload calls over the Pigeon UploaderHostApi, with the local Backend as the
 * server, and checks what Dart gets back. Image uploads answer with a Custom whose fields are the
 * URL and the id, and the bytes the Backend stored under that id must equal the bytes sent.
 * uploadFile answers with the URL alone, from which the test cuts the id. uploadVideo sends
 * progress reports to Dart, the last of which is 100 for the given id.
 */
package app.uploader

import backend.Backend
import config.AppSettings
import host.Custom
import host.DartPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Uploads answer Dart with the url and id that the server gave for the bytes it received; a video's progress reaches Dart. */
@RunWith(RobolectricTestRunner::class)
class UploaderTest {
    private val api = "dev.flutter.pigeon.UploaderHostApi"

    @Test
    fun uploadsAnswerWithTheServersUrlAndId() {
        val base = Backend.start()
        AppSettings.put("base_url", base)
        val dart = DartPlayer {}
        val activity = dart.launch()
        // 3000 bytes counting 0 to 250 and then repeating, so a truncated or reordered upload
        // would not compare equal.
        val image = File(activity.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }

        val answer = (dart.send("$api.upLoadImageAndroid", """["${image.path}","avatar"]""") as List<*>)[0] as Custom
        val (url, id) = answer.fields as List<*>
        assertArrayEquals(image.readBytes(), Backend.files[id]!!.second)
        assertEquals("$base/oss/files/$id/photo.jpg", url)

        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        val (bytesUrl, bytesId) = ((dart.send("$api.uploadImageBytes", """[{"${'$'}bytes":"iVBORw=="},"b1","g","avatar",4]""") as List<*>)[0] as Custom).fields as List<*>
        assertArrayEquals(bytes, Backend.files[bytesId]!!.second)
        assertTrue((bytesUrl as String).startsWith("$base/oss/files/$bytesId/"))

        val fileUrl = (dart.send("$api.uploadFile", """["${image.path}","","g","doc",3000]""") as List<*>)[0] as String
        // The id is the path segment after the files prefix; for example,
        // base/oss/files/abc/photo.jpg gives abc.
        val fileId = fileUrl.removePrefix("$base/oss/files/").substringBefore('/')
        assertArrayEquals(image.readBytes(), Backend.files[fileId]!!.second)

        dart.send("$api.uploadVideo", """["${image.path}","v1","g","video",3000]""")
        val progress = dart.toDart.filter { it.first == "dev.flutter.pigeon.UploaderStatusApi.reportProgress" }
        assertTrue(progress.isNotEmpty())
        assertEquals(listOf(100L, "v1"), progress.last().second)
    }
}
