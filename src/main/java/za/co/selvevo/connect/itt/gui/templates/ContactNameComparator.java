/*
 * Orders contacts by name, ignoring case and leading or trailing spaces. For example, " bob" and
 * "Bob" compare as equal.
 */
package za.co.selvevo.connect.itt.gui.templates;

import java.util.Comparator;


final class ContactNameComparator implements Comparator<ContactItem> {
    ContactNameComparator() {
    }

    @Override
    public final int compare(ContactItem first, ContactItem second) {
        return first.getValue("name").trim().toLowerCase().compareTo(second.getValue("name").trim().toLowerCase());
    }
}
