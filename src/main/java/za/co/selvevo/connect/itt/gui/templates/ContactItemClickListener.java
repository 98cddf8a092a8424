package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;
import android.widget.AdapterView;

import za.co.selvevo.connect.itt.util.Strings;

/**
 * Adds a picked suggestion as a recipient.
 */
final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final TemplateSMSComposeActivity activity;

    ContactItemClickListener(TemplateSMSComposeActivity tscs) {
        activity = tscs;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ContactItem item = (ContactItem) this.activity.recipientInput.getAdapter().getItem(position);
        // The input is cleared even when the contact has no number, so the typed query is always
        // discarded.
        this.activity.recipientInput.setText("");
        if (!Strings.isEmpty(item.number)) {
            this.activity.addRecipient(null, item.name, item.number, true);
        }
    }
}
