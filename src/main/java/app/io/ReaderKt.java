/*
 * Reads a whole Reader into a String: readText calls copyTo$default with mask 2, which replaces
 * the passed 0 with an 8192-char buffer, and copyTo then moves chars into a StringWriter until the
 * reader reports end of stream.
 */
package app.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class ReaderKt {
   public static final long copyTo(Reader reader, Writer out, int bufferSize) throws IOException {
      char[] buffer = new char[bufferSize];
      long charsCopied = 0L;
      int chars = reader.read(buffer);

      // A negative count marks end of stream; the returned total counts every char written.
      while(chars >= 0) {
         out.write(buffer, 0, chars);
         charsCopied += (long)chars;
         chars = reader.read(buffer);
      }

      return charsCopied;
   }

   // Uses a buffer of 8192 chars when bit 2 of the mask is set.
   public static long copyTo$default(Reader reader, Writer out, int bufferSize, int mask, Object unused) throws IOException {
      if ((mask & 2) != 0) {
         bufferSize = 8192;
      }

      return copyTo(reader, out, bufferSize);
   }

   public static final String readText(Reader reader) throws IOException {
      StringWriter buffer = new StringWriter();
      copyTo$default(reader, buffer, 0, 2, null);
      String text = buffer.toString();
      return text;
   }
}
