/*
 * A SubmitTask for screens with menu forms, submitted under a separate type.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Submits under the given type: the screen's menu forms when it has them, else its forms.
 */
public class TypedSubmitTask extends SubmitTask {

	private final String type;

	public TypedSubmitTask(final ZoneActivity activity, final String uiid, final String parent, final String type) {
		super(activity, uiid, parent);
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		// The parent's step runs first, starting the connection and loading the screen's forms, so
		// the menu forms can then replace them.
		super.onPreExecute();
		final Form[] menuForms = ZoneActivity.getMenuFormsOf(activity);
		if (menuForms != null) {
			forms = menuForms;
		}
	}

	@Override
	protected Void doInBackground(final Void... params) {
		((FNBZone) activity.getApplication()).submitForms(type, null, new Parent(parent), forms);
		return null;
	}
}
