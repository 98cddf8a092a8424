package za.co.selvevo.connect.rmbpb.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringUtils;
import unnamed.CancelListener;
import unnamed.DismissListener;
import unnamed.ActivityEventReceiver;
import unnamed.TemplateRenderer;
import unnamed.TypedSubmitTask;
import unnamed.TemplateLoadTask;
import unnamed.NavigationCache;
import za.co.selvevo.connect.itt.util.DialogFactory;
import za.co.selvevo.connect.itt.util.DialogType;
import za.co.selvevo.connect.itt.util.EventType;
import unnamed.LogUtil;
import unnamed.IntentFactory;
import unnamed.OfflineDialog;
import unnamed.NavigateTask;
import unnamed.SubmitTask;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * Base activity for zone screens. onCreate registers one event receiver for ten events and
 * onDestroy unregisters everything it registered. The error-page flag and the active dialog are
 * static, so they are shared by every ZoneActivity.
 */
public abstract class ZoneActivity extends Activity
{
    /**
     * Log tag
     */
    private static final String TAG = ZoneActivity.class.getSimpleName();

    /**
     * Connect loading
     */
    private static DialogType loadMode = DialogType.FETCH;

    /**
     * true if error page is being shown
     */
    private static AtomicBoolean errorShown = new AtomicBoolean(false);

    /**
     * true while the error page this screen opened is shown
     */
    private boolean openedErrorPage = false;

    /**
     * The current active dialog
     */
    public static AtomicReference activeDialog = new AtomicReference();

    /**
     * connecting dialog shown?
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Latency thresholds
     */
    private int[] latencyThresholds = {200, 100, 50, 30, 10};

    /**
     * Signal indicator
     */
    private ImageView signalIcon;

    /**
     * Last clicked tab uiid
     */
    private String lastTabUiid = null;

    /**
     * Last time tab was clicked
     */
    private long lastTabClickTime = 0;

    /**
     * The menu id
     */
    private int menuId;

    /**
     * Suppress the title bar
     */
    private boolean noTitle;


    protected void onImageUpdated(final String key)
    {
        LogUtil.debug(TAG, "updated/image [key:" + key + "]");
        TemplateRenderer.updateImage(this, key);
    }


