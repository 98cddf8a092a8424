/*
 * Passes each edit of a search field to the screen it was made for: the list screen's search or
 * the SMS contacts screen's keypad filter. Exactly one of the two fields is set, by whichever
 * constructor ran.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;

/**
 * Filters a list screen's rows by the text of its search field; the SMS contacts screen's by the
 * text's keypad digits.
 */
public class SearchWatcher implements TextWatcher {

	private final TemplateListViewActivity activity;

	private final TemplateSMSContactsViewActivity smsContacts;

	public SearchWatcher(final TemplateListViewActivity activity) {
		this.activity = activity;
		smsContacts = null;
	}

	public SearchWatcher(final TemplateSMSContactsViewActivity activity) {
		this.activity = null;
		smsContacts = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (activity != null) {
			// The whole current text is sent each time, not just the changed part, so the screen
			// filters from scratch on every keystroke.
			activity.search(s.toString());
		} else {
			smsContacts.filterByPhoneKeypad(s.toString());
		}
	}
}
