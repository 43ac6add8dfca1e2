/*
 * Runs a runtime permission request as a chain of steps that share singleton state: the stored
 * callbacks, the reason text and the grouped missing permissions. requestWithReason keeps only the
 * missing permissions, groups them by label and asks for one group at a time under an explanation
 * dialog. The host Activity must forward its permission and activity results here, so the chain
 * can move to the next group, open the settings screen or fail. A new call overwrites the stored
 * state, so only one request can run at a time.
 */
package permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.LoadingDialog
import app.dialog.MessageDialog
import logging.Logger

object PermissionUtil {
    private var successCallback: (() -> Unit)? = null
    private var failedCallback: (() -> Unit)? = null
    private var rationaleHandler: ((List<String>, Activity, (List<String>, Activity) -> Unit) -> Unit)? = null
    private var dialog: LoadingDialog? = null


    private var reason = ""
    /**
     * These are the permissions sent to the settings screen. onActivityResult resumes only while
     * this list is non-empty.
     */
    private var pendingPermissions = mutableListOf<String>()


    private var showRationale = true
    /**
     * Maps each label to its missing permissions. mutableMapOf keeps insertion order, so groups
     * are asked for in the order of the caller's list.
     */
    private var groupedPermissions = mutableMapOf<String, MutableList<String>>()
    private var permissions = mutableListOf<String>()

    /**
     * Cancels any explanation dialog and clears the failure callback, so a later failure cannot
     * fire it a second time.
     */
    private fun dismissAndFail(){
        dialog?.cancel()
        failedCallback?.invoke()
        failedCallback = null
    }


    fun request(
        activity: Activity,
        function: String,
        permissions: List<String>,
        showRationale: Boolean = true,
        rationaleHandler: ((List<String>, Activity, (List<String>, Activity) -> Unit) -> Unit)? = null,
        failed: () -> Unit = {},
        success: () -> Unit) {
        // The reason is the function name followed by fixed text, so the reason passed on is never
        // empty.
        requestWithReason(
            activity,
            "${function}需要开启以下权限才能正常使用",
            permissions,
            showRationale,
            rationaleHandler,
            failed,
            success
        )
    }

