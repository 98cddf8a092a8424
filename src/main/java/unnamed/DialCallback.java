/*
 * Holds the screen and the id of its call action. dial hands both, with the number, to the
 * screen's static invokeAction, which sends the number as given.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * Places a call from the contacts screen: submits its call action with the number as parent and
 * the screen's numbers as forms; the server answers with the call screen.
 */
public class DialCallback {

	private final TemplateContactsViewActivity activity;

	private final String uiid;

	public DialCallback(final TemplateContactsViewActivity activity, final String uiid) {
		this.activity = activity;
		this.uiid = uiid;
	}

	public void dial(final String number) {
		TemplateContactsViewActivity.invokeAction(activity, uiid, number);
	}
}
