/*
 * Wraps an OpenGL ES texture, by default an external OES texture on unit 0. Without an id it
 * generates a new texture name, then inside GlHelper.use(this) sets nearest minification, linear
 * magnification and edge clamping. It also allocates storage when width, height and format are all
 * supplied. A given id is adopted as is, with no setup. bind, unbind and delete call GLES20
 * directly, so they need a current GL context on the calling thread.
 */
package app.gltexture

import android.opengl.GLES11Ext
import android.opengl.GLES20
import gl.GlHelper
import gl.GlUtils
import gl.Texture

class GlTexture(
    private val unit: Int,
    private val target: Int,
    id: Int?,
    width: Int?,
    height: Int?,
    format: Int?
) : Texture {

    /**
     * Shorter form for wrapping or creating a texture without allocated storage.
     */
    constructor(
        unit: Int = GLES20.GL_TEXTURE0,
        target: Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
        id: Int? = null
    ) : this(unit, target, id, null, null, null)

    /**
     * Property initializers run before the init block, so this name exists before the parameters
     * below are applied to it.
     */
    private val id: Int = if (id != null) {
        id
    } else {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GlUtils.checkGlError("glGenTextures")
        textures[0]
    }

    init {
        // Only textures created here are configured; an adopted id keeps whatever state its owner
        // gave it.
        if (id == null) {
            GlHelper.use(this) {
                if (width != null && height != null && format != null) {
                    // format serves as both internal and pixel format, which GLES 2 requires to
                    // match. The data pointer is null, so storage is allocated but its contents
                    // are undefined.
                    GLES20.glTexImage2D(
                        target,
                        0,
                        format,
                        width,
                        height,
                        0,
                        format,
                        GLES20.GL_UNSIGNED_BYTE,
                        null
                    )
                }
                GLES20.glTexParameterf(
                    target,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST.toFloat()
                )
                GLES20.glTexParameterf(
                    target,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameteri(
                    target,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
                )
                GLES20.glTexParameteri(
                    target,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
                )
                GlUtils.checkGlError("glTexParameter")
            }
        }
    }

    override fun unbind() {
        GLES20.glBindTexture(target, 0)
        // Resets the active unit to unit 0 after unbinding.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GlUtils.checkGlError("unbind")
    }

    override fun bind() {
        GLES20.glActiveTexture(unit)
        GLES20.glBindTexture(target, id)
        GlUtils.checkGlError("bind")
    }

    fun getTextureId(): Int {
        return id
    }

    fun getTarget(): Int {
        return target
    }

    /**
     * Frees the GL name; the context that owns it must be current.
     */
    fun delete() {
        GLES20.glDeleteTextures(1, intArrayOf(id), 0)
    }
}
