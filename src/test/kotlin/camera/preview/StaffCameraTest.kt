/*
 * Drives the staff camera through its Pigeon API from model load to release, with an accelerometer
 * added to the shadow sensor manager. Setting up the preview answers a Custom with tag 128, and
 * detection results then reach Dart. takePicture answers with its path and writes a non-empty
 * file. detect on a blank 64 by 48 JPEG answers an empty list. An accelerometer reading along x
 * makes Dart receive an orientation of 270, and both release calls answer null.
 */
package camera.preview

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import host.Custom
import host.DartPlayer
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The staff camera as Dart drives it, on the camera and detector stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StaffCameraTest {
    private val api = "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi."

    @Test
    fun previewPictureDetectionAndOrientation() {
        val dart = DartPlayer {}
        val main = dart.launch()
        val sensors = shadowOf(main.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // The sensor is added before any camera call, since a listener can only be registered for
        // a sensor that the manager has.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }

        assertEquals(listOf(null), dart.send("${api}initModel", "null"))
        val setUp = (dart.send("${api}setUpPreView", "null") as List<*>)[0] as Custom
        assertEquals(128, setUp.tag)
        repeat(3) { dart.settle() }
        assertTrue(dart.toDart.any { it.first.endsWith("JalvoNixResultApi.detectResult") })

        val picture = File(main.cacheDir, "staff.jpg")
        assertEquals(listOf(picture.path), dart.send("${api}takePicture", "[\"$picture\"]"))
        assertTrue(picture.length() > 0)

        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val image = android.util.Base64.encodeToString(jpeg.toByteArray(), android.util.Base64.NO_WRAP)
        // The JPEG travels as base64 text in a $bytes map, followed by 64 and 0.
        assertEquals(listOf(emptyList<Any>()), dart.send("${api}detect", """[{"${'$'}bytes":"$image"},64,0]"""))

        // The phone turned onto its side.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(9.8f, 0f, 0f)).setTimestamp(1).build())
        dart.settle()
        assertEquals(listOf(270L), dart.toDart.last { it.first.endsWith("onOrientationChanged") }.second)

        assertEquals(listOf(null), dart.send("${api}releasePreview", "null"))
        assertEquals(listOf(null), dart.send("${api}releaseModel", "null"))
    }
}
