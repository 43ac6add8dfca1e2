/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package media.codec;

import androidx.annotation.Nullable;

public class MediaException extends RuntimeException {
    public MediaException(@Nullable String message) {
        super(message);
    }
}
