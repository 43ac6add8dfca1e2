/*
 * Buffers timestamped log lines in a 150 KB memory-mapped cache.txt and periodically compresses
 * its content into a per-day file named yyyyMMdd.txt. init runs initLog on the calling thread and
 * then starts a Looper thread, and postMessage and postUserId queue work to that thread's handler.
 * On the handler thread, write appends to the mapped buffer, or to memoryBuffer while isFlushing
 * is set or no buffer is mapped. When free space falls below 50 KB, flushCacheToLog drains memory
 * into the cache, compresses it, deletes the cache and remaps it from offset 0.
 */
package app.log

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import logging.Logger
import app.util.ProcessUtil
import app.util.formatDate
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

/**
 * @Description 可用于工作中的存储文件日志工具
 *
 * cache.txt是日志缓存文件，每次写入日志时首先会写在cache.txt当中
 * 当cache.txt剩余空间小于50kb时，会立即压缩到当日的日志文件中
 * 正在刷新缓存或缓存文件尚未映射时，日志先存入内存队列，之后再写到cache.txt
 * 初始化和上传日志时，除了cache.txt，文件名日期距今超过7天的日志文件会被删除
 * */
@SuppressLint("StaticFieldLeak")
object DorrerixLog {
    /**
     * Seven days in milliseconds, 604,800,000; dated files whose name date is older than this are
     * deleted.
     */
    private const val DAY_EXPIRE_TIME: Long = 1000 * 60 * 60 * 24 * 7L
    private const val CACHE_FILE_MAX_SIZE = 150 * 1024
    /**
     * Free-space threshold of 51,200 bytes; mapped from offset 0, a flush is triggered once more
     * than about 100 KB has been written.
     */
    private const val CACHE_FILE_MIN_SIZE = 50 * 1024
    private lateinit var context: Context
    private val cacheDir by lazy { File(context.filesDir, "xihanglog") }
    private var cacheFile: File? = null
    private var cacheAccess: RandomAccessFile? = null
    private var cacheBuffer: MappedByteBuffer? = null
    private val memoryBuffer: MutableList<String> = mutableListOf()
    private const val TAG = "DorrerixLogTag"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var isFlushing = false
    private var initialized = false
    private var handler: Handler? = null

    fun init(application: Application) {
        initialized = true
        // The initialized flag is already true even when this check throws.
        if (!ProcessUtil.isMainProcess(application)) throw RuntimeException("DorrerixLog 必须在主进程初始化")
        context = application
        initLog()
        startLogThread()
    }

    private fun startLogThread() {
        // Until this thread assigns handler, postMessage and postUserId find it null and send
        // nothing.
        thread {
            Looper.prepare()
            handler = LogHandler(Looper.myLooper()!!)
            Looper.loop()
        }
    }

