/*
 * A video view that takes the full size its parent offers instead of sizing itself to the video.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class Splash extends VideoView {

	private String tag = Splash.class.getSimpleName();
	
	public Splash( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// A default of zero makes an unspecified spec measure as zero, while any other spec yields
		// its full size.
		int width = getDefaultSize( 0, widthMeasureSpec );
		int height = getDefaultSize( 0, heightMeasureSpec );
		setMeasuredDimension( width, height );
		return;
	}
	
}
