package za.co.selvevo.connect.itt.gui.templates;

import android.widget.AbsListView;

/**
 * Tracks whether the user is dragging the list.
 */
final class ConversationScrollListener implements AbsListView.OnScrollListener {
    final TemplateSMSConversationViewActivity activity;

    ConversationScrollListener(TemplateSMSConversationViewActivity tscvs) {
        activity = tscvs;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1 is SCROLL_STATE_TOUCH_SCROLL. A fling or the idle state clears isScrolling.
        if (scrollState == 1) {
            this.activity.isScrolling = true;
        } else {
            this.activity.isScrolling = false;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
