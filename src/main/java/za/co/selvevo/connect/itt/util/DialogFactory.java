/*
 * Shows and removes managed Activity dialogs keyed by DialogType codes, and builds the dialog for
 * a given id. show and hide pass type.code to the Activity, and createDialog maps that same int
 * back to a DialogType.
 */
package za.co.selvevo.connect.itt.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import unnamed.StringUtils;

import za.co.selvevo.connect.rmbpb.R;

public class DialogFactory
{
    private static final String TAG = DialogFactory.class.getSimpleName();

    public static void show(final Activity activity, final DialogType type)
    {
        activity.showDialog(type.code);
    }

    /**
     * Closes the dialog if it is shown.
     */
    public static void hide(final Activity activity, final DialogType type)
    {
        // removeDialog also discards the managed instance, so a later show creates a new dialog.
        activity.removeDialog(type.code);
    }

    public static Dialog createDialog(final Activity activity, final int dialogId)
    {
        DialogType dialogType = null;
        // An id that matches no DialogType leaves the type null, and the method returns null.
        for (final DialogType type : DialogType.values())
        {
            if (type.code == dialogId)
            {
                dialogType = type;
                break;
            }
        }
        Dialog dialog = null;
        if (dialogType != null)
        {
            // FETCH gets the custom busy layout; LOGIN and LOGOUT get a spinner showing their
            // message; none of them can be cancelled.
            if (dialogType == DialogType.FETCH)
            {
                dialog = new Dialog(activity, R.style.BusyDialog);
                dialog.setContentView(R.layout.dialog_fetch);
                dialog.setCancelable(false);
            }
            else
            {
                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (!StringUtils.isEmpty(dialogType.message))
                {
                    pd.setMessage(dialogType.message);
                }
                pd.setCancelable(false);
                dialog = pd;
            }
        }
        return dialog;
    }
}
