/*
 * A runnable that refreshes the conversation list's adapter, which sits inside a header wrapper.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.HeaderViewListAdapter;

import fnb.adapters.ConversationAdapter;

final class RefreshAdapterTask implements Runnable {
    final TemplateSMSConversationViewActivity activity;
    final String query;

    RefreshAdapterTask(TemplateSMSConversationViewActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void run() {
        // Each layer is checked for null, so running before the list or its adapter exists does
        // nothing. The casts expect a header-wrapped ConversationAdapter.
        if (this.activity.listView != null) {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.activity.listView.getAdapter();
            if (adapter != null) {
                ConversationAdapter wrappedAdapter = (ConversationAdapter) adapter.getWrappedAdapter();
                if (wrappedAdapter != null) {
                    wrappedAdapter.refresh();
                }
            }
        }
    }
}
