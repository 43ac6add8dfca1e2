/*
 * Runs one permission request to a grant and a second to a permanent denial on a bare
 * FragmentActivity. The system's answers are fed in by calling
 * PermissionUtil.onRequestPermissionsResult directly. Idling the main looper lets posted dialogs
 * show before their text is read.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A request explains itself, asks the system, and ends in success or the settings dialog.
 * One test method, since the app keeps the request in process-wide state.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionUtilTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val mic = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Reads the message view of the latest dialog; a dialog without android.R.id.message would
     * make this throw.
     */
    private fun latestDialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun grantRunsSuccessAndPermanentDenialOffersTheSettings() {
        // On a device only a permission that the manifest declares can be granted.
        assertTrue(mic[0] in activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        var granted = false
        PermissionUtil.request(activity, "录音", mic.toList()) { granted = true }
        // The explanation dialog is checked only after the main looper has run its posted work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("录音需要开启以下权限才能正常使用", latestDialogText())
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(activity.application).grantPermissions(*mic)
        // The result arrives as the system would deliver it; success runs and the explanation
        // dialog closes.
        PermissionUtil.onRequestPermissionsResult(activity, 123456, mic, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(granted)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        shadowOf(activity.application).denyPermissions(*mic)
        var failed = false
        PermissionUtil.request(activity, "录音", mic.toList(), failed = { failed = true }) {}
        // A denial reported while the permission stays denied leads to the settings dialog naming
        // the microphone.
        PermissionUtil.onRequestPermissionsResult(activity, 123456, mic, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(latestDialogText().endsWith("您需要去应用程序设置当中手动开启\n\n麦克风权限"))

        // button2 is the dialog's negative button; pressing it runs the failed callback.
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.button2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
    }
}
