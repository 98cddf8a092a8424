/*
 * Draws three rows of a WheelAdapter's items, each row three text lines tall, with the current
 * item in a shaded band. setAdapter, setCurrentItem and the adapter's data-change observer all end
 * in changed(), which reports only a real change of the current item. Touches are read only on
 * down and up, and the vertical distance between them, counted in rows, is the turn.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelAdapter;
import unnamed.WheelItem;

/**
 * A picker wheel: its adapter's items one under another, the current one in the middle between
 * its neighbours. A drag turns it by as many items as it covers; a tap above or below the middle
 * turns it by one. Each change of the current item (turned, or items come or gone) is told to the
 * changing listeners.
 */
public class WheelView extends View {

	/**
	 * Items shown at once: the current one and one on each side.
	 */
	private static final int VISIBLE = 3;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint frame = new Paint();

	/**
	 * Registered in setAdapter and removed there when the adapter is replaced, so an old adapter
	 * no longer redraws or reports through this view.
	 */
	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			invalidate();
			changed();
		}
	};

	private WheelAdapter adapter;

	/**
	 * setCurrentItem keeps it within 0 to count-1; setAdapter leaves it as it is.
	 */
	private int current;

	/**
	 * The current item the listeners were last told of.
	 */
	private int reported = -1;

	/**
	 * Y of the last ACTION_DOWN, compared with the matching ACTION_UP.
	 */
	private float downY;

	public WheelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Scaled by density so the text has the same physical size on every screen; itemHeight is
		// derived from this size.
		text.setTextSize(14 * getResources().getDisplayMetrics().density);
		text.setColor(Color.BLACK);
		frame.setColor(0xFFBBDEFB);
	}

	public final WheelAdapter getAdapter() {
		return adapter;
	}

	public final void setAdapter(final WheelAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		invalidate();
		changed();
	}

	public final void addChangingListener(final OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * @return The current item, or -1 when the wheel has no items.
	 */
	public final int getCurrentItem() {
		return adapter == null || adapter.getCount() == 0 ? -1 : current;
	}

	public final void setCurrentItem(final int item) {
		setCurrentItem(item, false);
	}

	/**
	 * Turns to the item (kept within the items); the wheel moves at once whether animated or not.
	 */
	public final void setCurrentItem(final int item, final boolean animated) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamped: with 5 items, 7 becomes 4 and -2 becomes 0.
		current = Math.max(0, Math.min(item, adapter.getCount() - 1));
		invalidate();
		changed();
	}

	/**
	 * Tells the listeners when the current item is another than they were told of: turned, or the
	 * items have come or gone.
	 */
	private void changed() {
		final int now = getCurrentItem();
		if (now != reported) {
			final int old = reported;
			reported = now;
			// Iterates over a copy, so a listener may add listeners while it is being told without
			// breaking the loop.
			for (final OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, now);
			}
		}
	}

	private float itemHeight() {
		// Three text lines of font spacing plus 2 px each: a spacing of 16 gives 54.
		return 3 * (text.getFontSpacing() + 2);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Asks for three rows (162 px at that size) unless the parent's spec caps the height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (VISIBLE * itemHeight()), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && getCurrentItem() != -1) {
			// Dragging up gives a positive count: down at 300 and up at 190 with 54 px rows gives
			// round(2.04) = 2, so the wheel moves two items on.
			int steps = Math.round((downY - event.getY()) / itemHeight());
			if (steps == 0) {
				// A move shorter than half a row counts as a tap. In a 162 px view the middle band
				// runs from 54 to 108, so a tap at 30 turns back one, a tap at 130 turns forward
				// one, and a tap inside the band does nothing.
				steps = event.getY() < getHeight() / 2f - itemHeight() / 2 ? -1
						: event.getY() > getHeight() / 2f + itemHeight() / 2 ? 1 : 0;
			}
			setCurrentItem(current + steps, true);
		}
		// Always claims the event; otherwise Android would send no ACTION_UP after the down.
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final float h = itemHeight();
		final float top = getHeight() / 2f - h / 2;
		// The band is drawn even when there are no items.
		canvas.drawRect(0, top, getWidth(), top + h, frame);
		if (getCurrentItem() == -1) {
			return;
		}
		for (int i = -1; i <= 1; i++) {
			final WheelItem item = (WheelItem) adapter.getItem(current + i);
			// A null item leaves its row blank.
			if (item == null) {
				continue;
			}
			float x = 8;
			final float y = top + i * h;
			final Bitmap icon = item.getIcon();
			if (icon != null) {
				// The icon is centred vertically in its row, and the text starts 8 px to its
				// right.
				canvas.drawBitmap(icon, x, y + (h - icon.getHeight()) / 2, null);
				x += icon.getWidth() + 8;
			}
			final String[] lines = item.getLines();
			for (int l = 0; l < lines.length; l++) {
				// Line l's baseline sits (l+1) line steps below the row top, less 2 px, so three
				// lines exactly fill the row's height.
				canvas.drawText(lines[l], x, y + (l + 1) * (text.getFontSpacing() + 2) - 2, text);
			}
		}
	}
}
