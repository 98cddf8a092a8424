/*
 * A dialer-style contacts screen that filters a template-driven contact list from a search field.
 * Typing on the on-screen keypad or a hardware keyboard, and backspace, edit the field, and each
 * edit queues a SearchTask on a single search thread. Data, image and error notifications lead to
 * updateResultsView, which picks the loading, no-data or results child, manages the list header
 * and the "more" footer, and restores a shared static scroll position. Row taps dial a number and
 * store the row's numbers as forms, while chevron taps submit a form; getForms later returns those
 * stored forms. Keypad visibility is kept in shared preferences, and typed text survives leaving
 * the screen through the static pendingSearch. onResume assigns the keypad rows, the search bar
 * and the save button only when a template exists, and onClick and the keypad methods depend on
 * them.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdapterFactory;
import unnamed.AdapterObserver;
import unnamed.ContactHelper;
import unnamed.ContactsAdapter;
import unnamed.ContextMenuItemListener;
import unnamed.DefaultAdapterFactory;
import unnamed.DialCallback;
import unnamed.DialerContextMenuListener;
import unnamed.DtmfTones;
import unnamed.BackspaceLongClickListener;
import unnamed.FilterReceiver;
import unnamed.IconStore;
import unnamed.LogUtil;
import unnamed.ListState;
import unnamed.RowModelBuilder;
import unnamed.SearchTask;
import unnamed.SearchableAdapter;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.util.ThreadFactories;
import unnamed.ZeroClickListener;
import unnamed.ZeroLongClickListener;
import unnamed.ZoneListAdapter;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.ContactNumber;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;

public class TemplateContactsViewActivity extends ZoneActivity {
    /**
     * Search text shared by all instances. It is set when a chevron container tap submits a form
     * while the field holds text. The next onResume that has a search field puts it back, reruns
     * the search and clears it.
     */
    private static String pendingSearch;
    private static final String logTag = TemplateContactsViewActivity.class.getSimpleName(); //$NON-NLS-1$

    /**
     * Broadcast actions that filterReceiver is registered for in onCreate. Both fields are public
     * and non-final, so the registration uses whatever values they hold when onCreate runs.
     */
    public static String filterNoMatchAction = "za.co.selvevo.connect.rmbpb.event.contacts.filter.nomatch"; //$NON-NLS-1$
    public static String filterMatchAction = "za.co.selvevo.connect.rmbpb.event.contacts.filter.math"; //$NON-NLS-1$

    /**
     * Private preference file that holds the keypad visibility under the key "state".
     */
    private static String keypadPrefsName = "KEYPAD";
    /**
     * Static, so the last saved row position and pixel offset survive the activity being
     * recreated. saveScrollPosition writes it, and updateResultsView and onResume read it.
     */
    private static ListState scrollState = new ListState();

    /**
     * Builds the list adapter in onCreate. Both public constructors end up passing a
     * DefaultAdapterFactory.
     */
    private final AdapterFactory adapterFactory;
    /**
     * Set to false in the constructor. When true, updateResultsView takes its filter text from
     * filterInput and keeps the list header.
     */
    private boolean filterActive;
    /**
     * Key passed to the adapter factory along with the row models built from the template.
     */
    private String rowModelMapKey;

    private ContactHelper contactHelper;
    private Button saveButton;
    private TextView searchField;
    private ToneGenerator toneGenerator;
    private ContactsAdapter contactsAdapter;
    private ListView resultsList;
    /**
     * Holds the visibility last set by showKeypad or hideKeypad. onClick only ignores row taps by
     * screen position while this is false.
     */
    private boolean keypadHidden;
    private RelativeLayout searchBarBackground;

    /**
     * Looked up from the same view id as searchBarBackground. onClick measures its top edge on
     * screen to find taps that land behind it.
     */
    private RelativeLayout searchBarView;

    /**
     * These rows are assigned in onResume, and only when a template exists.
     */
    private TableRow keypadRow1;
    private TableRow keypadRow2;
    private TableRow keypadRow3;
    private TableRow keypadRow4;
    private ImageView zeroKey;

    /**
     * Raw list that mixes Form and ContactNumber entries. Row, chevron-container and dial taps
     * rebuild it, and getForms copies it into a Form array.
     */
    private List selectedForms = new ArrayList();
    /**
     * One worker thread, so SearchTasks run one at a time in the order they were submitted. It is
     * shut down in onDestroy.
     */
    private ExecutorService searchExecutor = Executors.newFixedThreadPool(1, ThreadFactories.create());
    private EditText filterInput;
    /**
     * Receives the filter match and no-match broadcasts. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver filterReceiver = new FilterReceiver(this);

    public TemplateContactsViewActivity() {
        this(R.layout.zone_template_contacts_view);
    }

    public TemplateContactsViewActivity(int contentViewId) {
        this(contentViewId, new DefaultAdapterFactory());
    }

    private TemplateContactsViewActivity(int contentViewId, AdapterFactory adapterFactory) {
        super(contentViewId, (byte) 0);

        this.adapterFactory = adapterFactory;
        this.filterActive = false;
        this.rowModelMapKey = "rowmodelmap";
    }

    /**
     * This method, like pressKey, invokeAction, refreshResults and resetInput below, gives code
     * outside the class a static way into private members and behaviour.
     */
    public static TextView getSearchField(TemplateContactsViewActivity activity) {
        return activity.searchField;
    }

    /**
     * Records the list position and top offset of the row that contains v, so updateResultsView
     * and onResume can scroll back to it. It climbs the parents until it finds a view with the
     * listitem id. If the chain runs out first, nothing is saved.
     */
    private void saveScrollPosition(View v) {
        View item = v;

        // walk up to the enclosing list item
        while (item.getId() != R.id.listitem) {
            item = (View) item.getParent();

            if (item == null) {
                return;
            }
        }

        int pos = resultsList.getPositionForView(item);
        // getTop is relative to the list, so the offset is the row's pixel distance from the
        // list's top edge, which is what setSelectionFromTop expects.
        int offset = item.getTop();

        scrollState.savePosition(pos, offset);
    }

    /**
     * The activity's own onCreateContextMenu adds its items first. Then one entry is added for
     * each non-empty number from ContactHelper.getNumbers, and each entry gets a listener built
     * with that number.
     */
    public static void populateContextMenu(TemplateContactsViewActivity activity,
                    ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
        activity.onCreateContextMenu(menu, v, menuInfo);

        List<String> numbers = ContactHelper.getNumbers(activity);

        for (String number : numbers) {
            if (!StringUtils.isEmpty(number)) {
                menu.add(number)
                    .setOnMenuItemClickListener(new ContextMenuItemListener(activity, number));
            }
        }
    }

    public static void pressKey(TemplateContactsViewActivity activity, String digit) {
        activity.appendDigit(digit);
    }

    public static void invokeAction(TemplateContactsViewActivity activity, String type, String uiid) {
        activity.submitForm(type, uiid);
    }

    public static void refreshResults(TemplateContactsViewActivity activity) {
        activity.updateResultsView();
    }

    public static void resetInput(TemplateContactsViewActivity activity) {
        activity.clearInput();
    }

    @Override
    protected final void onImageUpdated(String key) {
        // When an icon arrives, the no-data image is refreshed if the key matches the template's
        // no-data icon. The key is also passed to the list adapter so rows can react. An empty key
        // or a missing template stops after the super call.
        LogUtil.d(logTag, "image [key:" + key + "]");

        super.onImageUpdated(key);

        // attempt to find image
        if (!StringUtils.isEmpty(key) && (template != null)) {
            IconStore store = ((FNBZone) getApplication()).getIconStore();
            NoData noData = template.getNoData();

            if (noData != null) {
                // check if icon key matches the no data icon
                if (key.equals(noData.iconId)) {
                    // locate image view and update with latest bitmap
                    ImageView nadaImage = (ImageView) findViewById(R.id.nada_image);

                    if (nadaImage != null) {
                        Bitmap bitmap = store.getIcon(noData.iconId);

                        if (bitmap != null) {
                            nadaImage.setImageBitmap(bitmap);
                        }
                    }
                }
            }

            if (resultsList != null) {
                // ListView wrapped the adapter in a HeaderViewListAdapter when onCreate added a
                // header before setAdapter, so the real adapter is unwrapped here.
                HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) resultsList.getAdapter();

                if (wrapperAdapter != null) {
                    ZoneListAdapter adapter = (ZoneListAdapter) wrapperAdapter.getWrappedAdapter();

                    if (adapter != null) {
                        adapter.onImageLoaded(key);
                    }
                }
            }
        }
    }

    public static String getLogTag() {
        return logTag;
    }

    @Override
    protected final void onDataUpdated(String[] types) {
        // The list is refiltered with empty text only when one of the updated types equals the
        // template's data reference type. For example, types ["a","b"] with dataref.type "b" set
        // found and call filter(""), while ["a"] alone changes nothing.
        LogUtil.d(logTag, "data [keys:" + Arrays.toString(types) + "]");

        if (template != null) {
            DataReference dataref = template.getData();

            if (dataref != null) {
                boolean found = false;

                for (String type : types) {
                    if (type.equals(dataref.type)) {
                        found = true;
                        break;
                    }
                }

                if (found && (resultsList != null)) {
                    HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) resultsList.getAdapter();

                    if (wrapperAdapter != null) {
                        ContactsAdapter adapter = (ContactsAdapter) wrapperAdapter.getWrappedAdapter();

                        if (adapter != null) {
                            adapter.filter(""); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final Form[] getForms() {
        // Sized to match, so toArray fills this array. It stays empty until a row,
        // chevron-container or dial tap has stored forms.
        Form[] forms = new Form[selectedForms.size()];

        return (Form[]) selectedForms.toArray(forms);
    }

    public final void runSearch(String filterText) {
        LogUtil.d(logTag, "search [string:" + filterText + "]");

        // The list has the wrapped adapter set up in onCreate only when there is a template;
        // without one there is nothing to search.
        HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) ((ListView) findViewById(R.id.list)).getAdapter();
        if (wrapperAdapter == null) {
            return;
        }
        // The wrapped adapter must be a SearchableAdapter. The SearchTask filters it off the UI
        // thread, one task per keystroke, and tasks run in order.
        SearchableAdapter adapter = (SearchableAdapter) wrapperAdapter.getWrappedAdapter();

        // filter adapter based on the specified text
        SearchTask searchTask = new SearchTask(this, adapter, filterText);
        searchExecutor.submit(searchTask);
    }


    @Override
    protected final void onError(String errorType) {
        // Any error type just redraws the results area, where the adapter's failed state decides
        // between the no-data view and the list.
        LogUtil.d(logTag, "error");
        updateResultsView();
    }

    public final void hideSaveButton() {
        // disable button
        saveButton.setVisibility(ImageView.GONE);
    }

    public final void showSaveButton() {
        // enable button
        saveButton.setVisibility(ImageView.VISIBLE);
    }

    /**
     * onResume reads this value back with a default of true, so the keypad starts shown until it
     * has been hidden once. commit writes synchronously.
     */
    private void saveKeyState(boolean keypadShown) {
        LogUtil.d(logTag, " saveKeyState(): " + keypadShown);

        SharedPreferences settings = getSharedPreferences(keypadPrefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("state", keypadShown);
        editor.commit();
    }

    /**
     * Appends one key's text, plays its DTMF tone for 100 ms when DtmfTones maps it, and then
     * searches with the whole field. For example, "08" plus "2" shows and searches "082". A key
     * with no tone mapping still appends and searches.
     */
    private void appendDigit(String c) {
        String cur = searchField.getText().toString();
        cur += c;

        searchField.setText(cur);

        // play tone
        Integer tone = DtmfTones.tones.get(c);

        if (tone != null) {
            toneGenerator.startTone(tone, 100);
        }

        runSearch(cur);
    }

    /**
     * Picks the switcher child from the wrapped adapter's state. Child 2 is shown while the
     * adapter is neither loaded nor failed, child 1 when it is loaded or failed with no data, and
     * child 0 otherwise. Once loaded, it then drops the list header (unless filtering) and adds or
     * removes the "more" footer. Last, it restores the saved scroll position.
     */
    private void updateResultsView() {
        LogUtil.d(logTag, "filled");

        ViewAnimator switcher = (ViewAnimator) findViewById(R.id.switcher);
        ListView list = (ListView) findViewById(R.id.list);

        if (list != null) {
            HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) list.getAdapter();

            if (wrapperAdapter != null) {
                ZoneListAdapter adapter = (ZoneListAdapter) wrapperAdapter.getWrappedAdapter();

                if (adapter != null) {
                    LogUtil.d(logTag, "fill/X ["
                                    + adapter.isLoaded() + "]["
                                    + adapter.hasFailed() + "]");

                    if (!adapter.isLoaded() && !adapter.hasFailed()) {
                        // neither loaded nor failed yet
                        switcher.setDisplayedChild(2);
                        // This return also skips the header, footer and scroll restore below. They
                        // wait for a later call that sees the adapter loaded or failed.
                        return;
                    }

                    if (adapter.isLoaded() || adapter.hasFailed()) {
                        ImageView nadaImage = (ImageView) switcher.findViewById(R.id.nada_image);
                        TextView nadaMessage = (TextView) switcher.findViewById(R.id.nada_message);

                        // determine what to display
                        if (adapter.hasNoData()) {
                            // show no data
                            switcher.setDisplayedChild(1);

                            // update the data displayed
                            String nadaText = getString(R.string.syserr);
                            // The system error text and no bitmap are the fallbacks. A template's
                            // no-data text or icon, when present, replaces them.
                            Bitmap nadaBitmap = null;

                            if (template != null) {
                                NoData noData = template.getNoData();

                                if (noData != null) {
                                    if (!StringUtils.isEmpty(noData.text)) {
                                        nadaText = noData.text;
                                    }

                                    if (noData.iconId != null) {
                                        IconStore store = ((FNBZone) getApplication()).getIconStore();
                                        nadaBitmap = store.getIcon(noData.iconId);
                                    }
                                }
                            }

                            if (nadaText != null) {
                                nadaMessage.setText(nadaText);
                            }

                            if (nadaBitmap != null) {
                                nadaImage.setImageBitmap(nadaBitmap);
                            }
                        }
                        else {
                            // show results list
                            switcher.setDisplayedChild(0);

                        }
                    }

                    // find header view
                    View header = list.findViewById(R.id.header);

                    // remove if not needed
                    if (adapter.isLoaded() && !filterActive && (header != null)) {
                        // Any failure while removing the header is swallowed, so the footer and
                        // scroll updates below still run.
                        try {
                            list.removeHeaderView(header);
                        }
                        catch (Throwable t) {
                            // do nothing
                        }
                    }

                    // find more view
                    View more = list.findViewById(R.id.footer);
                    // With filterActive false the filter is always empty. The footer then depends
                    // only on the adapter's more-data flag and the template's moreDataText.
                    String filter = filterActive && (filterInput != null) ? filterInput.getText().toString() : "";

                    LogUtil.d(logTag, "--- MORE [" + adapter.hasMoreData() + "]");

                    if (adapter.isLoaded()) {
                        // determine if more data available
                        DataReference dataref;

                        // The footer is wanted only with no filter text, more data available, a
                        // data reference and non-empty moreDataText. For example, hasMoreData true
                        // but moreDataText empty removes any existing footer instead.
                        if (StringUtils.isEmpty(filter) && adapter.hasMoreData()
                                        && (dataref = template.getData()) != null
                                        && !StringUtils.isEmpty(dataref.moreDataText)) {
                            // A footer already in the list is kept as it is, so its button text is
                            // set only when it is first inflated.
                            if (more == null) {
                                // show view
                                LayoutInflater inflater = getLayoutInflater();
                                more = inflater.inflate(R.layout.zone_more, null);

                                // configure the button text appropriately
                                Button moreButton = (Button) more.findViewById(R.id.more);
                                moreButton.setText(dataref.moreDataText);
                                list.addFooterView(more);
                            }
                        }
                        else {
                            // remove view
                            if (more != null) {
                                list.removeFooterView(more);
                            }
                        }
                    }
                }
            }
        }

        if (list != null) {
            LogUtil.d(logTag, "selected: " + scrollState.getPosition() + " --- offset: " + scrollState.getOffset());
            // Reached whenever the method does not return early, even when the list has no
            // adapter, so every refresh jumps back to the row saved by saveScrollPosition.
            list.setSelectionFromTop(scrollState.getPosition(), scrollState.getOffset());
        }
    }

    private void dialNumber(String uiid, String number) {
        LogUtil.d(logTag, "---dial [" + uiid + "][" + number + "]");

        // The dial goes through ContactHelper with a DialCallback built from this activity and the
        // tapped item's uiid.
        ContactHelper.dial(this, number, new DialCallback(this, uiid));
    }

    // hide keypad
    private void hideKeypad() {
        LogUtil.d(logTag, "hiding keypad");
        keypadRow1.setVisibility(View.GONE);
        keypadRow2.setVisibility(View.GONE);
        keypadRow3.setVisibility(View.GONE);
        keypadRow4.setVisibility(View.GONE);
        searchBarView.setVisibility(View.GONE);

        // Once this is true, onClick handles row taps wherever they are on screen.
        keypadHidden = true;

        // Each toggle is saved right away, so the next onResume restores this choice.
        saveKeyState(false);
    }

    // show keypad
    private void showKeypad() {
        LogUtil.d(logTag, "showing keypad");
        keypadRow1.setVisibility(View.VISIBLE);
        keypadRow2.setVisibility(View.VISIBLE);
        keypadRow3.setVisibility(View.VISIBLE);
        keypadRow4.setVisibility(View.VISIBLE);
        searchBarView.setVisibility(View.VISIBLE);
        keypadHidden = false;

        saveKeyState(true);
    }

    /**
     * Empties the field and searches with "" so the list is unfiltered. The search runs even when
     * there is no field.
     */
    private void clearInput() {
        if (searchField != null) {
            searchField.setText("");
        }

        runSearch("");
    }

    /**
     * Drops the last character and searches again. For example, "0821" becomes "082". An empty
     * field is left as it is and no search runs.
     */
    private void deleteLastDigit() {
        final String currentText = searchField.getText().toString();
        int length = currentText.length();

        if (length > 0) {
            searchField.setText(currentText.substring(0, --length));
            runSearch(searchField.getText().toString());
        }
    }

    /**
     * Row, chevron and chevron-container taps are handled only when the keypad is hidden or the
     * tapped view ends at or above the search bar's top. viewBottom allows 5 pixels of slack. For
     * example, a row on screen from y 400 to 460 with the bar at 500 gives 455 ≤ 500, so the tap
     * is handled. A row ending at 520 is ignored. searchBarView must already have been set by
     * onResume.
     */
    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        int[] locationSearchBar = new int[2];
        int offsetHeight = 0;

        offsetHeight = v.getHeight();
        v.getLocationOnScreen(location);
        searchBarView.getLocationOnScreen(locationSearchBar);
        int viewBottom = offsetHeight + location[1] - 5;
        int viewTop = location[1];
        int finalSearchBarTop = locationSearchBar[1];
        LogUtil.d(logTag, "LIT   : " + viewTop);
        LogUtil.d(logTag, "LIB   : " + viewBottom);
        LogUtil.d(logTag, "SBT   : " + finalSearchBarTop);
        LogUtil.d(logTag, "KEYPAD: " + keypadHidden);

        boolean underSearchBar = false;


        switch (v.getId()) {

            case R.id.chevroncontainer :

                // only handle clicks above the search bar unless the keypad is hidden
                if ((keypadHidden == true) || (viewBottom <= finalSearchBarTop)) {
                    // The row position is saved before any submit or dial, so returning to this
                    // screen scrolls back to the tapped row.
                    saveScrollPosition(v);
                    underSearchBar = viewBottom > finalSearchBarTop &&
                    viewTop < finalSearchBarTop && keypadHidden == false;

                    LogUtil.d(logTag, "overlay : " + underSearchBar);

                    if (!underSearchBar)
                    {
                        View chevron = v.findViewById(R.id.chevron);
                        LogUtil.d(logTag, "onClick CHEVRON "
                                        + "ID[" + chevron.getTag(R.string.ID) + "] "
                                        + "PARENT[" + chevron.getTag(R.string.PARENT) + "] "
                                        + "UIID[" + chevron.getTag(R.string.UIID) + "]] "
                                        + "TOTALNUMBERS[" + chevron.getTag(R.string.TOTALNUMBERS) + "] "
                                        + "NUMBER[" + chevron.getTag(R.string.NUMBER) + "]");
                        // treat all entries as the chevron
                        selectedForms.clear();

                        // TOTALNUMBERS is a string tag. Each number is a tag keyed
                        // ContactsAdapter.NUMBERS plus its index, split on "##" with the second
                        // part passed first, so "A##B" becomes new Form("B", "A").
                        int numCount = Integer.valueOf((String) chevron.getTag(R.string.TOTALNUMBERS));

                        for (int i = 0; i < numCount; i++) {
                            String numberType = (String) chevron.getTag(ContactsAdapter.NUMBERS + i);

                            // Indexes without a tag are skipped here. The list item case below
                            // reads every index.
                            if (numberType != null) {
                                // split %@##%@
                                String[] typeSplit = numberType.split("##");
                                selectedForms.add(new Form(typeSplit[1], typeSplit[0]));
                            }
                        }

                        submitForm(
                                        (String) chevron.getTag(R.string.UIID),
                                        (String) chevron.getTag(R.string.ID));

                        // remember the search text for when the activity resumes
                        if (!TextUtils.isEmpty(searchField.getText())) {
                            // Stored statically so the next onResume puts the text back and reruns
                            // the search after clearInput has emptied the field.
                            TemplateContactsViewActivity.pendingSearch = searchField.getText().toString();
                        }
                        return;
                    }
                }
                return;

            case R.id.chevron :
                // only handle clicks above the search bar unless the keypad is hidden
                if ((keypadHidden == true) || (viewBottom <= finalSearchBarTop)) {
                    saveScrollPosition(v);
                    underSearchBar = viewBottom > finalSearchBarTop &&
                    viewTop < finalSearchBarTop && keypadHidden == false;

                    LogUtil.d(logTag, "overlay : " + underSearchBar);

                    if (!underSearchBar)
                    {
                        // The chevron submits with its own tags and leaves selectedForms as the
                        // last tap set it, so getForms returns those older entries.
                        submitForm(
                                        (String) v.getTag(R.string.UIID),
                                        (String) v.getTag(R.string.ID));
                    }
                }
                return;

            case R.id.listitem :
                if ((keypadHidden == true) || (viewBottom <= finalSearchBarTop)) {
                    saveScrollPosition(v);
                    underSearchBar = viewBottom > finalSearchBarTop &&
                    viewTop < finalSearchBarTop && keypadHidden == false;

                    LogUtil.d(logTag, "overlay : " + underSearchBar);

                    if (!underSearchBar)
                    {
                        // Every number on the row becomes a ContactNumber so getForms can offer
                        // them all, but only the row's NUMBER tag is dialled.
                        int numbers = Integer.valueOf((String) v.getTag(R.string.TOTALNUMBERS));

                        // reset stored form data
                        selectedForms.clear();

                        // check for multiple numbers
                        for (int i = 0; i < numbers; i++) {
                            // split %@##%@
                            String[] numberSplit = ((String) v.getTag(ContactsAdapter.NUMBERS + i)).split("##");

                            // create forms
                            selectedForms.add(new ContactNumber(numberSplit[1], numberSplit[0]));
                        }

                        // dial default number
                        dialNumber(
                                        (String) v.getTag(R.string.UIID),
                                        (String) v.getTag(R.string.NUMBER));
                    }
                    else {
                        LogUtil.d(logTag, "overlay click detected .. ignoring");
                    }
                }
                // Unlike the other cases this breaks instead of returning, so list item taps also
                // reach the parent's onClick.
                break;

            case R.id.contact_save :
                String number = searchField.getText().toString();
                if (!StringUtils.isEmpty(number)) {
                    // Only runs when the field has text. The typed number goes in the argument
                    // position the other navigate calls use for the parent.
                    navigate(
                                    (String) saveButton.getTag(R.string.UIID),
                                    number,
                                    "contacts/save");
                }
                return;

            case R.id.dialer :
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // In expert mode an empty field is first filled with the first number from
                // ContactHelper.getNumbers. It dials straight away only when the keypad is hidden.
                // Otherwise the number is just shown. In every other case the field's text is
                // dialled directly.
                if (StringUtils.isEmpty(searchField.getText().toString())
                                && FNBZone.expertMode) {
                    // attempt to auto-populate with first number when list is empty
                    List<String> contactNumbers = ContactHelper.getNumbers(this);

                    if (!contactNumbers.isEmpty()) {
                        String defaultNumber = contactNumbers.get(0);

                        if (!StringUtils.isEmpty(defaultNumber)) {
                            // update input
                            searchField.setText(defaultNumber);

                            // dial straight away if the keypad is hidden
                            if (keypadHidden) {
                                // treat all entries as the chevron
                                selectedForms.clear();
                                // The dialled number is stored with the type "mobile" so getForms
                                // reports it.
                                selectedForms.add(new ContactNumber("mobile", searchField.getText().toString()));

                                dialNumber(
                                                v.getTag(R.string.UIID).toString(),
                                                searchField.getText().toString());
                            }
                        }
                    }
                }
                else {

                    // treat all entries as the chevron
                    selectedForms.clear();
                    selectedForms.add(new ContactNumber("mobile", searchField.getText().toString()));

                    dialNumber(
                                    v.getTag(R.string.UIID).toString(),
                                    searchField.getText().toString());
                }
                return;

            case R.id.history :
                navigate(
                                (String) v.getTag(R.string.UIID),
                                (String) v.getTag(R.string.PARENT),
                                "contacts/history");
                return;

            case R.id.keypad :
                if (keypadHidden) {
                    showKeypad();
                }
                else {
                    hideKeypad();
                }
                return;

            // Star and hash views carry their character as their plain tag, and appendDigit adds
            // it like any digit.
            case R.id.star :
            case R.id.hash :
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                appendDigit((String) v.getTag());
                return;

            case R.id.contact_backspace :
                // handle backspace click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                deleteLastDigit();
                return;

            // Zero has no case here. The D0 key gets its own click and long-click listeners in
            // onResume.
            case R.id.D1 :
                appendDigit("1"); //$NON-NLS-1$
                return;

            case R.id.D2 :
                appendDigit("2"); //$NON-NLS-1$
                return;

            case R.id.D3 :
                appendDigit("3"); //$NON-NLS-1$
                return;

            case R.id.D4 :
                appendDigit("4"); //$NON-NLS-1$
                return;

            case R.id.D5 :
                appendDigit("5"); //$NON-NLS-1$
                return;

            case R.id.D6 :
                appendDigit("6"); //$NON-NLS-1$
                return;

            case R.id.D7 :
                appendDigit("7"); //$NON-NLS-1$
                return;

            case R.id.D8 :
                appendDigit("8"); //$NON-NLS-1$
                return;

            case R.id.D9 :
                appendDigit("9"); //$NON-NLS-1$
                return;
        }

        // Reached for ids not handled above, and for list item taps, which break out of the
        // switch.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle state) {
        LogUtil.d(logTag, "onCreate"); //$NON-NLS-1$

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(state);

        contactHelper = new ContactHelper();

        searchField = (TextView) findViewById(R.id.contact_search);
        // DTMF stream at volume 80 on ToneGenerator's 0 to 100 scale. It is released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

        // Without a template no adapter is set, so runSearch and the adapter lookups in the update
        // methods find nothing and return.
        if (template != null) {
            // get inflater, inflate view, add to header slot for auto hiding
            LayoutInflater inflater = getLayoutInflater();
            View searchView = inflater.inflate(R.layout.search, null);

            // create adapter
            contactsAdapter = (ContactsAdapter) adapterFactory.createAdapter
                            (this,
                                            RowModelBuilder.build
                                            (template),
                                            template,
                                            rowModelMapKey,
                            false);

            // add header view, and set up adapter
            resultsList = (ListView) findViewById(R.id.list);
            // Adding a header before setAdapter makes ListView wrap the adapter in a
            // HeaderViewListAdapter. The header is removed right after, but the wrapper stays, and
            // the casts elsewhere in this class depend on it.
            resultsList.addHeaderView(searchView);
            resultsList.setAdapter(contactsAdapter);

            try {
                // remove header view
                resultsList.removeHeaderView(searchView);
            }
            catch (Throwable t) {
                // do nothing
            }

            // add observer
            contactsAdapter.registerDataSetObserver(new AdapterObserver(this));

            // clear adapter
            contactsAdapter.filter(""); //$NON-NLS-1$
        }

        // One receiver is registered for both actions. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(filterReceiver, new IntentFilter(filterMatchAction));
        registerReceiver(filterReceiver, new IntentFilter(filterNoMatchAction));
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(logTag, "onDestroy");
        super.onDestroy();

        // release resources
        this.toneGenerator.release();
        unregisterReceiver(filterReceiver);
        // shutdown lets SearchTasks already queued finish but accepts no new ones.
        searchExecutor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(logTag, "onKeyDown: " + keyCode);

        // digits and the top letter row of a qwerty keyboard both enter digits
        switch (keyCode) {

            // delete key
            case KeyEvent.KEYCODE_DEL :
                deleteLastDigit();
                break;

            case KeyEvent.KEYCODE_0 :
            // Letter keys map in keyboard order. For example, Q gives 1, O gives 9, and P, the
            // tenth key, gives 0.
            case KeyEvent.KEYCODE_P :
                appendDigit("0");
                break;

            case KeyEvent.KEYCODE_1 :
            case KeyEvent.KEYCODE_Q :
                appendDigit("1");
                break;

            case KeyEvent.KEYCODE_2 :
            case KeyEvent.KEYCODE_W :
                appendDigit("2");
                break;

            case KeyEvent.KEYCODE_3 :
            case KeyEvent.KEYCODE_E :
                appendDigit("3");
                break;

            case KeyEvent.KEYCODE_4 :
            case KeyEvent.KEYCODE_R :
                appendDigit("4");
                break;

            case KeyEvent.KEYCODE_5 :
            case KeyEvent.KEYCODE_T :
                appendDigit("5");
                break;

            case KeyEvent.KEYCODE_6 :
            case KeyEvent.KEYCODE_Y :
                appendDigit("6");
                break;

            case KeyEvent.KEYCODE_7 :
            case KeyEvent.KEYCODE_U :
                appendDigit("7");
                break;

            case KeyEvent.KEYCODE_8 :
            case KeyEvent.KEYCODE_I :
                appendDigit("8");
                break;

            case KeyEvent.KEYCODE_9 :
            case KeyEvent.KEYCODE_O :
                appendDigit("9");
                break;
        }

        // Every key, handled here or not, also goes to the base class, so keys not listed here
        // keep their usual behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        LogUtil.d(logTag, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.d(logTag, "onResume [" + template + "]");
        super.onResume();

        // All view wiring here needs a template. Without one, the keypad rows, search bar and save
        // button used by showKeypad, hideKeypad and onClick stay null.
        if (template != null) {
            final Template tpl = this.template;
            ImageView dialButton = (ImageView) findViewById(R.id.dialer);

            if (dialButton != null) {
                // set uiid
                dialButton.setTag(R.string.UIID, tpl.findAttribute("callaction", "uiid", ""));
                dialButton.setOnCreateContextMenuListener(new DialerContextMenuListener(this));
            }

            // handle history button as necessary
            ImageView historyButton = (ImageView) findViewById(R.id.history);

            if (historyButton != null) {
                // onClick's history case navigates using the uiid and parent read here from the
                // template's callhistoryaction element.
                historyButton.setTag(R.string.TYPE, "NAVIGATE");
                historyButton.setTag(R.string.UIID, tpl.findAttribute("callhistoryaction", "uiid", ""));
                historyButton.setTag(R.string.PARENT, tpl.findAttribute("callhistoryaction", "parent", ""));
            }

            // handle backspace longpress
            View backspace = findViewById(R.id.contact_backspace);

            if (backspace != null) {
                backspace.setOnLongClickListener(new BackspaceLongClickListener(this));
            }

            // handle long press on zero key
            View zero = findViewById(R.id.D0);
            zero.setOnLongClickListener(new ZeroLongClickListener(this));

            keypadRow1 = (TableRow) findViewById(R.id.k1);
            keypadRow2 = (TableRow) findViewById(R.id.k2);
            keypadRow3 = (TableRow) findViewById(R.id.k3);
            keypadRow4 = (TableRow) findViewById(R.id.k4);
            saveButton = (Button) findViewById(R.id.contact_save);
            zeroKey = (ImageView) findViewById(R.id.D0);
            searchBarBackground = (RelativeLayout) findViewById(R.id.contact_searchbar_view);
            // searchBarView below is the same view. An alpha of 180 out of 255 leaves its
            // background partly see-through.
            searchBarBackground.getBackground().setAlpha(180);

            // add html for save button
            saveButton.setText(Html.fromHtml("<b>+</b> Save to Contacts"));

            searchBarView = (RelativeLayout) findViewById(R.id.contact_searchbar_view);

            SharedPreferences settings = getSharedPreferences(keypadPrefsName, MODE_PRIVATE);

            // With no saved state this defaults to shown. showKeypad and hideKeypad write the
            // state straight back.
            if (settings.getBoolean("state", true)) {
                showKeypad();
            }
            else {
                hideKeypad();
            }

            if (saveButton != null) {
                if (tpl != null) {
                    Template.TemplateElement saveContactAction = tpl.findElement("savecontactaction");

                    if (saveContactAction != null) {
                        // The save case in onClick reads this uiid tag when it navigates.
                        saveButton.setTag(R.string.UIID, saveContactAction.getAttribute("uiid"));
                        saveButton.setTag(R.string.PARENT, saveContactAction.getAttribute("parent"));
                    }
                }
            }

            zeroKey.setOnClickListener(new ZeroClickListener(this));

            zeroKey.setOnLongClickListener(new ZeroLongClickListener(this));
        }

        // reset
        clearInput();

        // restore the search text kept when the activity was left
        if (TemplateContactsViewActivity.pendingSearch != null) {
            // The field was just cleared. It is refilled from pendingSearch, which is dropped only
            // after it has been restored.
            if (searchField != null) {
                searchField.setText(TemplateContactsViewActivity.pendingSearch);
                runSearch(TemplateContactsViewActivity.pendingSearch);
                TemplateContactsViewActivity.pendingSearch = null;
            }
        }

        // Runs after the restore, so a restored non-empty text leaves the save button and the
        // search alone. Only an empty field hides the button and searches again with no text.
        if (template != null) {
            // hide save button while the input is empty
            if ((searchField != null) && TextUtils.isEmpty(searchField.getText())) {
                hideSaveButton();
                runSearch(""); //$NON-NLS-1$
            }
        }

        // Uses the same saved position that updateResultsView restores after each refresh.
        if (resultsList != null) {
            // scroll to previous position
            resultsList.setSelectionFromTop(scrollState.getPosition(), scrollState.getOffset());
        }

    }
}
