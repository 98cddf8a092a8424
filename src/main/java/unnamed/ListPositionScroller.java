/*
 * Scrolls a conversation list back to a kept message.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * Brings back the message the screen kept (its "listpos" over a rotation), once.
 */
public class ListPositionScroller implements Runnable {

	private final TemplateSMSConversationViewActivity activity;

	private final int position;

	public ListPositionScroller(final TemplateSMSConversationViewActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		// Header rows come first in the list, so the message index is shifted past them; with 2
		// headers, message 5 is row 7.
		activity.listView.setSelection(activity.listView.getHeaderViewsCount() + position);
		// The kept position is cleared so it isn't applied again.
		TemplateSMSConversationViewActivity.setListPosition(activity, null);
	}
}
