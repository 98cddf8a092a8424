/*
 * Acts on the answer dialog's recorded choice after it closes, so the call starts only once the
 * dialog is gone.
 */
package unnamed;

import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Makes the call the way the user chose in the {@link AnswerCallDialog}: over data with the
 * template's VoIP account, as a phone call, or not at all (the call screen closes).
 */
public class AnswerDismissListener implements DialogInterface.OnDismissListener {

	private final TemplateCallViewActivity activity;

	private final AnswerCallDialog dialog;

	/**
	 * The VoIP account the data call uses; a phone call does not need it.
	 */
	private final Template.TemplateElement account;

	private final String number;

	public AnswerDismissListener(final TemplateCallViewActivity activity, final AnswerCallDialog dialog, final Template.TemplateElement account,
			final String number) {
		this.activity = activity;
		this.dialog = dialog;
		this.account = account;
		this.number = number;
	}

	@Override
	public void onDismiss(final DialogInterface unused) {
		// onDismiss runs after the button's onClick, so choice is set by then; any other value,
		// including 0 from back or a touch outside, closes the call screen.
		if (dialog.choice == DialogInterface.BUTTON_POSITIVE) {
			TemplateCallViewActivity.startOutgoingCall(activity, number, account);
		} else if (dialog.choice == DialogInterface.BUTTON_NEGATIVE) {
			TemplateCallViewActivity.dialOutNumber(activity, number);
		} else {
			activity.finish();
		}
	}
}
