/*
 * Wraps the Bugly crash SDK. initialize reads the app id from manifest metadata, fills a
 * UserStrategy from app settings and device facts, then starts CrashReport. The remaining methods
 * forward to Bugly's static API, and isInitialized asks the CrashModule whether that start has
 * happened.
 */
package crash

import android.content.Context
import android.os.Build

import app.util.EmulatorDetector
import app.util.ManifestMetaData
import app.util.ProcessUtil

import com.tencent.bugly.CrashModule
import com.tencent.bugly.crashreport.CrashReport

import config.AppSettings

import logging.Logger

/**
 * @Description bugly上报统计
 */
object CrashReporter {
    val instance: CrashReporter get() = this

    fun initialize(context: Context) {
        // The id is nullable and goes to initCrashReport without a check.
        val appId: String? = ManifestMetaData.getMetaData(context, "buglyAppId")
        Logger.log("SampleCrashLog appId:$appId")
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = AppSettings.getChannel()//渠道
        strategy.deviceID = AppSettings.getDeviceId()//设备id
        strategy.deviceModel = Build.MODEL
        // Process upload is enabled only when this code runs in the main process.
        strategy.isUploadProcess = ProcessUtil.isMainProcess(context)
        val isDebug: Boolean = AppSettings.isDebug()
        // Log upload needs all three conditions. A release build on a rooted phone gets false, as
        // does any debug build.
        strategy.isBuglyLogUpload = (!isDebug) && (!EmulatorDetector.isEmulator()) && (!EmulatorDetector.isRooted(
            context
        ))
        CrashReport.initCrashReport(context, appId, AppSettings.isDebug(), strategy)
    }

    fun reportException(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    fun isInitialized(): Boolean {
        return CrashModule.getInstance().hasInitialized()
    }

    fun setUserId(userId: String) {
        CrashReport.setUserId(userId)
    }
}
