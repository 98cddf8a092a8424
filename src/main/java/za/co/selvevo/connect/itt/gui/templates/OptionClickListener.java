/*
 * A click handler for an option button in the options dialog. It closes the dialog and then acts
 * on the type stored in the button's tags.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fnb.services.OptionHandler;
import za.co.selvevo.connect.itt.gui.PermissionActivity;
import za.co.selvevo.connect.itt.util.Strings;
import za.co.selvevo.connect.rmbpb.R;

final class OptionClickListener implements View.OnClickListener {
    final Activity activity;
    final OptionsDialog dialog;
    final OptionHandler optionHandler;
    final Runnable onDone;

    OptionClickListener(OptionsDialog optionsDialog, Runnable runnable, Activity activity, OptionHandler handler) {
        dialog = optionsDialog;
        onDone = runnable;
        this.activity = activity;
        optionHandler = handler;
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes on every click, even when the type is empty and nothing else happens.
        dialog.dismiss();
        String type = (String) v.getTag(R.string.TYPE);
        if (!Strings.isEmpty(type)) {
            // The success runnable runs for every non-empty type except NETWORK_PROVIDER,
            // including types that match no branch below.
            if (!"NETWORK_PROVIDER".equals(type)) {
                onDone.run();
            }
            if ("NETWORK_PROVIDER".equals(type)) {
                // NETWORK_PROVIDER opens the permission screen with the button's value as the
                // number extra. OPTION passes the uiid and parent tags to the option handler.
                activity.startActivity(new Intent(activity, PermissionActivity.class).putExtra("number", (String) v.getTag(R.string.VALUE)));
            } else if ("OPTION".equals(type)) {
                optionHandler.handleOption((String) v.getTag(R.string.UIID), (String) v.getTag(R.string.PARENT));
            }
        }
    }
}
