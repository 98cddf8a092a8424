/*
 * Listens to the transfer screen's left wheel and passes each change to the screen.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateTransfersViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.OnWheelChangedListener;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

/**
 * Turning the left wheel filters the right one and updates the form.
 */
public class LeftWheelListener implements OnWheelChangedListener {

	private final TemplateTransfersViewActivity activity;

	private final WheelView left;

	private final WheelView right;

	private final String first;

	private final String second;

	/**
	 * The two field names go to TemplateTransfersViewActivity.selectLeftWheel in the order given.
	 */
	public LeftWheelListener(final TemplateTransfersViewActivity activity, final WheelView left, final WheelView right,
			final String first, final String second) {
		this.activity = activity;
		this.left = left;
		this.right = right;
		this.first = first;
		this.second = second;
	}

	/**
	 * The old and new positions aren't passed on; the screen gets both wheels and the two field
	 * names, in the order the constructor got them.
	 */
	public void onChanged(final WheelView wheel, final int oldItem, final int newItem) {
		TemplateTransfersViewActivity.selectLeftWheel(activity, left, right, first, second);
	}
}
