/*
 * Draws one vertical dashed black line at the dottedline tag's xpoint, read as a percentage of the
 * width between the margins. Nothing is drawn when the tag is null.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Strings;

/**
 * LimitLineChart
 */
final class LimitLineChart extends ChartPart {
    private XmlTag limitLine;

    /**
     * LimitLineChart
     * @param context - Context
     * @param limitLine - XmlTag
     * @param leftMargin - int
     */
    LimitLineChart(Context context, XmlTag limitLine, int leftMargin){
        super(context, leftMargin);
        this.limitLine = limitLine;
    }

    @Override
    public final void draw(Canvas canvas){
        float x;

        if(this.limitLine != null){
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setStyle(Paint.Style.STROKE);
            // Dashes are 15px on and 15px off, starting at phase 0, and the stroke is 3px wide.
            paint.setPathEffect(new DashPathEffect(new float[] {15, 15}, 0));
            paint.setStrokeWidth(3);

            float graphHeight = canvas.getHeight()-(marginTop+marginBottom);
            float graphWidth = canvas.getWidth()-(marginLeft+marginRight);

            x = Strings.parseFloat(this.limitLine.getAttribute("xpoint"));
            // Example: with graphWidth 320 and marginLeft 60, xpoint 25 gives 80+60=140. Unlike
            // the dots, x is not truncated to an int.
            x = ((x/100.0f)*graphWidth)+marginLeft;

            Path path = new Path();
            // The line spans from the canvas top down to graphHeight, the same range that the dot
            // and line series map y values into.
            path.moveTo(x, 0);
            path.lineTo(x, graphHeight);

            canvas.drawPath(path, paint);
        }
    }
}
