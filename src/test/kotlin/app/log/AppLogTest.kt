/*
 * Checks that lines posted through AppLog pass through cache.txt into the compressed file named
 * for the current date. The test first waits until the log thread accepts a line, then posts
 * enough filler for the cache to be flushed. It reads the day's file back by inflating each
 * header-prefixed block in turn.
 */
package app.log

import org.robolectric.RuntimeEnvironment
import app.util.formatDate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.Inflater

/** The log store: lines posted through AppLog reach the day's compressed log file. */
@RunWith(RobolectricTestRunner::class)
class AppLogTest {
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "xihanglog")

    /**
     * Polls every 20 ms for up to 10 s and fails the test if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(condition())
    }

    /** The day's file holds "header" and a deflated block, once for each flush of the cache. */
    private fun dayFileText(): String {
        val bytes = File(dir, "${System.currentTimeMillis().formatDate("yyyyMMdd")}.txt").takeIf { it.exists() }?.readBytes()
            ?: return ""
        val text = StringBuilder()
        var start = 0
        while (start < bytes.size) {
            // Skips the header that sits in front of every block; its length comes from
            // LogCompressor.
            start += LogCompressor.header.size
            val inflater = Inflater().apply { setInput(bytes, start, bytes.size - start) }
            val out = ByteArray(200 * 1024)
            text.append(String(out, 0, inflater.inflate(out)))
            // remaining counts the input bytes past the end of the block just inflated, so the
            // next header starts that many bytes before the end of the file.
            start = bytes.size - inflater.remaining
            inflater.end()
        }
        return text.toString()
    }

    @Test
    fun postedLinesLandInTheDaysFile() {
        // The log thread starts with the app; a line posted before it runs is not kept.
        waitFor { AppLog.log("ready"); File(dir, "cache.txt").readText().contains("ready") }
        AppLog.log("first line of the test")
        // About 1200 lines of roughly 100 characters each, enough that the cache is flushed into
        // the day's file, which the wait below depends on.
        repeat(1200) { AppLog.log("filler line $it " + "x".repeat(80)) }
        waitFor { dayFileText().contains("first line of the test") }
        // Each stored line is preceded by a yyyy-MM-dd HH:mm:ss timestamp and a space, and ends
        // with a newline.
        assertTrue(dayFileText().contains(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first line of the test\n")))
    }
}
