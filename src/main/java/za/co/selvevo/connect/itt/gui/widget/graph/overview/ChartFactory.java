/*
 * Builds one ChartPart from a type string, passing each part the slice of the XmlTag source it
 * draws. DOT and LINE get the chart children, LABELS gets the labels child, LIMITLINE gets the
 * dottedline child, LEGEND gets the whole source and NODATA gets nothing. leftMargin goes only to
 * the four parts that take it; LEGEND and NODATA use the ChartPart default margins.
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import android.content.Context;

import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

/**
 * ChartFactory
 */
public final class ChartFactory {
    /**
     * Create a widget based on a given type.
     * @param context - Context
     * @param type - String
     * @param source - XmlTag
     * @param leftMargin - int
     * @return ChartPart
     */
    public static ChartPart create(Context context, String type, XmlTag source, int leftMargin){
        XmlTag node;
        List<XmlTag> nodes;
        ChartPart widget = null;

        // Matching is case-sensitive, and switching on a null String throws NullPointerException.
        switch(type){
            case "DOT":
                nodes = source.getChildren("chart");
                widget = new DotChart(context, nodes, leftMargin);
                break;
            case "LABELS":
                node = source.getChild("labels");
                widget = new LabelsChart(context, node, leftMargin);
                break;
            case "LIMITLINE":
                node = source.getChild("dottedline");
                widget = new LimitLineChart(context, node, leftMargin);
                break;
            case "LINE":
                nodes = source.getChildren("chart");
                widget = new LineSeriesChart(context, nodes, leftMargin);
                break;
            case "LEGEND":
                widget = new LegendChart(context, source);
                break;
            case "NODATA":
                widget = new NoDataChart(context);
                break;
        }
        // A type matching no case leaves widget null, so the caller gets null back, not an
        // exception.
        return widget;
    }
}
