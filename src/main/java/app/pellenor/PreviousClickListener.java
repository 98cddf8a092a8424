/*
 * Click handler that moves the selection reel's WheelView one item back, animated; PelleNorElement
 * attaches it to the up arrow.
 */
package app.pellenor;

import android.view.View;

import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

final class PreviousClickListener implements View.OnClickListener {
	final PelleNorElement  owner;
	final WheelView wheelView;
	PreviousClickListener(PelleNorElement owner, WheelView wheelView) {
		this.owner = owner;
		this.wheelView = wheelView;
	}
	@Override
	public final void onClick(View v) {
		if (wheelView != null) {
			wheelView.setCurrentItem(wheelView.currentItem - 1, true);
		}
	}
}
