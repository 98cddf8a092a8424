/*
 * Callback for a layout's child count and whether its children overflow the first row.
 */
package unnamed;

/**
 * Told by a WrappingLayout when its bubbles change: how many children it holds, and whether they
 * run past the first row (the toggle then shows).
 */
public interface BubbleListener {

	void onBubbleCountChanged(int childCount, boolean hasMore);
}
