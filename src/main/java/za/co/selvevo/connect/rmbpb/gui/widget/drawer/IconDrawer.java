/*
 * A drawer anchored at the bottom that moves between three states, CLOSED, BAR and GRID. Its
 * height is the offset field, which is written into its layout params on each measure pass.
 * setState passes the current offset and the target height for the new state to a new
 * DrawerAnimator and starts it. onTouchEvent maps gestures to state changes: a tap toggles, a
 * quick swipe moves one step, a slow drag resizes the grid directly, and a release snaps it to a
 * state. refreshViews selects the flipper page and the handle image that match the current state.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import unnamed.DrawerState;
import unnamed.DrawerAnimator;
import unnamed.LogUtil;
import unnamed.DrawerHandler;

import za.co.selvevo.connect.rmbpb.R;

public class IconDrawer extends ViewGroup {

	private static final String	tag				= IconDrawer.class.getSimpleName();

	/**
	 * These bitmaps are decoded only to read their dimensions, which serve as minimum heights for
	 * the handle and the bar.
	 */
	private Bitmap				handleImage		= BitmapFactory.decodeResource( getResources(), R.drawable.tab_bar_top );
	private Bitmap				barBackground	= BitmapFactory.decodeResource( getResources(), R.drawable.tab_bar_bg );

	private DrawerState			state			= DrawerState.CLOSED;
	/**
	 * Starting at the handle image height means a closed drawer shows only its handle.
	 */
	private int					offset			= handleImage.getHeight();

	private DrawerAnimator		animator;

	private Handler				handler			= new DrawerHandler( this );

	/**
	 * Recorded on ACTION_DOWN and read on later move and up events to measure how long a gesture
	 * lasted and how far it went.
	 */
	private float				downX;
	private float				downY;
	private long				downTime;

	public IconDrawer( Context context ) {
		super( context );
	}

	public IconDrawer( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public IconDrawer( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	/**
	 * Returns the value it has just stored.
	 */
	public static int setOffset( IconDrawer drawer, int offset ) {
		drawer.offset = offset;
		return offset;
	}

	/**
	 * The state is assigned before the animation starts. Every call replaces the animator
	 * reference with a new one, including a call that repeats the same state.
	 */
	private void setState( DrawerState state ) {
		this.state = state;

		switch ( state ) {
		case BAR:
			animator = new DrawerAnimator( this, offset, getBarHeight() );
			animator.start();
			break;
		case GRID:
			animator = new DrawerAnimator( this, offset, getGridHeight() );
			animator.start();
			break;
		case CLOSED:
			animator = new DrawerAnimator( this, offset, handleImage.getHeight() );
			animator.start();
			break;
		default:
			break;
		}

		return;
	}

	/**
	 * The flipper shows page 0 for CLOSED and BAR and page 1 for GRID. In BAR the handle image
	 * depends on whether the grid has a second row to open into.
	 */
	public static void refreshViews( IconDrawer drawer ) {
		ImageView handle = (ImageView) drawer.findViewById( R.id.handle );
		IconPanel iconPanel = (IconPanel) drawer.findViewById( R.id.grid );
		ViewFlipper flipper = (ViewFlipper) drawer.findViewById( R.id.flipper );

		switch ( drawer.state ) {
		case BAR:
			flipper.setDisplayedChild( 0 );
			if ( iconPanel.getRowCount() > 1 ) {
				handle.setImageResource( R.drawable.tab_handle_undecided );
			}
			else {
				handle.setImageResource( R.drawable.tab_handle_open );
			}
			break;
		case GRID:
			flipper.setDisplayedChild( 1 );
			handle.setImageResource( R.drawable.tab_handle_open );
			break;
		case CLOSED:
			flipper.setDisplayedChild( 0 );
			handle.setImageResource( R.drawable.tab_handle_closed );
			break;
		default:
			break;
		}

		return;
	}

	public static Handler getHandler( IconDrawer drawer ) {
		return drawer.handler;
	}

	/**
	 * Takes the larger of the bitmap sum and the laid-out view heights plus 2. For example,
	 * bitmaps of 20 and 60 give 80, while views of 22 and 64 give 88, so the result is 88.
	 */
	private int getBarHeight() {
		View handle = findViewById( R.id.handle );
		View bar = findViewById( R.id.bar );

		int handleHeight = handleImage.getHeight();
		int barHeight = barBackground.getHeight();
		int eigenHeight = handle.getHeight() + bar.getHeight() + 2;

		return Math.max( handleHeight + barHeight, eigenHeight );
	}

	/**
	 * The result depends on IconPanel having been measured, because its content height is 0 until
	 * its cell size is known.
	 */
	private int getGridHeight() {
		View handle = findViewById( R.id.handle );
		IconPanel iconPanel = (IconPanel) findViewById( R.id.grid );

		return handle.getHeight() + iconPanel.getContentHeight() + 2;
	}

	/**
	 * Animates back to the height of the current state, for example after a drag that did not
	 * reach another state.
	 */
	private void reapplyState() {
		setState( state );
	}

	/**
	 * Once the handle is gone, onTouchEvent consumes every touch without acting on it.
	 */
	public final void hideHandle() {
		View handle = findViewById( R.id.handle );

		if ( handle != null ) {
			handle.setVisibility( View.GONE );
		}
	}

	public final void showBar() {
		setState( DrawerState.BAR );
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		View handle = findViewById( R.id.handle );
		View bar = findViewById( R.id.tabs );
		View flipper = findViewById( R.id.flipper );
		View iconPanel = findViewById( R.id.grid );

		if ( handle == null || bar == null ) {
			return;
		}

		int w = handleImage.getWidth();
		// The handle is centred horizontally: a 120 px image in a 480 px drawer starts at 180.
		int x = ( r - w ) / 2;

		handle.layout(x, 0, w + x, handleImage.getHeight());
		flipper.layout(0, handleImage.getHeight(), r, handleImage.getHeight() + getGridHeight());
		bar.layout(0, 0, r, handleImage.getHeight() + getGridHeight());
		iconPanel.layout(0, 0, r, handleImage.getHeight() + getGridHeight());

		return;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		LayoutParams lp = getLayoutParams();
		// The view's height is forced to the offset on every pass, so a changed offset takes
		// effect through requestLayout.
		lp.height = offset;
		setLayoutParams( lp );
		View handle = findViewById( R.id.handle );
		View bar = findViewById( R.id.tabs );
		View iconPanel = findViewById( R.id.grid );

		if ( handle == null || bar == null ) {
			return;
		}

		handle.measure( widthMeasureSpec, handleImage.getHeight() );
		bar.measure( widthMeasureSpec, handleImage.getHeight() + getGridHeight() );
		iconPanel.measure( widthMeasureSpec, handleImage.getHeight() + getGridHeight() );

	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {

		LogUtil.log( tag, "onTouchEvent" );

		boolean result = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		View handle = findViewById( R.id.handle );
		IconPanel iconPanel = (IconPanel) findViewById( R.id.grid );
		Rect handleRegion = new Rect();

		if ( handler == null || handle.getVisibility() == View.GONE ) {
			return result;
		}

		handle.getHitRect( handleRegion );

		/*
		 * Swipe handling. A short tap toggles between closed and open. A quick vertical swipe moves one step up or down.
		 * Going slowly up: from closed go to bar, from bar with more than one row go to grid. Going slowly down: from grid go to bar, from bar go to closed.
		 */

		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			LogUtil.log( tag, "onTouchEvent/1" );

			downX = event.getRawX();
			downY = event.getRawY();

			downTime = System.currentTimeMillis();
		}

		if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
			LogUtil.log( tag, "onTouchEvent/2" );

			// A press held over 300 ms drags the grid open. The offset is the finger's height above
			// the drawer's bottom edge, capped at the grid height: 250 px above it gives 250.
			if ( ( System.currentTimeMillis() - downTime ) > 300 ) {
				int newOffset = Math.min( getGridHeight(), ( getHeight() - y ) );

				// The drag takes over only once the finger is above the bar height and the grid
				// has more than one row. It then sets the offset directly, without an animator.
				if ( newOffset > getBarHeight() && iconPanel.getRowCount() > 1 ) {
					state = DrawerState.GRID;
					offset = newOffset;
					requestLayout();
				}
			}
		}

		if ( event.getAction() == MotionEvent.ACTION_UP ) {
			LogUtil.log( tag, "onTouchEvent/3" );

			long timeElapsed = System.currentTimeMillis() - downTime;
			float upX = event.getRawX();
			float upY = event.getRawY();
			float horizontalMovement = Math.abs( upX - downX );
			float verticalMovement = Math.abs( upY - downY );
			// The threshold is 50 dp converted to pixels, for example 100 px at a density of 2.
			float minimumDistance = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics() );

			// A tap requires that both movements stay under the threshold and the press lasts
			// under 200 ms. A small movement lasting between 200 and 300 ms matches no branch and
			// leaves the state unchanged.
			if ( horizontalMovement < minimumDistance && verticalMovement < minimumDistance && timeElapsed < 200 ) {
				if ( state == DrawerState.BAR || state == DrawerState.GRID ) {
					setState( DrawerState.CLOSED );
					requestLayout();
				}
				else if ( state == DrawerState.CLOSED ) {
					setState( DrawerState.BAR );
					requestLayout();
				}
			}
			else if ( verticalMovement > minimumDistance && horizontalMovement < verticalMovement / 2 && timeElapsed < 300 ) {
				if ( upY < downY ) {
					// Going up
					if ( state == DrawerState.CLOSED ) {
						setState( DrawerState.BAR );
						requestLayout();
					}
					else if ( state == DrawerState.BAR && iconPanel.getRowCount() > 1 ) {
						setState( DrawerState.GRID );
						requestLayout();
					}
				}
				else if ( upY > downY ) {
					// Going down
					if ( state == DrawerState.GRID ) {
						setState( DrawerState.BAR );
						requestLayout();
					}
					else if ( state == DrawerState.BAR ) {
						setState( DrawerState.CLOSED );
						requestLayout();
					}
				}
			}
			else if ( timeElapsed > 300 ) {
				if ( downY < upY ) {
					if ( state == DrawerState.GRID ) {
						setState( DrawerState.BAR );
						requestLayout();
					}
					else if ( state == DrawerState.BAR ) {
						setState( DrawerState.CLOSED );
						requestLayout();
					}
					else {
						reapplyState();
					}
				}
				else {
					if ( state == DrawerState.CLOSED ) {
						setState( DrawerState.BAR );
						requestLayout();
					}
					else if ( state == DrawerState.BAR && iconPanel.getRowCount() > 1 ) {
						setState( DrawerState.GRID );
						requestLayout();
					}
					else {
						reapplyState();
					}
				}

				requestLayout();
			}
		}

		if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
			LogUtil.log( tag, "onTouchEvent/4" );

			reapplyState();
			requestLayout();
		}

		// While the drawer is closed, a touch outside the handle's hit rectangle goes to the base
		// handler. Every other touch is consumed.
		if ( state == DrawerState.CLOSED ) {
			if ( handleRegion.contains( x, y ) ) {
				result = true;
			}
			else {
				result = super.onTouchEvent( event );
			}
		}

		return result;
	}

}
