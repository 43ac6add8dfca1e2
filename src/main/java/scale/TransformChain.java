/*
 * Applies its transforms in insertion order, feeding each output into the next. An empty chain
 * returns the input, and the first exception stops the chain.
 */
package scale;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TransformChain implements Transformation {
    public final List<Transformation> transforms = new ArrayList<>();

    @NonNull
    @Override
    public Size2 transform(@NonNull Size2 input) throws Exception {
        for (var transformation : transforms) {
            input = transformation.transform(input);
        }
        return input;
    }

    public void add(@NonNull Transformation transform) {
        this.transforms.add(transform);
    }
}
