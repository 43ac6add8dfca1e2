/*
 * Loads a TensorFlow Lite model from an asset or a file, decrypts its bytes with
 * SecurityUtil.decryptWithDefaultKey, and runs it on 4 threads. runInference wraps the input in a
 * batch of one and returns the model's output of steps rows with 88 columns each. The output array
 * is allocated once and reused on every call.
 */
package audio

import android.content.Context
import app.pigeon.PigeonMessages
import com.dorrerix.security.SecurityUtil
import org.tensorflow.lite.Interpreter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class TfLiteInterpreter(
    private val  context: Context,
    private val audioModelEntity: PigeonMessages.ModelConfig,
) {

    private val  tag = "TFLiteInterpreterLog"
    private val modelOutput = Array<Array<FloatArray>>(1) { Array(audioModelEntity.steps.toInt()) { FloatArray(88) } }
    private val interpreter: Interpreter =
        Interpreter(
            loadModelBuffer(),
            Interpreter.Options().setNumThreads(4)
        ).also {
            it.allocateTensors()
        }

    fun runInference(modelInput: Array<Array<FloatArray>>): Array<FloatArray> {
        // The returned rows belong to modelOutput, so the next call overwrites them unless the
        // caller copies them.
        interpreter.run(arrayOf(modelInput), modelOutput)
        return modelOutput.first()
    }

    fun loadModelBuffer(): ByteBuffer {
        // isAssets chooses between the app's assets and a plain file path for localPath.
        val input: InputStream = if (audioModelEntity.isAssets) context.resources.assets.open(audioModelEntity.localPath) else FileInputStream(File(audioModelEntity.localPath))
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var read: Int

        // Copies the stream in 4096-byte chunks until read returns -1.
        while (input.read(buffer).also { read = it } > -1) {
            output.write(buffer, 0, read)
        }

        input.close()
        output.close()
        val fileBytes = output.toByteArray()
        val decryptWithDefaultKey = SecurityUtil.decryptWithDefaultKey(fileBytes)
        // Interpreter takes the model as a direct ByteBuffer in native byte order, so the
        // decrypted bytes are copied into one.
        val byteBuffer = ByteBuffer.allocateDirect(decryptWithDefaultKey.size)
        byteBuffer.order(ByteOrder.nativeOrder())
        byteBuffer.put(decryptWithDefaultKey)
        return  byteBuffer
    }
}
