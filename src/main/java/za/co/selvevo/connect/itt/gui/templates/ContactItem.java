package za.co.selvevo.connect.itt.gui.templates;

/**
 * Name and number of a picked suggestion, as returned by getItem.
 */
final class ContactItem {
    final String name;
    final String number;

    ContactItem(String str, String str2) {
        name = str;
        number = str2;
    }
}
