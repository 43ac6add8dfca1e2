/*
 * Holds the process-wide QQ SDK state. init creates the Tencent instance with a file-provider
 * authority built from the application id, stores the app name and marks permission granted.
 * Before init runs, getTencent returns null and getAppName returns "".
 */
package qqshare

import android.content.Context
import android.os.Build

import com.tencent.tauth.Tencent

/**
 * @Description qq分享管理
 */
object QqSdkManager {
    private var appName: String = ""
    private var initialized: Boolean = false
    private var tencent: Tencent? = null

    fun init(appId: String, context: Context, appName: String, applicationId: String) {
        // The authority is the application id with ".fileprovider" appended.
        tencent = Tencent.createInstance(appId, context, "$applicationId.fileprovider")
        this.appName = appName
        Tencent.setIsPermissionGranted(true, Build.MODEL)
        initialized = true
    }

    fun reset() {
        // 空实现
    }

    fun getAppName(): String {
        return appName
    }

    fun getTencent(): Tencent? {
        return tencent
    }


}
