package za.co.selvevo.connect.itt.gui.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import fnb.services.ContactsSource;
import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.entity.RowData;
import za.co.selvevo.connect.itt.entity.Template$TemplateElement;
import za.co.selvevo.connect.rmbpb.R;

/**
 * Recipient suggestions. Rows come from the contacts source through ContactFilter and are held in
 * an AtomicReference swapped whole on each publish.
 */
final class ContactAdapter extends BaseAdapter implements Filterable {
    final TemplateSMSComposeActivity activity;
    private final ContactFilter filter;
    final AtomicReference<List<RowData>> contacts = new AtomicReference();
    final ContactsSource contactsSource;
    private final LayoutInflater inflater;

    ContactAdapter(TemplateSMSComposeActivity tscs) {
        activity = tscs;
        contactsSource = ((FNBApp) tscs.getApplicationContext()).contactsSource;
        inflater = LayoutInflater.from(tscs);
        // This map tells ContactFilter which fields to search. lefttop reads name and leftbottom
        // reads number, while iconid is excluded by the filter.
        filter = new ContactFilter(tscs, this, Template$TemplateElement.parse("<rowmodelmap type='FOUR_ICON' left='' right='' iconid='iconid' bigfield='' lefttop='name' leftbottom='number' righttop='' rightbottom='' checked='' direction='' iconaction='' />"));
        // Starts empty so getCount is 0 before the first filter pass.
        contacts.set(new ArrayList());
    }

    @Override
    public final int getCount() {
        return ((List) contacts.get()).size();
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final Object getItem(int position) {
        // Positions past the end return null instead of throwing. Position must not be negative.
        if (position < ((List) contacts.get()).size()) {
            return new ContactItem(((RowData) ((List) contacts.get()).get(position)).getValue("name"), ((RowData) ((List) contacts.get()).get(position)).getValue("number"));
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filter passes.
        return (long) position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup container) {
        View view = v;
        RowData item = (RowData) ((List) contacts.get()).get(position);
        if (item != null) {
            ContactViewHolder viewHolder;
            if (v == null) {
                view = this.inflater.inflate(R.layout.sms_contact, container, false);
                viewHolder = new ContactViewHolder((TextView) view.findViewById(R.id.name), (TextView) view.findViewById(R.id.number));
                view.setTag(viewHolder);
            } else {
                // A recycled view always carries the holder set when it was inflated.
                viewHolder = (ContactViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(item.getValue("name"));
            viewHolder.numberView.setText(item.getValue("number"));
        } else {
            view = null;
        }
        return view;
    }
}
