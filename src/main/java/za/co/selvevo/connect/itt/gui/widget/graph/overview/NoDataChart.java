/*
 * Draws the fixed message "No chart data available" in grey 14dp text, centred on the whole
 * canvas, ignoring the margins it inherits.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import za.co.selvevo.connect.itt.util.Strings;

/**
 * NoDataChart
 */
public final class NoDataChart extends ChartPart {

    private Context context;

    /**
     * NoDataChart
     * @param context - Context
     */
    public NoDataChart(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public final void draw(Canvas canvas){
        String label = "No chart data available";
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#aaaaaa"));
        paint.setTextSize(Strings.dpToPx(context, 14));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        // Vertical centring uses only the first glyph's height: the baseline drops half that
        // height below the canvas middle so that glyph sits centred.
        paint.getTextBounds(label, 0, 1, bounds);
        canvas.drawText(label, canvas.getWidth()/2, (canvas.getHeight()/2)+(bounds.height()/2), paint);
    }
}
