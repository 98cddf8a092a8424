package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The threads the push service starts for its background tasks.
 */
public final class ThreadHelper {

	private ThreadHelper() {
	}

	public static ThreadFactory getThreadFactory() {
		return Executors.defaultThreadFactory();
	}
}
