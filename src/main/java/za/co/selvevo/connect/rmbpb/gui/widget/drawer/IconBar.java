/*
 * Lays its children out in one horizontal row of equal cells, each as wide as the widest child and
 * as tall as the tallest. onMeasure stores the cell size in fields and onLayout reads them back,
 * so layout relies on a measure pass having run first. With no children the bar measures zero by
 * zero.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class IconBar extends ViewGroup {

	private static final String tag = IconBar.class.getSimpleName();

	private int				cellWidth	= 0;
	private int				cellHeight	= 0;

	public IconBar( Context context ) {
		super( context );
	}

	public IconBar( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public IconBar( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {

		Log.d( tag, "onLayout [" + getChildCount() + "][" + getWidth() + "]" );

		int x = 0;
		int xPadding = 0;

		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt( i );
			int childWidth = child.getMeasuredWidth();

			// Centres the child in its cell: a 20 px child in a 60 px cell starts 20 px into that
			// cell. Every child is placed at the top with the full cell height.
			xPadding = ( cellWidth - childWidth ) / 2;

			child.layout( x + xPadding, 0, x + xPadding + childWidth, cellHeight );

			x += cellWidth;
		}

		return;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

		Log.d( tag, "onMeasure [" + getChildCount() + "]" );

		int cellPadding = 0;
		int yPadding = 0;
		int maxChildWidth = 0;
		int maxChildHeight = 0;

		int numChildren = getChildCount();

		// Measure once to find the biggest child
		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt( i );
			measureChild( child, widthMeasureSpec, heightMeasureSpec );
			maxChildWidth = Math.max( maxChildWidth, child.getMeasuredWidth() );
			maxChildHeight = Math.max( maxChildHeight, child.getMeasuredHeight() );
		}

		cellWidth = maxChildWidth + cellPadding;
		cellHeight = maxChildHeight + yPadding;

		// One cell per child, so three children whose widest is 48 px give a width of 144.
		int width = cellWidth * numChildren;
		int height = cellHeight;

		setMeasuredDimension( width, height );
	}

}
