/*
 * Provides the base for the app's map-backed screens: it shows a template passed in the start
 * intent, reacts to connection, data, image, phone and quality events, and turns taps on tagged
 * views into navigation, submission or exit. onCreate reads latency thresholds from the
 * application's NavigationCache, sets the signal icon and registers one event receiver for ten
 * event filters, which onDestroy unregisters. Taps go through onClick to navigate, which serves a
 * cached template through showTemplate or starts a NavigateTask. Two static slots are shared by
 * all instances: errorShown allows one error page at a time, and dialogRef allows one offline
 * dialog at a time.
 */
package za.co.selvevo.connect.rmbpb.gui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CancelListener;
import unnamed.DismissListener;
import unnamed.EventReceiver;
import unnamed.IntentFactory;
import unnamed.LogUtil;
import unnamed.NavigateTask;
import unnamed.NavigationCache;
import unnamed.OfflineDialog;
import unnamed.StringUtils;
import unnamed.SubmitTask;
import unnamed.TemplateRenderer;
import za.co.selvevo.connect.itt.util.DialogFactory;
import za.co.selvevo.connect.itt.util.DialogType;
import za.co.selvevo.connect.itt.util.EventType;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.util.Event;

public abstract class ZoneMapActivity extends MapActivity {

    private static final String logTag = ZoneMapActivity.class.getSimpleName();

    /**
     * Mode passed to DialogFactory by both showFetchDialog and hideFetchDialog, so that both calls
     * act on the same dialog type.
     */
    private static DialogType fetchMode = DialogType.FETCH;
    /**
     * Static, so only one error page can be open across all instances. It is set when the page
     * opens and cleared when request 1001 returns in onActivityResult, or when the screen that
     * opened the page goes first (openedErrorPage).
     */
    private static AtomicBoolean errorShown = new AtomicBoolean(false);
    private boolean openedErrorPage = false;
    /**
     * Static slot for the one offline dialog that may be open across all instances.
     * showOfflineDialog fills it only when it is empty, and dismissOfflineDialog empties it.
     */
    public static AtomicReference dialogRef = new AtomicReference();
    /**
     * Starts as the "template" extra of the start intent, is replaced by each cache lookup in
     * navigate and start (even with null), and is rendered in onResume when it is non-null.
     */
    public Template template;
    private ImageView signalIcon;
    /**
     * Latency limits for signal levels 1 to 5. onCreate replaces each default with a cached
     * all-digit value when there is one.
     */
    private int[] qualityThresholds = {200, 100, 50, 30, 10};
    /**
     * Last tapped tab and the time of that tap, used by onClick to tell a repeated tap on the
     * current tab from a quick double tap.
     */
    private String lastTabUiid = null;
    private long lastTabTime = 0L;
    private BroadcastReceiver eventReceiver = new EventReceiver(this);
    private int layoutRes = R.layout.zone_template_services_mapview;
    private int menuRes = R.menu.zone_menu;
    private boolean noTitle = false;

    private ZoneMapActivity() {}

    /**
     * This is the only public constructor, so subclasses must pass a byte. It chains through the
     * private char constructor to the no-argument one and sets nothing itself.
     */
    public ZoneMapActivity(byte marker) {
        this('\0');
    }

    private ZoneMapActivity(char marker) {
        this();
    }

    public Form[] getForms() {
        return new Form[0];
    }

    /**
     * MapActivity requires this method; false tells the map framework that no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    public static void onDataUpdated(final String[] keys) {
        LogUtil.debug(logTag, "updated/data [keys:" + Arrays.toString(keys) + "]");
    }

    /**
     * getAndSet(null) empties the shared slot before dismiss runs, so a later showOfflineDialog
     * can show a new dialog even if dismiss throws. Such errors are only logged.
     */
    public static void dismissOfflineDialog() {
        LogUtil.debug(logTag, "online");
        try {
            OfflineDialog dialog = (OfflineDialog) dialogRef.getAndSet(null);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            LogUtil.error(logTag, "Error dismissing dialog [" + e + "]");
        }
    }

