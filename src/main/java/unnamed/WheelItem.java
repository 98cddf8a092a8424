/*
 * Holds one wheel entry: the record given at construction, plus an icon bitmap that stays null
 * until code in this package assigns it.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One entry of a wheel: its record, and the icon and three lines of text it shows.
 */
public class WheelItem {

	private final DataSet data;

	private final String[] lines;

	final String iconId;

	Bitmap icon;

	WheelItem(final DataSet data, final String iconId, final String[] lines) {
		this.data = data;
		this.iconId = iconId;
		this.lines = lines;
	}

	public final DataSet getData() {
		return data;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final String[] getLines() {
		return lines;
	}
}
