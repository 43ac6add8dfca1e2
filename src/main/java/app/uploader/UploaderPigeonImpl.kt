/*
 * Bridges Flutter upload requests to UploadService: each HostApi method launches a coroutine in
 * the lifecycle owner's scope, awaits the matching UploadService call and answers Dart through the
 * Reply callback. Image and video results are wrapped in an UploadResult holding the file URL and
 * id, while PDF and generic file uploads reply with the URL string alone. The byte-array variants
 * first write the data to a temporary cache file via cacheFile, then delegate to the path-based
 * methods. Video uploads also push progress and failure events to Flutter through a StatusApi
 * built on binaryMessenger.
 */
package app.uploader

import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.pigeon.GeneratedUploader
import app.util.launchSafe
import flutter.plugin.base.ActivityHolder
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import upload.UploadService

/**
 * binaryMessenger is used only to build the StatusApi instances for the video listeners; every
 * upload path depends on lifecycleOwner being present.
 */
class UploaderPigeonImpl(val binaryMessenger: BinaryMessenger) : ActivityHolder(), GeneratedUploader.HostApi {
    /**
     * 上传视频
     */
    override fun uploadVideo(
        path: String,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        // With no lifecycle owner the safe calls skip the launch, so nothing is uploaded and
        // callback is never answered; unlike the other uploads no onError is given, so this method
        // never calls callback.error.
        lifecycleOwner?.lifecycleScope?.launchSafe {
            Logger.log("上传视频SDK ======== $path")
            // Each progress event builds a new StatusApi and ignores its reply; the failure report
            // carries only the reason, not the uuid.
            val vodUploadResult = UploadService.uploadVideoFile(
                path = path,
                uuid = uuid,
                group = group,
                biz = biz,
                size = size,
                listenerProgress = { progress ->
                    Logger.log("上传视频SDK ======== 更新进度 $progress")
                    val statusApi = GeneratedUploader.StatusApi(binaryMessenger)
                    statusApi.reportProgress(progress, uuid) {}
                },
                listenerFail = { reason ->
                    Logger.log("上传视频SDK ======== 上传视频失败 $reason")
                    val statusApi = GeneratedUploader.StatusApi(binaryMessenger)
                    statusApi.reportFailure(reason) {}
                }
            )
            Logger.log("上传视频SDK ======== 上传视频成功")
            // callback may be null; the upload still runs and only the reply is skipped.
            if (callback != null) {
                val uploadResult = GeneratedUploader.UploadResult().apply {
                    setUrl(vodUploadResult.fileUrl())
                    setId(vodUploadResult.uuid())
                }
                callback.success(uploadResult)
            }

        }
    }

    override fun upLoadImageAndroid(
        path: String,
        biz: String,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        // onError hands the launch's error to callback.error, so a failed upload answers Dart with
        // an error instead of success.
        lifecycleOwner?.lifecycleScope?.launchSafe(onError = {
            callback?.error(it)
        }) {
            // No uuid, group or size is sent here; the id in the reply comes from the upload
            // result.
            val vodUploadResult = UploadService.uploadAndroidImage(
                path = path,
                biz = biz,
            )
            if (callback != null) {
                val uploadResult = GeneratedUploader.UploadResult().apply {
                    setUrl(vodUploadResult.fileUrl())
                    setId(vodUploadResult.uuid())
                }
                callback.success(uploadResult)
            }
        }
    }

    override fun upLoadImageAndroidByUUid(
        path: String,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        lifecycleOwner?.lifecycleScope?.launchSafe(onError = {
            callback?.error(it)
        }) {
            // Same UploadService call as upLoadImage, with named arguments, and the same
            // UploadResult reply.
            val vodUploadResult = UploadService.uploadImageFile(
                path = path,
                uuid = uuid,
                group = group,
                biz = biz,
                size = size
            )
            if (callback != null) {
                val uploadResult = GeneratedUploader.UploadResult().apply {
                    setUrl(vodUploadResult.fileUrl())
                    setId(vodUploadResult.uuid())
                }
                callback.success(uploadResult)
            }
        }
    }

    override fun uploadImageAndroidBytes(
        data: ByteArray,
        biz: String,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        // When cacheFile returns null because there is no activity, return exits before any upload
        // and callback is never answered; otherwise the temporary file's path goes through
        // upLoadImageAndroid.
        upLoadImageAndroid(cacheFile(data)?.path ?: return, biz, callback)
    }

    override fun uploadPdf(
        path: String,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<String>?
    ) {
        lifecycleOwner?.lifecycleScope?.launchSafe(onError = {
            callback?.error(it)
        }) {
            Logger.log("上传PDFSDK ======== $path")
            // PDF replies carry only the URL string, not the id.
            val uploadResult = UploadService.uploadPdfFile(
                path = path,
                uuid = uuid,
                group = group,
                biz = biz,
                size = size
            )
            Logger.log("上传PDFSDK ======== 上传成功")
            callback?.success(uploadResult.fileUrl())
        }
    }

    override fun uploadFile(
        path: String,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<String>?
    ) {
        lifecycleOwner?.lifecycleScope?.launchSafe(onError = {
            callback?.error(it)
        }) {
            Logger.log("上传文件SDK ======== $path")
            // Same flow as uploadPdf, but through UploadService.uploadFile, again replying with
            // just the URL.
            val uploadResult = UploadService.uploadFile(
                path = path,
                uuid = uuid,
                group = group,
                biz = biz,
                size = size
            )
            Logger.log("上传文件SDK ======== 上传成功")
            callback?.success(uploadResult.fileUrl())
        }
    }

    override fun upLoadImage(
        path: String,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        lifecycleOwner?.lifecycleScope?.launchSafe(onError = {
            callback?.error(it)
        }) {
            // Arguments are positional here, so they rely on uploadImageFile's parameter order,
            // whereas upLoadImageAndroidByUUid names them.
            val vodUploadResult = UploadService.uploadImageFile(
                path,
                uuid,
                group,
                biz,
                size
            )
            if (callback != null) {
                val uploadResult = GeneratedUploader.UploadResult().apply {
                    setUrl(vodUploadResult.fileUrl())
                    setId(vodUploadResult.uuid())
                }
                callback.success(uploadResult)
            }
        }
    }

    override fun uploadImageBytes(
        data: ByteArray,
        uuid: String,
        group: String,
        biz: String,
        size: Long,
        callback: GeneratedUploader.Reply<GeneratedUploader.UploadResult>?
    ) {
        // size is passed on as the caller gave it, not taken from data.size, and the bytes reach
        // upLoadImage as a cache file path.
        upLoadImage(cacheFile(data)?.path ?: return, uuid, group, biz, size, callback)
    }

    /** The bytes of a byte upload, in a new file in the app's cache; null with no activity. */
    private fun cacheFile(data: ByteArray): File? =
        activity?.let { File.createTempFile("upload", "", it.cacheDir).apply { writeBytes(data) } }

}
