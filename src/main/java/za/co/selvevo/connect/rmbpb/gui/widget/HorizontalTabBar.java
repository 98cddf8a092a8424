/*
 * HorizontalScrollView that logs each construction and each layout pass but otherwise behaves like
 * its superclass; the selectedTab field starts at zero.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import unnamed.LogUtil;

public class HorizontalTabBar extends HorizontalScrollView
{
    private static final String TAG = HorizontalTabBar.class.getSimpleName();
    
    private int selectedTab = 0;
	
    /**
     * Each constructor logs a distinct marker naming how many arguments it took.
     */
    public HorizontalTabBar(final Context context)
    {
        super(context);
        LogUtil.debug(TAG, "<init/1>");
    }

    public HorizontalTabBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        LogUtil.debug(TAG, "<init/2>");
    }

    public HorizontalTabBar(final Context context, final AttributeSet attrs,
    	final int defStyle)
    {
        super(context, attrs, defStyle);
        LogUtil.debug(TAG, "<init/3>");
    }

	/**
	 * Logs before delegating, so the superclass still positions the children.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
		LogUtil.debug(TAG, "onLayout");
	    super.onLayout(changed, l, t, r, b);
    }	
}
