/*
 * Wraps a MediaCodec and forwards index-based input and output buffer lookups straight to it; the
 * constructor leaves both buffer array fields null and onOutputBuffersChanged does nothing, so
 * buffers are obtained through the getters rather than the arrays.
 */
package media.codec;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class MediaCodecWrapper {
    public final MediaCodec codec;
    
    public ByteBuffer[] inputBuffers;
    public final ByteBuffer[] outputBuffers;

    public MediaCodecWrapper(@NonNull MediaCodec codec) {
        this.codec = codec;
        this.inputBuffers = null;
        this.outputBuffers = null;
    }

    @NonNull
    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    @NonNull
    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }
    
    public void onOutputBuffersChanged() {
        // No-op
    }
}
