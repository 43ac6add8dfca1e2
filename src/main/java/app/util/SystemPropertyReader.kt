/*
 * Reads an Android system property, first through a reflective call to the hidden
 * SystemProperties.get and otherwise by running getprop. The Method is cached in getPropMethod.
 * The first failure sets reflectionUnavailable, so every later call goes straight to the process.
 */
package app.util

import android.annotation.SuppressLint
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method

object SystemPropertyReader {

    private var reflectionUnavailable = false
    private var getPropMethod: Method? = null

    @SuppressLint("PrivateApi")
    fun getSystemProperty(propName: String, defaultResult: String = ""): String {
        var process: Process? = null
        if (!reflectionUnavailable) {
            try {
                if (getPropMethod == null) {
                    val clazz = Class.forName("android.os.SystemProperties")
                    getPropMethod = clazz.getMethod("get", String::class.java, String::class.java)
                }
                // A null result from the reflective call is replaced by defaultResult.
                return getPropMethod!!.invoke(null, propName, defaultResult) as String? ?: defaultResult
            } catch (ignored: Exception) {
                getPropMethod = null
                reflectionUnavailable = true
            }
        }

        try {
            // 参数逐个传入，避免引号被当作属性名的一部分
            process = Runtime.getRuntime().exec(arrayOf("getprop", propName, defaultResult))

            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // Only the first output line is returned; an IOException yields defaultResult instead.
            return bufferedReader.readLine()
        } catch (ignored: IOException) {
            return defaultResult
        } finally {
            process?.destroy()
        }
    }
}
