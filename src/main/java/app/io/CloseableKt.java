package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class CloseableKt {
   // Closes the closeable; a failure while closing is attached to cause as suppressed when cause is set.
   public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException, IllegalAccessException, InvocationTargetException {
      if (closeable != null) {
         // Without a cause, a close failure reaches the caller. With one, the cause stays the
         // primary error and nothing is thrown here.
         if (cause == null) {
            closeable.close();
         } else {
            try {
               closeable.close();
            } catch (Throwable closeException) {
               cause.addSuppressed(closeException);
            }
         }
      }
   }
}