    class LogHandler(loop: Looper) : Handler(loop) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                WRITE_MESSAGE -> write(msg.obj as String)
                // Flushes the cache first, then passes each remaining non-expired dated file to
                // LogUploader with the given user id.
                DELETE_OLD_FILE -> {
                    val uid = msg.obj as String
                    flushCacheToLog {
                        LogUploader.upload(context, it, uid)
                    }
                }
            }
        }
    }

    private fun initLog() {
        Logger.log("$TAG init log")
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        cacheFile = File(cacheDir, "cache.txt")
        if (!cacheFile!!.exists()) {
            cacheFile!!.createNewFile()
        }
        // 缓存文件中第一个0字节的位置即已写入内容的末尾
        val initLogPosition = cacheFile!!.readBytes().indexOf(0).coerceAtLeast(0)
        Logger.log("$TAG init log position: $initLogPosition")
        mapCacheFile(initLogPosition)
        flushMemoryToCache()
        processOldFiles()
    }

    // 初始化缓存文件
    private fun mapCacheFile(position: Int) {
        cacheFile = File(cacheDir, "cache.txt")
        cacheAccess = RandomAccessFile(cacheFile, "rw")
        // A READ_WRITE mapping past the end of the file grows it to 150 KB with zero bytes, which
        // is why the first zero marks the end of content; mapping at position 1000 covers 152,600
        // bytes.
        cacheBuffer = cacheAccess!!.channel.map(
            FileChannel.MapMode.READ_WRITE,
            position.toLong(), CACHE_FILE_MAX_SIZE.toLong() - position
        )
    }

    // 获取当前日志文件
    private fun getTodayFile(): File? {
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        var todayFile: File?
        try {
            val date = System.currentTimeMillis().formatDate("yyyyMMdd")
            todayFile = File(cacheDir, "$date.txt")
            if (!todayFile.exists()) {
                todayFile.createNewFile()
            }
        } catch (e: IOException) {
            todayFile = null
        }
        return todayFile
    }

    /**
     * 处理旧日志文件
     * @param action
     * 清除过期日志
     * 获取并处理日志文件
     */
    private fun processOldFiles(action: (File) -> Unit = { }) {
        // cache.txt is skipped; any other file whose name does not parse as yyyyMMdd counts as
        // expired and is deleted.
        val oldFiles = cacheDir.listFiles()?.filter { !it.isCacheFile() }
        oldFiles?.forEach {
            if (it.isExpired()) {
                it.delete()
            } else {
                action.invoke(it)
            }
        }
    }

    /**
     * 刷新缓存文件到日志文件
     * @param action 处理日志文件的函数
     * 刷新内存数据到缓存文件
     * 写缓存文件到日志文件
     * 触发对旧日志的处理
     * 重置缓存文件
     * 重新映射缓存文件
     */
    private fun flushCacheToLog(action: ((File) -> Unit)? = null) {
        Logger.log("$TAG flushCacheToLog start")
        flushMemoryToCache()
        // While set, write sends new lines to memoryBuffer instead of the buffer being replaced.
        isFlushing = true
        val fileBytes = cacheFile?.readBytes() ?: return
        // Index of the first zero byte, the end of the written content, passed as the length to
        // compress.
        val cachePosition = fileBytes.indexOf(0)
        getTodayFile()?.let {
            LogCompressor.writeCompressed(fileBytes, cachePosition, it)
        }
        action?.let { processOldFiles(it) }
        // The cache is deleted and remapped at 0, so the next content starts at an all-zero, 150
        // KB file.
        resetCacheFile()
        mapCacheFile(0)
        isFlushing = false
        Logger.log("$TAG flushCacheToLog end")
    }


    private fun resetCacheFile() {
        cacheAccess?.close()
        cacheAccess = null
        cacheBuffer = null
        File(cacheDir, "cache.txt").delete()
        cacheFile = File(cacheDir, "cache.txt")
    }


    private fun flushMemoryToCache() {
        if (memoryBuffer.isEmpty()) return
        Logger.log("$TAG flushMemoryToCache ${memoryBuffer}")
        memoryBuffer.forEach {
            // Passing true stops writeToBuffer from starting a nested flush while memory is
            // drained.
            writeToBuffer(it, true)
        }
        memoryBuffer.clear()
    }

    /**
     * 判断日志文件是否过期
     * @receiver 日志文件
     * 获取日志文件的日期
     * 如果日志文件的日期为空或当前时间减去日志文件日期的时间间隔大于预设的过期时间，则返回true，否则返回false
     */
    private fun File.isExpired(): Boolean {
        val dateTime = getFileDate() ?: return true
        val today = System.currentTimeMillis()
        // A file dated eight days ago gives a difference above 604,800,000 and is expired.
        return today - dateTime.time > DAY_EXPIRE_TIME
    }

    // 获取日志文件的日期
    private fun File.getFileDate(): Date? {
        return nameWithoutExtension.parseDate("yyyyMMdd")
    }

    // 判断是否是缓存文件
    private fun File.isCacheFile() = name == "cache.txt"


    // 发送消息的方法
    fun postMessage(msg: String, isFirstLog: Boolean = false) {
        // Only the first log records which thread posted it.
        if (isFirstLog) Logger.log("$TAG thread: ${Thread.currentThread().name}, msg: $msg")
        handler?.obtainMessage(WRITE_MESSAGE, msg)?.let { handler?.sendMessage(it) }
    }

    // 记录发送特定userId的方法
    fun postUserId(userId: String) {
        handler?.obtainMessage(DELETE_OLD_FILE, userId)?.let { handler?.sendMessage(it) }
    }

    // 写入日志的方法
    private fun write(message: String) {
        val date = dateFormat.format(System.currentTimeMillis())
        val content = "$date $message\n"
        Logger.log("$TAG write isFlushingToCache $isFlushing")
        if (isFlushing) addToMemory(content)
        else writeToBuffer(content, false)
    }

    /**
     * 将内容写入缓存缓冲区
     * @param content 要写入的内容
     */
    private fun writeToBuffer(content: String, isFlushingLog: Boolean) {
        cacheBuffer?.let {
            val bytes = content.toByteArray()
            it.put(bytes)
            // Lines replayed from memory skip this check; an ordinary write that leaves under
            // 51,200 bytes flushes at once.
            if (!isFlushingLog && it.remaining() < CACHE_FILE_MIN_SIZE) flushCacheToLog()
        } ?: addToMemory(content)
    }

    // 写到内存
    private fun addToMemory(content: String) {
        memoryBuffer.add(content)
    }

    /**
     * Message codes read by LogHandler: 200 writes a line, 300 flushes and uploads.
     */
    private const val WRITE_MESSAGE: Int = 200
    private const val DELETE_OLD_FILE: Int = 300
}
