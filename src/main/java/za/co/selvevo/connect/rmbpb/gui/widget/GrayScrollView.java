/*
 * ScrollView whose fading edges are drawn against a fixed opaque grey.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GrayScrollView extends ScrollView
{
    public GrayScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public GrayScrollView(Context context)
    {
        super(context);
        // Only this constructor sets a 30-pixel fade length and enables horizontal fading edges;
        // the others rely on attributes.
        this.setFadingEdgeLength(30);
        this.setHorizontalFadingEdgeEnabled(true);
    }
    
    public GrayScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * A non-zero solid colour tells ScrollView its background is opaque, so fading edges fade into
     * this grey.
     */
    @Override
    public int getSolidColor()
    {
        return 0xff999999;
    }
}
