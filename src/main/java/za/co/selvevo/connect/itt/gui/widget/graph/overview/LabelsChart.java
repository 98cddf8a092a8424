/*
 * Draws the axis labels held in a labels tag. Each xlabel child is centred along the bottom, with
 * an optional bottomlabel footnote beneath it. Each ylabel child is drawn at the left edge.
 * Positions come from each child's point attribute read as a percentage. draw lays out the x
 * labels and then calls drawYLabels; nothing is drawn when the labels node is null.
 * createLabelPaint is public and static, giving the grey, antialiased 10dp paint without an
 * instance.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Strings;

/**
 * LabelsChart
 */
public final class LabelsChart extends ChartPart {
    private Context context;
    private XmlTag node;

    /**
     * LabelsChart
     * @param context - Context
     * @param labelsNode - XmlTag
     * @param leftMargin - int
     */
    LabelsChart(Context context, XmlTag labelsNode, int leftMargin) {
        super(context, leftMargin);
        this.context = context;
        this.node = labelsNode;
    }

    /**
     * Create the paint to use for the labels
     * @param context - Context
     * @return Paint
     */
    public static Paint createLabelPaint(Context context){
        float textSize = Strings.dpToPx(context, 10);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#aaaaaa"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Draw the yLabels to the canvas
     * @param canvas - Canvas
     */
    private void drawYLabels(Canvas canvas){
        float y;
        Rect bounds;
        String label;

        Paint paint = createLabelPaint(this.context);
        List<XmlTag> labels = this.node.getChildren("ylabel");
        float graphHeight = canvas.getHeight()-(marginTop+marginBottom);
        for(XmlTag labelNode : labels){
            y = Strings.parseFloat((labelNode.getAttribute("point")));
            label = labelNode.getAttribute("label");

            bounds = new Rect();
            // Only the first character is measured, so bounds.height() is that glyph's height,
            // which is then used as a baseline offset.
            paint.getTextBounds(label, 0, 1, bounds);
            // Text starts at x 0, not at marginLeft. Point 100 puts the baseline one glyph height
            // below the top, and point 0 puts it at graphHeight plus that height.
            canvas.drawText(label, 0, (int) (graphHeight-((y/100.0f)*graphHeight))+bounds.height(), paint);
        }
    }

    @Override
    public final void draw(Canvas canvas){
        if(this.node != null) {
            Rect bounds;
            String label;
            Paint paint = createLabelPaint(this.context);
            List<XmlTag> xLabels = this.node.getChildren("xlabel");
            String footnote;
            float x, y;
            float xOffset, yOffset;
            boolean hasFn;
            float bottomAdjust;

            // The x labels use the full canvas height and subtract the margins only from the
            // width.
            float graphHeight = canvas.getHeight();
            float graphWidth = canvas.getWidth();

            for (XmlTag labelNode : xLabels) {
                x = Strings.parseFloat((labelNode.getAttribute("point")));
                label = labelNode.getAttribute("label");
                footnote = labelNode.getAttribute("bottomlabel");

                bounds = new Rect();
                // This measures the first character of label+footnote, which is the label's first
                // character unless the label is empty.
                paint.getTextBounds(label+footnote, 0, 1, bounds);

                // Centre alignment makes xOffset the horizontal middle of each drawn string.
                paint.setTextAlign(Paint.Align.CENTER);
                hasFn = false;
                // Example at density 1: a 400px width with margins 60 and 20 leaves 320, so point
                // 50 gives 160, plus half the glyph width, plus 60.
                xOffset = ((int) ((x/100.0f)*(graphWidth-(marginLeft+marginRight))))+(bounds.width()/2)+marginLeft;
                // The footnote baseline sits one glyph height above the canvas bottom.
                yOffset = (graphHeight-bounds.height());
                if (!TextUtils.isEmpty(footnote)) {
                    canvas.drawText(footnote, xOffset, yOffset, paint);
                    hasFn = true;
                }
                // With a footnote, the label is raised a full glyph height plus 3dp above it;
                // without one, it is raised only half a glyph height.
                bottomAdjust = hasFn ? bounds.height()+Strings.dpToPx(context, 3) : bounds.height()/2;
                if (!TextUtils.isEmpty(label)) {
                    canvas.drawText(label, xOffset, yOffset-bottomAdjust, paint);
                }
            }

            drawYLabels(canvas);
        }
    }
}
