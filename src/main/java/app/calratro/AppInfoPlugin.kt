package app.calratro

import app.audio.BaseValuePigeon.BaseValueHostApi
import flutter.plugin.base.ActivityHolder
import config.AppSettings

/**
 * Forwards key-value storage and app info to AppSettings. Each Pigeon override delegates to a
 * plain method with the same meaning.
 */
class AppInfoPlugin : BaseValueHostApi,ActivityHolder(){
    fun isEnabled():Boolean {
        return AppSettings.isHostDebug()
    }

    fun putDouble(key: String, value: Double) {
        AppSettings.put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        AppSettings.put(key, value)
    }

    fun putLong(key: String, value: Long) {
        AppSettings.put(key, value)
    }

    fun getDoubleValue(key: String, defaluValue: Double): Double {
        return AppSettings.get(key, defaluValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return AppSettings.get(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return AppSettings.get(key, defaultValue)
    }

    fun getCurrentLong():Long{
        return AppSettings.getDevicesType()
    }

    fun isDebugMode():Boolean{
        return AppSettings.isDebug()
    }

    override fun saveToken(token: String) {
        AppSettings.saveToken(token)
    }

    override fun saveString(key: String, value: String) {
        AppSettings.put(key, value)
    }

    override fun getVersion(): String {
        return AppSettings.getVersion()
    }

    /**
     * Integer values cross the bridge as Long, so saveInt and getInt store and read Long values.
     */
    override fun saveInt(s: String, l: Long) {
        putLong(s,l.toLong())
    }

    override fun getToken(): String {
        return AppSettings.token()
    }

    override fun getDevicesId(): String {
        return AppSettings.getDeviceId()
    }

    override fun getChannel(): String {
        return AppSettings.getChannel()
    }

    override fun getPushToken(): String {
        return AppSettings.getPushToken()
    }

    /**
     * Reports AppSettings.isHostDebug, which is separate from isDebug and its AppSettings.isDebug.
     */
    override fun isHostDebug(): Boolean {
        return isEnabled()
    }

    override fun getBool(s: String, b: Boolean): Boolean {
        return getBoolean(s,b)
    }

    override fun getInt(s: String, l: Long): Long {
        return  getLong(s,l)
    }

    override fun getDouble(s: String, d: Double): Double {
        return getDoubleValue(s,d)
    }

    override fun saveDouble(s: String, d: Double) {
        putDouble(s,d)
    }

    override fun saveBool(s: String, b: Boolean) {
        putBoolean(s,b)
    }

    override fun getString(key: String, defaultValue: String): String {
        return AppSettings.get(key,defaultValue)
    }

    override fun getAppName(): String {
        return AppSettings.getAppName()
    }

    override fun isDebug(): Boolean {
        return isDebugMode()
    }

    override fun getAppPackage(): String {
        // Returns an empty string when no activity is attached.
        return currentActivity?.packageName ?: ""
    }

    override fun getDevicesType(): Long {
        return getCurrentLong()
    }

}
