/*
 * Gives Flutter access to the host app's settings store and identity values through the
 * BaseValueHostApi interface. Every override ends in AppSettings, most of them through a public
 * helper of this class (getInt through getLong, saveBool through putBoolean and so on), so typed
 * reads and writes reach the same store under the caller's key. Integers travel as Long on both
 * sides.
 */
package app.calratro

import app.audio.BaseValuePigeon.BaseValueHostApi
import flutter.plugin.base.ActivityHolder
import config.AppSettings

class AppInfoPlugin : BaseValueHostApi,ActivityHolder(){
    fun isHostDebugMode():Boolean {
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

    /**
     * Returns defaultValue through AppSettings.get when the key has no stored double.
     */
    fun getDoubleValue(key: String, defaultValue: Double): Double {
        return AppSettings.get(key, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return AppSettings.get(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return AppSettings.get(key, defaultValue)
    }

    /**
     * The device type is returned as Long to match the integer type used by the Flutter interface.
     */
    fun currentDevicesType():Long{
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
     * Stored as a Long through putLong, so getInt reads it back through getLong under the same
     * key.
     */
    override fun saveInt(key: String, value: Long) {
        putLong(key, value)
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

    override fun isHostDebug(): Boolean {
        return isHostDebugMode()
    }

    override fun getBool(key: String, defaultValue: Boolean): Boolean {
        return getBoolean(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Long): Long {
        return getLong(key, defaultValue)
    }

    override fun getDouble(key: String, defaultValue: Double): Double {
        return getDoubleValue(key, defaultValue)
    }

    override fun saveDouble(key: String, value: Double) {
        putDouble(key, value)
    }

    override fun saveBool(key: String, value: Boolean) {
        putBoolean(key, value)
    }

    /**
     * Unlike the other typed reads, strings go straight to AppSettings with no helper in between.
     */
    override fun getString(key: String, defaultValue: String): String {
        return AppSettings.get(key,defaultValue)
    }

    override fun getAppName(): String {
        return AppSettings.getAppName()
    }

    override fun isDebug(): Boolean {
        return isDebugMode()
    }

    /**
     * Taken from the current activity rather than AppSettings, so it is an empty string while no
     * activity is attached.
     */
    override fun getAppPackage(): String {
        return currentActivity?.packageName ?: ""
    }

    override fun getDevicesType(): Long {
        return currentDevicesType()
    }

}
