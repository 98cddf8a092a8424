/*
 * Supplies rows for a recipient auto-complete list. Its filter reads all phone contacts, keeps the
 * matches and publishes a sorted list; getCount, getItem and getView then read that list from the
 * shared reference. The row model built in the constructor tells the filter which contact fields
 * to compare with the typed text. Row views are inflated once and reused through a view holder
 * kept in the view's tag.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import android.database.Cursor;
import android.provider.ContactsContract;

import org.xml.sax.helpers.AttributesImpl;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

/**
 * Recipient suggestions. Rows come from the phone's contacts (ContactsContract) through ContactFilter and are held in
 * an AtomicReference swapped whole on each publish.
 */
public final class ContactAdapter extends BaseAdapter implements Filterable {
    final TemplateSMSComposeActivity activity;
    private final ContactFilter filter;
    /**
     * Starts as an empty list, so count and lookups work before the first filter pass. The
     * filter's publishResults replaces it with a new sorted list.
     */
    final AtomicReference<List<ContactItem>> contacts = new AtomicReference();
    private final LayoutInflater inflater;

    public ContactAdapter(TemplateSMSComposeActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Arguments are name then value pairs. The lefttop and leftbottom values name the
        // ContactItem fields name and number, so typed text is matched against either one. The
        // filter skips the iconid pair.
        filter = new ContactFilter(activity, this, rowModel("iconid", "iconid", "lefttop", "name", "leftbottom", "number"));
        contacts.set(new ArrayList());
    }

    @Override
    public final int getCount() {
        return contacts.get().size();
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        if (position < contacts.get().size()) {
            return contacts.get().get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup container) {
        View view = v;
        ContactItem item = contacts.get().get(position);
        if (item != null) {
            ContactViewHolder viewHolder;
            // A fresh row gets a view holder stored as its tag, and a recycled row reuses that
            // holder. As a result, findViewById runs once per row view.
            if (v == null) {
                view = this.inflater.inflate(R.layout.sms_contact, container, false);
                viewHolder = new ContactViewHolder(view.findViewById(R.id.name), view.findViewById(R.id.number));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(item.getValue("name"));
            viewHolder.numberView.setText(item.getValue("number"));
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Turns a flat list of name, value pairs into the attributes of a rowmodelmap element. It
     * needs an even count of arguments, or reading the last value throws.
     */
    private static Template.TemplateElement rowModel(String... pairs) {
        AttributesImpl attributes = new AttributesImpl();
        for (int i = 0; i < pairs.length; i += 2) {
            attributes.addAttribute("", pairs[i], pairs[i], "CDATA", pairs[i + 1]);
        }
        return new Template.TemplateElement("rowmodelmap", attributes);
    }

    /**
     * Each phone number of the phone's contacts, with its contact's name.
     */
    final List<ContactItem> readContacts() {
        List<ContactItem> items = new ArrayList<ContactItem>();
        // Queries the contacts provider for the display name and number of every phone data row,
        // with no selection or sort order. This gives one item per number, so a contact with two
        // numbers yields two items.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, null);
        // A null cursor yields an empty list. The finally block closes the cursor even if reading
        // a row throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }
}
