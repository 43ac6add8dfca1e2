package image.transform

import android.graphics.Bitmap
import coil.bitmap.BitmapPool
import coil.size.Size

/**
 * Transformations run in order, each returned Bitmap feeding the next, so the cache key should
 * change whenever the output would.
 */
interface ImageTransformation {
    /**
     * A cache key to ensure memory/disk caches are separate for each transformation
     * and do not count as a cache hit. Set this to something unique!
     */
    fun cacheKey(): String

    /**
     * Apply your manipulations to the bitmap here.
     * @param pool: a pool which can be used to reuse bitmaps and reduce allocations.
     * @param input: a mutable input bitmap to apply the transformation onto.
     * @param size: the size of the ImageView that this bitmap will be shown in.
     * @return a new Bitmap which will be passed the next transformation or drawn onto the ImageView.
     */
    suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap
}
