/*
 * Launches the app through DartPlayer, sends it to the background and back, and checks that the
 * lifecycle messages on AppStatusFlutter channels arrive in that order, keeping only the part of
 * each channel after its last dot as the method name.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice

import host.DartPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app coming up, leaving for another app and coming back reach Dart (the process lifecycle is one per process, so this runs alone). */
@RunWith(RobolectricTestRunner::class)
class AppStatusTest {
    @Test
    fun backgroundAndForegroundReachDart() {
        val dart = DartPlayer {}
        dart.launch()
        dart.leaveAndReturn()
        assertEquals(listOf("appDidBecomeActive", "appDidEnterBackground", "appDidBecomeActive"),
            dart.toDart.map { it.first }.filter { "AppStatusFlutter" in it }.map { it.substringAfterLast('.') })
    }
}
