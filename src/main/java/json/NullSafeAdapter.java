package json;

import java.io.IOException;

import r8.f_2;
import r8.k_2;
import r8.p_2;

/** Wraps a delegate adapter so that nulls are read and written as nulls without reaching the delegate. */
public final class NullSafeAdapter<T> extends f_2<T> {
  public final f_2<T> delegate;

  public NullSafeAdapter(f_2<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public T b(k_2 reader) throws IOException {
    // A null token is consumed and returned as null.
    if (reader.T() == k_2.b.NULL) {
      // Returning here means the delegate never reads a null token.
      return reader.K();
    }
    return delegate.b(reader);
  }

  @Override
  public void g(p_2 writer, T value) throws IOException {
    // A null value is written as a null token.
    if (value == null) {
      writer.D();
    } else {
      delegate.g(writer, value);
    }
  }

  @Override
  public String toString() {
    // Shows the wrapped adapter followed by its nullSafe wrapper, so debug output names the
    // delegate.
    return delegate + ".nullSafe()";
  }
}
