/*
 * Pairs a bind/unbind contract with a helper that keeps the two balanced around a block, plus a
 * check that turns a pending GL error into an exception.
 */
package gl

/** A GL object that is bound for the work done with it and unbound after. */
interface Texture {
    fun bind()
    fun unbind()
}

object GlHelper {
    /** Binds [texture], runs [block] and unbinds it again. */
    fun <T> use(texture: Texture, block: () -> T): T {
        texture.bind()
        // The finally block unbinds even when the block throws. The block's value is returned
        // after the unbind.
        try {
            return block()
        } finally {
            texture.unbind()
        }
    }
}

object GlUtils {
    /** Throws when the last GL call left an error, naming [operation]. */
    fun checkGlError(operation: String) {
        // glGetError returns and clears one error flag, and it must run on the thread holding the
        // current GL context. Example: an error of 1282 is reported as "draw: glError 0x502".
        val error = android.opengl.GLES20.glGetError()
        if (error != android.opengl.GLES20.GL_NO_ERROR) throw RuntimeException("$operation: glError 0x${Integer.toHexString(error)}")
    }
}
