/*
 * Runs the SMS compose screen, where recipients appear as tagged bubble views in a wrapping layout
 * above a message box. The bubble views are the only store of recipients: collectRecipients reads
 * their label and number tags back, and instance state saves and restores them as joined strings.
 * A template from the base activity supplies the two action ids, the starting message, the
 * starting recipients and which field gets focus. Just before each submitForm call, the recipients
 * list is rebuilt from the bubbles plus a "message" entry, and getForms hands that list to the
 * base class.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BubbleListener;
import unnamed.FlipAnimation;
import unnamed.LogUtil;
import unnamed.MessageTextWatcher;
import unnamed.OfflineDialog;
import unnamed.SoftInputListener;
import unnamed.ToggleAnimationListener;
import unnamed.ToggleClickListener;

import za.co.selvevo.connect.itt.gui.templates.ComposeLengthFilter;
import za.co.selvevo.connect.itt.gui.templates.ContactAdapter;
import za.co.selvevo.connect.itt.gui.templates.ContactItem;
import za.co.selvevo.connect.itt.gui.templates.ContactItemClickListener;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.MeasureSoftInputRelativeLayout;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

public class TemplateSMSComposeActivity extends ZoneActivity implements BubbleListener {

	private static final String logTag = TemplateSMSComposeActivity.class.getSimpleName();

	private AutoCompleteTextView contactAdd = null;
	private WrappingLayout contactList = null;

	private EditText messageText = null;

	private TextView  smsCount = null;
	private ImageView sendButton = null;
	private TextView toggleView = null;

	/**
	 * Rebuilt from scratch just before every submit, so between submits it holds whatever the last
	 * submit put there.
	 */
	private List<Form> recipients = new ArrayList<Form>();

	private String focusTarget = null;
	/**
	 * Both action ids stay null when no template is present, since they are only set in onCreate.
	 */
	private String sendActionId = null;
	private String addActionId = null;

	/**
	 * The most characters a message may have: one SMS.
	 */
	public final int maxLength = 160;

	public TemplateSMSComposeActivity() {
		super(R.layout.zone_template_sms_compose, (byte) 0);
	}

	/**
	 * Created at construction, before any views exist; it is attached to the message box only in
	 * onCreate.
	 */
	private TextWatcher textWatcher = new MessageTextWatcher(this);

	// Accessors used by the listener classes.

	public static EditText getMessageText(TemplateSMSComposeActivity context) {
		return context.messageText;
	}

	public static ImageView getSendButton(TemplateSMSComposeActivity context) {
		return context.sendButton;
	}

	public static TextView getSmsCount(TemplateSMSComposeActivity context) {
		return context.smsCount;
	}

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Each call builds a fresh list from the current bubble views, so callers never share or
	 * change the screen's state through it.
	 */
	public static ArrayList<String[]> getRecipients(TemplateSMSComposeActivity context) {
		return context.collectRecipients();
	}

	public static AutoCompleteTextView getContactAdd(TemplateSMSComposeActivity context) {
		return context.contactAdd;
	}

	public static WrappingLayout getContactList(TemplateSMSComposeActivity context) {
		return context.contactList;
	}

	public static TextView getToggleView(TemplateSMSComposeActivity context) {
		return context.toggleView;
	}

	/**
	 * The toggle follows only hasItems, while send needs at least one bubble and a non-empty
	 * message: with 2 bubbles and an empty box the button stays disabled.
	 */
	@Override
	public final void onBubbleCountChanged(int bubbleCount, boolean hasItems) {
		LogUtil.debug(logTag, "onChange(" + bubbleCount + "," + hasItems + ")");

	    if (hasItems) {
			toggleView.setVisibility(View.VISIBLE);
		} else {
			toggleView.setVisibility(View.INVISIBLE);
			LogUtil.debug(logTag, "hid toggle");
		}

		if (bubbleCount > 0 && !TextUtils.isEmpty(messageText.getText())) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}

	}

	/**
	 * With an empty label, no bubble is made; the add action is submitted with the current
	 * recipients and message instead. Otherwise, when keepOpen is false and the autocomplete has
	 * suggestions, the first suggestion replaces the given label and address and the field is
	 * cleared. A bubble is then added unless the exact label and number pair already exists.
	 */
	public final void addContactBubble(String uid, String label, String address, boolean keepOpen) {

		LogUtil.debug(logTag, "addBubble[id:" + uid + "][name:" + label + "][number:" + address + "]");

		if (TextUtils.isEmpty(label)) {

			recipients.clear();
			for (String[] recipient : collectRecipients()) {
				recipients.add(new Form(recipient[1], recipient[0]));
			}

			recipients.add(new Form("message", "" + messageText.getText()));
			submitForm(addActionId, "me");

        } else {

			// keepOpen true is used on restore so saved pairs are not swapped for whatever
			// suggestion the autocomplete holds.
			if (contactAdd != null && !keepOpen && contactAdd.getAdapter().getCount() > 0) {
				ContactItem item = (ContactItem) contactAdd.getAdapter().getItem(0);
				contactAdd.setText("");
				label   = item.name;
				address = item.number;
			}

			// The match is on both label and number, so the same number under a different label
			// still gets its own bubble.
			if (containsRecipient(new String[] {label, address})) {

				LogUtil.debug(logTag, "contact already exists");

			} else {

				TextView view = (TextView) View.inflate(TemplateSMSComposeActivity.this, R.layout.contact_bubble, null);
				view.setText(label);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// String concatenation turns a null uid into the text "null".
				view.setTag(R.string.ID, "" + uid);
				view.setTag(R.string.LABEL, label);
				view.setTag(R.string.NUMBER, address);
				// These tags are what collectRecipients and containsRecipient read back; a bubble
				// without a non-empty NUMBER tag is not counted as a recipient.
				view.setTag(R.string.TYPE, "contact");

				contactList.addChildView(view, true);
				contactList.invalidate();

			}

		}

	}

	@Override
	public final Form[] getForms() {
		return recipients.toArray(new Form[0]);
	}

	@Override
	protected final void onError(String data) {
		new OfflineDialog(this, "System currently unavailable").show();
	}

	@Override
	public void onClick(View view) {

		LogUtil.debug(logTag, "onClick [" + view.getId() + "]");

		switch (view.getId()) {
			case R.id.add:
				// The typed text serves as both label and number with no uid; empty text takes the
				// add-action path of addContactBubble.
				addContactBubble(null, contactAdd.getText().toString(), contactAdd.getText().toString(), false);
				contactAdd.setText("");
				break;

			case R.id.send:

				if (!TextUtils.isEmpty(messageText.getText())) {

					LogUtil.debug(logTag, "send([" + messageText.getText() + "])");
					LogUtil.debug(logTag, "recipients: " + collectRecipients().toString());

					recipients.clear();

					for (String[] recipient : collectRecipients()) {
						if (recipient != null && recipient.length == 2) {
							recipients.add(new Form(recipient[1], recipient[0]));
						}
					}

					// Text still sitting in the contact field, not yet turned into a bubble, is
					// sent as a recipient too, with the same text in both fields.
					if (!TextUtils.isEmpty(contactAdd.getText())) {
						recipients.add(new Form(contactAdd.getText().toString(), contactAdd.getText().toString()));
					}

					String sms = "";
					// The body is URL-encoded as UTF-8, so "hi there" becomes "hi+there"; if the
					// charset is refused the raw text is used.
					try {
						sms = URLEncoder.encode("" + messageText.getText(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						LogUtil.error(logTag, "onClick [" + e + "]");
						sms = "" + messageText.getText();
					}

					recipients.add(new Form("message", sms));
					submitForm(sendActionId, "me");

				}
			default:
				super.onClick(view);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.debug(logTag, "onCreate");

		super.onCreate(savedInstanceState);



		contactAdd  = (AutoCompleteTextView) findViewById(R.id.sms_contact_add);
		contactList = (WrappingLayout)       findViewById(R.id.sms_contact_list);
		messageText = (EditText)             findViewById(R.id.editText1);
		smsCount    = (TextView)             findViewById(R.id.sms_count);
		sendButton  = (ImageView)            findViewById(R.id.send);
		toggleView  = (TextView)             findViewById(R.id.toggle);

		messageText.addTextChangedListener(textWatcher);
		contactAdd.setAdapter(new ContactAdapter(this));
		contactAdd.requestFocusFromTouch();

		// Stays disabled until onBubbleCountChanged sees both a bubble and message text.
		sendButton.setEnabled(false);

		contactList.setOnBubbleListener(this);

		toggleView.getBackground().setLevel(1);
		toggleView.setOnClickListener(new ToggleClickListener(this));

		// template

		if (template != null) {

			sendActionId = template.findElement("sendaction").getAttribute("uiid");
			addActionId  = template.findElement("addaction").getAttribute("uiid");

			// The single-argument decode uses the platform default charset and reverses the
			// encoding applied on send.
			String message = URLDecoder.decode(template.findElement("message").getAttribute("text"));
			LogUtil.debug(logTag, "message is: " + message);
			messageText.setText(message);

			Template.TemplateElement[] numbers = template.getElementsByTag("recipient");
			if (numbers != null) {
				LogUtil.debug(logTag, "recipients total[" + numbers.length + "]");
				for (Template.TemplateElement number : numbers) {
					// The number is the id with "nr." removed, so id "nr.0821234567" shown as
					// "Ann" gives a bubble "Ann" with number "0821234567"; a null id gives an
					// empty number.
					addContactBubble(
						number.getAttribute("id"),
						number.getAttribute("display"),
						number.getAttribute("id") != null ? number.getAttribute("id").replace("nr.", "") : "",
						false
					);
					contactList.invalidate();
				}
			}

		}

		contactAdd.setOnItemClickListener(new ContactItemClickListener(this));

		// Installed after the template message was set, so that starting text is not passed
		// through this filter.
		ComposeLengthFilter messageFilter = new ComposeLengthFilter(this);
		messageText.setFilters(new InputFilter[] { messageFilter });

        MeasureSoftInputRelativeLayout rootView =
                (MeasureSoftInputRelativeLayout) findViewById(R.id.measure_soft_input_relative_layout);
        rootView.setOnSoftInputListener(new SoftInputListener(this));

		// Only "MESSAGE" and "CONTACTS" move focus; any other value leaves the focus that
		// contactAdd requested earlier.
		if (template != null) {

			if (template.findElement("focus") != null) {
				focusTarget = template.findElement("focus").getAttribute("control");
			}

			if (!TextUtils.isEmpty(focusTarget)) {
				if (focusTarget.equals("MESSAGE")) {
					LogUtil.debug(logTag, "setting focus to message box");
					messageText.requestFocusFromTouch();
				} else if (focusTarget.equals("CONTACTS")){
					contactAdd.requestFocusFromTouch();
					LogUtil.debug(logTag, "setting focus to contact to: box");
				}
			}

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		String[] recipients = inState.getStringArray("recipients");

		if (recipients != null && recipients.length > 0) {
			for (int i = 0; i < recipients.length; i++) {
				String[] recipient = recipients[i].split("##XX##");
				if (recipient != null && recipient.length == 2) {
					addContactBubble(null, recipient[0], recipient[1], true);
				}
			}
		}

		if (!TextUtils.isEmpty(inState.getString("sms"))) {
			messageText.setText(inState.getString("sms"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Each bubble is stored as label, "##XX##", number, in child order, which is the format
		// onRestoreInstanceState splits.
		ArrayList<String[]> numbers = collectRecipients();
		String[] recipients = new String[numbers.size()];

		int i = 0;
		for (String[] number : numbers) {
			recipients[i] = number[0] + "##XX##" + number[1];
			i++;
		}

		outState.putStringArray("recipients", recipients);
		outState.putString("sms", messageText.getText().toString());

	}

	/**
	 * Linear scan over the bubbles, comparing the two-element [label, number] arrays element by
	 * element.
	 */
	private boolean containsRecipient(String[] number) {

		for (String[] theNumber: collectRecipients()) {
			if (Arrays.equals(theNumber, number)) {
				return true;
			}
		}

		return false;

	}

	private ArrayList<String[]> collectRecipients() {

		ArrayList<String[]> contacts = new ArrayList<String[]>();
		// Children are read in layout order, so the result keeps bubble order; children without a
		// non-empty NUMBER tag are skipped.
		int count = contactList.getChildCount();

		for (int i = 0; i < count; i++) {
			View current = contactList.getChildAt(i);
			if (current.getTag(R.string.NUMBER) != null && !TextUtils.isEmpty((String)current.getTag(R.string.NUMBER))) {
				contacts.add(new String[]{(String)current.getTag(R.string.LABEL),(String)current.getTag(R.string.NUMBER)});
			}
		}

		return contacts;

	}

	/**
	 * The flip pivots on the toggle's centre, for example (60, 20) for a 120 by 40 view, and runs
	 * for 300 ms. fillAfter keeps the end pose, and the listener receives the animation events.
	 */
	public static void animateToggle(TemplateSMSComposeActivity context) {

		final float centerX = context.toggleView.getWidth() / 2.0f;
		final float centerY = context.toggleView.getHeight() / 2.0f;

		FlipAnimation rotation = new FlipAnimation(centerX, centerY);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new ToggleAnimationListener(context));

		context.toggleView.startAnimation(rotation);

	}

}
