/*
 * Holds one byte array and the pos and limit bounds of its readable bytes; the no-argument
 * constructor makes an empty, unshared, owned segment of SIZE bytes.
 */
package buffer.pool

/**
 * A piece of a buffer, as SegmentPool keeps them: [data] from [pos] to [limit]; [shared] segments
 * are not recycled; the pool links them through [next] and [prev].
 */
class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    @JvmField var shared: Boolean,
    @JvmField var owner: Boolean
) {
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    constructor() : this(ByteArray(SIZE), 0, 0, false, true)

    companion object {
        const val SIZE = 8192
    }
}
