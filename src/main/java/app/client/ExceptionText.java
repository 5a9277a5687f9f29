package app.client;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an exception out as text for an error report.
 */
public class ExceptionText {

    /**
     * The exception, its message, its stack trace and its causes, as printed by the JVM.
     */
    public static String describe(Exception e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
