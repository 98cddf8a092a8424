/*
 * The filter behind the contact adapter. On each pass it reads every phone contact, keeps those
 * with a compared field that starts with the typed text, and publishes them sorted by name into
 * the adapter's shared list. The rowmodel element decides which contact fields are compared.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

final class ContactFilter extends Filter {
    final TemplateSMSComposeActivity activity;
    private final ContactAdapter adapter;
    private final Template.TemplateElement element;

    ContactFilter(TemplateSMSComposeActivity activity, ContactAdapter contactAdapter, Template.TemplateElement element) {
        this.activity = activity;
        assert contactAdapter != null : "Invalid SMS ContactFilter adapter";
        adapter = contactAdapter;
        this.element = element;
    }

    /**
     * An empty query matches every contact. Otherwise a contact matches when any non-icon field
     * the element names, lowercased and trimmed, starts with the query. For example, the query
     * "jo" matches the name " John".
     */
    private static boolean matchesQuery(String query, Template.TemplateElement elem, ContactItem contact) {
        if (query.equals("")) {
            return true;
        }
        boolean selected = false;
        if (elem != null) {
            for (String att : (java.util.Set<String>) elem.getAttributeNames()) {
                if (!"iconid".equals(att)) {
                    // Each attribute value names the ContactItem field to read, for example lefttop
                    // reads name.
                    String val = contact.getValue(elem.getAttribute(att));
                    if (val != null && val.toLowerCase().trim().startsWith(query)) {
                        selected = true;
                        break;
                    }
                }
            }
        }
        return selected;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        List<ContactItem> contacts = new ArrayList();
        // The query is lowercased but not trimmed. A field value is trimmed before comparing, so a
        // query with a leading space never matches.
        String query = "";
        if (constraint != null) {
            query = constraint.toString().toLowerCase();
        }
        FilterResults results = new FilterResults();
        List<ContactItem> allContacts = new ArrayList();
        // Contacts are read again from the provider on every pass, on the filter's background
        // thread.
        allContacts.addAll(this.adapter.readContacts());
        // A null constraint keeps every contact, the same as an empty one.
        if (constraint == null) {
            contacts.addAll(allContacts);
        } else {
            for (ContactItem contact : allContacts) {
                if (matchesQuery(query, this.element, contact)) {
                    contacts.add(contact);
                }
            }
        }
        results.count = contacts.size();
        results.values = contacts;
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults filterResults) {
        ContactAdapter contactAdapter = this.adapter;
        // Runs on the UI thread. The sorted copy replaces the adapter's list as a whole before the
        // adapter redraws. Null values leave the current list as it was.
        List<ContactItem> items = (List) filterResults.values;
        if (items != null) {
            // Sorted by name; contacts whose names compare equal all stay.
            List<ContactItem> orderedList = new ArrayList(items);
            Collections.sort(orderedList, new ContactNameComparator());
            contactAdapter.contacts.set(orderedList);
            contactAdapter.notifyDataSetChanged();
        }
    }
}
