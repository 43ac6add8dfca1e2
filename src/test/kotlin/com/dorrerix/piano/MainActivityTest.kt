/*
 * Starts MainActivity through DartPlayer and calls its pigeon host APIs with JSON argument
 * strings, as Dart would. Replies come back from send, and everything the host sends to Dart
 * collects in toDart as channel and argument pairs. Lines the player reports, such as intents
 * started outside the app, collect in out. Results of activities the host starts are stubbed per
 * intent action through resultsFor, and settle lets pending work run.
 */
package com.dorrerix.piano

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import config.AppSettings
import host.DartPlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** MainActivity's own start and the host APIs it sets up, as Dart calls them. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val out = mutableListOf<String>()
    private val dart = DartPlayer { out.add(it) }
    private val pigeon = "dev.flutter.pigeon."

    /**
     * Strips the pigeon prefix and drops AppStatus messages, so lifecycle traffic from launch
     * never counts among the channels a test looks for.
     */
    private fun channels() = dart.toDart.map { it.first.removePrefix(pigeon) }.filter { !it.startsWith("AppStatus") }

    /** The intents that the app started outside itself, as URIs. */
    private fun startedOutside() = out.filter { it.startsWith("started outside the app: ") }.map { it.substringAfter(": ") }

    /** The launcher is MainActivity, a launch link's path is kept and each API answers. */
    @Test
    fun startKeepsTheDeepPathAndEveryApiAnswers() {
        val main = dart.launch(data = "dorrerix://alpha.example/home?path=x")
        assertTrue(main is MainActivity)
        assertEquals("x", AppSettings.getString("deepPath", ""))
        // zip pairs each channel with its arguments by position and silently drops any surplus, so
        // the two lists must grow together; methods without parameters take "null", the others a
        // JSON list.
        listOf("KeyboardHostApi.getKeyboardNoticeType", "PianoApi.getUserInfo", "PianoRecordHostApi.stopRecording",
            "NotifyHostApi.notifyHost", "ShareCallback.shareWithType", "PushHostApi.pushToMore", "AdHostApi.showVideoAd")
            .zip(listOf("null", "null", "null", "null", "[9,false]", "null", "[[]]"))
            .forEach { (channel, args) -> assertNotEquals("(no answer)", dart.send(pigeon + channel, args)) }
    }

    /** The keyboard settings and the login info read back what was saved. */
    @Test
    fun keyboardSettingsAndLoginInfoReadBack() {
        dart.launch()
        dart.send("${pigeon}KeyboardHostApi.saveKeyboardNoticeType", "[2]")
        dart.send("${pigeon}KeyboardHostApi.saveKeyboardSoundStyle", "[5]")
        // The login info goes as a tagged object whose second field is the user JSON that
        // getUserInfo hands back unchanged.
        dart.send("${pigeon}PianoApi.saveLoginInfo", """[{"${'$'}tag":128,"${'$'}fields":["t","{\"name\":\"A\"}",false]}]""")
        // Integers come back from the codec as Long, hence 2L rather than 2.
        assertEquals(mapOf("result" to 2L), dart.send("${pigeon}KeyboardHostApi.getKeyboardNoticeType", "null"))
        assertEquals(mapOf("result" to 5L), dart.send("${pigeon}KeyboardHostApi.getKeyboardSoundStyle", "null"))
        assertEquals(mapOf("result" to "{\"name\":\"A\"}"), dart.send("${pigeon}PianoApi.getUserInfo", "null"))
    }

    /** Recording reports its elapsed time, and save as copies the recording to the picked document. */
    @Test
    fun recordingReportsTimeAndSavesToThePickedDocument() {
        val main = dart.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val take = File(main.cacheDir, "take.m4a").apply { writeText("audio") }
        val target = File(main.cacheDir, "saved.mp3")
        // The document picker is stubbed to answer with a file URI for target, so saveAs has a
        // real place to copy to.
        dart.resultsFor[Intent.ACTION_CREATE_DOCUMENT] = { Activity.RESULT_OK to Intent().setData(Uri.fromFile(target)) }

        dart.send("${pigeon}PianoRecordHostApi.startRecording", "[\"${File(main.cacheDir, "new.m4a")}\"]")
        dart.send("${pigeon}PianoRecordHostApi.stopRecording", "null")
        // Recording stops straight after it starts, so every reportElapsed message carries 0 as
        // its first argument; two such messages are expected.
        assertEquals(listOf(0L, 0L), dart.toDart.filter { it.first.endsWith("reportElapsed") }.map { (it.second as List<*>)[0] })
        dart.send("${pigeon}PianoRecordHostApi.saveAs", "[\"$take\",\"take1\"]")
        // Saving may finish after the call returns, so up to five settle rounds run, stopping once
        // both the copied file and the saved notice are present.
        repeat(5) { if (!target.exists() || "PianoRecordFlutterApi.sendSavedNotice" !in channels()) dart.settle() }
        assertEquals("audio", target.readText())
        assertTrue("PianoRecordFlutterApi.sendSavedNotice" in channels())
    }

    /** The cross-app links start what the code builds: a view intent, the market page of an absent app, a toast without WeChat. */
    @Test
    fun linksStartTheirIntents() {
        dart.launch()
        dart.send("${pigeon}PushHostApi.push", "[\"https://example.com/a\"]")
        dart.send("${pigeon}PushHostApi.pushToTuner", "null")
        // Everything from '#' on is cut off, leaving just the data URI; the tuner is not
        // installed, so its market page is opened instead.
        assertEquals(listOf("https://example.com/a", "market://details?id=com.dorrerix.tuner"), startedOutside().map { it.substringBefore('#') })
        dart.send("${pigeon}PushHostApi.pushToWeChat", "null")
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
    }
}
