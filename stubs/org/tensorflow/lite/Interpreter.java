// Stand-in for TensorFlow Lite's interpreter (an engine that cannot load on this host: the served
// package is Android-only native code). It takes the model but cannot run it: every run answers
// with all probabilities zero, so no note is found.
package org.tensorflow.lite;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Interpreter {
  public Interpreter(ByteBuffer model, Options options) {}

  public void allocateTensors() {}

  /**
   * Zeroes output's floats, ignoring input; TensorFlow Lite runs the model instead.
   */
  public void run(Object input, Object output) {
    clear(output);
  }

  private static void clear(Object array) {
    if (array instanceof float[]) Arrays.fill((float[]) array, 0f);
    else for (int i = 0; i < Array.getLength(array); i++) clear(Array.get(array, i));
  }

  public static class Options {
    public Options setNumThreads(int threads) {
      return this;
    }
  }
}
