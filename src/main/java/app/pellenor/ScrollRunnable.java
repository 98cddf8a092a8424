/*
 * Posted by PelleNorElement.createView to set the view's VALUE tag from the wheel's current item
 * on a later UI pass.
 */
package app.pellenor;

import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

final class ScrollRunnable implements Runnable {
	final PelleNorElement owner;
	final WheelView            wheelView;
	ScrollRunnable(PelleNorElement owner, WheelView wheelView) {
		this.owner = owner;
		this.wheelView = wheelView;
	}
	@Override
	public final void run() {
		owner.updateTag(wheelView, wheelView.currentItem);
	}
}
