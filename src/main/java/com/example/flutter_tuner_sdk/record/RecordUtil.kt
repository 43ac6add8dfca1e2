/*
 * Captures 16-bit PCM audio at 44100 Hz with AudioRecord and drains it on one background thread.
 * Each chunk goes to two independent consumers: an AudioFileWriter, and a native pitch detector
 * whose result, with a decibel level, goes to the RecordingListener. fileState and pitchState
 * switch each consumer between START, PAUSE and STOP, while the volatile recording flag keeps a
 * single read loop alive for both. setRecordingListener has to run before pitch tracking starts,
 * because it initialises the native detector and the loop fails without a listener.
 */
package com.example.flutter_tuner_sdk.record

import android.media.AudioRecord
import androidx.annotation.Keep
import audio.AudioConverter
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.log10
import logging.Logger
import tuner.AudioFileWriter
import tuner.RecordingListener

/**
 * 录音工具
 */
class RecordUtil {

    //录音状态
    enum class RecordState {
        STOP,            //录音停止
        /**
         * PAUSE keeps the recorder and read loop running; the loop only drops that consumer's
         * chunks, so resuming needs no restart.
         */
        PAUSE,           //录音暂停
        START,           //录音中
    }

    //原生层使用的字段
    @Keep
    private var ptr: Long = 0
    @Keep
    private var pitch: Long = 0
    @Keep
    private var input: Long = 0

    /**
     * bufferSize goes to AudioRecord and initPitch; readSize is the number of shorts pulled per
     * read and the chunk size given to the file writer.
     */
    private var bufferSize = 4096
    private var readSize = 1024
    private var audioRecord: AudioRecord? = null
    /**
     * Written by caller threads and read by the loop thread; volatile lets the loop see a stop
     * promptly.
     */
    @Volatile
    private var recording = false        //录音标志位
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private var listener: RecordingListener? = null
    private var fileState = RecordState.STOP
    private var pitchState = RecordState.STOP
    private val fileWriter: AudioFileWriter = AudioFileWriter()

    fun destroy() {
        stopRecording()
        releaseRecorder()
        cleanupPitch()
        listener = null
    }

    private fun releaseRecorder() {
        audioRecord?.release()
        audioRecord = null
    }

    private fun initRecorder(): Boolean {
        if (audioRecord == null) {
            audioRecord =
                android.media.AudioRecord(1, 44100, 1, android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        }
        // A failed construction shows up as an uninitialised state rather than an exception;
        // releasing the recorder lets the next start try again from scratch.
        if (audioRecord!!.state != android.media.AudioRecord.STATE_INITIALIZED) {
            Logger.log("调音器:AudioRecord初始化失败")
            releaseRecorder()
            return false
        }
        return true
    }

    fun setRecordingListener(call: RecordingListener) {
        listener = call
        initPitch(44100, bufferSize)
    }

    fun startRecording() {
        if (!initRecorder()) return
        audioRecord!!.startRecording()
        pitchState = RecordState.START
        startReadThread()
    }

    //开始录音并保存到文件
    fun startRecordingToFile(path: String) {
        Logger.log("yingu log start path $path")
        if (path.isEmpty()) {
            return
        }
        if (!initRecorder()) return
        audioRecord!!.startRecording()
        pitchState = RecordState.START
        fileWriter.open(readSize, path)
        fileState = RecordState.START
        startReadThread()
    }

    //开始录音到文件
    fun startSavingToFile(path: String) {
        Logger.log("yingu log start path $path")
        if (path.isEmpty()) {
            return
        }
        // Unlike startRecordingToFile, this leaves pitchState as it is, so only the file consumer
        // is switched on.
        if (!initRecorder()) return
        audioRecord!!.startRecording()
        fileWriter.open(readSize, path)
        fileState = RecordState.START
        startReadThread()
    }

    //暂停录音
    fun pauseRecording(){
        if (pitchState == RecordState.START) {
            pitchState = RecordState.PAUSE
        }
        if (fileState == RecordState.START) {
            fileState = RecordState.PAUSE
        }
    }

    //继续录音
    fun resumeRecording(){
        if (pitchState == RecordState.PAUSE) {
            pitchState = RecordState.START
        }
        if (fileState == RecordState.PAUSE) {
            fileState = RecordState.START
        }
    }


    //停止录音
    fun stopRecording() {
        fileState = RecordState.STOP
        fileWriter.close()
        pitchState = RecordState.STOP
        recording = false
        audioRecord?.stop()
    }

    //停止录音存储文件
    fun stopFileRecording() {
        fileState = RecordState.STOP
        fileWriter.close()
        // While pitch tracking still needs audio, the recorder and loop stay alive; only the file
        // output is closed.
        if (pitchState != RecordState.STOP) return
        recording = false
        audioRecord?.stop()
    }

    //启动读取线程
    private fun startReadThread() {
        // A running loop is reused: a second start only changes states, so at most one loop reads
        // from the recorder.
        if (recording) return
        recording = true
        executor.execute {
            try {
                val buffer = ShortArray(readSize)
                while (recording) {
                    val len = audioRecord?.read(buffer, 0, readSize) ?: return@execute
                    // Negative results are error codes and empty reads carry nothing; both are skipped.
                    if (len > 0) {
                        if (fileState == RecordState.START){
                            fileWriter.write(AudioConverter.convert(buffer), len)
                        }
                        if (pitchState == RecordState.START) {
                            val currentDb = calculateVolume(buffer, len)
                            val currentPitch = getPitch(toFloatArray(buffer))
                            // A missing listener throws here; the catch below logs it and clears
                            // recording, which ends the loop.
                            val currentListener = listener ?: throw Exception("RecordingListener is null")
                            //忽略小于 1 的音高
                            if (!(currentPitch < 1.0f)) {
                                currentListener.onPitchChanged(currentPitch, currentDb)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(e)
                // Clearing the flag lets a later start launch a fresh loop.
                recording = false
            }
        }
    }

    private fun calculateVolume(buffer: ShortArray, length: Int): Double {
        var sum = 0.0
        // A Short times a Short is an Int of at most 32768 squared, so each term fits before it is
        // added to the Double sum.
        for (sample in buffer.copyOf(length)) {
            sum += sample * sample
        }
        // This is the mean square of the valid samples in decibels: samples all at 100 give a mean
        // square of 10000 and a result of 40 dB.
        return 10 * log10(sum / length)
    }

    private fun toFloatArray(array: ShortArray): FloatArray {
        val floatArray = FloatArray(array.size)
        for (i in array.indices) {
            floatArray[i] = array[i].toFloat()
        }
        return floatArray
    }

    private external fun initPitch(sampleRate: Int, bufferSize: Int)
    private external fun getPitch(floatArray: FloatArray): Float
    private external fun cleanupPitch()

    companion object {
        init {
            // Runs once when the class is first loaded, so the external methods above have their
            // native libraries before any call.
            System.loadLibrary("aubio")
            System.loadLibrary("tuner")
        }
    }
}
