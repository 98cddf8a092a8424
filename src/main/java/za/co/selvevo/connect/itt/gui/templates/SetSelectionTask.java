/*
 * A runnable that selects one fixed position in the conversation list when it runs.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class SetSelectionTask implements Runnable {
    final TemplateSMSConversationViewActivity activity;
    final int position;

    SetSelectionTask(TemplateSMSConversationViewActivity activity, int pos) {
        this.activity = activity;
        position = pos;
    }

    @Override
    public final void run() {
        this.activity.listView.setSelection(this.position);
    }
}
