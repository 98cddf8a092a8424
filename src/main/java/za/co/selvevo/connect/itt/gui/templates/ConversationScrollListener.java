/*
 * A scroll listener for the conversation list. It drops any remembered list position and top item
 * id the moment a finger drag starts. Other scroll states and the scroll callback change nothing.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.AbsListView;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * When the user drags the list, the screen no longer scrolls back to a kept message.
 */
public final class ConversationScrollListener implements AbsListView.OnScrollListener {
    final TemplateSMSConversationViewActivity activity;

    public ConversationScrollListener(TemplateSMSConversationViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a touch drag clears them; fling and idle states pass through.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            TemplateSMSConversationViewActivity.setListPosition(this.activity, null);
            TemplateSMSConversationViewActivity.clearTopItemId(this.activity);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
