/*
 * Handler for the dismiss button. It closes the dialog first and then runs the callback, so the
 * callback always finds the dialog already dismissed.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final DismissCallback callback;
    final OptionsDialog dialog;

    DismissClickListener(OptionsDialog optionsDialog, DismissCallback dismissCallback) {
        dialog = optionsDialog;
        callback = dismissCallback;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        callback.onDismiss();
    }
}
