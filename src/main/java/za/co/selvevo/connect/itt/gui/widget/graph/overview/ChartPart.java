/*
 * Base type for each layer painted onto the overview chart canvas. It holds the four pixel margins
 * that subclasses subtract from the canvas size to get the plot area, and it declares draw as the
 * single rendering hook.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;

import za.co.selvevo.connect.itt.util.Strings;

/**
 * ChartPart
 */
public abstract class ChartPart {
    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;

    /**
     * ChartPart
     * @param context - Context
     */
    ChartPart(Context context){
        // Defaults are 60dp left, 20dp right and top, and 10dp bottom, each converted to pixels
        // for this context.
        this.marginLeft = Strings.dpToPx(context, 60);
        this.marginRight = Strings.dpToPx(context, 20);
        this.marginTop = Strings.dpToPx(context, 20);
        this.marginBottom = Strings.dpToPx(context, 10);
    }

    /**
     * ChartPart
     * @param context - Context
     * @param leftMargin - int
     */
    ChartPart(Context context, int leftMargin){
        // leftMargin is stored as given with no dp conversion, so it must already be in pixels.
        this.marginLeft = leftMargin;
        this.marginRight = Strings.dpToPx(context, 20);
        this.marginTop = Strings.dpToPx(context, 20);
        this.marginBottom = Strings.dpToPx(context, 10);
    }

    public abstract void draw(Canvas canvas);
}
