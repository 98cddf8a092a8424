/*
 * Static-only helper for best-effort closing; the private constructor blocks instances.
 */
package za.co.selvevo.connect.itt.util;

import java.io.Closeable;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the stream or socket, ignoring null and any error.
     */
    public static void closeQuietly(final Closeable closeable) {
        // Catches Throwable, so even unchecked errors from close never reach the caller.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
