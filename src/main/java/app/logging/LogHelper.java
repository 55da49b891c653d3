/*
 * Makes the class-and-line prefix that ExceptionLogger.logException then completes with the
 * exception text.
 */
package app.logging;

/**
 * Builds the location text that starts each error log line.
 */
public final class LogHelper {

    /**
     * Appends the simple class name of source (source itself when it is a Class, else its class),
     * then prefix, line and suffix: "ChatListAdapter:: Line no.12::".
     */
    public static void appendLocation(Object source, StringBuilder builder, String prefix, int line, String suffix) {
        // When a Class object such as MediaFileManager.class is passed, that class is named rather
        // than java.lang.Class.
        Class sourceClass = source instanceof Class ? (Class) source : source.getClass();
        builder.append(sourceClass.getSimpleName()).append(prefix).append(line).append(suffix);
    }
}
