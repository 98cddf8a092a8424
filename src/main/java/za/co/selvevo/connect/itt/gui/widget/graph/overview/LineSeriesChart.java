/*
 * Draws a connected line for every chart tag whose type attribute is LINE and skips other types
 * such as DOT. Each tag's chartitem children are sorted with LinePointComparator. Their
 * xpoint/ypoint percentages are mapped to pixels exactly as DotChart maps its dots, then joined
 * into one Path stroked in the tag's fillcolor or teal.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Strings;
import za.co.selvevo.connect.rmbpb.R;

/**
 * LineSeriesChart
 */
final class LineSeriesChart extends ChartPart {
    private List<XmlTag> points;
    private Context context;

    /**
     * LineSeriesChart
     * @param context - Context
     * @param points - XmlTag list
     * @param leftMargin - int
     */
    LineSeriesChart(Context context, List<XmlTag> points, int leftMargin) {
        super(context, leftMargin);
        this.points = points;
        this.context = context;
    }

    @Override
    public final void draw(Canvas canvas){
        boolean start;
        float x, y;
        String type;

        float bottomAdjust;
        float graphWidth, graphHeight;

        for(XmlTag item : this.points){
            type = item.getAttribute("type");
            if("LINE".equals(type)){
                String fillColor = item.getAttribute("fillcolor");
                List<XmlTag> chartitems = item.getChildren("chartitem");
                Collections.sort(chartitems, new LinePointComparator(this));

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Missing or empty fillcolor falls back to teal; anything else must be a string
                // Color.parseColor accepts.
                if(TextUtils.isEmpty(fillColor)) {
                    paint.setColor(ContextCompat.getColor(this.context, R.color.teal));
                } else {
                    paint.setColor(Color.parseColor(fillColor));
                }
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // A corner radius of 25 rounds every vertex, so the series bends smoothly at each
                // point.
                paint.setPathEffect(new CornerPathEffect(25));
                paint.setAntiAlias(true);
                paint.setStrokeWidth(5);

                Path path = new Path();

                // start makes the first point of each series a moveTo, so each tag's path begins
                // fresh rather than continuing from a previous point.
                start = true;
                bottomAdjust = Strings.dpToPx(this.context, 3);

                graphWidth = canvas.getWidth()-(marginLeft+marginRight);
                graphHeight = canvas.getHeight()-(marginTop+marginBottom);
                for(XmlTag chartitem : chartitems){
                    x = Strings.parseFloat(chartitem.getAttribute("xpoint"));
                    y = Strings.parseFloat(chartitem.getAttribute("ypoint"));

                    // Example with graphWidth 320, graphHeight 270 and marginLeft 60: xpoint 50
                    // maps to 220, and ypoint 25 maps to 202.5, truncated to 202, plus the 3dp
                    // shift.
                    x = (int)((x/100.0f)*graphWidth)+marginLeft;
                    y = ((int)(graphHeight-((y/100.0f)*graphHeight)))+bottomAdjust;

                    if(start){
                        path.moveTo(x, y);
                        start = false;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                // A series with no chartitems leaves the path empty, so nothing is drawn for it.
                canvas.drawPath(path, paint);
            }
        }
    }
}
