/*
 * Runs an SMS conversation screen on top of the list-template activity. onCreate reads the
 * template's send action, contact action and recipient elements, builds a tappable bubble for each
 * named recipient, and wires up the message box, the toggle and the list listeners. onClick routes
 * each tap by view id or view tags. Sending URL-encodes the typed text into a queued form that
 * getMenuForms hands out; contact taps and other taps fill contactForms or deleteForms, and
 * getForms returns one of these according to viewContact. updateResultsView turns the adapter's
 * fetched, failed or no-data state into the switcher's child and the load-more header, then
 * scrolls back to a remembered item. Static accessors expose private fields to helper classes
 * built with the activity.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.TemplateListAdapter;
import unnamed.RowModelFactory;
import unnamed.StringUtils;
import unnamed.ToggleAnimationListener;
import unnamed.ToggleRotateAnimation;
import unnamed.BubbleListener;
import unnamed.ToggleClickListener;
import unnamed.ListPositionScroller;
import unnamed.ConversationSoftInputListener;
import unnamed.TopItemScroller;
import unnamed.ConversationRowModelFactory;
import unnamed.LogUtil;
import unnamed.ConversationItem;

import za.co.selvevo.connect.itt.gui.templates.ConversationLengthFilter;
import za.co.selvevo.connect.itt.gui.templates.ConversationScrollListener;
import za.co.selvevo.connect.itt.gui.templates.ConversationTextWatcher;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.ContactNumber;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.layout.SMSEditPanelLayout;
import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.MeasureSoftInputRelativeLayout;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

public class TemplateSMSConversationViewActivity extends
		TemplateListViewActivity implements View.OnClickListener,BubbleListener {

	private static final String logTag = TemplateSMSConversationViewActivity.class
			.getSimpleName();

	/**
	 * Holds one {display, number} pair for each recipient that got a bubble in onCreate;
	 * recipients without a display name are left out.
	 */
	private ArrayList<String[]> recipients = new ArrayList<String[]>();

	/**
	 * Holds forms waiting to be handed out by getMenuForms, oldest first; the send branch of
	 * onClick adds one message form per send.
	 */
	private Queue<Form[]> pendingForms = new ConcurrentLinkedQueue<Form[]>();

	private TextView toggleView;
	private TextView smsCountView;

	/**
	 * Written and read only through setToggled and isToggled.
	 */
	private boolean toggled;

	/**
	 * Item id that updateResultsView scrolls back to; it is saved in the instance state and
	 * cleared by list-item and send taps.
	 */
	private String listPosition;
	private WrappingLayout contactList;

	private String parentId;
	/**
	 * Id of the first list item at the moment load more was tapped, so updateResultsView can
	 * scroll back to it; clearTopItemId resets it.
	 */
	private String topItemId;
	/**
	 * Request type of the template's sendaction element; when it is empty the send panel is
	 * hidden.
	 */
	private String sendType;
	/**
	 * uiid of the template's contactaction element; it is stored on every recipient bubble so
	 * onClick can recognise bubble taps.
	 */
	private String contactUiid;

	private EditText messageInput;
	private SMSEditPanelLayout sendContainer;
	private ImageView sendButton;
	
	/**
	 * Built from checkedKeys on the default click path, one key=true form per checked key, and
	 * returned by getForms while viewContact is false.
	 */
	private List<Form> deleteForms = new ArrayList<Form>();
	private List<Form> contactForms = new ArrayList<Form>();
	
	/**
	 * Chooses which list getForms returns; the contact-bubble branch of onClick sets it, and the
	 * send and default branches clear it.
	 */
	private boolean viewContact = false;

	/**
	 * The most characters a message may have: one SMS.
	 */
	public final int maxLength = 160;
	
    public TemplateSMSConversationViewActivity() {
        this(R.layout.zone_template_conversation_view);
    }

    public TemplateSMSConversationViewActivity(int viewId) {
        this(viewId, new ConversationRowModelFactory());
    }

    /**
     * The factory and flags are set right after super(viewId), before any lifecycle callback runs;
     * search is turned off and row models are keyed by rowmodelmap.
     */
    private TemplateSMSConversationViewActivity(int viewId, RowModelFactory rowModelFactory) {
        super(viewId);
        this.rowModelFactory = rowModelFactory;
        searchEnabled = false;
        rowModelKey = "rowmodelmap";
    }
	
	/**
	 * Built during construction with this activity; onCreate attaches it to the message box.
	 */
	private TextWatcher textWatcher = new ConversationTextWatcher(this);

	/**
	 * The toggle shows only when sizeChanged is true, and send is enabled only when at least one
	 * bubble is counted and some text is typed: a total of 2 with an empty box leaves send
	 * disabled.
	 */
	@Override
	public final void onBubbleCountChanged(int total, boolean sizeChanged) {
		LogUtil.debug(logTag, "onChange(" + total + "," + sizeChanged + ")");

		if (!sizeChanged) {
			toggleView.setVisibility(View.GONE);
		} else {
			toggleView.setVisibility(View.VISIBLE);
		}

		if (total > 0 && !TextUtils.isEmpty(messageInput.getText())) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public final Form[] getForms() {
		LogUtil.debug(logTag, "form [viewContact:" + viewContact + "][delete:" + deleteForms.size()+ "][contacts:"
				+ contactForms.size() + "]");
		// toArray copies into a fresh array, so later clears of either list do not change a result
		// already returned.
		return viewContact ? contactForms.toArray(new Form[0]) : deleteForms.toArray(new Form[0]);
		
	}
	
	@Override
	protected final Form[] getMenuForms() {
		// Each call removes and returns one queued array, oldest first; the isEmpty check returns
		// null rather than letting remove throw on an empty queue.
		if (pendingForms.isEmpty()) {
			return null;
		} else {
			return pendingForms.remove();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(logTag, "onCreate");
		// Set before super.onCreate, so anything the superclass does during creation already sees
		// it as true.
		smsMoreEnabled = true;
		super.onCreate(savedInstanceState);

		contactList = (WrappingLayout) findViewById(R.id.sms_contact_list);

		messageInput = (EditText) findViewById(R.id.editText1);
		sendContainer = (SMSEditPanelLayout) findViewById(R.id.sms_container);
		sendButton = (ImageView) findViewById(R.id.send);

		toggleView = (TextView) findViewById(R.id.toggle);

		// Send starts disabled. onBubbleCountChanged enables it once there is text and a positive total.
		sendButton.setEnabled(false);
		toggleView.getBackground().setLevel(1);

		toggleView.setOnClickListener(new ToggleClickListener(this));

		if (listView != null) {
			listView.setDivider(null);
			// ALWAYS_SCROLL makes the list jump to its last row whenever the adapter's data
			// changes, so new messages come into view.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			
			
			listView.setStackFromBottom(false);

			listView.setOnScrollListener(new ConversationScrollListener(this));
		}

		smsCountView = (TextView) findViewById(R.id.sms_count);

		messageInput.addTextChangedListener(textWatcher);

		LogUtil.debug(logTag, "initForm()");
		if (template != null) {
			// These lookups read attributes straight off findElement, so the template is expected
			// to carry data, sendaction and contactaction elements.
			parentId = template.findElement("data").getAttribute("parent");
			sendType = template.findElement("sendaction").getAttribute("requesttype");
			
			contactUiid = template.findElement("contactaction").getAttribute("uiid");
			
			LogUtil.debug(logTag, "sendType: " + sendType);
			if (TextUtils.isEmpty(sendType)) {
				LogUtil.debug(logTag, "hiding send container");
				sendContainer.setVisibility(View.GONE);
			} else {
				LogUtil.debug(logTag, "showing send container");
				sendContainer.setVisibility(View.VISIBLE);
			}

			Template.TemplateElement[] recipientlist = template
					.getElementsByTag("recipient");
			if (recipientlist != null) {
				LogUtil.debug(logTag, "recipients total[" + recipientlist.length + "]");
				for (Template.TemplateElement recipient : recipientlist) {
					String id = recipient.getAttribute("id");
					String display = recipient.getAttribute("display");

					// The number is the id with every nr. removed, so an id of nr.123 gives 123; a
					// missing id leaves the number empty.
					String number = "";
					if (recipient.getAttribute("id") != null) {
						number = recipient.getAttribute("id").replace("nr.", "");
					}
					
					LogUtil.debug(logTag, "addBubble[id:" + id + "][name:" + display + "][number:" + number + "]");
					// A recipient without a display name gets no bubble and no entry in
					// recipients.
					if (!TextUtils.isEmpty(display)) {
						TextView bubble = (TextView) View.inflate(this,
								R.layout.contact_bubble, null);
						bubble.setLayoutParams(new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						bubble.setText(display + "  >  ");
						bubble
								.setOnClickListener(TemplateSMSConversationViewActivity.this);
						// Tagging UIID with contactUiid is what sends taps on this bubble to the
						// contact branch of onClick; the ID tag turns a null id into the string
						// null.
						bubble.setTag(R.string.UIID, contactUiid);
						bubble.setTag(R.string.ID, (id + ""));
						bubble.setTag(R.string.LABEL, display);
						bubble.setTag(R.string.NUMBER, number);

						recipients.add(new String[] { display, number });

						contactList.addChildView(bubble, false);
						contactList.invalidate();
					}
					contactList.invalidate();
				}
			}

		}
		
		InputFilter lengthFilter = new ConversationLengthFilter(this);
		
		// setFilters replaces any input filters set in the layout, so ConversationLengthFilter is the
		// only one left.
		messageInput.setFilters(new InputFilter[] { lengthFilter });
		((MeasureSoftInputRelativeLayout) findViewById(R.id.measure_soft_input_relative_layout))
        .setOnSoftInputListener(new ConversationSoftInputListener(this));
		
	}

	/**
	 * Static accessors expose private fields to code holding an activity; the setters and
	 * clearTopItemId return the value they just stored.
	 */
	public static EditText getMessageInput(
			TemplateSMSConversationViewActivity activity) {
		return activity.messageInput;
	}
	
	public static String setListPosition(
			TemplateSMSConversationViewActivity activity, String listPosition) {
		activity.listPosition = listPosition;
		return activity.listPosition;
	}
	
	public static boolean setToggled(TemplateSMSConversationViewActivity activity, boolean toggled) {
		activity.toggled = toggled;
		return activity.toggled;
	}
	
	public static ImageView getSendButton(TemplateSMSConversationViewActivity activity) {
		return activity.sendButton;
	}
	
	public static TextView getSmsCountView(TemplateSMSConversationViewActivity activity) {
		return activity.smsCountView;
	}
	
	public static void animateToggle(
			TemplateSMSConversationViewActivity activity) {

		// The rotation pivots on the toggle's centre, so a 40 by 30 pixel toggle turns about (20,
		// 15); fillAfter keeps the end angle after the 300 ms run.
		final float centerX = activity.toggleView.getWidth() / 2.0f;
		final float centerY = activity.toggleView.getHeight() / 2.0f;

		final ToggleRotateAnimation rotation = new ToggleRotateAnimation(
				centerX, centerY);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation
				.setAnimationListener(new ToggleAnimationListener(activity));

		activity.toggleView.startAnimation(rotation);

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		LogUtil.debug(logTag, "onSave()");
		// updateResultsView scrolls back to this item after recreation. A null position is stored
		// as-is.
		outState.putString("listpos", listPosition);

		LogUtil.debug(logTag, "saving: " + listPosition);
	}

	public static boolean isToggled(TemplateSMSConversationViewActivity activity) {
		return activity.toggled;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		LogUtil.debug(logTag, "onRestore()");
		// getString gives null when the key is absent, which leaves no position to scroll to.
		listPosition = savedInstanceState.getString("listpos");

		LogUtil.debug(logTag, "restoring: " + listPosition);

	}

	public static String clearTopItemId(
			TemplateSMSConversationViewActivity activity) {
		activity.topItemId = null;
		return activity.topItemId;
	}
	
	public static WrappingLayout getContactList(TemplateSMSConversationViewActivity activity) {
    	return activity.contactList;
    }
	
	public static TextView getToggleView(TemplateSMSConversationViewActivity activity) {
    	return activity.toggleView;
    }

	public static String getLogTag() {
		return logTag;
	}
	
	@Override
	public final void updateResultsView() {
		LogUtil.debug(logTag, "filled [top:" + topItemId + "]");

		// Child 1 of the switcher holds the no-data image and message; child 0 is shown when data
		// exists, and child 2 while the adapter is neither fetched nor failed.
		ViewAnimator switcher = (ViewAnimator) findViewById(R.id.switcher);
		if (switcher != null) {
			switcher.setVisibility(View.VISIBLE);
		}

		if (listView != null) {
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
					.getAdapter();
			if (headerAdapter != null) {
				TemplateListAdapter adapter = (TemplateListAdapter) headerAdapter
						.getWrappedAdapter();

				if (adapter != null) {
					if (adapter.isFetched() || adapter.isFailed()) {
						if (adapter.isFetched() || adapter.isFailed()) {
							ImageView iconView = (ImageView) switcher
									.findViewById(R.id.nada_image);
							TextView textView = (TextView) switcher
									.findViewById(R.id.nada_message);

							if (adapter.hasNoData()) {
								// The message starts as the generic error string and is replaced
								// by the template's no-data text when that is present; an icon is
								// taken from the application's icon store only when the template
								// names one.
								String msg = getString(R.string.syserr);
								Bitmap bmp = null;

								if (template != null) {
									NoData noData = template
											.getNoData();
									if (noData == null) {
									} else {
										if (!StringUtils.isEmpty(noData.text)) {
											msg = noData.text;
										}
										if (noData.iconId != null) {
											bmp = ((FNBZone) getApplication())
													.getIconStore().getIcon(noData.iconId);
										}
									}
								}

								switcher.setDisplayedChild(1);

								if (msg != null) {
									textView.setText(msg);
								}
								if (bmp != null) {
									iconView.setImageBitmap(bmp);
								}
							} else if (switcher.getDisplayedChild() != 0) {
								switcher.setDisplayedChild(0);
							}
						}

						View header = listView
								.findViewById(R.id.header);
						// Once the adapter is fetched, the search header is added when search is
						// on; otherwise any existing header is removed, and errors from
						// removeHeaderView are ignored.
						if (adapter.isFetched()) {
							if (searchEnabled) {
								if (header == null) {
									listView.addHeaderView(searchView);
								}
								searchView.setVisibility(View.VISIBLE);
							} else if (header != null) {
								try {
									listView.removeHeaderView(header);
								} catch (Throwable t) {
								}
							}
						}

						// With search turned off, as the constructor sets it, the term is empty.
						String term = searchEnabled
								&& searchField != null ? searchField
								.getText().toString() : "";

						if (adapter.isFetched()) {
							LogUtil.debug(logTag, "Adapter fetched");
							DataReference dataRef;
							// The load-more header shows only when there is no search term, the
							// adapter has more data and the template's data reference has a
							// non-empty moreDataText, which then labels the button; otherwise the
							// header is removed and hidden.
							if (StringUtils.isEmpty(term)
									&& adapter.hasMore()
									&& (dataRef = template.getData()) != null
									&& !StringUtils.isEmpty(dataRef.moreDataText)) {
								if (smsMoreView != null) {
									((Button) smsMoreView
											.findViewById(R.id.loadmore))
											.setText(dataRef.moreDataText);
									smsMoreView
											.setVisibility(View.VISIBLE);
								}
							} else {
								if (smsMoreView != null) {
									try {
										listView
												.removeHeaderView(smsMoreView);
									} catch (Throwable t) {
									}
									smsMoreView
											.setVisibility(View.INVISIBLE);
								}
							}
						}

						// The saved list state is applied only once: scrolled is set so later
						// refreshes keep the user's own scroll.
						if (adapter.isFetched()
								&& !scrolled) {
							int firstItemPosition = listState
									.getPosition();
							int firstItemOffset = listState
									.getOffset();
							scrolled = true;
							listView.setSelectionFromTop(
									firstItemPosition, firstItemOffset);
						}

						// Both scrolls run 100 ms later through posted runnables, and only when
						// the adapter still holds the remembered id; getPositionOf gives -1 when
						// it does not.
						if (topItemId != null) {
							final int topItemPosition = adapter
									.getPositionOf(topItemId);

							TopItemScroller runnable =new TopItemScroller(this,
									topItemPosition);

							if (topItemPosition != -1) {
								listView.postDelayed(runnable, 100);
							}

						}

						if (listPosition != null) {
							final int listPositionPosition = adapter
									.getPositionOf(listPosition);

							if (listPositionPosition != -1) {
								listView
										.postDelayed(
												new ListPositionScroller(
														this,
														listPositionPosition),
												100);
							}
						}
					} else {
						switcher.setDisplayedChild(2);
					}
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {

		// Tags set on bubbles, icons and other rows drive the branches below; the id checks come
		// first, so list rows, load more and send are handled by id before any tag is looked at.
		String action = (String) v.getTag(R.string.UIID);
		String dataElement = (String) v.getTag(R.string.ICON);
		String id = (String) v.getTag(R.string.ID);
		String displayName = (String) v.getTag(R.string.LABEL);
		String displayNumber = (String) v.getTag(R.string.NUMBER);

		LogUtil.debug(logTag, "onClick [" + v.getId() + "][incoming:2131558520][outgoing:2131558527][]");
		if (v.getId() == R.id.outgoing || v.getId() == R.id.incoming) {

			listPosition = null;
			LogUtil.debug(logTag, "listitem");
			saveItemPosition(v);
		} else if (v.getId() == R.id.loadmore) {
			// Before loading more, the current first item is remembered so updateResultsView can
			// scroll back to it.
			topItemId = null;

			if (listView != null) {
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
						.getAdapter();
				if (headerAdapter != null) {
					TemplateListAdapter adapter = (TemplateListAdapter) headerAdapter
							.getWrappedAdapter();

					if (adapter != null) {
						// getItem(0) is the first adapter item, so the remembered id belongs to
						// the item now at the start of the list; topItemId stays null when there
						// is no adapter.
						ConversationItem topItem = (ConversationItem) adapter.getItem(0);
						if (topItem != null) {
							topItemId = topItem.getId();
						}
					}
				}
			}

			loadMore();

		} else if (v.getId() == R.id.send) {
			LogUtil.debug(logTag, "send");
			listPosition = null;

			// Nothing is queued or submitted when the box is empty.
			if (!TextUtils.isEmpty(messageInput.getText())) {

				viewContact = false;
				String str = "";
				try {
					// The text goes out URL-encoded as UTF-8, so hi there becomes hi+there; if the
					// charset were refused, the raw text is sent instead.
					str = URLEncoder.encode(messageInput.getText()
							.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					LogUtil.debug(logTag, e.getMessage());
					str = messageInput.getText().toString();
				}
				
				// The form is queued before submitTyped, so it is already waiting when
				// getMenuForms is next called; the box is cleared only after submitting.
				pendingForms.add(new Form[] { new Form("message",str) });
				
				submitTyped("IGNORE ME", parentId, sendType);

				messageInput.setText("");
			}
		} else if (dataElement != null && dataElement.equals("icon")) {
			LogUtil.debug(logTag, "iconaction [action:" + action + "][id: "
					+ id + "]");
			submitForm(action, id);
		} else if (action != null && action.equals(contactUiid)) {
			LogUtil.debug(logTag, "contact[id:" + id + "][name:" + displayName
					+ "][number:" + displayNumber + "]");
			
			// contactForms is rebuilt to hold one mobile number before submitting, so getForms
			// returns just that number for this request.
			viewContact = true;
			contactForms.clear();
			contactForms.add(new ContactNumber("mobile", displayNumber));
			
			submitForm(contactUiid, id);
		} else {
			// Any other tap turns every checked key into a key=true form before the superclass
			// handles the click, so getForms returns those forms.
			viewContact = false;
			deleteForms.clear();
			for (String key : (Set<String>) checkedKeys) {
				deleteForms.add(new Form(key,"true"));
			}
			
			super.onClick(v);
		}
	}

	@Override
	protected void onResume() {
		LogUtil.debug(logTag, "onResume [" + template + "]");
		super.onResume();

		if (template != null) {
			TextView titleView = (TextView) findViewById(R.id.title);
			if (titleView != null) {

				// get title text width
				DisplayMetrics displaymetrics = new DisplayMetrics();
				Rect rec = new Rect();
				Paint titlePaint = titleView.getPaint();
				String titleText = titleView.getText().toString();

				getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);

				titlePaint.getTextBounds(titleText, 0, titleText.length(), rec);

				// A title wider than the screen drops to 10 dp converted to pixels, which is 20 px
				// on a screen of density 2.
				if (rec.width() > displaymetrics.widthPixels) {
					Resources r = getResources();
					int px = (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r
									.getDisplayMetrics());
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
				}
			}
		}

		if (listView != null) {
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView
					.getAdapter();
			if (headerAdapter != null) {
				TemplateListAdapter adapter = (TemplateListAdapter) headerAdapter
						.getWrappedAdapter();

				if (adapter != null) {
					// The adapter is refreshed on every resume, including the first.
					adapter.refresh();
				}
			}
		}
	}

}