    fun requestWithReason(
        activity: Activity,
        reason: String,
        permissions: List<String>,
        showRationale: Boolean = true,
        rationaleHandler: ((List<String>, Activity, (List<String>, Activity) -> Unit) -> Unit)? = null,
        failed: () -> Unit = {},
        success: () -> Unit) {
        logging.Logger.debug("testccc   requestWithReason:$reason")
        // The callbacks are stored first, so the early success and failure exits below can reach
        // them.
        failedCallback = failed
        successCallback = success
        this.permissions.clear()
        this.permissions.addAll(permissions)

        filterPermissions(activity)

        // Succeeds at once when nothing is missing. This includes a list that holds only
        // permissions without a label.
        if (groupedPermissions.isEmpty()) {
            invokeSuccess()
            return
        }
        // This check comes after the grouping step, so a fully granted request succeeds even when
        // the reason is empty.
        if(reason.isEmpty()){
            logging.Logger.debug("PermissionUtil error reason is empty")
            this.dismissAndFail()
            return
        }
        this.reason = reason
        this.showRationale = showRationale
        this.rationaleHandler = rationaleHandler

        requestNextGroup(activity)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun filterPermissions(activity: Activity) {
        logging.Logger.debug("testccc permissionList1:" + permissions.size)
        // SYSTEM_ALERT_WINDOW is checked through canDrawOverlays rather than checkSelfPermission.
        permissions = permissions.filter {
            if(it == android.Manifest.permission.SYSTEM_ALERT_WINDOW){
                !Settings.canDrawOverlays(activity)
            }else {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
        }.toMutableList()

        logging.Logger.debug("testccc permissionList2:" + permissions.size)

        groupedPermissions.clear()
        permissions.forEach { perm ->
            PermissionLabels.getPermissionLabels()[perm]?.let { label ->
                groupedPermissions.getOrPut(label) { mutableListOf() }.add(perm)
            }
        }
    }

    /**
     * Filtering runs again on each step, so groups granted in the meantime drop out. For example,
     * with CAMERA and RECORD_AUDIO missing, CAMERA's group is asked first; once it is granted,
     * only the microphone group remains.
     */
    private fun requestNextGroup(activity: Activity) {
        filterPermissions(activity)
        if (groupedPermissions.isEmpty()) {
            invokeSuccess()
            return
        }
        // The first group, since the first missing permission may have no label.
        val label = groupedPermissions.keys.first()
        // The label was taken from the map's own keys, so this lookup is non-null.
        val group = groupedPermissions[label]!!

        val messageDialog = LoadingDialog(activity, "${label}权限使用说明", reason)

        messageDialog.show()
        dialog = messageDialog
        // This request code is the one that onRequestPermissionsResult matches.
        activity.requestPermissions(group.toTypedArray(), 123456)
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            123456 -> {
                // Ignores stray results after the request has ended, because both callbacks are
                // cleared on success and the failure callback is cleared on failure.
                if (successCallback == null || failedCallback == null) return
                if (permissions.isEmpty() || grantResults.isEmpty()) return

                dialog?.cancel()
                // Collects the names of the denied permissions. For example, with permissions [A,
                // B] and results [GRANTED, DENIED], the result is [B].
                val deniedPerms = grantResults.indices
                    .filter { grantResults[it] == PackageManager.PERMISSION_DENIED }
                    .map { permissions[it] }

                if (deniedPerms.isEmpty()) {
                    // granted
                    requestNextGroup(activity)
                } else {
                    val hasRationale = deniedPerms.filter {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                    }

                    // Permanently denied permissions can only be granted from the settings page
                    val noRationale = deniedPerms.filterNot {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                    }

                    // If any denial can still be prompted again, the whole request fails, even
                    // when other permissions need the settings screen.
                    if (hasRationale.isNotEmpty()) {
                        dismissAndFail()
                    } else if (showRationale) {
                        // The field is copied to a local value so the null check can smart-cast
                        // it.
                        val handler = rationaleHandler
                        if (handler != null) {
                            // As with the settings dialog, the return from settings is awaited.
                            pendingPermissions.addAll(noRationale)
                            // The handler receives goSetting as the step that opens the settings
                            // screen.
                            handler(noRationale, activity, ::goSetting)
                        } else {
                            showGoSettingDialog(noRationale, activity)
                        }
                    } else {
                        dismissAndFail()
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun showGoSettingDialog(permissions: List<String>, activity: Activity) {
        // The message names only the label of the first denied permission. Cancelling the dialog
        // fails the request; confirming it opens the settings screen.
        Logger.info("PermissionUtil goSetting ${permissions.joinToString()}")
        pendingPermissions.addAll(permissions)
        val label = PermissionLabels.getPermissionLabels()[permissions.first()]
        var message = "${reason}，您需要去应用程序设置当中手动开启\n\n${label}权限"
        var messageDialog = MessageDialog(
            activity,
            message,
            "去设置",
            gravity = Gravity.START
            ,onCancel = {
                dismissAndFail()
            },onConfirm = {
                goSetting(permissions, activity)
            })
        messageDialog.show()
    }

    private fun goSetting(permissions: List<String>, activity: Activity) {
        // The overlay label leads to the overlay settings screen; every other label leads to the
        // app details page for this package.
        val intent = if(PermissionLabels.getPermissionLabels()[permissions.first()] == "悬浮窗"){
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        }else{
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        }
        val uri = Uri.parse("package:${activity.packageName}")
        intent.data = uri
        // This request code is the one that onActivityResult matches.
        activity.startActivityForResult(intent, 12345)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12345) {
            // The result code is ignored. requestNextGroup checks the real grant state again, so a
            // permission enabled in settings moves the chain on, and a group still missing is
            // requested again.
            if (pendingPermissions.isEmpty() || failedCallback == null || successCallback == null) return

            requestNextGroup(activity)
            pendingPermissions.clear()
        }
    }


    /**
     * The success callback is cleared after it runs, so later results hit the null checks and
     * return early.
     */
    private fun invokeSuccess() {
        successCallback?.invoke()
        successCallback = null
    }

}
