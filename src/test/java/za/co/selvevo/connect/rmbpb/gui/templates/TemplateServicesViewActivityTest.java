/*
 * Tests the services form screen: choosing a select row submits every form value, with the chosen
 * select true and the others false. It also checks that the contact edit template opens its own
 * subclass over the same form, and that a screen started without a template can still save state.
 * FORM is the shared body that follows the ui element's opening tag. open casts the started
 * activity to whatever subclass the intent names.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateServicesViewActivityTest {

	/**
	 * Form rows follow the order of the controls: row 0 is the note input, row 1 is Gold card, and
	 * row 2 is Silver card.
	 */
	private static final String FORM = "<instruction text='Choose'/>"
			+ "<formcontrol type='INPUT' key='note' label='Note'/>"
			+ "<formcontrol type='SELECT' key='gold' label='Gold card'/>"
			+ "<formcontrol type='SELECT' key='silver' label='Silver card'/>"
			+ "<selectsubmit uiid='fester.cards.order' parent='acc1'/></ui>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	private <T extends TemplateServicesViewActivity> T open(final String xml) throws Exception {
		final Template template = TemplateTest.parse(xml);
		final Intent intent = IntentFactory.createIntent(zone, template);
		// The casts are unchecked: the class comes from the intent, so a caller whose T does not
		// match gets a ClassCastException at its assignment.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	@Test
	public void choosingARowSubmitsTheFormWithThatChoice() throws Exception {
		final TemplateServicesViewActivity activity = open("<ui id='cards' template='ui.templates.services.view'>" + FORM);
		final TableLayout form = (TableLayout) activity.findViewById(R.id.form);
		((TextView) form.getChildAt(0).findViewById(R.id.control_value)).setText("urgent");
		// Clicking row 2 chooses the silver select.
		form.getChildAt(2).performClick();

		// SubmitTask sends from a background thread.
		Intent submit = null;
		// Polls up to 100 times at 20 ms and keeps the last CM_SUBMIT seen. If none comes, submit
		// stays null and getStringExtra then throws NullPointerException.
		for (int i = 0; i < 100 && submit == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				submit = ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction()) ? intent : submit;
			}
		}
		assertEquals("fester.cards.order", submit.getStringExtra("type"));
		assertEquals("acc1", ((Parent) submit.getParcelableExtra("parent")).id);
		final Parcelable[] forms = submit.getParcelableArrayExtra("form");
		// Every control is sent in the order declared, and only the clicked select is true.
		assertArrayEquals(new String[] { "key:note value:urgent", "key:gold value:false", "key:silver value:true" },
				new String[] { forms[0].toString(), forms[1].toString(), forms[2].toString() });
	}

	@Test
	public void aContactEditTemplateOpensTheContactForm() throws Exception {
		final TemplateServicesViewActivity activity = open("<ui id='contact' template='ui.templates.contact.edit.view'>" + FORM);

		assertEquals(TemplateContactEditActivity.class, activity.getClass());
		final View row = ((TableLayout) activity.findViewById(R.id.form)).getChildAt(1);
		assertEquals("Gold card", ((TextView) row.findViewById(R.id.control_label)).getText().toString());
	}

	@Test
	public void aScreenWithoutATemplateSavesItsState() {
		// There is no intent and so no template; the test passes as long as saving the state does
		// not throw.
		Robolectric.buildActivity(TemplateServicesViewActivity.class).setup().saveInstanceState(new Bundle());
	}
}
