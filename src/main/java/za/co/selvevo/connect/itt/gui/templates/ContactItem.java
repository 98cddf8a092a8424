package za.co.selvevo.connect.itt.gui.templates;

/**
 * Name and number of a picked suggestion, as returned by getItem.
 */
public final class ContactItem {
    public final String name;
    public final String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * The field a row model names: "name" or "number".
     */
    public String getValue(String field) {
        return "name".equals(field) ? name : "number".equals(field) ? number : null;
    }
}
