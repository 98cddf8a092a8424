/*
 * On every change of the right wheel, applies that wheel's current selection to the transfers
 * form.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateTransfersViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.OnWheelChangedListener;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

/**
 * Turning the right wheel applies its record to the form.
 */
public class RightWheelListener implements OnWheelChangedListener {

	private final TemplateTransfersViewActivity activity;

	private final WheelView right;

	public RightWheelListener(final TemplateTransfersViewActivity activity, final WheelView right) {
		this.activity = activity;
		this.right = right;
	}

	/**
	 * The wheel and item arguments are ignored. The wheel given at construction is always the one
	 * applied.
	 */
	public void onChanged(final WheelView wheel, final int oldItem, final int newItem) {
		TemplateTransfersViewActivity.applySelectionTo(activity, right);
	}
}
