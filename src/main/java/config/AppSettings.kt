/*
 * Keeps the app's settings in one private SharedPreferences file that opens lazily on first use,
 * so init must run before any other call or reading the lateinit context throws. put picks the
 * typed setter from the value's runtime type, and get returns the raw stored value cast to the
 * default's type, so a key must be read with a default of the type it was written with. The named
 * getters are thin wrappers over get with fixed keys and defaults.
 */
package config

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import app.util.isTablet

/**
 * The app's settings, in SharedPreferences. Dart writes its values through the key-value API
 * (key_version, key_device_id, key_channel, key_language, key_time_zone, the token…); the flags
 * and the backend's base URL are settings too, so a run can point the app at another server.
 */
object AppSettings {
    private const val BASE_URL = "base_url"
    internal lateinit var context: Context
        private set
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }

    /** Called once from the Application's onCreate. */
    fun init(context: Context) {
        // The application context is kept rather than the caller's, so holding it in this object
        // for the life of the process does not keep an activity alive.
        this.context = context.applicationContext
    }

    /** The same store, for the callers that read it as `AppSettings.instance`. */
    val instance: AppSettings get() = this

    fun put(key: String, value: Any?) {
        // A null value removes the key, so a later get returns its default. Editor.apply makes the
        // change visible to reads at once and writes it to disk in the background.
        prefs.edit().apply {
            when (value) {
                null -> remove(key)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putString(key, value.toString())
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    /** The stored value, or [default] when there is none; a Double is kept as its text. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        // A missing key gives the default. The cast to T is unchecked, so a value stored under
        // another type fails only where the caller uses it. Example: put("x", 1.5) stores the text
        // "1.5", and get("x", 0.0) parses it back to 1.5.
        val value = prefs.all[key] ?: return default
        return (if (default is Double) value.toString().toDouble() else value) as T
    }

    fun getString(key: String, default: String): String = get(key, default)

    fun putString(key: String, value: String) = put(key, value)

    /** Prepares the store before a background job reads it; the store opens on first use. */
    fun prepare() {
        // Reading the lazy property forces the file to open now rather than on the job's first
        // read.
        prefs
    }

    /**
     * Trailing slashes are trimmed, so a stored base ending in "/" yields the same value as one
     * without it.
     */
    fun baseUrl(): String = get(BASE_URL, "https://api.example").trimEnd('/')

    fun packageName(): String = context.packageName

    fun getAppName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getVersion(): String = get("key_version", "")

    fun getDeviceId(): String = get("key_device_id", "")

    fun getChannel(): String = get("key_channel", "")

    fun getPushToken(): String = get("key_push_token", "")

    fun token(): String = get("key_token", "")

    fun saveToken(token: String) = put("key_token", token)

    /** 1 for a phone, 2 for a tablet. */
    fun getDevicesType(): Long = if (context.isTablet()) 2L else 1L

    /** A debuggable build. */
    fun isDebug(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun isHostDebug(): Boolean = get("key_host_debug", false)

    /** The backend's test environment instead of production. */
    fun isTest(): Boolean = get("key_test_env", false)

    fun isMiniProgramTest(): Boolean = get("key_mini_program_test", false)

    /** The build for the domestic market. */
    fun isDomestic(): Boolean = get("key_domestic", true)

    /** The URL scheme of the app's own links. */
    fun defaultScheme(): String = get("key_scheme", "dorrerix")

    /** The picture a share carries when it has none of its own. */
    fun defaultIconRes(): Int = com.dorrerix.piano.R.drawable.share_default_icon
}
