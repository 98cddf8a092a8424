/*
 * When a suggestion is picked, this listener clears the contact field and adds a bubble for the
 * chosen contact.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;
import android.widget.AdapterView;

import android.text.TextUtils;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

public final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final TemplateSMSComposeActivity activity;

    public ContactItemClickListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read from the contact field's own adapter at the clicked position.
        ContactItem item = (ContactItem) TemplateSMSComposeActivity.getContactAdd(this.activity).getAdapter().getItem(position);
        TemplateSMSComposeActivity.getContactAdd(this.activity).setText("");
        // The field is cleared in every case, but a contact without a number adds no bubble.
        if (!TextUtils.isEmpty(item.number)) {
            this.activity.addContactBubble(null, item.name, item.number, true);
        }
    }
}
