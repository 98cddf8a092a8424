/*
 * A button whose text size is recomputed in pixels before each measure, from its background's
 * intrinsic height minus vertical padding, so the label scales with the background image.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.lotto;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import za.co.selvevo.connect.rmbpb.R;

public class LottoButton extends Button {
	
	private static final String TAG = LottoButton.class.getSimpleName();

	public LottoButton(Context context) {
		super(context);
	}
	public LottoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LottoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		try {
			final boolean isLdpi = "ldpi".equals(getResources().getString(R.string.dpi));
			final boolean isAdd = getId() == R.id.add;
			// Clamped at zero so padding larger than the image gives text size 0, never negative.
			final int height = Math.max(0, getBackground().getIntrinsicHeight() - getPaddingTop() - getPaddingBottom());
			
			// Integer arithmetic truncates, e.g. height 50 gives 30 * 50 / 68 = 22 px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, (( isLdpi && isAdd) ? 15 : 30) * height / 68);
		} catch (final Throwable t) {
			// keep the default text size if it cannot be derived from the background
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
