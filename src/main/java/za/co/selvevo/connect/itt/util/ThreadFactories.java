/*
 * Hands out the JDK default thread factory, whose threads are non-daemon with normal priority.
 */
package za.co.selvevo.connect.itt.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadFactories {

    private ThreadFactories() {
    }

    public static ThreadFactory create() {
        return Executors.defaultThreadFactory();
    }
}
