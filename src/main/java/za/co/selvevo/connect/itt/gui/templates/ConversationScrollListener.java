package za.co.selvevo.connect.itt.gui.templates;

import android.widget.AbsListView;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * When the user drags the list, the screen no longer scrolls back to a kept message.
 */
public final class ConversationScrollListener implements AbsListView.OnScrollListener {
    final TemplateSMSConversationViewActivity activity;

    public ConversationScrollListener(TemplateSMSConversationViewActivity tscvs) {
        activity = tscvs;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1 is SCROLL_STATE_TOUCH_SCROLL.
        if (scrollState == 1) {
            TemplateSMSConversationViewActivity.setListPosition(this.activity, null);
            TemplateSMSConversationViewActivity.clearTopItemId(this.activity);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
