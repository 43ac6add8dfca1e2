/*
 * Builds direct float buffers in native byte order for GL: allocateFloatBuffer returns an empty
 * one of the given capacity, while toFloatBuffer and copyToFloatBuffer fill one and flip it so
 * reads start at 0.
 */
package app.gl

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

fun allocateFloatBuffer(size: Int): FloatBuffer {
    // Four bytes per float, e.g. size 3 allocates 12 bytes and gives a buffer of capacity 3.
    // Native byte order lets GL read the floats without swapping.
    val floatBuffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    // A new buffer's limit already equals its capacity, so the whole buffer stays writable.
    floatBuffer.limit(floatBuffer.capacity())
    return floatBuffer

}

/**
 * 创建一个FloatBuffer 包含指定的float数组数据
 */
fun toFloatBuffer(floats: FloatArray): FloatBuffer {
    val fb = ByteBuffer.allocateDirect(floats.size * 4)
        .order(ByteOrder.nativeOrder())// 设置本地字节序
        .asFloatBuffer()
        .put(floats)
// 重置当前点
    fb.flip()
    return fb

}

/**
 * copyToFloatBuffer(0f, 1f) gives a 2-float buffer positioned at 0.
 */
fun copyToFloatBuffer(vararg floats: Float): FloatBuffer {
    return toFloatBuffer(floats)
}
