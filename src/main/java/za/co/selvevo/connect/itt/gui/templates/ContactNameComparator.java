package za.co.selvevo.connect.itt.gui.templates;

import java.util.Comparator;


/**
 * Orders by name, ignoring case and outer spaces. A null name throws.
 */
final class ContactNameComparator implements Comparator {
    ContactNameComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        ContactItem first = (ContactItem) obj;
        ContactItem second = (ContactItem) obj2;
        return first.getValue("name").trim().toLowerCase().compareTo(second.getValue("name").trim().toLowerCase());
    }
}