    /**
     * Show the error page, unless it is already being shown
     *
     * @param   request
     * @param   code
     * @param   message
     */
    public final synchronized void showErrorPage(String request, int code, String message)
    {
        LogUtil.debug(TAG, "error [error:" + errorShown.get() + "][request:" + request + "][code:" + code + "][message:" + message + "]");

        // errorShown is static, so at most one error page is open across all activities. It is
        // cleared in onActivityResult for request 1001, or in onDestroy when this screen goes
        // first; until then, later errors are only logged.
        if (errorShown.compareAndSet(false, true))
        {
            openedErrorPage = true;
            // Request code 1001 must match the check in onActivityResult, or errorShown is never
            // reset.
            startActivityForResult(new Intent(this, ZoneErrorPage.class).putExtra("message", message), 1001);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Update the signal icon
     *
     * @param   latency
     */
    private void updateSignal(int latency)
    {
        // Find the quality (between 0 and 5 inclusive)
        int quality = 0;

        LogUtil.debug(TAG, "quality [latency:" + latency + "]");

        // Loop until a higher quality not found
        for (int i = 0; i < latencyThresholds.length; i++)
        {
            // The loop does not stop early, so quality is one more than the last index whose
            // threshold the latency meets. With the defaults, 40 ms meets 200, 100 and 50 but not
            // 30, giving 3. 5 ms gives 5, and 250 ms gives 0.
            if (latency <= latencyThresholds[i])
                quality = i + 1;
        }

        // Update the icon
        if (signalIcon != null)
        {
            // Quality 0, or any value outside 1 to 5, shows the no-signal icon.
            switch (quality)
            {
                case 1:
                    signalIcon.setImageResource(R.drawable.calling_1_signal_strength_icon);
                    break;
                case 2:
                    signalIcon.setImageResource(R.drawable.calling_2_signal_strength_icon);
                    break;
                case 3:
                    signalIcon.setImageResource(R.drawable.calling_3_signal_strength_icon);
                    break;
                case 4:
                    signalIcon.setImageResource(R.drawable.calling_4_signal_strength_icon);
                    break;
                case 5:
                    signalIcon.setImageResource(R.drawable.calling_full_signal_strength_icon);
                    break;
                default:
                    signalIcon.setImageResource(R.drawable.calling_no_signal_strength_icon);
                    break;
            }
        }
    }


    public static void updateSignalOf(ZoneActivity activity, int latency)
    {
        activity.updateSignal(latency);
    }


    /**
     * Reach the screens' protected hooks from the event receiver and the tasks
     */
    public static void onImageUpdatedOf(ZoneActivity activity, String key)
    {
        activity.onImageUpdated(key);
    }

    public static void onDataUpdatedOf(ZoneActivity activity, String[] keys)
    {
        activity.onDataUpdated(keys);
    }

    public static void onErrorOf(ZoneActivity activity, String message)
    {
        activity.onError(message);
    }

    public static void bindTemplateOf(ZoneActivity activity)
    {
        if (activity.template != null)
            activity.bindTemplate(activity.template);
    }

    public static Form[] getFormsOf(ZoneActivity activity)
    {
        return activity.getForms();
    }

    public static Form[] getMenuFormsOf(ZoneActivity activity)
    {
        return activity.getMenuForms();
    }


    /**
     * Exit the application
     */
    private void exitApp()
    {
        LogUtil.debug(TAG, "exit");
        ((FNBZone)getApplicationContext()).exit();
        finish();
    }


    public static String getLogTag()
    {
        return TAG;
    }


    /**
     * Clear the active dialog
     */
    public static void dismissActiveDialog()
    {
        LogUtil.debug(TAG, "online");

        // getAndSet(null) empties the slot before dismissing, so showOfflineDialog can open a new
        // dialog. The cast expects an OfflineDialog; any failure is only logged.
        try
        {
            // Get dialog is any
            OfflineDialog dialog = (OfflineDialog) activeDialog.getAndSet(null);

            // Close the dialog
            if (dialog != null)
                dialog.dismiss();
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error dismissing dialog [" + t + "]");
        }
    }


    /**
     * Remove a registered EVENT receiver
     *
     * @param   receiver
     */
    public final synchronized void unregisterEventReceiver(BroadcastReceiver receiver)
    {
        try
        {
            unregisterReceiver(receiver);
            // The receiver leaves the set only after unregisterReceiver succeeds. If that call
            // throws, it stays in the set.
            registeredReceivers.remove(receiver);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error unregistering EVENT receiver [" + t + "]");
        }
    }


    /**
     * Register a EVENT receiver
     *
     * @param   receiver
     * @param   type
     */
    public final synchronized void registerEventReceiver(BroadcastReceiver receiver, EventType type)
    {
        try
        {
            // The receiver is added only after registration succeeds. Being a set, it holds a
            // receiver once even when registered for several event types.
            registerReceiver(receiver, new Event.Filter(type));
            registeredReceivers.add(receiver);
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "Error registering EVENT receiver [" + t + "]");
        }
    }


    /**
     * Set of registered event receivers
     */
    private Set registeredReceivers = new HashSet();

    /**
     * Zone event receiver
     */
    private BroadcastReceiver eventReceiver = new ActivityEventReceiver(this);

    /**
     * The active template
     */
    public Template template;

    /**
     * Layout resource id
     */
    private int layoutId;


    /**
     * Default constructor. Users should supply a layout resource id
     */
    private ZoneActivity(int layoutId)
    {
        // Uses the default zone_menu.
        this(layoutId, R.menu.zone_menu);
    }


    /**
     * Constructor using the default menu
     *
     * @param   layoutId
     * @param   unused
     */
    public ZoneActivity(int layoutId, byte unused)
    {
        // The byte argument only selects this overload over the (int, int) constructor; its value
        // is ignored.
        this(layoutId);
    }


    /**
     * public constructor
     *
     * @param   layoutId
     * @param   menuId
     */
    public ZoneActivity(int layoutId, int menuId)
    {
        // Initialize
        this.layoutId = layoutId;
        this.menuId = menuId;
        // With noTitle false, onCreate requests the custom title bar that setFeatureInt fills
        // later.
        this.noTitle = false;
    }


    /**
     * Navigate to the template with the suplied uiid
     *
     * @param   uiid
     * @param   parent
     * @param   mode
     */
    protected final void navigate(String uiid, String parent, String mode)
    {
        LogUtil.debug(TAG, "navigate [uiid:" + uiid + "][parent:" + parent + "][origin:" + mode + "]");

        // Clear previous touch event
        NavigationCache cache = ((FNBZone)getApplication()).getElementStore();
        // The touch point is reset even when nothing is navigated to. Navigation needs both uiid
        // and parent. A cached template is shown at once and also becomes this.template; otherwise
        // NavigateTask fetches it.
        cache.setTouchPoint(uiid, new Point(0, 0));

        // Check template
        if (!StringUtils.isEmpty(uiid) && !StringUtils.isEmpty(parent))
        {
            // Is template in memory?
            if (cache.contains(uiid, "zone/navigate") && (template = cache.getTemplate(uiid, parent, "zone/navigate")) != null)
            {
                showTemplate(template, false);
            }
            else
            {
                // Start hourglass
                new NavigateTask(this, uiid, parent).execute();
            }
        }
    }


    protected void bindTemplate(Template template)
    {
        TemplateRenderer.bind(this, template, signalIcon);
    }


    /**
     * Start a template as an activity and finish this activity.
     *
     * @param   template
     * @param   onBack
     */
    public final void showTemplate(Template template, boolean onBack)
    {
        LogUtil.debug(TAG, "show [template:" + template + "][" + onBack + "]");

        // Create intent
        Intent intent = IntentFactory.createIntent(this, template);

        // A null intent does nothing. Every other case, including a null template, finishes this
        // activity before starting the new one.
        if (intent != null)
        {
            // Prefetch screen
            if (template != null)
            {
                LogUtil.debug(TAG, "show [template:" + template.templateId + "][" + template.templateName + "][" + onBack + "]");

                // Is template a CALL template
                if ("ui.templates.call.view".equals(template.templateName))
                {
                    // Call and external-application templates start without finishing this
                    // activity, so the user comes back to it.
                    startActivity(intent.putExtra("command", "dial"));
                    return;
                }
                // Is template an EXTERNAL APPLICATION template
                else if ("ui.templates.external.application.view".equals(template.templateName))
                {
                    startActivity(intent);
                    return;
                }
                else if (!onBack && !template.checkFormControls(this))
                {
                    // A template that is not ready is loaded asynchronously and this activity
                    // stays open. Back navigation (onBack) skips this readiness check.
                    LogUtil.error(TAG, "Template " + template.templateId + " not ready");
                    new TemplateLoadTask(this, template).execute();
                    return;
                }
            }

            // Just to be sure
            finish();

            // Start activity
            startActivity(intent);
        }
    }


    /**
     * Callback for then data have been updated
     */
    protected void onDataUpdated(final String[] keys)
    {
        LogUtil.debug(TAG, "data/updated [key:" + Arrays.toString(keys) + "]");
    }


    /**
     * Return an array of forms to submit when a menu refresh event is fired.
     * If there isn't any forms to submit return an empty array.
     *
     * @return  array of forms
     */
    protected Form[] getForms()
    {
        // Returns an empty array, never null.
        return new Form[0];
    }


    /**
     * Callback for then refresh event has been generated
     */
    protected void onRefresh()
    {
        LogUtil.debug(TAG, "refresh");
    }


    /**
     * Callback for submit form to sevrer
     *
     * @param   uiid    Tile UIID
     * @param   parent  Tile parent UIID
     */
    public void submitForm(String uiid, String parent)
    {
        LogUtil.debug(TAG, "submit [uiid:" + uiid + "][parent:" + parent + "]");

        // check template
        if (!StringUtils.isEmpty(uiid))
        {
            // Start hourglass
            new SubmitTask(this, uiid, parent).execute();
        }
    }


    /**
     * Start the lifecycle of the zone
     *
     * @param   parent
     * @param   uiid
     */
    public final void startZone(String parent, String uiid)
    {
        LogUtil.debug(TAG, "start [id:" + parent + "][uiid:" + uiid + "]");

        // Is template in memory?
        NavigationCache navCache = ((FNBZone)getApplication()).getElementStore();
        // Looks up with an empty parent. If the template is not cached, nothing is shown.
        if (navCache.contains(uiid, "zone/start") && (template = navCache.getTemplate(uiid, "", "zone/start")) != null)
            showTemplate(template, false);
    }


    /**
     * Submit data to the server
     *
     * @param   uiid
     * @param   parent
     * @param   type
     */
    protected final void submitTyped(String uiid, String parent, String type)
    {
        LogUtil.debug(TAG, "submit [uiid:" + uiid + "][parent:" + parent + "][type:" + type + "]");

        // check template
        if (!StringUtils.isEmpty(uiid))
        {
            // Start hourglass
            new TypedSubmitTask(this, uiid, parent, type).execute();
        }
    }


    public final void loadTemplate(Template template)
    {
        TemplateRenderer.load(this, template);
    }


    public void startConnecting()
    {
        // The dialog is shown once until resetConnecting clears the flag.
        if (connecting.compareAndSet(false, true))
            DialogFactory.show(this, loadMode);
    }


    protected void onError(String message)
    {
        LogUtil.debug(TAG, "error");
    }


    /**
     * Manage an incoming call
     *
     * @param   number
     */
    public final void onIncomingCall(String number)
    {
        LogUtil.debug(TAG, "incoming [number:" + number + "]");
        LogUtil.debug("TRACE", "incoming [number:" + number + "]");

        // An empty number is ignored.
        if (!StringUtils.isEmpty(number))
        {
            // Mark as accepted
            FNBZone zone = (FNBZone)getApplication();
            // The active class is set before starting IncomingCall. NO_HISTORY keeps the call
            // screen out of the back stack once the user leaves it.
            zone.updateNotification(IncomingCall.class);

            // Open incoming call activity
            startActivity(new Intent(this, IncomingCall.class)
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .putExtra("number", number));
        }
    }


    /**
     * Show the offline dialog pop-up
     *
     * @param   message
     */
    public final void showOfflineDialog(String message)
    {
        LogUtil.debug(TAG, "offline [" + message + "]");

        try
        {
            OfflineDialog dialog = new OfflineDialog(this, message);

            // Only one offline dialog can be open across all activities. When one is already open,
            // the new dialog is dropped without being shown.
            if (activeDialog.compareAndSet(null, dialog))
            {
                dialog.setOnDismissListener(new DismissListener(this));
                dialog.setOnCancelListener(new CancelListener(this));
                dialog.show();
            }
        }
        catch (Throwable t)
        {
            LogUtil.error(TAG, "DialogBox error", t);
        }
    }


    protected Form[] getMenuForms()
    {
        return null;
    }


    /**
     * Weak link has been disconnected. Closes this activity.
     */
    public final void onDisconnected()
    {
        LogUtil.debug(TAG, "disconnected");
        finish();
    }


    public final void resetConnecting()
    {
        connecting.set(false);
        // The flag is cleared before hiding, so startConnecting can show the dialog again.
        DialogFactory.hide(this, loadMode);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtil.debug(TAG, "onActivityResult [request:" + requestCode + "][result:" + resultCode + "]");

        // Any result from the error page, of any result code, re-enables error pages.
        if (requestCode == 1001)
        {
            openedErrorPage = false;
            errorShown.set(false);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back acts only when the left taskbar button is tagged NAVIGATE. Otherwise back does nothing,
     * because super is not called.
     */
    public void onBackPressed()
    {
        // Button click
        Button button = (Button) findViewById(R.id.taskbar_left);

        // Call listener
        if (button != null && "NAVIGATE".equals(button.getTag(R.string.TYPE)))
            onClick(button);
    }


    public void onClick(View view)
    {
        LogUtil.debug(TAG, "onClick");

        // Gather data
        String type = (String)view.getTag(R.string.TYPE);
        String uiid = (String)view.getTag(R.string.UIID);
        String parent = (String)view.getTag(R.string.PARENT);

        // Report to local debug
        LogUtil.debug(TAG, "onClick [type:" + type + "][uiid:" + uiid + "][parent:" + parent + "]");

        // Handle click
        FNBZone zone = (FNBZone)getApplication();
        // A tab click navigates only when a current tab is known. It then navigates on a different
        // tab, or on a repeat click of the same tab more than 1000 ms after the previous one. A
        // null current tab never navigates. Unknown types are ignored.
        if ("TAB".equals(type))
        {
                // Navigate on a tab change, or on a repeated click after a second
                if ((zone.getElementStore().getCurrentTab() != null) && (!zone.getElementStore().getCurrentTab().equals(uiid)
                        || (!StringUtils.isEmpty(uiid) && uiid.equals(lastTabUiid) && (System.currentTimeMillis() - lastTabClickTime > 1000))))
                {
                    // Navigate to this page
                    navigate(uiid, parent, "onclick/tab");
                }

                // Update last time stamp
                lastTabUiid = uiid;
                // Updated on every tab click, even ones that do not navigate. Clicks at 0, 800 and
                // 1600 ms are each 800 ms apart, so none of them navigate.
                lastTabClickTime = System.currentTimeMillis();
        }
        else if ("NAVIGATE".equals(type))
        {
            // Call navigate function
            navigate(uiid, parent, "onclick/button");
        }
        else if ("SUBMIT".equals(type))
        {
            // Call submit function
            submitForm(uiid, parent);
        }
        else if ("OPTION".equals(type))
        {
            // Call navigate function - XXX option forms do not get submitted
            navigate(uiid, parent, "onclick/option");
        }
        else if ("REFRESH".equals(type))
        {
            // Call refresh function
            onRefresh();
        }
        else if ("CLOSE_APP".equals(type))
        {
            // Exit the application
            exitApp();
        }
    }


    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Show the title bar
        if (noTitle)
        {
            // Window features must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
            // Custom title bar
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        // Set content view
        setContentView(layoutId);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Get window object
        Window window = getWindow();

        // Adjust layout
        lp.copyFrom(window.getAttributes());
        lp.format = PixelFormat.RGBA_8888;
        // Touches from a cheek pressed against the screen are ignored.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        window.setAttributes(lp);

        // (Must happen AFTER requestWindowFeature(...)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        // Get the intent
        Intent intent = getIntent();
        // The template may stay null. onResume then finishes the activity, unless it is the error page.
        if (intent != null)
            template = intent.getParcelableExtra("template");

        // Touch cache
        NavigationCache navCache = ((FNBZone)getApplication()).getElementStore();

        // Modify for low signal icon
        signalIcon = (ImageView) findViewById(R.id.signal);

        // Work through thresholds
        for (int i = 0; i < latencyThresholds.length; i++)
        {
            // THRESHOLD_KEYS needs at least as many entries as latencyThresholds. Missing or
            // non-digit values keep the default.
            String quality = navCache.getValue(NavigationCache.THRESHOLD_KEYS[i]);
            if ((quality != null) && quality.matches("\\d+"))
                latencyThresholds[i] = Integer.parseInt(quality);
        }

        // Initial update
        updateSignal(((FNBZone)getApplication()).getLatency());

        // Register for connection, UI, data, image and phone events
        registerEventReceiver(eventReceiver, EventType.CM_ONLINE);
        // The same receiver object is used for each event. The set stores it once, and onDestroy
        // unregisters it once.
        registerEventReceiver(eventReceiver, EventType.CM_ERROR);
        registerEventReceiver(eventReceiver, EventType.CM_DISCONNECTED);
        registerEventReceiver(eventReceiver, EventType.UIM_UPDATED);
        registerEventReceiver(eventReceiver, EventType.UIM_TABS);
        registerEventReceiver(eventReceiver, EventType.DM_UPDATED);
        registerEventReceiver(eventReceiver, EventType.DM_ERROR);
        registerEventReceiver(eventReceiver, EventType.IMAGES_UPDATED);
        registerEventReceiver(eventReceiver, EventType.PHONE_INCOMING);
        registerEventReceiver(eventReceiver, EventType.PHONE_QUALITY);
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        LogUtil.debug(TAG, "onCreateDialog [" + id + "]");
        // The dialogs are built by DialogFactory for the given id.
        return DialogFactory.createDialog(this, id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LogUtil.debug(TAG, "onCreateOptionsMenu");

        // Remove previous items
        menu.clear();

        // Inflate menu
        MenuInflater inflater = getMenuInflater();
        // The menu is cleared first, so inflating here and in onPrepareOptionsMenu never
        // duplicates items.
        inflater.inflate(menuId, menu);

        return true;
    }


    protected void onDestroy()
    {
        LogUtil.debug(TAG, "onDestroy");

        // Iterates over a copy, because unregisterEventReceiver removes from registeredReceivers
        // while the loop runs.
        super.onDestroy();

        // Unregister receiver - just to be sure
        for (Iterator i = (new ArrayList(registeredReceivers)).iterator(); i.hasNext();)
            unregisterEventReceiver((BroadcastReceiver)i.next());

        // An error page this screen opened returns no result once it is gone, and the offline
        // dialog it shows goes with it; both free their slots.
        if (openedErrorPage)
            errorShown.set(false);
        Dialog dialog = (Dialog) activeDialog.get();
        if (dialog != null && dialog.getOwnerActivity() == this)
            dialog.dismiss();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        LogUtil.debug(TAG, "onOptionsItemSelected [" + item.getItemId() + "][2131558611][2131558612]");

        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.exit:
                exitApp();
                break;

            default:
                // Items other than exit go to the default handling.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    protected void onPause()
    {
        LogUtil.debug(TAG, "onPause");

        // Broadcasts NM_BACKGROUND with the class name, paired with NM_FOREGROUND in onResume.
        super.onPause();

        // Notify background
        sendBroadcast(new Event(EventType.NM_BACKGROUND).putExtra("clazz", getClass().getName()));
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        LogUtil.debug(TAG, "onPrepareOptionsMenu");

        // Remove previous items
        menu.clear();

        // Inflate menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);

        return true;
    }


    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }


    protected void onResume()
    {
        // Log it
        LogUtil.debug(TAG, "onResume [" + template + "]");

        super.onResume();

        // Register active class
        ((FNBZone)getApplication()).updateNotification(getClass());
        
        // Notify foreground
        sendBroadcast(new Event(EventType.NM_FOREGROUND).putExtra("clazz", getClass().getName()));

        // Remove the rest of the UI on null template
        if (template == null)
        {
            // A missing template leaves nothing to show, so the activity closes; the error page
            // has none and stays up until Back.
            if (!(this instanceof ZoneErrorPage))
                finish();
        }
        else
        {
            // Get title view
            final TextView title = (TextView) findViewById(R.id.title);

            // Set template title
            if (title != null)
            {
                // Falls back to the R.string.title string when the template has no title text.
                String caption = template.findAttribute("title", "text", getString(R.string.title));
                title.setText(caption);
            }

            // Bind template
            bindTemplate(template);

            // Load template
            loadTemplate(template);
        }
    }


    protected void onSaveInstanceState(Bundle outState)
    {
        LogUtil.debug(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }


    @Override
    public void startActivity(Intent intent)
    {
        // Every startActivity call from a zone activity fades in and out.
        super.startActivity(intent);

        // Fade in / out
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
