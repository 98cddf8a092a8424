/*
 * Draws scatter dots for every chart tag whose type attribute is DOT and ignores other chart tags.
 * Each tag's chartitem children are sorted with DotPointComparator. Each xpoint/ypoint pair is
 * then read as a percentage of the plot area inside the margins and drawn as a filled circle of
 * radius 8 pixels, in the tag's fillcolor or the teal resource colour.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Strings;
import za.co.selvevo.connect.rmbpb.R;

/**
 * DotChart
 */
final class DotChart extends ChartPart {
    private List<XmlTag> items;
    private Context context;

    /**
     * DotChart
     * @param context - Context
     * @param items - XmlTag list
     * @param leftMargin - int
     */
    DotChart(Context context, List<XmlTag> items, int leftMargin){
        super(context, leftMargin);
        this.items = items;
        this.context = context;
    }

    @Override
    public final void draw(Canvas canvas){
        float y;
        String type;
        for(XmlTag item : this.items){
            type = item.getAttribute("type");
            if("DOT".equals(type)){
                String fillColor = item.getAttribute("fillcolor");
                List<XmlTag> chartitems = item.getChildren("chartitem");
                Collections.sort(chartitems, new DotPointComparator(this));

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // An empty or missing fillcolor falls back to teal; any other value goes to
                // Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
                if(TextUtils.isEmpty(fillColor)) {
                    paint.setColor(ContextCompat.getColor(this.context, R.color.teal));
                } else {
                    paint.setColor(Color.parseColor(fillColor));
                }
                paint.setDither(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                // Every dot is shifted 3dp down, the same shift LineSeriesChart applies, so dots
                // and lines share one mapping.
                float bottomAdjust = Strings.dpToPx(this.context, 3);
                float graphWidth = canvas.getWidth()-(marginLeft+marginRight);
                float graphHeight = canvas.getHeight()-(marginTop+marginBottom);

                for(XmlTag chartitem : chartitems){
                    float x = Strings.parseFloat(chartitem.getAttribute("xpoint"));
                    y = Strings.parseFloat(chartitem.getAttribute("ypoint"));
                    // Example at density 1 with leftMargin 60: a 400x300 canvas gives graphWidth
                    // 320 and graphHeight 270. xpoint 50 maps to 160+60=220, and ypoint 25 maps to
                    // 270-67.5, truncated to 202, plus 3, giving 205. ypoint 100 sits at the
                    // canvas top and ypoint 0 at graphHeight.
                    canvas.drawCircle((int) ((x/100.0f)*graphWidth)+marginLeft, ((int) (graphHeight-((y/100.0f)*graphHeight)))+bottomAdjust, 8, paint);
                }
            }
        }
    }
}
