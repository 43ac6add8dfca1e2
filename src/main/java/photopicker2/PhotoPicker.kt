/*
 * Lets the user take a photo or pick one or more images, copies or compresses each one, optionally
 * crops a single image, and hands back file paths through a callback. The public entry points
 * store the mode flags, crop scale and callbacks in fields on this object. They then show a choice
 * dialog or go straight to the gallery, and PermissionUtil gates each launch. A headless fragment,
 * added to the activity on demand, starts the picker, camera or crop activity and reads those
 * shared fields when the result arrives, so starting a new pick replaces the state of any pick
 * still pending. The suspend wrappers turn the callback into a single nullable path.
 */
package photopicker2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.util.launchSafe
import com.quadevio.couple.photo.clipImage.ClipImageActivity
import com.dorrerix.photopicker.R
import fileutil.FileUriUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import id.zelory.compressor.Compressor
import permission.PermissionUtil
import logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 图片选择器
 */
object PhotoPicker {

    /**
     * 是否压缩图片
     */
    private var enabled: Boolean = true

    /**
     * 是否裁剪
     */
    private var cropEnabled = false

    /**
     * 裁剪缩放
     */
    private var scale: Float = 1f

    /**
     * 多选
     */
    private var multipleEnabled = false

    /**
     * 回调
     */
    private var callback: ((List<String>) -> Unit)? = null

    /**
     * 取消
     */
    private var cancelCallback: (() -> Unit)? = null


    /**
     * 打开文件选择器(异步-单选)
     */
    suspend fun pickPhotoAsync(
        activity: FragmentActivity,
        isCrop: Boolean = false,
        scale: Float? = null
    ): String? = suspendCoroutine { continuation ->
        try {
            // Skips the dialog and goes straight to the gallery permission request, so this
            // variant never offers the camera.
            cropEnabled = isCrop
            multipleEnabled = false
            // A null scale keeps whatever scale the previous pick left in the field.
            scale?.let {
                PhotoPicker.scale = it
            }
            // Resumes with the first path, or null when the result list is empty, for example
            // after a cancelled pick.
            callback = {
                continuation.resume(it.firstOrNull())
            }
            requestPermissions(activity)
        } catch (e: Exception) {
            // Only exceptions thrown while setting up reach here; failures later in the fragment's
            // result handling do not resume the continuation through this path.
            Logger.debug("photopicker error" + e)
            continuation.resumeWithException(e)
        }
    }

    /**
     * 打开文件选择器
     */
    suspend fun pickPhotoWithCancel(
        activity: FragmentActivity,
        isCrop: Boolean = false,
        scale: Float = 1f,
        cancel: (() -> Unit)? = null
    ): String? = suspendCoroutine { continuation ->
        cancelCallback = cancel
        // cancelCallback is assigned before startPicker, because startPicker hands the field to
        // PickerDialog when it builds the dialog.
        try {
            Logger.debug("PhotoPickerLog pick1 $scale")
            // Always single selection, so the continuation gets at most one path.
            startPicker(activity, isCrop, scale, false) {
                continuation.resume(it.firstOrNull())
            }
        } catch (e: Exception) {
            Logger.debug("photopicker error" + e)
            continuation.resumeWithException(e)
        }
    }

    /**
     * Entry point for callback-based use, and the only shown path that can enable multiple
     * selection.
     */
    fun startPicker(
        activity: FragmentActivity,
        isCrop: Boolean = false,
        scale: Float = 1f,
        isMultiple: Boolean = false,
        pickerCallback: (List<String>) -> Unit
    ) {
        PhotoPicker.scale = scale
        Logger.debug("PhotoPickerLog pick2 $scale")
        var tmpCrop = isCrop
        // Cropping works on one image only, so multiple selection turns it off; isMultiple=true
        // with isCrop=true leaves cropEnabled false.
        if (isMultiple && isCrop) {
            Logger.warn("PhotoPicker:多选模式下不支持裁剪")
            tmpCrop = false
        }
        cropEnabled = tmpCrop
        multipleEnabled = isMultiple
        callback = pickerCallback
        // The first lambda starts the camera flow and the second starts the gallery flow; each one
        // first asks for its own permissions.
        PickerDialog(activity, cancelCallback).show({ requestCameraPermission(activity) }, { requestPermissions(activity) })
    }

