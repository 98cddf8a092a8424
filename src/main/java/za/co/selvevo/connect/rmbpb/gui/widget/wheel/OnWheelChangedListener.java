/*
 * Callback that WheelView's changed() invokes; either item is -1 when the wheel is or was empty.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.wheel;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldItem, int newItem);
}
