/*
 * Exercises library pieces in isolation: the AVC codec-config parser, the size scalers, the
 * segment pool and the Moshi adapters, each checked against its own rule without the app around
 * it.
 */
package media.codec

import android.media.MediaFormat
import buffer.pool.Segment
import buffer.pool.SegmentPool
import com.dorrerix.sdk.common.utils.CheckVersionJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import json.NullSafeAdapter
import java.nio.ByteBuffer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scale.FixedSizeScaler
import scale.MaxSizeScaler
import scale.Size2

/** The library pieces that nothing in the app calls yet keep their own rules. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun spsGivesItsProfile() {
        // After the four-byte start code, 0x67 is an H.264 sequence parameter set header, and 100
        // is the profile byte that describeProfile names High Profile.
        val format = MediaFormat().apply { setByteBuffer("csd-0", ByteBuffer.wrap(byteArrayOf(0, 0, 0, 1, 0x67, 100, 0, 31))) }
        val sps = AvcCsdParser.extractSpsBuffer(format)
        assertEquals("High Profile", AvcProfile.describeProfile(AvcProfile.getProfileByte(sps)))
    }

    @Test
    fun scalersKeepTheirLimits() {
        val small = Size2(640, 480)
        // A size already within the limit comes back as the same instance.
        assertSame(small, MaxSizeScaler(720).transform(small))
        // Both 1920 and 1080 shrink by two thirds, to 1280 and 720, keeping the aspect ratio
        // inside both limits.
        val scaled = MaxSizeScaler(720, 1280).transform(Size2(1920, 1080))
        assertEquals(720 to 1280, scaled.min to scaled.max)
        // The fixed scaler yields 1280 by 720 whatever size goes in.
        assertEquals(1280 to 720, FixedSizeScaler(1280, 720).transform(small).let { it.max to it.min })
    }

    @Test
    fun poolRecyclesSegments() {
        val segment = SegmentPool.take().apply { limit = 100 }
        SegmentPool.recycle(segment)
        val again = SegmentPool.take()
        assertSame(segment, again)
        // A segment taken again from the pool has its limit reset to 0.
        assertEquals(0, again.limit)
        // A shared segment stays out of the pool.
        SegmentPool.recycle(Segment(ByteArray(8192), 0, 0, true, false))
        assertNotSame(segment, SegmentPool.take())
    }

    @Test
    fun adaptersReadTheirJson() {
        val strings = object : JsonAdapter<String>() {
            override fun fromJson(reader: JsonReader) = reader.nextString().uppercase()
            override fun toJson(writer: JsonWriter, value: String?) { writer.value(value!!.lowercase()) }
        }
        val safe = NullSafeAdapter(strings)
        // JSON null gives null without reaching the delegate, while a value goes through it and is
        // uppercased.
        assertNull(safe.fromJson("null"))
        assertEquals("A", safe.fromJson("\"a\""))
        // Writing null emits a JSON null without calling the delegate, whose value!! would throw.
        assertEquals("null", Buffer().also { safe.toJson(JsonWriter.of(it), null) }.readUtf8())
        assertEquals(true, CheckVersionJsonAdapter(Moshi.Builder().build()).fromJson("{\"advanced\": true}")!!.advanced)
    }
}
