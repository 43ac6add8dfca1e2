/*
 * Reads the profile byte at absolute index 0 of an SPS buffer, whatever its position, and names
 * four known values; any other byte shows its signed value, so 0xFF prints -1.
 */
package media.codec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class AvcProfile {
    public static byte getProfileByte(@NonNull ByteBuffer spsBuffer) {
        return spsBuffer.get(0);
    }

    @NonNull
    public static String describeProfile(byte profileByte) {
        switch (profileByte) {
            case 77: return "Main Profile";
            case 88: return "Extended Profile";
            case 66: return "Baseline Profile";
            case 100: return "High Profile";
            default: return "Unknown Profile (" + profileByte + ")";
        }
    }
}
