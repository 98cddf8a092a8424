/*
 * Arranges its children in a wrapping grid of equal cells sized to the largest child, with the
 * rows centred horizontally. onMeasure stores the cell size, and onLayout places the children with
 * it. getContentHeight and getRowCount repeat the same wrapping rule over the current width to
 * report the grid's height and row count. All three fall back to a default when there are no
 * children or no measure pass has run.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class IconPanel extends ViewGroup {

	private static final String	tag			= IconPanel.class.getSimpleName();

	private int					cellWidth	= 0;
	private int					cellHeight	= 0;

	public IconPanel( Context context ) {
		super( context );
	}

	public IconPanel( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public IconPanel( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	/**
	 * For example, a width of 300 with 100 by 80 cells and seven children gives rows of 3, 3 and
	 * 1, so the height is 240. Any exception is swallowed and the value reached so far is
	 * returned.
	 */
	public final int getContentHeight() {
		int result = 0;

		try {
			if ( getChildCount() <= 0 || cellWidth <= 0 ) {
				return 0;
			}

			int width = getWidth();
			int x = 0;
			int y = 0;
			int cellPadding = 0;
			int yPadding = 0;
			int actualWidth = width + cellPadding;

			for ( int i = 0; i < getChildCount(); i++ ) {
				if ( ( x + cellWidth + cellPadding ) > ( actualWidth ) ) {
					x = 0;
					y += cellHeight + yPadding;
				}

				x += cellWidth + cellPadding;
				result = y + cellHeight + yPadding;
			}
		}
		catch ( Throwable t ) {

		}

		return result;
	}

	public final int getRowCount() {
		// Starts at 1, so an empty or unmeasured panel reports a single row.
		int result = 1;

		try {
			if ( getChildCount() <= 0 || cellWidth <= 0 ) {
				return 1;
			}

			int width = getWidth();
			int x = 0;
			int y = 0;
			int cellPadding = 0;
			int yPadding = 0;
			int actualWidth = width + cellPadding;

			for ( int i = 0; i < getChildCount(); i++ ) {
				if ( ( x + cellWidth + cellPadding ) > ( actualWidth ) ) {
					x = 0;
					y += cellHeight + yPadding;
					result++;
				}

				x += cellWidth + cellPadding;
			}
		}
		catch ( Throwable t ) {

		}

		return result;
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {

		Log.d( tag, "onLayout [" + getChildCount() + "][" + getWidth() + "]" );

		try {
			if ( getChildCount() <= 0 || cellWidth <= 0 ) {
				return;
			}

			// A width of 330 with 100 px cells gives 3 columns and a 15 px margin on each side.
			// This column count matches the wrapping rule used by getRowCount.
			int cols = getWidth() / cellWidth;
			int horizontalMargin = ( getWidth() - ( cols * cellWidth ) ) / 2;
			int actualWidth = getWidth() - horizontalMargin;

			int x = horizontalMargin;
			int y = 0;
			int xPadding = 0;

			for ( int i = 0; i < getChildCount(); i++ ) {
				View child = getChildAt( i );
				int childWidth = child.getMeasuredWidth();

				xPadding = ( cellWidth - childWidth ) / 2;

				if ( ( x + cellWidth ) > ( actualWidth ) ) {
					x = horizontalMargin;
					y += cellHeight;
				}

				child.layout( x + xPadding, y, x + xPadding + childWidth, y + cellHeight );
				x += cellWidth;
			}
		}
		catch ( Throwable e ) {
			return;
		}

		return;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

		Log.d( tag, "onMeasure [" + getChildCount() + "]" );

		int yPadding = 0;

		int maxChildWidth = 0;
		int maxChildHeight = 0;

		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt( i );
			measureChild( child, widthMeasureSpec, heightMeasureSpec );
			maxChildWidth = Math.max( maxChildWidth, child.getMeasuredWidth() );
			maxChildHeight = Math.max( maxChildHeight, child.getMeasuredHeight() );
		}

		// Cell size must be recorded here, because getContentHeight, getRowCount and onLayout
		// all read it.
		cellWidth = maxChildWidth;
		cellHeight = maxChildHeight + yPadding;

		// The panel's own size comes from the specs, not from its content, which callers read
		// through getContentHeight instead.
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		return;
	}

}
