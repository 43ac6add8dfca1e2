/*
 * Runs the app from the command line. main hands its arguments to a single Robolectric test
 * through a system property and exits with that test's outcome. The test parses the options,
 * points the app's base URL at a loopback backend, launches the app through DartPlayer and sends
 * each channel and JSON pair in turn.
 */
package host

import backend.Backend
import config.AppSettings
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import javax.sound.sampled.AudioSystem
import kotlin.system.exitProcess

private const val USAGE = """usage: ./start [--activity CLASS] [--data URI] [--action ACTION] [--extra KEY=VALUE]... [CHANNEL JSON]...
Starts the app (its launcher, or CLASS) under the Android host, then sends each JSON message to its
channel as the Dart side would; a method channel takes {"method": …, "arguments": …}."""

/** The README's start command: the Android host runs the app, and [DartPlayer] plays the Dart side. */
fun main(args: Array<String>) {
    if (args.firstOrNull() in setOf("-h", "--help")) {
        println(USAGE)
        return
    }
    // JUnit's runner takes no arguments, so they travel joined by NUL, a character that no
    // command-line argument can contain.
    System.setProperty("start.args", args.joinToString("\u0000"))
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    // The exit code is 1 when the run failed, after each failure's trace has been printed.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** The run itself, inside the Android host that Robolectric sets up. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val args = System.getProperty("start.args").orEmpty().split("\u0000").filter { it.isNotEmpty() }.toMutableList()
        val options = mutableMapOf<String, String>()
        val extras = mutableMapOf<String, String>()
        // Options end at the first word that does not start with --; --extra may repeat, while a
        // repeated other option keeps its last value.
        while (args.firstOrNull()?.startsWith("--") == true) {
            val name = args.removeAt(0)
            val value = args.removeAtOrNull(0) ?: error("$name needs a value\n$USAGE")
            // Splits at the first '=': --extra a=b=c gives key a and value b=c, and a word without
            // '=' becomes both key and value.
            if (name == "--extra") extras[value.substringBefore('=')] = value.substringAfter('=')
            else options[name] = value
        }
        // The remaining words alternate channel and JSON, so their count must be even.
        require(args.size % 2 == 0) { "each channel needs its JSON message\n$USAGE" }
        // The app's server is its replacement on loopback, and the base URL setting points at it.
        AppSettings.put("base_url", Backend.start())
        // The host's media player knows a file only by its media info: a WAV file plays for the length its header gives.
        ShadowMediaPlayer.setMediaInfoProvider(::wavInfo)
        val dart = DartPlayer()
        dart.launch(options["--activity"], options["--data"], options["--action"], extras)
        args.chunked(2).forEach { (channel, json) -> dart.send(channel, json) }
        // What the app does later (a network answer, a page it then shows) has two seconds to show.
        repeat(10) { dart.settle() }
    }

    private fun wavInfo(source: DataSource): ShadowMediaPlayer.MediaInfo? = runCatching {
        // Reads DataSource's private dataSource field as the file's path.
        val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
        // The duration in ms is frames × 1000 / frame rate, so 88200 frames at 44100 Hz give 2000;
        // a file that AudioSystem cannot read yields null.
        AudioSystem.getAudioInputStream(File(path)).use { ShadowMediaPlayer.MediaInfo((it.frameLength * 1000 / it.format.frameRate).toInt(), 0) }
    }.getOrNull()

    private fun <T> MutableList<T>.removeAtOrNull(index: Int) = if (index < size) removeAt(index) else null
}
