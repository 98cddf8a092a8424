/*
 * Shows the SMS list layout through the list-template base, with an SmsRowModelFactory, search off
 * and row models keyed by rowmodelmap; its click and create handlers only log before deferring to
 * the superclass.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.os.Bundle;
import android.view.View;

import unnamed.RowModelFactory;
import unnamed.LogUtil;
import unnamed.SmsRowModelFactory;

import za.co.selvevo.connect.rmbpb.R;

public class TemplateSMSEditActivity extends TemplateListViewActivity {

	private static final String logTag = TemplateSMSEditActivity.class
			.getSimpleName();

	public TemplateSMSEditActivity() {
		this(R.layout.zone_template_sms_view);
	}

	public TemplateSMSEditActivity(int viewId) {
		this(viewId, new SmsRowModelFactory());
	}

	/**
	 * The factory and flags are set straight after super(viewId), before any lifecycle callback
	 * can run.
	 */
	private TemplateSMSEditActivity(int viewId, RowModelFactory rowModelFactory) {
		super(viewId);
		this.rowModelFactory = rowModelFactory;
		searchEnabled = false;
		rowModelKey = "rowmodelmap";
	}

	@Override
	public void onClick(final View v) {
		LogUtil.debug(logTag, "onClick [" + v.getId() + "]");
		super.onClick(v);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		LogUtil.debug(logTag, "onCreate");
		super.onCreate(savedInstanceState);

	}
}
