package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Gray scroll view that can hold a fixed vertical position across layouts.
 */
public class ServicesScrollView extends GrayScrollView
{
    private static final String TAG = ServicesScrollView.class.getSimpleName();
    
    private Integer initialScroll;
    
    public ServicesScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ServicesScrollView(Context context)
    {
        super(context);
    }
    
    public ServicesScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        
        // Null until setInitialScroll is called. After that, every layout pass, not only the
        // first, scrolls back to that position.
        if(this.initialScroll != null)
            this.scrollTo(0, this.initialScroll);
    }
    
    /**
     * Sets the vertical position to which this view is scrolled after each layout.
     * 
     * @param position position to which this view should be scrolled.
     */
    public void setInitialScroll(int position)
    {
        this.initialScroll = position;
    }
}
