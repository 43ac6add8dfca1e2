/*
 * Runs a staff detection model through native code. init copies the model asset into the cache and
 * stores the native handle. detectBitmap and detectImage then send JPEG bytes to the native
 * detector and scale the returned boxes to the image size. The handle lives in the companion
 * object, so every instance shares it and each init call replaces it.
 */
package com.dorrerix.flutter.flutter_staff_detect

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import customops.CustomOpLibrary
import camera.preview.DetectionResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StaffDetector(private val appContext: Context) {

    suspend fun init() = withContext(Dispatchers.IO) {
        val modelPath = assetFilePath(appContext, "yolov8n_with_pre_post_processing_fp16_20240508.onnx")
        detectorHandle = nativeInit(
            modelPath,
            CustomOpLibrary.getLibraryPath()
        )
    }

    private external fun nativeInit(
        modelPath: String,
        customOpLibraryPath: String
    ): Long

    suspend fun assetFilePath(context: Context, assetName: String): String =
        withContext(Dispatchers.IO) {
            val file = File(context.cacheDir, assetName)
            // A non-empty cached copy is reused, so the asset is copied only once per cache; a
            // zero-length leftover file is overwritten.
            if (file.exists() && file.length() > 0) {
                return@withContext file.absolutePath
            }
            context.assets.open(assetName).use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffer = ByteArray(4 * 1024)
                    var read: Int
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                    outputStream.flush()
                }
            }
            file.absolutePath
        }

    fun detectBitmap(bitmap: Bitmap): DetectionResult {
        val startTime = System.currentTimeMillis()
        val stream = ByteArrayOutputStream()
        // Quality 100 keeps compression loss lowest. The native detector receives these encoded
        // bytes, not raw pixels, and the bitmap's own width and height are used for scaling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        Log.d("JalvoNixLogAndroid", "compress to jpg cost ${System.currentTimeMillis() - startTime}ms")
        val rawImageBytes = stream.toByteArray()
        return detectImage(
            rawImageBytes = rawImageBytes,
            width = bitmap.width,
            height = bitmap.height
        )
    }

    fun detectImage(
        rawImageBytes: ByteArray,
        width: Int,
        height: Int,
    ): DetectionResult {
        var start = System.currentTimeMillis()
        Log.d("JalvoNixLogAndroid", "toByteArray cost ${System.currentTimeMillis() - start}ms")
        Log.d("JalvoNixLogAndroid", "toByteArray size ${rawImageBytes.size}")
        start = System.currentTimeMillis()
        // A direct buffer gives native code a fixed memory address for the bytes. Its capacity
        // equals the byte count, which is also passed explicitly.
        val byteBuffer =
            ByteBuffer.allocateDirect(rawImageBytes.size).order(ByteOrder.nativeOrder())
        Log.d("JalvoNixLogAndroid", "to buffer cost ${System.currentTimeMillis() - start}ms")
        start = System.currentTimeMillis()
        byteBuffer.put(rawImageBytes)
        val outputBox = nativeDetect(detectorHandle, byteBuffer, rawImageBytes.size)
        // Normalize box coordinates to the image size
        for (i in outputBox.indices) {
            // Indices 0 and 2 are divided by width and 1 and 3 by height; with a width of 1000, an
            // x of 250 becomes 0.25.
            outputBox[i][0] /= width
            outputBox[i][1] /= height
            outputBox[i][2] /= width
            outputBox[i][3] /= height
        }
        // The reported time covers the buffer copy, native detection and scaling, not the JPEG
        // encoding.
        return DetectionResult(System.currentTimeMillis() - start, outputBox)
    }

    private external fun nativeDetect(
        staffDetectorHandle: Long,
        data: Buffer,
        size: Int
    ): Array<FloatArray>

    companion object {

        private var detectorHandle = 0L

        // Runs when the class is first loaded, before any instance can call the external
        // functions.
        init {
            System.loadLibrary("jalvonix")
        }
    }
}
