/*
 * Reports which packages from a fixed set are installed and maps package names to display labels.
 * getInstalledAppsJson walks the packageNames table and asks isInstalled about each package. It
 * stores each answer under that package's short key, so callers get one JSON object of booleans.
 * getAppDisplayName uses its own separate when table and never reads packageNames.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject

object AppNames {

    /**
     * Maps package names to JSON keys. The keys, not the package names, appear in the output of
     * getInstalledAppsJson, so renaming a value changes the JSON that callers see.
     */
    private val packageNames = mapOf(
        "com.tencent.mm" to "wechat",
        "com.tencent.mobileqq" to "qq",
        "com.quadevio.couple" to "couple",
        "com.quadevio.anniversary" to "memorial",
        "com.quadevio.menstruation" to "menstruation",
        "com.dorrerix.partnertrainingai" to "partnertrainingai",
        "com.dorrerix.konwrhythm" to "knowrhythm",
        "com.dorrerix.partnertrainingstudent" to "partnertrainingstudent",
        "com.dorrerix.partnertrainingteacher" to "partnertrainingteacher",
        "com.dorrerix.tuner" to "laiyintuner",
        "com.dorrerix.violin" to "laiyinviolin",
        "com.dorrerix.piano" to "xihangpiano",
        "com.dorrerix.metronome" to "metronome",
        "com.dorrerix.footprint" to "xihangfootprint",
        "com.dorrerix.sksh" to "findyou",
        "com.dorrerix.guitar" to "laiyinguitar",
        "com.dorrerix.vocalmusic" to "vocalmusic",
        "com.dorrerix.teleprompter" to "laiyinprompt",
        "com.dorrerix.musictheory" to "laiyinmusictheory",
        "com.dorrerix.editscore" to "editscore",
        "com.dorrerix.ukulele" to "ukulele",
        "com.dorrerix.copywriting" to "copywriting",
        "com.dorrerix.guzheng" to "guzheng"
    )


    /**
     * 获取已安装应用程序的JSON对象
     * 此函数通过检查预定义的应用程序包名列表，构建一个JSON对象，其中包含每个已安装应用程序的安装状态
     *
     * @param context 应用程序的上下文，用于检查应用程序是否已安装
     * @return 返回一个JSON对象，其中每个键是应用程序的名称，值为布尔值，表示该应用程序是否已安装
     */
    fun getInstalledAppsJson(context: Context): JSONObject {
        val jsonObject = JSONObject()
        packageNames.forEach {
            // Each entry becomes one key. For example, a device with only com.dorrerix.metronome
            // installed yields "metronome": true, and every other key is false.
            jsonObject.put(it.value, isInstalled(context, it.key))
        }
        return jsonObject
    }

    /**
     * 检查给定的包名是否已经安装在设备上
     *
     * @param context 上下文对象，用于访问包管理器
     * @param packageName 需要检查的包名
     * @return 如果包名已经安装，则返回true；否则返回false
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        // Only NameNotFoundException counts as not installed; any other exception from the package
        // manager propagates to the caller.
        return try {
            // 尝试获取指定包名的包信息
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            // 如果能够获取到包信息，则表示包已经安装
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // 如果捕获到NameNotFoundException，则表示包未安装
            false
        }
    }

    fun getAppDisplayName(packageName: String): String {
        // Package names missing from this list fall through to the generic third-party label, and
        // that includes several that are present in packageNames.
        return when(packageName) {
            "com.dorrerix.piano" -> "示例应用1"
            "com.dorrerix.tuner" -> "示例应用2"
            "com.dorrerix.guitar" -> "示例应用3"
            "com.dorrerix.partnertrainingai" -> "示例应用4"
            "com.dorrerix.footprint" -> "示例应用5"
            "com.dorrerix.ukulele" -> "示例应用6"
            "com.dorrerix.sksh" -> "示例应用7"
            "com.dorrerix.metronome" -> "示例应用8"
            "com.dorrerix.violin" -> "示例应用9"
            "com.dorrerix.vocalmusic" -> "示例应用10"
            "com.dorrerix.guzheng" -> "示例应用11"
            "com.dorrerix.musictheory" -> "示例应用12"
            "com.dorrerix.partnertrainingstudent" -> "示例应用13"
            "com.dorrerix.teleprompter" -> "示例应用14"
            "com.dorrerix.copywriting" -> "示例应用15"
            "com.dorrerix.partnertrainingteacher" -> "示例应用16"
            "com.dorrerix.editscore" -> "示例应用17"
            "com.dorrerix.konwrhythm" -> "示例应用18"
            else -> "第三方应用"
        }
    }
}
