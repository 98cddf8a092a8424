/*
 * A runnable that posts itself again until the given position is the first visible row of the
 * conversation list. It then tells the activity that scrolling has finished.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class ScrollToPositionTask implements Runnable {
    final TemplateSMSConversationViewActivity activity;
    int attempts;
    final int position;

    ScrollToPositionTask(TemplateSMSConversationViewActivity activity, int pos) {
        this.activity = activity;
        position = pos;
        attempts = 10;
    }

    @Override
    public final void run() {
        // Re-posts itself until the list shows the position or the attempts run out
        if (activity.listView.getFirstVisiblePosition() == position) {
            TemplateSMSConversationViewActivity.onScrollFinished(activity);
        } else if (this.attempts-- != 0) {
            // Both selection calls are made on each try. Re-posting to the list's queue means the
            // next check runs on a later pass of the UI thread.
            this.activity.listView.setSelection(this.position);
            this.activity.listView.setSelectionFromTop(this.position, 0);
            this.activity.listView.post(this);
        } else {
            TemplateSMSConversationViewActivity.onScrollFinished(this.activity);
        }
    }
}
