/*
 * Checks that loading Downloader selects PRDownloadEngine and sets PRDownloader's read and connect
 * timeouts to 30 seconds.
 */
package app.download

import com.downloader.PRDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** At start-up the downloader picks the PRDownloader engine and starts it with its timeouts. */
@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    @Test
    fun startUpInitialisesPrDownloader() {
        assertTrue(Downloader.engine is PRDownloadEngine)
        // Drains the executor so that any initialisation queued on it has finished before the
        // config is read.
        Downloader.getExecutor().executor.apply { shutdown(); awaitTermination(5, TimeUnit.SECONDS) }
        assertEquals(30_000, PRDownloader.getConfig().readTimeout)
        assertEquals(30_000, PRDownloader.getConfig().connectTimeout)
    }
}
