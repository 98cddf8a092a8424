/*
 * Replaces the text search of SearchTask with a digit search; run, the UI update and the broadcast
 * are inherited.
 */
package unnamed;

import java.util.List;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;

/**
 * A SearchTask by keypad digits: the rows one of whose numbers holds them.
 */
public class NumberSearchTask extends SearchTask {

	public NumberSearchTask(final TemplateSMSContactsViewActivity activity, final SearchableAdapter adapter, final String digits) {
		super(activity, adapter, digits);
	}

	@Override
	protected List find() {
		// The typed digits are passed to the adapter's number matcher.
		return adapter.findDigits(text);
	}
}
