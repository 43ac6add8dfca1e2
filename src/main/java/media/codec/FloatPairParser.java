/*
 * Extracts the first pair of adjacent signed numbers from a string, so "x+12.5-3.0y" yields
 * {12.5f, -3.0f}, using one pattern compiled per instance. Null input, no match, or a group that
 * fails to parse, such as "+.", gives null rather than an exception, and later matches are not
 * tried.
 */
package media.codec;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatPairParser {
    public final Pattern pattern;

    public FloatPairParser() {
        // Regex for two floats, each with a leading +/- sign
        pattern = Pattern.compile("([+\\-][0-9.]+)([+\\-][0-9.]+)");
    }

    @Nullable
    public float[] parseFloatPair(@Nullable String input) {
        if (input == null) {
            return null;
        }
        
        Matcher matcher = pattern.matcher(input);
        if (matcher.find() && matcher.groupCount() == 2) {
            String g1 = matcher.group(1);
            String g2 = matcher.group(2);
            try {
                float f0 = Float.parseFloat(g1);
                float f1 = Float.parseFloat(g2);
                return new float[]{f0, f1};
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }
}
