/*
 * Stores a form screen's position and scroll offset under a lock; a position of -1 marks that
 * nothing is remembered.
 */
package unnamed;

/**
 * Where a form screen was scrolled to, so that it opens there again.
 */
public class ScrollMemory {

	private int position = -1;

	private int scrollY;

	public final synchronized int getSavedScrollY() {
		return scrollY;
	}

	public final synchronized void remember(final int position, final int scrollY) {
		this.position = position;
		this.scrollY = scrollY;
	}

	public final synchronized void clear() {
		// Resets to the starting state: position -1 and offset 0.
		remember(-1, 0);
	}
}
