/*
 * Backs the Flutter camera API by showing the back camera's preview in a Flutter texture, taking
 * photos, and running StaffDetector on single images and live frames. Frame results and
 * orientation changes go back through JalvoNixResultApi. Calls must follow the order
 * onAttachedToActivity, initModel, setUpPreView. setUpPreView binds the camera asynchronously, and
 * once binding finishes, startAnalysis needs the coroutine scope that initModel creates.
 * releasePreview tears down the camera side and releaseModel tears down the scope, each
 * independently.
 */
package camera.preview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.Surface
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.jalvonix.SetUpMessage
import app.jalvonix.JalvoNixApi
import app.jalvonix.JalvoNixResultApi
import com.dorrerix.flutter.flutter_staff_detect.StaffDetector
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class JalvoNixHandler(binaryMessenger: BinaryMessenger, private val textureRegistry: TextureRegistry) :
    JalvoNixApi, OrientationListener {

    private val flutterApi = JalvoNixResultApi(binaryMessenger)

    /**
     * Built with the attached activity on the first getStaffDetector call, then reused as is, even
     * after onDetachedFromActivity clears the activity.
     */
    private val detectorLazy by lazy { StaffDetector(activity!!) }


    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null

    private var analyzer: CameraFrameAnalyzer? = null
    private var textureEntry: TextureRegistry.SurfaceTextureEntry? = null
    private var rotationHelper: OrientationTracker? = null


    private var activity: Activity? = null
    private var coroutineScope: CoroutineScope? = null


    private var analysisExecutor: ExecutorService? = null

    /**
     * Needs textureEntry from setUpPreView, because the camera asks for a surface only after
     * bindCameraProvider has attached the preview.
     */
    private fun createSurfaceProvider(executor: Executor): Preview.SurfaceProvider =
        Preview.SurfaceProvider { request ->
            val resolution = request.resolution
            Log.d("CameraPreviewLog", "surfaceProvider resolution :${request.resolution}")

            // 获取预览 Surface
            val surfaceTexture = textureEntry!!.surfaceTexture()
            // Matches the texture buffer to the resolution the camera requested, so frames are not
            // scaled into a buffer of a different size.
            surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
            val surface = Surface(surfaceTexture)

            // 将 Surface 提供给相机
            request.provideSurface(surface, executor) { result ->
                Log.d("surfaceProvider", "Surface request result: ${result.resultCode}")
                // The camera is done with the surface once this result arrives, so the Surface
                // wrapper can be released here without cutting off frames.
                surface.release()
            }
        }

    /**
     * Stops frame delivery before unbinding the camera; the detector and coroutine scope stay
     * alive until releaseModel is called.
     */
    override fun releasePreview() {
        Log.d("CameraPreviewLog", "release")
        textureEntry?.release()
        analysisExecutor?.shutdown()
        analysisExecutor = null
        analyzer?.pause()
        imageAnalysis?.clearAnalyzer()
        imageAnalysis = null
        rotationHelper?.stopListening()
        rotationHelper = null
        cameraProvider?.unbindAll()
    }

    /**
     * Requires setUpPreView for rotationHelper; if binding has not finished yet, imageCapture is
     * null and nothing is captured, so the callback is not called.
     */
    override fun takePicture(filePath: String, callback: (Result<String>) -> Unit) {
        val file = File(filePath)
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // Sets the rotation just before capture so the saved photo follows the device's current
        // quadrant rather than the one in effect at bind time.
        imageCapture?.targetRotation = rotationHelper!!.getQuadrant();
        // 拍摄照片
        imageCapture?.takePicture(
            outputFileOptions,
            ContextCompat.getMainExecutor(activity!!),
            PhotoSaveCallback(callback, filePath)
        )
    }

    override fun detect(
        image: ByteArray, width: Long, rotation: Long, callback: (Result<List<DoubleArray>>) -> Unit
    ) {
        // Runs synchronously on the calling thread. The height is the image's own.
        val height = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeByteArray(image, 0, image.size, it) }.outHeight
        callback(
            Result.success(getStaffDetector().detectImage(image, width.toInt(), height)
                .toBoxList())
        )
    }

    /**
     * After this, analyzeResult still runs the detector but its results are dropped, because the
     * scope is null.
     */
    override fun releaseModel() {
        coroutineScope?.cancel()
        coroutineScope = null
    }

    /**
     * The returned texture id is available at once, while the camera binds later on the main
     * thread.
     */
    override fun setUpPreView(): SetUpMessage {
        textureEntry = textureRegistry.createSurfaceTexture()
        Log.d("CameraPreviewLog", "init ${textureEntry!!.id()}")
        bindCameraProvider()
        analyzer = CameraFrameAnalyzer(::analyzeResult)
        // One tracker feeds both the analyzer and this handler, which forwards each change to
        // Flutter through setOrientation.
        rotationHelper = OrientationTracker(activity!!, listOf(analyzer!!, this))
        rotationHelper!!.startListening()
        return SetUpMessage(textureEntry!!.id(), 0, 0)
    }

    override fun initModel() {
        // SupervisorJob keeps one failed launch, such as a failing detector init, from cancelling
        // the scope for later result posts.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        coroutineScope!!.launch { getStaffDetector().init() }
    }


    /**
     * Detection runs on the calling analysis thread, and only the call to Flutter is moved into
     * the coroutine scope.
     */
    fun analyzeResult(bitmap: Bitmap) {
        val result = getStaffDetector().detectBitmap(bitmap)
        coroutineScope?.launch {
            flutterApi.detectResult(result.toBoxList()) { }
            if (result.outputBox.size > 1) {
                Log.d("CameraPreviewLog", "detectResult: " + result.outputBox.size)
            }

        }
    }

    fun getStaffDetector(): StaffDetector {
        return detectorLazy
    }


    override fun setOrientation(orientation: Int) {
        flutterApi.onOrientationChanged(orientation.toLong()) {}
    }

    /**
     * Creates a new single-thread executor on each call, so frames are analysed one at a time and
     * in order.
     */
    private fun startAnalysis() {
        Log.d("CameraPreviewLog", "setJalvoNixAnalyzer")

        analysisExecutor = Executors.newSingleThreadExecutor()
        coroutineScope!!.launch {
            Log.d("CameraPreviewLog", "setStaffDetectAnalyzer1")

            imageAnalysis?.clearAnalyzer()
            // Clearing first replaces any analyzer set by an earlier binding instead of stacking
            // onto it.
            imageAnalysis?.setAnalyzer(analysisExecutor!!, analyzer!!)
        }
    }


    /**
     * Reports the requested path on success rather than reading it from outputFileResults.
     */
    private class PhotoSaveCallback(
        private val callback: (Result<String>) -> Unit, private val filePath: String
    ) : ImageCapture.OnImageSavedCallback {
        override fun onError(exception: ImageCaptureException) {
            Log.d("CameraPreviewLog", "takePicture onError")
            callback.invoke(Result.failure(exception))
        }

        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            Log.d("CameraPreviewLog", "takePicture onImageSaved")
            callback.invoke(Result.success(filePath))
        }
    }


    private fun bindCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity!!)
        // Runs on the main thread once the provider is ready, so every use case is built and bound
        // there.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            // 初始化预览用例
            val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build()
            preview.setSurfaceProvider(createSurfaceProvider(ContextCompat.getMainExecutor(activity!!)))
            // 初始化拍照用例
            imageCapture =
                ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build()

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            // KEEP_ONLY_LATEST drops frames that arrive while the detector is busy, and RGBA_8888
            // supplies frames ready to become bitmaps.
            imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888).build()


            try {
                // Unbinding first lets a repeated setUpPreView rebind without use cases left over
                // from the last binding.
                cameraProvider!!.unbindAll()
                // Binds to the activity's lifecycle, so the camera pauses and resumes with the
                // activity.
                cameraProvider!!.bindToLifecycle(
                    // 生命周期所有者
                    activity as LifecycleOwner, // 相机选择器
                    cameraSelector, // 预览用例
                    preview,
                    // 拍照用例
                    imageCapture,
                    // 图像帧分析用例
                    imageAnalysis
                )

            } catch (exc: Exception) {
                // 绑定失败时记录日志
                Log.d("CameraPreviewLog", "Use case binding failed", exc)
            }
            // Called even when binding fails, so a coroutine scope from initModel must already
            // exist here.
            startAnalysis()

        }, ContextCompat.getMainExecutor(activity!!))
    }

    fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Any later call that dereferences activity with !!, such as setUpPreView or takePicture,
     * throws until an activity is attached again.
     */
    fun onDetachedFromActivity() {
        activity = null
    }
}
