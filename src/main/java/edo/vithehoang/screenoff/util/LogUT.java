/*
 * Holds a debug flag set to false; e and d ignore their tag and message.
 */
package edo.vithehoang.screenoff.util;

public class LogUT {
    public static final boolean IS_DEBUG = false;

    public static void e(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }
}
