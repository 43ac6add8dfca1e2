/*
 * Suspends a caller until a photo is taken or chosen. It starts the camera, the system picker or a
 * Matisse multi-select screen, then resumes the waiting coroutine from a stored callback once the
 * host activity passes its results to handleActivityResult. Picks share singleton state (options,
 * resultCallback, cameraImagePath, selectedPath), so starting a new pick replaces the previous
 * one's callback and options. A single photo goes through dealWithSinglePhoto: it is compressed,
 * or copied and rotated, then optionally cropped in ClipImageActivity. The host must be a
 * LifecycleOwner and must forward onActivityResult here.
 */
package photopicker2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.util.launchSafe
import com.quadevio.couple.photo.clipImage.ClipImageActivity
import com.dorrerix.photopicker.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import id.zelory.compressor.Compressor
import fileutil.FileUriUtil
import logging.Logger
import permission.PermissionUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PhotoPicker2 {
    /**
     * These codes are the contiguous values 1 to 3, so the cancel check's range in
     * handleActivityResult covers all three.
     */
    private const val REQUEST_CODE_ALBUM = 1
    private const val REQUEST_CODE_CLIP = 2
    private const val REQUEST_CODE_CAMERA = 3

    /**
     * Set by pickFromCamera and pickFromGallery to resume their coroutine, and invoked by
     * handleActivityResult and dealWithSinglePhoto.
     */
    private var resultCallback: ((List<String>) -> Unit)? = null
    /**
     * Options of the latest pick, read later by compressAndRotate and dealWithSinglePhoto once the
     * external screen has returned.
     */
    private var options: PhotoPickerArg = PhotoPickerArg()
    /**
     * The file the camera was told to write through EXTRA_OUTPUT; it is read back on
     * REQUEST_CODE_CAMERA because the result intent is not used.
     */
    private var cameraImagePath = ""
    /**
     * The processed single-photo path. It is given to the crop screen and returned as-is when the
     * crop result is OK.
     */
    private var selectedPath = ""

    private val separator = File.separator

    /**
     * The trailing separator lets a file name be appended directly, e.g. cache dir "/x/cache"
     * gives "/x/cache/photo/a.png".
     */
    private fun getPhotoCacheDir(context: Context): String = (context.cacheDir.path.toString() + separator + "photo" + separator)

    /**
     * Keeps the source's name and overwrites any same-named file already in the photo cache dir;
     * Kotlin's copyTo creates missing parent directories.
     */
    fun copyToCache(context: Context, imageFile: File): File {
        val targetPath = getPhotoCacheDir(context) + imageFile.name
        return imageFile.copyTo(File(targetPath), true)
    }

    /**
     * When compressing, Compressor's output is returned and no rotate call is made. Otherwise
     * rotation is applied to the cached copy's path, not the source path.
     */
    private suspend fun compressAndRotate(context: Context, filePath: String): String {
        return if (options.compress) {
            val compressedFile = Compressor.compress(context, File(filePath))

            compressedFile.absolutePath
        } else {
            val copiedFile = copyToCache(context, File(filePath))

            val copiedPath = copiedFile.absolutePath

            //自动旋转
            ImageRotateUtil.autoRotate(copiedPath)

            copiedPath
        }
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.log("PhotoPickerNew onActivityResult $requestCode, $resultCode, $data")
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled camera, gallery or crop screen ends its pick with no path.
            if (requestCode in REQUEST_CODE_ALBUM..REQUEST_CODE_CAMERA) resultCallback?.invoke(emptyList())
            return
        }
        // Only OK results reach here; unknown request codes fall through with no callback.
        when (requestCode) {
            REQUEST_CODE_CLIP -> {
                // Returns selectedPath as it was set before the crop screen was launched; the crop
                // result intent is not read.
                resultCallback?.invoke(listOf(selectedPath))
            }

            REQUEST_CODE_CAMERA -> {
                dealWithSinglePhoto(activity, cameraImagePath)
            }

            REQUEST_CODE_ALBUM -> {
                if (options.multiple) {
                    val images = Matisse.obtainResult(data)
                    val paths = arrayListOf<String>()
                    (activity as LifecycleOwner).lifecycleScope.launchSafe {
                        images.forEach {
                            // This local shadows the selectedPath field and leaves it unchanged.
                            val selectedPath = UriPathUtil.getPath(activity, it) ?: return@forEach
                            val compressAndRotate = compressAndRotate(activity, selectedPath)

                            paths.add(compressAndRotate)
                        }
                        // Called once, after every image has been processed in selection order.
                        resultCallback?.invoke(paths)
                    }
                } else {
                    // Only a URI that resolves to a file path goes on to dealWithSinglePhoto.
                    data?.data?.let {
                        UriPathUtil.getPath(activity, it)?.let { path ->
                            dealWithSinglePhoto(activity, path)
                        }
                    }

                }
            }
        }
    }

    /**
     * Asks for CAMERA with the given reason, then runs pickFromCamera in the activity's
     * lifecycleScope and resumes with its path.
     */
    suspend fun pickFromCameraWithPermission(
        reason: String,
        activity: Activity,
        arg: PhotoPickerArg = PhotoPickerArg(),
    ): String? {
        return suspendCoroutine { cont ->
            PermissionUtil.requestWithReason(activity, reason, listOf(Manifest.permission.CAMERA)) {
                (activity as LifecycleOwner).lifecycleScope.launchSafe {
                    val pickFromCamera = pickFromCamera(activity, arg)
                    cont.resume(pickFromCamera)
                }
            }
        }
    }

    suspend fun pickFromCamera(
        activity: Activity,
        arg: PhotoPickerArg,
    ): String? {
        // Options and callback are stored before the camera starts, so handleActivityResult finds
        // them when the result returns.
        return suspendCoroutine { cont ->
            options = arg
            // Every single-photo path delivers a one-element list; a cancel delivers none.
            resultCallback = {
                cont.resume(it.firstOrNull())
            }

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The name is a local timestamp down to seconds plus ".png", placed in the app's
            // external pictures directory.
            val fileName: String = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(Date()) + ".png"
            val imageFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
            cameraImagePath = imageFile.absolutePath
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileUriUtil.getUri(activity, imageFile)
            )
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }
    }

    /**
     * On API 33+ it requests the image and video media permissions; below that it requests
     * external storage read and write.
     */
    suspend fun pickFromGalleryWithPermission(
        reason: String = "选择相册图片",
        activity: Activity,
        arg: PhotoPickerArg = PhotoPickerArg(),
    ): List<String> {
        return suspendCoroutine { cont ->

            val list = if (Build.VERSION.SDK_INT >= 33) {
                listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            PermissionUtil.requestWithReason(activity, reason, list) {
                (activity as LifecycleOwner).lifecycleScope.launchSafe {
                    val pickFromGallery = pickFromGallery(activity, arg)
                    cont.resume(pickFromGallery)
                }
            }
        }
    }

    suspend fun pickFromGallery(
        activity: Activity,
        arg: PhotoPickerArg,
    ): List<String> {
        // Both branches answer with REQUEST_CODE_ALBUM. handleActivityResult tells them apart by
        // options.multiple, so arg must be stored first.
        return suspendCoroutine { cont ->
            options = arg
            resultCallback = {
                cont.resume(it)
            }

            if (!arg.multiple) {
                val action = if (Build.VERSION.SDK_INT >= 33) {
                    @SuppressLint("InlinedApi")
                    MediaStore.ACTION_PICK_IMAGES
                } else {
                    Intent.ACTION_PICK
                }
                val intent = Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                    setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                }
                @Suppress("DEPRECATION")
                activity.startActivityForResult(intent, REQUEST_CODE_ALBUM)
            } else {
                // Matisse allows up to 9 counted images, shows images only and turns off in-picker
                // capture.
                Matisse.from(activity).choose(MimeType.ofImage()).countable(true).maxSelectable(9).gridExpectedSize(activity.resources.getDimensionPixelSize(R.dimen.dp200)).restrictOrientation(-1).thumbnailScale(0.85f).imageEngine(PhotoImageEngine()).showSingleMediaType(true).capture(false).forResult(REQUEST_CODE_ALBUM)
            }
        }
    }

    /**
     * Stores the processed path in selectedPath so that a later crop result can return it. When
     * cropping, the path and options.scale go to ClipImageActivity, whose result comes back as
     * REQUEST_CODE_CLIP.
     */
    fun dealWithSinglePhoto(activity: Activity, path: String) {
        (activity as LifecycleOwner).lifecycleScope.launchSafe {
            selectedPath = compressAndRotate(activity, path)

            if (options.isCrop) {
                val intent = Intent(activity, ClipImageActivity::class.java)
                intent.putExtra("extra_path", selectedPath)
                intent.putExtra("extra_scale", options.scale)
                activity.startActivityForResult(intent, REQUEST_CODE_CLIP)
            } else {
                resultCallback?.invoke(listOf(selectedPath))
            }
        }
    }
}
