/*
 * Draws a legend in the top-right corner of the canvas, with one row per chart tag plus the
 * dottedline tag when there is one. Each row shows bold black 11dp legend text with a short colour
 * line to its left. Every row's text starts at the same x, set by the widest legend text, so the
 * widest reaches the right edge. Rows with no legend text are skipped and take no space, and rows
 * with no fillcolor keep their text but get no colour line.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Strings;

/**
 * LegendChart
 */
final class LegendChart extends ChartPart {
    private List<XmlTag> entries = new ArrayList<>();
    private Context context;
    private int gap;

    /**
     * LegendChart
     * @param context - Context
     * @param overviewData - XmlTag
     */
    LegendChart(Context context, XmlTag overviewData){
        super(context);
        this.context = context;
        // Entries are the chart tags followed by the dottedline tag, if any, so the limit line gets
        // its own legend row.
        this.entries.addAll(overviewData.getChildren("chart"));
        XmlTag dottedLine = overviewData.getChild("dottedline");
        if (dottedLine != null) {
            this.entries.add(dottedLine);
        }
        // gap is the 5dp space between the colour line's right end and the text.
        this.gap = Strings.dpToPx(context, 5);
    }

    /**
     * Get the maximum label width for the labels
     * @param paint - Paint
     * @return int
     */
    private int maxLabelWidth(Paint paint){
        // max is measured with the same bold 11dp paint that draw uses, so the widths match what
        // is drawn. It returns 0 when there are no entries.
        int max = 0;
        int curWidth;

        for(XmlTag entry : this.entries){
            curWidth = (int)paint.measureText(entry.getAttribute("legend"));
            if(curWidth > max) {
                max = curWidth;
            }
        }
        return max;
    }

    @Override
    public final void draw(Canvas canvas){
        String label, fillColor;
        Rect dimensions;

        float graphWidth = canvas.getWidth();
        // Rows start at marginTop, the 20dp default, because this part is built without a
        // leftMargin.
        float y = marginTop;
        float lineWidth = Strings.dpToPx(this.context, 8);
        float padding = Strings.dpToPx(this.context, 8);

        float textSize = Strings.dpToPx(this.context, 11);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#000000"));
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setAntiAlias(true);

        int maxLabelWidth = this.maxLabelWidth(paint);
        for(XmlTag legendNode : this.entries){
            label = legendNode.getAttribute("legend");
            fillColor = legendNode.getAttribute("fillcolor");

            if (!TextUtils.isEmpty(label)) {
                dimensions = new Rect();
                paint.getTextBounds(label, 0, 1, dimensions);

                // Example at density 1: on a 400px canvas with the widest text at 90px, x is 310
                // and the colour line runs from 297 to 305.
                float x = (graphWidth-maxLabelWidth);
                float lineStart = x - lineWidth - this.gap;
                float lineEnd = x - this.gap;
                // y is a text baseline, so the line is raised by half the first glyph's height to
                // sit level with the text.
                float lineY = y-(dimensions.height()/2);

                canvas.drawText(label, x, y, paint);

                Paint colorPaint = new Paint();
                if(!TextUtils.isEmpty(fillColor)) {
                    colorPaint.setColor(Color.parseColor(fillColor));
                    colorPaint.setStrokeWidth(5);
                    canvas.drawLine(lineStart, lineY, lineEnd, lineY, colorPaint);
                }
                // The next baseline moves down by the first glyph's height plus 8dp padding.
                y += dimensions.height() + padding;
            }
        }
    }
}
