// Stand-in for CameraX (a device's camera; CameraX is not served): a still capture writes the stand-in
// camera's plain grey 640x480 picture as a JPEG to the file given.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
  private int targetRotation;

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults outputFileResults);

    void onError(ImageCaptureException exception);
  }

  public int getTargetRotation() { return targetRotation; }

  public void setTargetRotation(int rotation) { targetRotation = rotation; }

  /**
   * Writes the file on the calling thread before returning, unlike CameraX, which captures and
   * saves in the background.
   */
  public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
    Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.GRAY);
    try (FileOutputStream out = new FileOutputStream(options.file)) {
      picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
      executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file))));
    } catch (IOException e) {
      executor.execute(() -> callback.onError(new ImageCaptureException("cannot write " + options.file, e)));
    }
  }

  public static class OutputFileOptions {
    final File file;

    OutputFileOptions(File file) {
      this.file = file;
    }

    public static class Builder {
      private final File file;

      public Builder(File file) {
        this.file = file;
      }

      public OutputFileOptions build() { return new OutputFileOptions(file); }
    }
  }

  public static class OutputFileResults {
    private final Uri savedUri;

    OutputFileResults(Uri savedUri) {
      this.savedUri = savedUri;
    }

    public Uri getSavedUri() { return savedUri; }
  }

  public static class Builder {
    public Builder setTargetAspectRatio(int ratio) { return this; }

    public ImageCapture build() { return new ImageCapture(); }
  }
}
