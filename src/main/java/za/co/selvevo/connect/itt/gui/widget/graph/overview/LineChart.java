/*
 * An Android View that paints the overview chart by calling draw on each ChartPart in the public
 * charts list, in list order, so later parts paint over earlier ones. Nothing is drawn while data
 * is null. Assigning either public field does not trigger a redraw by itself.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

/**
 * LineChart
 */
public class LineChart extends View {
    public XmlTag data;
    public List<ChartPart> charts = new ArrayList<>();

    public LineChart(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
    }

    /**
     * Returns true when at least one chart child has a chartitem child. It returns false when
     * there are no charts or every chart is empty.
     */
    public static boolean hasChartItems(XmlTag overviewdata){
        boolean hasItems = false;
        List<XmlTag> charts = overviewdata.getChildren("chart");
        if(charts.size() > 0){
            for(XmlTag chart : charts){
                if(chart.getChildren("chartitem").size() > 0){
                    hasItems = true;
                }
            }
        }
        return hasItems;
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(data != null) {
            for (ChartPart chart : charts) {
                chart.draw(canvas);
            }
        }
    }
}
