/*
 * Points the app at the local Backend and waits until the log thread writes to cache.txt. It then
 * sets a user id and waits for a new entry in Backend.logFiles. The newest entry must carry an
 * empty string and name an uploaded file called by its eight-digit date, with non-empty content.
 * No dated file may remain in the log directory afterwards.
 */
package app.log

import backend.Backend
import config.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Setting the user id uploads the day's log files, reports them, and deletes them here. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    @Test
    fun userIdUploadsTheLogFiles() {
        AppSettings.put("base_url", Backend.start())
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.filesDir, "xihanglog")
        val deadline = System.currentTimeMillis() + 10_000
        while (!File(dir, "cache.txt").readText().contains("ready") && System.currentTimeMillis() < deadline) {
            AppLog.log("ready")
            Thread.sleep(20)
        }
        AppLog.log("a line for the server")
        val before = Backend.logFiles.size

        LogUploader.setUserId(app, "u1")
        while (Backend.logFiles.size == before && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // A short pause after the upload is recorded, giving the app time to delete its local
        // files before the directory is checked.
        Thread.sleep(200)

        val uuid = Backend.logFiles.keys.last()
        assertEquals("", Backend.logFiles[uuid])
        val (name, bytes) = Backend.files[uuid]!!
        assertTrue(name.matches(Regex("\\d{8}\\.txt")))
        assertTrue(bytes.isNotEmpty())
        assertTrue(dir.list()!!.none { it.matches(Regex("\\d{8}\\.txt")) })
    }
}
