/*
 * Restores the conversation list to a saved message, then forgets that message.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * After "load more", brings back the message that was on top before the older ones came, once.
 */
public class TopItemScroller implements Runnable {

	private final TemplateSMSConversationViewActivity activity;

	private final int position;

	public TopItemScroller(final TemplateSMSConversationViewActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		// Header views come first in the list, so their count is added: with one header, position
		// 3 selects row 4.
		activity.listView.setSelection(activity.listView.getHeaderViewsCount() + position);
		TemplateSMSConversationViewActivity.clearTopItemId(activity);
	}
}
