/*
 * Captures 16-bit mono PCM at 44100 Hz from the microphone and streams it to two callbacks: raw
 * bytes with their count, and float samples passed through Resampler. startRecording blocks its
 * caller in a read loop until stopRecording clears the volatile isRecording flag, which has to
 * happen from another thread. release frees the AudioRecord. The buffer size is the platform
 * minimum for this format, computed once per instance.
 */
package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.log.AppLog
import logging.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioRecorder() {

    /**
     * A negative value is an error code from AudioRecord; init only logs it and does not stop
     * construction.
     */
    private val bufferSize = getMinBufferSize()

    private var audioRecord: AudioRecord? = null

    @Volatile
    private var isRecording = false

    companion object {

        private const val SAMPLE_RATE_IN_HZ = 44100

        fun getMinBufferSize(): Int {
            return AudioRecord.getMinBufferSize(
                SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, // CHANNEL_IN_STEREO  CHANNEL_IN_MONO
                AudioFormat.ENCODING_PCM_16BIT // ENCODING_PCM_16BIT ENCODING_PCM_8BIT
            )
        }
    }

    init {
        if (bufferSize < 0) {
            AppLog.log("AudioRecorder recordBufferSize < 0 ==> ${bufferSize}")
        }
    }


    fun startRecording(recordData: (FloatArray) -> Unit, recordDataUpdate: (ByteBuffer, Int) -> Unit) {
        Logger.log("AudioRecorder ${hashCode()} start ${isRecording}")
        // Returns at once while a read loop is already running on this instance.
        if (isRecording) return
        // Any earlier AudioRecord is released before a new one is built for this session.
        audioRecord?.release()
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE_IN_HZ, // 采样率
            AudioFormat.CHANNEL_IN_MONO, // 音频通道
            AudioFormat.ENCODING_PCM_16BIT, // 采样精度，PCM_16BIT：16位 Char， PCM_8BIT：8位 Byte
            bufferSize // 最小的缓冲区大小，这里要按照字节来填
        )

        audioRecord?.startRecording()
        isRecording = true

        // Each 16-bit sample takes two bytes, e.g. a 3584-byte buffer gives 1792 shorts.
        val break_ = (bufferSize / (Short.SIZE_BYTES)).toInt()
        val shortArray = ShortArray(break_)
        // 存放从 AudioRecord 读取的数据
        val byteArray = ByteArray(bufferSize)

        Logger.log("mRecordBufferSize ${bufferSize}")

        while (isRecording) {
            // 读取字节，返回读取的字节数
            val read = audioRecord!!.read(byteArray, 0, byteArray.size)
            // 如果读取音频数据没有出现错误，就回调数据
            if (read > 0) {

                // The wrapped buffer shares byteArray, which the next read overwrites, so
                // recordDataUpdate sees only the bytes of this pass up to read.
                val buffer = ByteBuffer.wrap(byteArray)
                recordDataUpdate(buffer, read)

                // Decodes the whole byteArray, not just the bytes read, into shortArray as
                // little-endian 16-bit samples.
                ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray)

                // Samples are converted without scaling, so they keep the 16-bit range
                // -32768..32767 when passed to Resampler.
                val sampleBuffers = Resampler.resample(shortArray.map { it.toFloat() }.toFloatArray())

                recordData(sampleBuffers)
            }
        }
    }

    fun stopRecording() {
        Logger.log("MusicAiLog AudioRecorder stop ${isRecording}")
        if (!isRecording) return
        try {
            // Stop errors are logged and the flag is still cleared below, so the read loop ends
            // either way.
            audioRecord?.stop()
        } catch (e: Exception) {
            Logger.log("MusicAiLog AudioRecorder stop error ${e}")
        }
        isRecording = false
    }

    fun release() {
        Logger.log("MusicAiLog AudioRecorder  release")
        try {
            audioRecord?.release()
            isRecording = false
        } catch (e: Exception) {
            Logger.log("MusicAiLog AudioRecorder release error ${e}")
            isRecording = false
        }
    }
}
