package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The threads the phone service starts for its background tasks.
 */
public final class ThreadProvider {

	private ThreadProvider() {
	}

	public static ThreadFactory getFactory() {
		return Executors.defaultThreadFactory();
	}
}
