/*
 * Maps one Size2 to another; implementations may throw any exception.
 */
package scale;

import androidx.annotation.NonNull;

public interface Transformation {
    @NonNull
    Size2 transform(@NonNull Size2 input) throws Exception;
}
