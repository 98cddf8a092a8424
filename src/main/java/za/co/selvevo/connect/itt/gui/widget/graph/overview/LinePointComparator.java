/*
 * Orders chartitem tags for LineSeriesChart by the string value of their point attribute, which
 * sets the order the path is built in. The comparison is lexicographic, putting "10" before "9".
 */
package za.co.selvevo.connect.itt.gui.widget.graph.overview;

import java.util.Comparator;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

/**
 * LinePointComparator
 */
final class LinePointComparator implements Comparator {
    final LineSeriesChart owner;

    LinePointComparator(LineSeriesChart lineSeriesChart) {
        this.owner = lineSeriesChart;
    }

    @Override
    public final int compare(Object object1, Object object2){
        XmlTag node1 = (XmlTag)object1;
        XmlTag node2 = (XmlTag)object2;
        return node1.getAttribute("point").compareTo(node2.getAttribute("point"));
    }
}
