package za.co.selvevo.connect.itt.gui.templates;

import java.util.Comparator;

import za.co.selvevo.connect.itt.entity.RowData;

/**
 * Orders by name, ignoring case and outer spaces. A null name throws.
 */
final class ContactNameComparator implements Comparator {
    ContactNameComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        RowData first = (RowData) obj;
        RowData second = (RowData) obj2;
        return first.getValue("name").trim().toLowerCase().compareTo(second.getValue("name").trim().toLowerCase());
    }
}
