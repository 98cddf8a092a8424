/*
 * RelativeLayout that, on every measure pass, estimates how much of the screen the soft keyboard
 * covers and reports to an optional listener whether it is shown.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Window;
import android.widget.RelativeLayout;

import unnamed.SoftInputListener;

public class MeasureSoftInputRelativeLayout extends RelativeLayout
{
    private SoftInputListener softInputListener;
    
    public MeasureSoftInputRelativeLayout(final Context context)
    {
        super(context);
    }

    public MeasureSoftInputRelativeLayout(final Context context, 
            final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeasureSoftInputRelativeLayout(final Context context, 
            final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The estimate is the display height minus the visible frame's top and this layout's
        // offered height; for an 800-pixel display, a 25-pixel top and a 475-pixel height it gives
        // 300, above the 128 threshold, so the keyboard counts as visible.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity or this cast throws.
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        Window window = activity.getWindow();
        
        if(window != null)
        {
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            Display display = activity.getWindowManager().getDefaultDisplay();
            int topOfWindow = rect.top;
            int softInputHeight = display.getHeight() - topOfWindow - height;
            
            // The listener may be called several times per layout with the same value, since
            // measure can run repeatedly.
            if(this.softInputListener != null)
                this.softInputListener.onSoftInputVisibilityChanged(softInputHeight > 128);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setOnSoftInputListener(SoftInputListener softInputListener)
    {
        this.softInputListener = softInputListener;
    }
}
