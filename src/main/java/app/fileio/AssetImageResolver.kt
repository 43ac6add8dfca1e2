package app.fileio

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import io.flutter.FlutterInjector

object AssetImageResolver {
    fun openAssetFd(context: Context, filePath: String): AssetFileDescriptor {
        // The declared path is mapped through the Flutter loader to the key under which the asset
        // is packaged.
        return context.assets.openFd(flutterKey(filePath))
    }

    /** The image of a declared asset path, or null when the app has no such asset. */
    fun resolve(context: Context, path: String?): Drawable? {
        if (path.isNullOrEmpty()) return null
        return runCatching { context.assets.open(flutterKey(path)).use { Drawable.createFromStream(it, path) } }.getOrNull()
    }

    private fun flutterKey(path: String) =
        FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(toDensityAssetPath(path))

    // Image assets are looked up in their 2.0x variant folder.
    fun toDensityAssetPath(path: String): String {
        return if (path.startsWith("assets/image/")) {
            // For example, "assets/image/a.png" becomes "assets/image/2.0x/a.png".
            path.replace("assets/image/", "assets/image/2.0x/")
        } else path
    }
}