    /**
     * Looks the fragment up by a fixed tag so each activity holds at most one helper fragment.
     */
    private fun getOrCreateFragment(activity: FragmentActivity): PhotoPickerInvisibleFragment {
        val fragmentManager = activity.supportFragmentManager
        val tag = "PhotoPickerInvisibleFragment"
        val existingFragment = fragmentManager.findFragmentByTag(tag)
        return if (existingFragment != null) {
            existingFragment as PhotoPickerInvisibleFragment
        } else {
            val newFragment = PhotoPickerInvisibleFragment()
            // commitNow attaches the fragment at once, so the caller can launch an activity from
            // it in the same call.
            fragmentManager.beginTransaction()
                .add(newFragment, tag)
                .commitNow()
            newFragment
        }
    }

    private fun requestPermissions(activity: FragmentActivity) {
        // 请求的权限
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // 获取权限成功
        PermissionUtil.request(activity, "选择图片", permissions) {
            // The gallery opens only from PermissionUtil's grant callback.
            openGallery(activity)
        }
    }

    private fun openGallery(activity: FragmentActivity) {
        val fragment = getOrCreateFragment(activity)
        fragment.openGalleryPicker()
    }

    private fun openCamera(activity: FragmentActivity) {
        val fragment = getOrCreateFragment(activity)
        fragment.openCamera()
    }

    private fun requestCameraPermission(activity: FragmentActivity) {
        // 权限
        val permissions = listOf(Manifest.permission.CAMERA)

        // 获取权限成功
        PermissionUtil.request(activity, "拍照", permissions) {
            openCamera(activity)
        }
    }

    /**
     * 隐藏的帮助[Fragment]
     */
    class PhotoPickerInvisibleFragment : Fragment() {

        /**
         * Holds the processed single-image path so the crop-result branch can return it; that
         * branch reads no data from the crop activity's result intent.
         */
        private var selectedPath = ""
        /**
         * Set just before the camera launches, because with EXTRA_OUTPUT the result intent does
         * not carry the image, so the result handler reads the path from here.
         */
        private var cameraPhotoPath = ""
        val separator = File.separator

