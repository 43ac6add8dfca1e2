/*
 * Maps Android permission names to display labels. PermissionUtil bundles the permissions that
 * share a label into one request and shows the label in its dialogs.
 */
package permission

object PermissionLabels {
    /**
     * Several entries share a label: for example, all four Bluetooth permissions map to one label,
     * so they are requested together. A permission missing from this map is dropped during
     * grouping and never requested.
     */
    private val PERMISSION_LABELS = mapOf(
        android.Manifest.permission.CAMERA to "相机",
        android.Manifest.permission.RECORD_AUDIO to "麦克风",
        android.Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        android.Manifest.permission.ACCESS_MEDIA_LOCATION to "位置信息",
        android.Manifest.permission.READ_MEDIA_IMAGES to "照片和视频",
        android.Manifest.permission.READ_MEDIA_VIDEO to "照片和视频",
        android.Manifest.permission.BLUETOOTH to "蓝牙",
        android.Manifest.permission.BLUETOOTH_SCAN to "蓝牙",
        android.Manifest.permission.BLUETOOTH_ADVERTISE to "蓝牙",
        android.Manifest.permission.BLUETOOTH_CONNECT to "蓝牙",
        android.Manifest.permission.ACCESS_FINE_LOCATION to "定位",
        android.Manifest.permission.ACCESS_COARSE_LOCATION to "定位",
        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION to "后台定位",
        android.Manifest.permission.POST_NOTIFICATIONS to "通知",
        android.Manifest.permission.SYSTEM_ALERT_WINDOW to "悬浮窗"

    )

    fun getPermissionLabels() = PERMISSION_LABELS
}
