package app.util

import android.app.Activity
import android.content.Intent
import permission.PermissionUtil
import photopicker2.PhotoPicker2

/** Hands an activity result to the app's parts that wait for one: permissions and the photo picker. */
object ActivityResultRouter {
    fun handle(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PermissionUtil.onActivityResult(activity, requestCode, resultCode, data)
        PhotoPicker2.handleActivityResult(activity, requestCode, resultCode, data)
    }
}