    /**
     * Asks the application to exit, then finishes this screen.
     */
    private void exitApp() {
        LogUtil.debug(logTag, "exit");
        ((FNBZone) getApplicationContext()).exit();
        finish();
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void setSignalQuality(ZoneMapActivity activity, final int latency) {
        activity.updateSignalIcon(latency);
    }

    public final void hideFetchDialog() {
        DialogFactory.hide(this, fetchMode);
    }

    /**
     * Failures are caught and logged, so unregistering a receiver that was never registered does
     * not escape as an exception.
     */
    public final void unregisterEventReceiver(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (Throwable e) {
            LogUtil.error(logTag, "Error unregistering EVENT receiver [" + e + "]");
        }
    }

    public final void registerEventReceiver(BroadcastReceiver receiver, EventType zoneEvent) {
        try {
            registerReceiver(receiver, new Event.Filter(zoneEvent));
        } catch (Throwable e) {
            LogUtil.error(logTag, "Error registering EVENT receiver [" + e + "]");
        }
    }

    public final void onImageUpdated(String key) {
        LogUtil.debug(logTag, "updated/image [key:" + key + "]");
        TemplateRenderer.updateImage(this, key);
    }

    /**
     * compareAndSet lets only the first error across all instances open the page, under request
     * code 1001. Later errors are only logged until onActivityResult or onDestroy resets the flag.
     */
    public final synchronized void onError(String request, int code, String message) {
        LogUtil.debug(logTag, "error [error:" + errorShown.get() + "][request:" + request + "][code:" + code + "][message:" + message + "]");
        if (errorShown.compareAndSet(false, true)) {
            openedErrorPage = true;
            startActivityForResult(new Intent(this, ZoneErrorPage.class).
                    putExtra("message", message), 1001);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * An empty number is ignored. NO_HISTORY keeps the call screen out of the back stack once the
     * user leaves it.
     */
    public final void onIncomingCall(String number) {
        LogUtil.debug(logTag, "incoming [number:" + number + "]");
        if (!StringUtils.isEmpty(number)) {
            ((FNBZone) getApplication()).updateNotification(IncomingCall.class);
            startActivity(new Intent(this, IncomingCall.class).
                    setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("number", number));
        }
    }

    public final void onDisconnected() {
        LogUtil.debug(logTag, "disconnected");
        finish();
    }

    public final void renderTemplate(Template template) {
        TemplateRenderer.load(this, template);
    }

    /**
     * A dialog is built on every call but is shown, and given listeners, only if the shared slot
     * was empty. Otherwise it is dropped and the dialog already open stays.
     */
    public final void showOfflineDialog(String message) {
        LogUtil.debug(logTag, "offline [" + message + "]");
        try {
            OfflineDialog offlineDialog = new OfflineDialog(this, message);
            if (dialogRef.compareAndSet(null, offlineDialog)) {
                offlineDialog.setOnDismissListener(new DismissListener(this));
                offlineDialog.setOnCancelListener(new CancelListener(this));
                offlineDialog.show();
            }
        } catch (Throwable e) {
            LogUtil.error(logTag, "DialogBox error", e);
        }
    }

    public final void showFetchDialog() {
        DialogFactory.show(this, fetchMode);
    }

    /**
     * A null intent does nothing. The call view is stacked on top with command "dial" and this
     * screen stays; any other template replaces this screen, which finishes before the new one
     * starts.
     */
    public final void showTemplate(Template template) {
        LogUtil.debug(logTag, "show [template:" + template + "]");
        Intent newIntent = IntentFactory.createIntent(this, template);
        if (newIntent != null) {
            if ("ui.templates.call.view".equals(template.templateName)) {
                startActivity(newIntent.putExtra("command", "dial"));
                return;
            }
            finish();
            startActivity(newIntent);
        }
    }

    /**
     * An empty uiid submits nothing; otherwise a SubmitTask is run for the uiid and its parent.
     */
    protected final void submit(String uiid, String parent) {
        LogUtil.debug(logTag, "submit [uiid:" + uiid + "][parent:" + parent + "]");
        if (!StringUtils.isEmpty(uiid)) {
            new SubmitTask(this, uiid, parent).execute();
        }
    }

    private void updateSignalIcon(final int latency) {
        int level = 0;
        int index = 0;
        LogUtil.debug(logTag, "quality [latency:" + latency + "]");
        // The level is one past the last threshold the latency stays within
        while (index < qualityThresholds.length) {
            if (latency <= qualityThresholds[index]) {
                level = index + 1;
            }
            index++;
        }
        // With the default thresholds, latency 40 passes 200, 100 and 50 but not 30 or 10, which
        // gives level 3. Latency 5 gives level 5 (full signal), and 250 gives level 0, which takes
        // the no-signal icon.
        if (signalIcon != null) {
            switch (level) {
                case 1:
                    signalIcon.setImageResource(R.drawable.calling_1_signal_strength_icon);
                    return;
                case 2:
                    signalIcon.setImageResource(R.drawable.calling_2_signal_strength_icon);
                    return;
                case 3:
                    signalIcon.setImageResource(R.drawable.calling_3_signal_strength_icon);
                    return;
                case 4:
                    signalIcon.setImageResource(R.drawable.calling_4_signal_strength_icon);
                    return;
                case 5:
                    signalIcon.setImageResource(R.drawable.calling_full_signal_strength_icon);
                    return;
                default:
                    signalIcon.setImageResource(R.drawable.calling_no_signal_strength_icon);
                    return;
            }
        }
    }

    /**
     * On a cache hit with a non-null template, the template is shown at once. Otherwise a
     * NavigateTask is run. When uiid or parent is empty, only the touch point is reset.
     */
    private void navigate(String uiid, String parent, String mode) {
        LogUtil.debug(logTag, "navigate [uiid:" + uiid + "][parent:" + parent + "][origin:" + mode + "]");

        NavigationCache elementStore = ((FNBZone) getApplication()).getElementStore();
        // The scroll position is reset before any checks, even when uiid or parent is empty and
        // nothing else happens.
        elementStore.setTouchPoint(uiid, new Point(0, 0));

        if (!StringUtils.isEmpty(uiid)) {
            if (!StringUtils.isEmpty(parent)) {
                if (elementStore.contains(uiid, "zone/navigate")) {
                    Template fetchTemplate = elementStore.getTemplate(uiid, parent, "zone/navigate");
                    template = fetchTemplate;
                    if (fetchTemplate != null) {
                        showTemplate(fetchTemplate);
                        return;
                    }
                }

                new NavigateTask(this, uiid, parent).execute();
            }
        }
    }

    /**
     * Looks up the start template with an empty parent. A cache miss or a null template leaves the
     * screen unchanged and starts no task.
     */
    public final void start(String id, String uiid) {
        LogUtil.debug(logTag, "start [id:" + id + "][uiid:" + uiid + "]");
        NavigationCache elementStore = ((FNBZone) getApplication()).getElementStore();
        if (elementStore.contains(uiid, "zone/start")) {
            Template fetchTemplate = elementStore.getTemplate(uiid, "", "zone/start");
            template = fetchTemplate;
            if (fetchTemplate != null) {
                showTemplate(fetchTemplate);
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        LogUtil.debug(logTag, "onActivityResult [request:" + request + "][result:" + result + "]");
        // The error page's result frees the shared error slot and is not passed to super.
        if (request == 1001) {
            openedErrorPage = false;
            errorShown.set(false);
            return;
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        Button leftButton = (Button) findViewById(R.id.taskbar_left);
        if (leftButton != null && "NAVIGATE".equals(leftButton.getTag(R.string.TYPE))) {
            onClick(leftButton);
        }
    }

    /**
     * Dispatches on the view's TYPE tag and uses its UIID and PARENT tags. A type that is unknown
     * or null does nothing, and REFRESH only logs.
     */
    public void onClick(View view) {
        LogUtil.debug(logTag, "onClick");
        String type = (String) view.getTag(R.string.TYPE);
        String uiid = (String) view.getTag(R.string.UIID);
        String parentId = (String) view.getTag(R.string.PARENT);
        LogUtil.debug(logTag, "onClick [type:" + type + "][uiid:" + uiid + "][parent:" + parentId + "]");
        FNBZone application = (FNBZone) getApplication();
        if ("TAB".equals(type)) {
            // Another tab navigates at once; the current tab only when tapped again after a second
            if (!application.getElementStore().getCurrentTab().equals(uiid) || (!StringUtils.isEmpty(uiid)
                    && uiid.equals(lastTabUiid)
                    && System.currentTimeMillis() - lastTabTime > 1000)) {
                navigate(uiid, parentId, "onclick/tab");
            }

            // The last tab and its time are recorded on every tab tap, including taps that
            // navigated.
            lastTabUiid = uiid;
            lastTabTime = System.currentTimeMillis();
            return;
        }

        if ("NAVIGATE".equals(type)) {
            navigate(uiid, parentId, "onclick/button");
            return;
        }

        if ("SUBMIT".equals(type)) {
            submit(uiid, parentId);
            return;
        }

        if ("OPTION".equals(type)) {
            navigate(uiid, parentId, "onclick/option");
            return;
        }

        if ("REFRESH".equals(type)) {
            LogUtil.debug(logTag, "refresh");
            return;
        }

        if ("CLOSE_APP".equals(type)) {
            exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        setContentView(layoutRes);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.format = PixelFormat.RGBA_8888;
        // Touches from a cheek press are ignored while this screen is in front.
        params.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        window.setAttributes(params);
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        Intent intent = getIntent();
        if (intent != null) {
            template = intent.getParcelableExtra("template");
        }

        NavigationCache elementStore = ((FNBZone) getApplication()).getElementStore();
        signalIcon = (ImageView) findViewById(R.id.signal);
        int idx = 0;

        // Each threshold slot reads the cache key at the same index, so THRESHOLD_KEYS needs at
        // least five entries. A missing or non-digit value, such as "-5" or "", keeps the default.
        while (idx < qualityThresholds.length) {
            String quality = elementStore.getValue(NavigationCache.THRESHOLD_KEYS[idx]);
            if (quality != null && quality.matches("\\d+")) {
                qualityThresholds[idx] = Integer.parseInt(quality);
            }

            idx++;
        }

        // Sets the icon from the application's last known latency before any quality event
        // arrives.
        updateSignalIcon(((FNBZone) getApplication()).getLatency());

        // The same receiver is registered once for each event type, and the single unregister in
        // onDestroy removes all ten registrations.
        registerReceiver(eventReceiver, new Event.Filter(EventType.CM_ONLINE));
        registerReceiver(eventReceiver, new Event.Filter(EventType.CM_ERROR));
        registerReceiver(eventReceiver, new Event.Filter(EventType.CM_DISCONNECTED));
        registerReceiver(eventReceiver, new Event.Filter(EventType.UIM_UPDATED));
        registerReceiver(eventReceiver, new Event.Filter(EventType.UIM_TABS));
        registerReceiver(eventReceiver, new Event.Filter(EventType.DM_UPDATED));
        registerReceiver(eventReceiver, new Event.Filter(EventType.DM_ERROR));
        registerReceiver(eventReceiver, new Event.Filter(EventType.IMAGES_UPDATED));
        registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_INCOMING));
        registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_QUALITY));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LogUtil.debug(logTag, "onCreateDialog [" + id + "]");
        return DialogFactory.createDialog(this, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtil.debug(logTag, "onCreateOptionsMenu");
        // Clearing first keeps the menu from holding the items twice when it is inflated again.
        menu.clear();
        getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(logTag, "onDestroy");
        super.onDestroy();
        unregisterEventReceiver(eventReceiver);
        // An error page this screen opened returns no result once it is gone, and the offline
        // dialog it shows goes with it; both free their slots.
        if (openedErrorPage) {
            errorShown.set(false);
        }
        // Only a shared offline dialog owned by this screen is dismissed, so one opened by another
        // instance stays up.
        Dialog dialog = (Dialog) dialogRef.get();
        if (dialog != null && dialog.getOwnerActivity() == this) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.debug(logTag, "onOptionsItemSelected [" + item.getItemId() + "][2131558611][2131558612]");
        switch (item.getItemId()) {
            case R.id.exit:
                exitApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.debug(logTag, "onPause");
        super.onPause();
        // Tells listeners which screen class went to the background, paired with NM_FOREGROUND in
        // onResume.
        sendBroadcast(new Event(EventType.NM_BACKGROUND).putExtra("clazz", getClass().getName()));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.debug(logTag, "onPrepareOptionsMenu");
        // The menu is rebuilt from menuRes each time it is about to show.
        menu.clear();
        getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.debug(logTag, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        LogUtil.debug(logTag, "onResume [" + template + "]");
        super.onResume();
        ((FNBZone) getApplication()).updateNotification(getClass());
        sendBroadcast(new Event(EventType.NM_FOREGROUND).putExtra("clazz", getClass().getName()));

        // The title falls back to the app's title string when the template has no title text. The
        // template is then bound, with the signal icon, and loaded.
        if (template != null) {
            TextView title = (TextView) findViewById(R.id.title);
            if (title != null) {
                title.setText(template.findAttribute("title", "text", getString(R.string.title)));
            }

            TemplateRenderer.bind(this, template, signalIcon);
            TemplateRenderer.load(this, template);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        LogUtil.debug(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
