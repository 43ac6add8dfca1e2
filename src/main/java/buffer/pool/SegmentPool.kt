package buffer.pool

import java.util.concurrent.atomic.AtomicReference

/**
 * A collection of unused segments, necessary to avoid GC churn and zero-fill.
 * This pool is a thread-safe static singleton.
 */
object SegmentPool {
    /** Maximum number of bytes a single bucket may hold. */
    val byteCountLimit = 65536

    /**
     * Take a segment from the pool. If the pool is empty a new Segment is allocated.
     */
    fun take(): Segment {
        val threadBucket = hashBucketForThread()
        // Swapping in EMPTY acts as a lock: a concurrent take() then allocates, and a concurrent
        // recycle() gives up.
        val firstRef = threadBucket.getAndSet(EMPTY)

        if (firstRef === EMPTY) {
            // We didn't get a lock. Return a new segment.
            return Segment()
        }

        // A null bucket is an empty pool. Null must be put back, or the bucket stays locked with
        // EMPTY forever.
        if (firstRef == null) {
            // We got a lock, but the pool was empty. Return a new segment.
            threadBucket.set(null)
            return Segment()
        }

        // We got a lock. Update the pool and return a previously allocated segment.
        threadBucket.set(firstRef.next)
        firstRef.next = null
        // The head's limit holds the bucket's running byte total, so a reused segment must start
        // at limit 0.
        firstRef.limit = 0
        return firstRef
    }

    /**
     * Return this segment to the pool. It is an error to recycle a segment in the pool.
     *
     *
     * SegmentPool 是一个链表,这里把 Segment放在链表的头部
     */
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null) { "Failed requirement." }
        if (segment.shared) return // This segment cannot be recycled.
        val threadBucket = hashBucketForThread()
        val firstRef = threadBucket.get()
        if (firstRef === EMPTY) return // A take() is currently in progress.

        val firstLimit = firstRef?.limit ?: 0
        if (firstLimit >= byteCountLimit) return // Pool is full.

        segment.next = firstRef
        segment.pos = 0
        // The new head records the bucket total, e.g. a head at 16384 (two segments) becomes
        // 24576. Recycling stops once the total reaches 65536.
        segment.limit = firstLimit + 8192

        // If we lost a race with either a take() or another recycle() we'll drop our work on the floor.
        if (!threadBucket.compareAndSet(firstRef, segment)) {
            // The segment is dropped, so unlink it from the chain it never joined.
            segment.next = null
        } // Bucket refused this update. Leave it!
    }

    // A power of two, so a thread id can be masked into a bucket index.
    val hashBucketCount =
        Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

    val hashBuckets = Array(hashBucketCount) {
        AtomicReference<Segment?>()
    }

    // Marker placed in a bucket while a take() holds it.
    val EMPTY: Segment = Segment(ByteArray(0), 0, 0, false, false)

    fun hashBucketForThread(): AtomicReference<Segment?> {
        // The bucket count is a power of two, so masking works. With 8 processors, 15 gives 8
        // buckets and mask 7, and thread id 13 maps to bucket 5.
        val mask = hashBucketCount - 1
        val processorNumber =
            (Thread.currentThread().id and mask.toLong()).toInt()
        val segment = hashBuckets[processorNumber]
        return segment
    }
}
