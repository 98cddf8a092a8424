/*
 * Click handler that moves the selection reel's WheelView one item forward, animated;
 * PelleNorElement attaches it to the down arrow.
 */
package app.pellenor;

import android.view.View;

import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

final class NextClickListener implements View.OnClickListener {
	final PelleNorElement owner;
	final WheelView wheelView;
	NextClickListener(PelleNorElement owner, WheelView wheelView) {
		this.owner = owner;
		this.wheelView = wheelView;
	}
	@Override
	public final void onClick(View v) {
		if (wheelView != null) {
			wheelView.setCurrentItem(wheelView.currentItem + 1, true);
		}
	}
}
