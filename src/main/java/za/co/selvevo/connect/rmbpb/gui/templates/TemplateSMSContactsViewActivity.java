/*
 * Runs a contact picker list built from the template, with an optional search field as the list
 * header. Typed searches and keypad-style number searches run as tasks on a one-thread executor,
 * so they run one at a time in the order submitted. Adapter changes and error callbacks lead to
 * updateResultsView, which switches a view animator between list, no-data and loading panes and
 * adds or removes the header and "more" footer. Tapping a row collects its numbers into
 * selectedContacts and submits them. pendingSearch and scrollState are static, so every instance
 * of this screen shares them.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdapterObserver;
import unnamed.ContactListAdapter;
import unnamed.ContactsAdapter;
import unnamed.AdapterFactory;
import unnamed.DefaultAdapterFactory;
import unnamed.FilterReceiver;
import unnamed.IconStore;
import unnamed.ListState;
import unnamed.LogUtil;
import unnamed.NumberSearchTask;
import unnamed.RowModelBuilder;
import unnamed.SearchTask;
import unnamed.SearchWatcher;
import unnamed.SearchableAdapter;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.util.ThreadFactories;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.ContactNumber;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;

public class TemplateSMSContactsViewActivity extends ZoneActivity {

    private static final String logTag = TemplateSMSContactsViewActivity.class.getSimpleName();

	/**
	 * Broadcast actions that the filter receiver listens for from onCreate until onDestroy.
	 */
	private static String noMatchAction = "za.co.selvevo.connect.rmbpb.event.contacts.filter.nomatch";
	private static String matchAction   = "za.co.selvevo.connect.rmbpb.event.contacts.filter.math";

    /**
     * Maps each lowercase letter to its phone keypad digit; it stays empty until onCreate fills
     * it.
     */
    private HashMap digitMap = new HashMap();

    private EditText searchEdit = null;

    /**
     * Boolean.valueOf is true only for "true", ignoring case, so a missing attribute (default "")
     * leaves search off.
     */
    private boolean searchEnabled;

	private List selectedContacts = new ArrayList();

    private ListView         listView;
    private ContactsAdapter  listAdapter;
	private String           rowModelKey;
	/**
	 * A single worker means a new search waits for the previous one to finish.
	 */
	private ExecutorService 	searchExecutor = Executors.newFixedThreadPool(1, ThreadFactories.create());

	private final AdapterFactory adapterFactory;

	/**
	 * Static, so a value set here survives into the next instance and is used once by onResume.
	 */
	private static String pendingSearch;

	public TemplateSMSContactsViewActivity(int layoutResId) {
        this(layoutResId, new DefaultAdapterFactory());
    }

    private TemplateSMSContactsViewActivity(int layoutResId, AdapterFactory adapterFactory) {
        super(layoutResId, (byte) 0);
        this.adapterFactory = adapterFactory;
        searchEnabled = false;
        rowModelKey = "rowmodelmap";
    }

    public TemplateSMSContactsViewActivity() {
        this(R.layout.zone_template_sms_contacts);
    }

	private BroadcastReceiver filterReceiver = new FilterReceiver(this);

	private TextWatcher searchWatcher = new SearchWatcher(this);

	/**
	 * Depends on the list's adapter being a HeaderViewListAdapter, which is true because onCreate
	 * adds a header before setAdapter.
	 */
	private void runSearch(Activity context, String char_seq) {

		LogUtil.debug(logTag, "search [string:" + char_seq + "]");
		LogUtil.debug("ContactListFilter", "search [string:" + char_seq + "]");

		ListView pane = (ListView) context.findViewById(R.id.list);
		SearchableAdapter adapter = (SearchableAdapter) ((HeaderViewListAdapter) pane.getAdapter()).getWrappedAdapter();

		SearchTask search = new SearchTask(this, adapter, char_seq);
		searchExecutor.submit(search);

	}

    /**
     * Letters are lowercased and mapped to keypad digits, and all other characters pass through:
     * "Bob" gives "262", and "07a" gives "072". The number string is then searched on the executor
     * like a typed search.
     */
    public final void filterByPhoneKeypad(String char_seq) {

        LogUtil.debug(logTag, "search [string:" + char_seq + "]");

		StringBuffer number = new StringBuffer();

		for (int i = 0; i < char_seq.length(); i++) {

            String digit = (String) digitMap.get(String.valueOf(char_seq.charAt(i)).toLowerCase());

            if (digit != null) {
                number.append(digit);
            } else {
                number.append(String.valueOf(char_seq.charAt(i)));
            }

		}

        String numberString = number.toString();

		LogUtil.debug(logTag, "search [string:" + char_seq + "][number:" + number + "]");

		ListView pane = listView;
		SearchableAdapter adapter = (SearchableAdapter) ((HeaderViewListAdapter) pane.getAdapter()).getWrappedAdapter();

		NumberSearchTask search = new NumberSearchTask(this, adapter, numberString);
		searchExecutor.submit(search);

	}

    @Override
    protected final void onError(String data) {

        LogUtil.debug(logTag, "error");
        updateResultsView();

    }

    @Override
    protected final Form[] getForms() {
        return (Form[]) selectedContacts.toArray(new Form[0]);
    }

    /**
     * Refilters with "" only when one of the updated keys equals the template data reference's
     * type; other keys are ignored.
     */
    @Override
    protected final void onDataUpdated(String[] keys) {

        boolean intersects = false;

        LogUtil.debug(logTag, "data [key:" + Arrays.toString(keys) + "]");

        if (template != null) {

            DataReference ref = template.getData();

            if (ref != null) {

                for (String key : keys) {
                    if (key.equals(ref.type)) {
                        intersects = true;
                        break;
                    }
                }

                if (intersects && listView != null) {
                    HeaderViewListAdapter internalAdapter = (HeaderViewListAdapter) listView.getAdapter();
                    if (internalAdapter != null) {
                        ContactsAdapter adapter = (ContactsAdapter) internalAdapter.getWrappedAdapter();
                        if (adapter != null) {
                            adapter.filter("");
                        }
                    }
                }

            }
        }

    }

    /**
     * When the updated image is the no-data icon, the placeholder image is refreshed. The adapter
     * is asked to update any rows using that image in every case.
     */
    @Override
    protected final void onImageUpdated(String imageId) {

        LogUtil.debug(logTag, "image [key:" + imageId + "]");

        super.onImageUpdated(imageId);

        if (!StringUtils.isEmpty(imageId) && template != null) {

            IconStore store = ((FNBZone)getApplication()).getIconStore();

            final NoData data = template.getNoData();

            if (data != null && imageId.equals(data.iconId)) {
                ImageView image = (ImageView) findViewById(R.id.nada_image);
                if (image != null) {
                    Bitmap loaded = store.getIcon(data.iconId);
                    if (loaded != null) {
                        image.setImageBitmap(loaded);
                    }
                }
            }

            if (listView != null) {
                HeaderViewListAdapter internalAdapter = (HeaderViewListAdapter) listView.getAdapter();
                if (internalAdapter != null) {
                    ContactListAdapter adapter = (ContactListAdapter) internalAdapter.getWrappedAdapter();
                    if (adapter != null) {
                        adapter.updateImage(imageId);
                    }
                }
            }


        }

    }

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
		case R.id.listitem:

			selectedContacts.clear();

			// Collect selection and set as request parameter.

			int total = Integer.valueOf((String) view.getTag(R.string.TOTALNUMBERS));

			for (int i = 0; i < total; i++) {
				String[] contact = ((String) view.getTag(ContactsAdapter.NUMBERS + i)).split("##");
				selectedContacts.add(new ContactNumber(contact[1], contact[0]));
			}

			// The request target and id both come from the tapped row's tags.
			submitForm((String) view.getTag(R.string.UIID), (String) view.getTag(R.string.ID));

			break;

		default:
			super.onClick(view);
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.debug(logTag, "onCreate");

		// Read before super.onCreate as well as below.
		if (template != null) {
			searchEnabled = Boolean.valueOf(template.findAttribute("search", "enabled", ""));
        }

		super.onCreate(savedInstanceState);

		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		digitMap.put("a", "2");
		digitMap.put("b", "2");
		digitMap.put("c", "2");
		digitMap.put("d", "3");
		digitMap.put("e", "3");
		digitMap.put("f", "3");
		digitMap.put("g", "4");
		digitMap.put("h", "4");
		digitMap.put("i", "4");
		digitMap.put("j", "5");
		digitMap.put("k", "5");
		digitMap.put("l", "5");
		digitMap.put("m", "6");
		digitMap.put("n", "6");
		digitMap.put("o", "6");
		digitMap.put("p", "7");
		digitMap.put("q", "7");
		digitMap.put("r", "7");
		digitMap.put("s", "7");
		digitMap.put("t", "8");
		digitMap.put("u", "8");
		digitMap.put("v", "8");
		digitMap.put("w", "9");
		digitMap.put("x", "9");
		digitMap.put("y", "9");
		digitMap.put("z", "9");

        if (template != null) {

            LayoutInflater inflater = getLayoutInflater();

            // The adapter's rows come from the template's row model.
            listAdapter = (ContactsAdapter) adapterFactory.createAdapter(this, RowModelBuilder.build(template), template, rowModelKey, false);

			View searchInput = inflater.inflate(R.layout.search, null);

			searchEnabled = Boolean.valueOf(template.findAttribute("search", "enabled", ""));

			listView = (ListView) findViewById(R.id.list);

			// The search field is wired only when enabled, but the header view is added either
			// way.
			if (searchEnabled) {
				searchInput.setVisibility(View.VISIBLE);
				searchEdit = (EditText) searchInput.findViewById(R.id.search);
				searchEdit.addTextChangedListener(searchWatcher);
			}

			// Adding the header before setAdapter makes the list wrap the adapter in a
			// HeaderViewListAdapter, which every getWrappedAdapter cast in this class relies on.
			listView.addHeaderView(searchInput);

			listView.setAdapter(listAdapter);
			listAdapter.registerDataSetObserver(new AdapterObserver(this));
			// An empty filter asks for the full list.
			listAdapter.filter("");

        }

		// One receiver is registered for both actions; the single unregisterReceiver in onDestroy
		// removes both registrations.
		registerReceiver(filterReceiver, new IntentFilter(matchAction));
		registerReceiver(filterReceiver, new IntentFilter(noMatchAction));

    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(logTag, "onDestroy");
        super.onDestroy();
		unregisterReceiver(filterReceiver);
		// shutdown lets an already submitted search finish but takes no new tasks.
		searchExecutor.shutdown();
    }

    @Override
    protected void onPause() {
        LogUtil.debug(logTag, "onPause");
        super.onPause();
    }

	@Override
	protected void onResume() {

		LogUtil.debug(logTag, "onResume [" + template + "]");

		super.onResume();

		// The pending search is run once and then cleared so later resumes do not repeat it.
		if (pendingSearch != null && searchEdit != null) {
			searchEdit.setText(pendingSearch);
			runSearch(this, pendingSearch);
			pendingSearch = null;
		}

		// With search on and the field empty, the unfiltered search is rerun on each resume.
		if (template != null && searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
			runSearch(this, "");
		}

		if (listView != null) {
			LogUtil.debug(logTag, "selected: " + scrollState.getPosition() + " --- offset: " + scrollState.getOffset());
			listView.setSelectionFromTop(scrollState.getPosition(), scrollState.getOffset());
		}

    }

	/**
	 * Static entry point for helper classes that does the same as updateResultsView.
	 */
	public static void notifyFilled(TemplateSMSContactsViewActivity caller) {
		caller.updateResultsView();
	}

	/**
	 * Shows pane 2 while the adapter is neither loaded nor failed. Once loaded or failed, it shows
	 * pane 1 when there is no data, using the template's no-data text and icon or else the syserr
	 * string, and pane 0 otherwise. After that it drops the header when search is off, manages the
	 * "more" footer and restores the scroll position.
	 */
	private void updateResultsView() {

		LogUtil.debug(logTag, "filled");

        final ViewAnimator switcher = (ViewAnimator) findViewById(R.id.switcher);
        // This local list, found by id, hides the listView field inside this method.
        final ListView listView = (ListView) findViewById(R.id.list);

        if (listView != null) {
			final HeaderViewListAdapter internalAdapter = (HeaderViewListAdapter) listView.getAdapter();
            if (internalAdapter != null) {
                final ContactListAdapter listAdapter = (ContactListAdapter) internalAdapter.getWrappedAdapter();
                if (listAdapter != null) {
                    LogUtil.debug(logTag, "fill/X [" + listAdapter.isLoaded() + "][" + listAdapter.hasError() + "]");

                    if (!listAdapter.isLoaded() && !listAdapter.hasError()) {
                        switcher.setDisplayedChild(2);
                        return;
                    }

                    if (listAdapter.isLoaded() || listAdapter.hasError()) {

						final ImageView image = (ImageView) switcher.findViewById(R.id.nada_image);
						final TextView message = (TextView) switcher.findViewById(R.id.nada_message);

						if (listAdapter.hasNoData()) {

                            switcher.setDisplayedChild(1);
							String text  = getString(R.string.syserr);
							Bitmap icon = null;

							if (template != null) {

								final NoData data = template.getNoData();

								if (data != null) {

									if (!StringUtils.isEmpty(data.text)) {
										text = data.text;
									}

									if (data.iconId != null) {
										icon = ((FNBZone)getApplication()).getIconStore().getIcon(data.iconId);
									}

								}

							}

							if (text != null) {
                                message.setText(text);
                            }

							if (icon != null) {
								image.setImageBitmap(icon);
							}

                        } else {
                            // data state
                            switcher.setDisplayedChild(0);
                        }

                    }

                    View header = listView.findViewById(R.id.header);
                    // Without search the header is only a placeholder, so it is removed once data
                    // has loaded; any error from the removal is ignored.
                    if (listAdapter.isLoaded() && !searchEnabled && header != null) {
                        try {
                            listView.removeHeaderView(header);
                        } catch (Throwable t) {

                        }
                    }

                    final View footer = listView.findViewById(R.id.footer);
                    // With search off the criteria are always empty, so only the other footer
                    // conditions apply.
                    final String criteria = ( searchEnabled && searchEdit != null ? searchEdit.getText().toString() : "" );

					LogUtil.debug(logTag, "--- MORE [" + listAdapter.hasMore() + "]");

					if (listAdapter.isLoaded()) {

						DataReference more = null;

						// A footer is added only when there is no search text, the adapter has
						// more data, and the template gives a "more" label; it is added only if
						// none exists, so there is never more than one.
						if (StringUtils.isEmpty(criteria) && listAdapter.hasMore() && (more = template.getData()) != null && !StringUtils.isEmpty(more.moreDataText)) {
							if (footer == null) {
								View theFooterView = getLayoutInflater().inflate(R.layout.zone_more, null);
								((Button) theFooterView.findViewById(R.id.more)).setText(more.moreDataText);
								listView.addFooterView(theFooterView);
							}
						}
                        else {
                            if (footer != null) {
                                listView.removeFooterView(footer);
                            }
                        }
                    }
				}
			}
		}

		// Reapplied after header and footer changes so the list keeps the saved position.
		if (listView != null) {
			LogUtil.debug(logTag, "selected: " + scrollState.getPosition() + " --- offset: " + scrollState.getOffset());
			listView.setSelectionFromTop(scrollState.getPosition(), scrollState.getOffset());
		}
	}

	/**
	 * Static, so all instances read and restore the same scroll position.
	 */
	private static ListState scrollState = new ListState();

}
