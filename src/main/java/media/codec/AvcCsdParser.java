package media.codec;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Utility class for extracting the Sequence Parameter Set (SPS) from AVC Codec Specific 
 * Data (CSD) buffers.
 * <p>
 * This parser isolates the SPS NAL unit from the "csd-0" buffer. It handles 
 * both short (0x000001) and long (0x00000001) start codes.
 * </p>
 */
public class AvcCsdParser {
    public static final byte[] START_CODE_SHORT = {0, 0, 1};
    public static final byte[] START_CODE_LONG = {0, 0, 0, 1};

    /**
     * Extracts and isolates the SPS data from a MediaFormat.
     *
     * @param format The MediaFormat containing AVC CSD buffers.
     * @return A ByteBuffer containing the SPS data that follows the NAL header.
     * @throws IllegalStateException If no start code or no SPS NAL header is found.
     */
    @NonNull
    public static ByteBuffer extractSpsBuffer(@NonNull MediaFormat format) {
        // Reading through a separate view means put below advances only this view's position, not
        // the position of the buffer held by the format.
        ByteBuffer csd0 = format.getByteBuffer("csd-0").asReadOnlyBuffer();
        
        // Create a copy because we need to modify the position/limit
        ByteBuffer csd0Copy = ByteBuffer.allocate(csd0.limit()).order(csd0.order());
        csd0Copy.put(csd0);
        ((Buffer) csd0Copy).flip();

        // Skip the start code (either 00 00 01 or 00 00 00 01)
        skipStartCode(csd0Copy);

        // After the start code, we should find the NAL header.
        // For SPS, the NAL unit type is 7.
        byte header = csd0Copy.get();
        // Only nal_ref_idc values 1 to 3 are accepted; an SPS header with nal_ref_idc 0 (0x07) is
        // rejected too.
        if (header != 0x67 && header != 0x27 && header != 0x47) {
            // 0x67: NAL type 7, nal_ref_idc 3
            // 0x27: NAL type 7, nal_ref_idc 1
            // 0x47: NAL type 7, nal_ref_idc 2
            throw new IllegalStateException("Got non SPS NAL data.");
        }

        // The slice starts right after the header byte, so index 0 is the first SPS payload byte.
        return csd0Copy.slice();
    }

    /**
     * Advances the buffer past a three- or four-byte start code. A failed match has already
     * consumed four bytes, and fewer bytes than needed throws BufferUnderflowException.
     */
    public static void skipStartCode(@NonNull ByteBuffer buffer) {
        byte[] header = new byte[3];
        buffer.get(header);
        
        if (Arrays.equals(header, START_CODE_SHORT)) {
            return;
        }

        // Check for long start code: 00 00 00 01
        byte[] longCode = Arrays.copyOf(header, 4);
        // The fourth byte is read only when the first three are not 00 00 01.
        longCode[3] = buffer.get();
        
        if (Arrays.equals(longCode, START_CODE_LONG)) {
            return;
        }

        throw new IllegalStateException("AVC NAL start code not found in csd.");
    }
}