        fun openGalleryPicker() {
            // Single selection uses the system picker, while multiple selection uses Matisse; both
            // report back under REQUEST_CODE_CHOOSE, and the result handler tells them apart by
            // multipleEnabled.
            if (!multipleEnabled) {
                val intent = Intent(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        MediaStore.ACTION_PICK_IMAGES
                    } else {
                        Intent.ACTION_PICK
                    },
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, REQUEST_CODE_CHOOSE)
            } else {
                // Allows up to 9 images only, with numbered selection and no in-picker capture.
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(9)
                    .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.dp200))
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .imageEngine(PhotoImageEngine())
                    .showSingleMediaType(true)
                    .capture(false)
                    .forResult(REQUEST_CODE_CHOOSE)
            }
        }

        fun openCamera() {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The name comes from the current time to the second, so two launches within the same
            // second produce the same file name.
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA)
            val photoName = "${simpleDateFormat.format(Date())}.png"
            // Writes into the app's own external pictures directory, which needs no storage
            // permission on recent API levels.
            val photoFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoName)
            cameraPhotoPath = photoFile.absolutePath
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUri(activity, photoFile))
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }

        /**
         * Only a non-OK result from the camera or the gallery fires cancelCallback. Any non-OK
         * result, a cancelled crop too, ends the pick with no path.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
            super.onActivityResult(requestCode, resultCode, intent)
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    REQUEST_CODE_CAMERA -> {
                        Logger.debug("photopicker onActivityResult REQUEST_CODE_CAMERA")
                        dealWithSinglePhoto(cameraPhotoPath)
                    }

                    REQUEST_CODE_CHOOSE -> {
                        Logger.debug("photopicker onActivityResult REQUEST_CODE_CHOOSE")
                        if (multipleEnabled) {
                            // Matisse returns the selected items as content URIs, and each one is
                            // resolved to a file path below.
                            val uriList = Matisse.obtainResult(intent)
                            val returnPaths = arrayListOf<String>()
                            lifecycleScope.launchSafe {
                                // Items are processed one at a time in selection order, and a URI
                                // that resolves to no path is left out of the list.
                                uriList.forEach {
                                    val path = UriPathUtil.getPath(requireContext(), it)
                                    if (path != null) {
                                        val finalPath = compressAndRotate(path)
                                        returnPaths.add(finalPath)
                                    }
                                }
                                // Invoked once with every processed path, and the list can be
                                // empty.
                                callback?.invoke(returnPaths)
                            }
                        } else {
                            // When the intent has no URI or the path cannot be resolved, neither
                            // callback runs.
                            val uri = intent?.data
                            uri?.let {
                                val selectedImage = UriPathUtil.getPath(requireContext(), it)
                                if (selectedImage != null) {
                                    Logger.debug("photopicker onActivityResult REQUEST_CODE_CHOOSE $selectedImage")
                                    dealWithSinglePhoto(selectedImage)
                                }
                            }
                        }
                    }

                    REQUEST_CODE_CLIP_IMAGE -> {
                        Logger.debug("photopicker onActivityResult REQUEST_CODE_CLIP_IMAGE")
                        callback?.invoke(mutableListOf(selectedPath))
                    }
                }
            } else {
                if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_CHOOSE) {
                    // cancelCallback runs before callback receives the empty list.
                    cancelCallback?.invoke()
                }
                callback?.invoke(emptyList())
            }
        }

        private fun dealWithSinglePhoto(path: String) {
            // Compression happens before cropping, so the crop activity works on the processed
            // copy and not on the source file.
            lifecycleScope.launchSafe {
                selectedPath = compressAndRotate(path)
                if (cropEnabled) {
                    Logger.debug("PhotoPickerLog dealWithSinglePhoto $scale")
                    val intent = Intent(requireContext(), ClipImageActivity::class.java)
                    intent.putExtra("extra_path", selectedPath)
                    intent.putExtra("extra_scale", scale)
                    startActivityForResult(intent, REQUEST_CODE_CLIP_IMAGE)
                } else {
                    callback?.invoke(mutableListOf(selectedPath))
                }
            }
        }

        /**
         * The trailing separator lets a file name be appended directly, giving
         * cacheDir/photo/name.
         */
        private fun getPhotoCacheDir(context: Context): String {
            return context.cacheDir.path + separator + "photo" + separator
        }

        private fun copyToCache(context: Context, imageFile: File): File {
            val newPath = getPhotoCacheDir(context) + imageFile.name
            val newFile = File(newPath)
            // copyTo creates missing parent directories, and overwrite=true replaces an earlier
            // copy that has the same name.
            val copiedFile = imageFile.copyTo(newFile, true)
            return copiedFile
        }

        /**
         * Both branches return the path of a new file and leave the source file unchanged.
         */
        private suspend fun compressAndRotate(filePath: String): String {
            val finalPath = if (enabled) {
                val customFile = Compressor.compress(requireContext(), File(filePath))
                customFile.absolutePath
            } else {
                val newFile = copyToCache(requireContext(), File(filePath))
                val path = newFile.absolutePath
                // Rotation is applied in place to the cached copy, so the returned path points at
                // the rotated file.
                ImageRotateUtil.autoRotate(path)
                path
            }
            return finalPath
        }
    }

    /**
     * Each request code identifies which launched activity is returning, because all three results
     * arrive in the same onActivityResult.
     */
    private const val REQUEST_CODE_CAMERA = 3
    private const val REQUEST_CODE_CHOOSE = 1
    private const val REQUEST_CODE_CLIP_IMAGE = 2
}
