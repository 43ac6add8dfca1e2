package json;

import java.io.IOException;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

/** Wraps a delegate adapter so that nulls are read and written as nulls without reaching the delegate. */
public final class NullSafeAdapter<T> extends JsonAdapter<T> {
  public final JsonAdapter<T> delegate;

  public NullSafeAdapter(JsonAdapter<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public T fromJson(JsonReader reader) throws IOException {
    // A null token is consumed and returned as null.
    if (reader.peek() == JsonReader.Token.NULL) {
      // Returning here means the delegate never reads a null token.
      return reader.nextNull();
    }
    return delegate.fromJson(reader);
  }

  @Override
  public void toJson(JsonWriter writer, T value) throws IOException {
    // A null value is written as a null token.
    if (value == null) {
      writer.nullValue();
    } else {
      delegate.toJson(writer, value);
    }
  }

  @Override
  public String toString() {
    // Shows the wrapped adapter followed by its nullSafe wrapper, so debug output names the
    // delegate.
    return delegate + ".nullSafe()";
  }
}
