/*
 * Finds the current process name by reading /proc/<pid>/cmdline and compares it with the package
 * name to tell whether the code runs in the app's main process. Any read failure yields null,
 * which isMainProcess treats as not the main process.
 */
package app.util

import android.content.Context
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessUtil {
    /**
     * 通过指定进程ID读取进程名
     *
     * @param pid 进程ID
     * @return 进程名，如果无法获取则返回null
     */
    private fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        return try {
            // 尝试从/proc/[pid]/cmdline读取进程名
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            // Reads the whole file as one line, because cmdline separates its arguments with NUL
            // bytes rather than newlines.
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // cmdline ends in NUL bytes; NUL is below ' ', so this trim strips them together
                // with any whitespace.
                processName = processName.trim { it <= ' ' }
            }
            processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        } finally {
            try {
                // 关闭reader
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * 获取当前进程名
     *
     * @return 当前进程名，如果无法获取则返回null
     */
    fun getCurrentProcessName(): String? {
        // 获取当前进程ID并读取其进程名
        return readProcessName(Process.myPid())
    }

    /**
     * 判断是否是是主进程
     *
     * @param context 用于获取应用包名的上下文
     * @return 如果是主进程则返回true，否则返回false
     */
    fun isMainProcess(context: Context): Boolean {
        // 比较当前进程名和应用包名，判断是否是主进程
        return getCurrentProcessName() ==  context.packageName
    }
}
