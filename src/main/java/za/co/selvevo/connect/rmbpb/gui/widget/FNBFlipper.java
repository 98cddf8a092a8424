/*
 * ViewFlipper whose detach step tolerates an IllegalArgumentException from the superclass instead
 * of letting it propagate.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

@SuppressWarnings("unused")
public final class FNBFlipper extends ViewFlipper
{
    private static final String TAG = FNBFlipper.class.getSimpleName();
    
    public FNBFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FNBFlipper(Context context)
    {
        super(context);
    }
    
    @Override
    public final void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
        }
        catch (IllegalArgumentException e)
        {
            // After a failed detach the flip timer is stopped directly; any error from that is
            // ignored too.
            try
            {
                this.stopFlipping();
            }
            catch (Throwable t)
            {
            }
        }
    }
}
