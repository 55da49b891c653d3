/*
 * Finishes one error log line. Callers first build the location prefix with
 * LogHelper.appendLocation, then pass that builder here along with the exception.
 */
package app.logging;

import androidx.fragment.app.ErrorContext;

/**
 * Writes a caught exception to the error log after the location text of the catch.
 */
public final class ExceptionLogger {

    /**
     * Appends the exception to location, e.g. "MainActivity:: Line no.12::java.lang.Exception",
     * and writes the whole text through logger.
     */
    public static void logException(Exception e, StringBuilder location, ErrorContext logger) {
        // The caller's builder is changed in place, so afterwards it holds the full logged line.
        location.append(e.toString());
        logger.log(location.toString());
    }
}
