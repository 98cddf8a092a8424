/*
 * Shows the password login screen: a version label, an HTML instruction taken from the template,
 * and a password field whose text becomes the single form value. Loading, binding and submitting
 * the template are left to ZoneActivity, and this class hooks into its lifecycle, menu, click and
 * error callbacks. The static expertMode flag on the application class switches the options menu
 * and shows the version label. When the expert_save_password preference is on, it also makes
 * submitForm store the password in the private "stuff" preferences, and onResume restores it from
 * there. The long-click toggle on the lock view is installed only in debuggable builds whose
 * version name ends in X.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import unnamed.StringUtils;
import unnamed.LockLongClickListener;
import unnamed.PasswordEditorActionListener;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.gui.ExpertPreferences;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.ZoneErrorPage;

public class TemplateLoginViewActivity extends ZoneActivity {

    private static final String TAG = TemplateLoginViewActivity.class.getSimpleName();

    /**
     * Renders the template's instruction HTML; looked up in onCreate and filled in onResume.
     */
    private WebView instructionView;

    /**
     * Null when the layout has no password field; the lifecycle methods below check for that
     * before touching it.
     */
    private TextView passwordView;

    public TemplateLoginViewActivity() {
        super(R.layout.zone_template_login_view, (byte) 0);
    }

    /**
     * Starts at 0 and is read or written only through the static getTimestamp and setTimestamp
     * accessors.
     */
    private long timestamp = 0;

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    /* Refresh */

    public static void refreshVersion(TemplateLoginViewActivity activity) {
        ((FNBZone) activity.getApplication()).toggleExpertMode();
        // Expert mode has just been flipped, so the checks below see the new state: each call
        // switches the mode and updates the label to match.
        TextView view = ((TextView) activity.findViewById(R.id.version));
        String ver = StringUtils.getVersionName(activity);
        if (FNBZone.expertMode) {
            // In expert mode the version name gets a trailing asterisk, for example 1.4 shows as
            // 1.4*; otherwise the label is hidden.
            ver += "*";
            view.setVisibility(View.VISIBLE);
        }
        if (FNBZone.expertMode) {
            view.setText(ver);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor that reads the private timestamp of the given login activity.
     */
    public static long getTimestamp(TemplateLoginViewActivity activity) {
        return activity.timestamp;
    }

    /**
     * Stores ts and returns it, so a caller can assign and use the value in one expression.
     */
    public static long setTimestamp(TemplateLoginViewActivity activity, long ts) {
        return (activity.timestamp = ts);
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    /* Lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instructionView = (WebView) findViewById(R.id.instruction);
        passwordView = (TextView) findViewById(R.id.password);
        if (passwordView != null) {
            // Only wired when the layout has a password field; the listener is handed this
            // activity.
            passwordView.setOnEditorActionListener(new PasswordEditorActionListener(this));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (passwordView != null) {
            // The key is the simple class name plus -password, the same key onSaveInstanceState
            // writes; if it is absent the field keeps its current text.
            if (savedInstanceState.containsKey(TAG + "-password")) {
                passwordView.setText(savedInstanceState.getString(TAG + "-password"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(TAG, "onSaveInstanceState");
        if (passwordView != null) {
            // Stores the field's current text, an empty string if nothing was typed.
            outState.putString(TAG + "-password", passwordView.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume [" + template + "]");
        super.onResume();
        TextView version = (TextView) findViewById(R.id.version);
        // Here the label always gets the plain version name, and only refreshVersion adds the
        // asterisk; visibility changes only in expert mode.
        version.setText(StringUtils.getVersionName(this));
        if (FNBZone.expertMode) {
            version.setVisibility(View.VISIBLE);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean savePassword = preferences.getBoolean("expert_save_password", false);
            // With expert_save_password on, the password last stored by submitForm is put back
            // into the field, or an empty string if none was stored.
            if (savePassword) {
                SharedPreferences pc = getSharedPreferences("stuff", MODE_PRIVATE);
                String password = pc.getString("password", "");
                ((TextView)findViewById(R.id.password)).setText(password);
            }
        }

        /* Show expert mode toggle */

        View clickable = findViewById(R.id.lock);
        // Stays false unless the build is debuggable and the version name ends in X: 2.3X on a
        // debug build enables the toggle, while 2.3X on a release build or 2.3 on a debug build
        // does not.
        boolean allowExpert = false;
        // Any failure reading package info is swallowed, leaving allowExpert false.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A null PackageInfo falls back to version 1.00 and not debuggable, which also gives
            // false.
            String versionName = info == null ? "1.00" : info.versionName.trim();
            boolean debug = info == null ? false : (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            allowExpert = debug && versionName.matches("^.*X$") ? true : false;
        } catch (Throwable e) { };
        if ((allowExpert) && (clickable != null)) {
            clickable.setLongClickable(true);
            // The lock view must exist in the layout for the long-click toggle to be installed;
            // the listener receives this activity.
            clickable.setOnLongClickListener(new LockLongClickListener(this));
        }

        /* Instruction */

        if (template != null) {
            // The instruction element's text attribute is loaded as UTF-8 HTML with no base URL,
            // on a transparent background with zoom off.
            String instruction = template.findElement("instruction").getAttribute("text");
            instructionView.setBackgroundColor(Color.TRANSPARENT);
            instructionView.getSettings().setSupportZoom(false);
            instructionView.loadDataWithBaseURL(null, instruction, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    /* Menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtil.debug(TAG, "onCreateOptionsMenu");
        // Both creating and preparing the menu clear and re-inflate it, so each time it opens it
        // shows the expert menu or the normal one, matching the current expertMode.
        menu.clear();
        if (FNBZone.expertMode) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.zone_expert, menu);
        } else {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.zone_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.debug(TAG, "onPrepareOptionsMenu");
        // Same clear-and-inflate as onCreateOptionsMenu, repeated on every preparation so that a
        // change of expert mode shows up without recreating the activity.
        menu.clear();
        if (FNBZone.expertMode) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.zone_expert, menu);
        } else {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.zone_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.debug(TAG, "onOptionsItemSelected [" + item.getItemId() + "][2131558611][2131558612]");
        switch (item.getItemId()) {
            // Only the settings item is handled here, by opening ExpertPreferences; every other
            // item goes to ZoneActivity.
            case R.id.settings:
                startActivity(new Intent(this, ExpertPreferences.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    /* Events */

    @Override
    public void onClick(View view) {
        // Tapping the clickable area moves focus to the password field and asks for the soft
        // keyboard; each step is skipped if the field or the input manager is missing.
        if (view.getId() == R.id.clickable) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            TextView v = (TextView) findViewById(R.id.password);
            if (v != null) {
                v.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(v, 0);
                }
            }
        } else {
            super.onClick(view);
        }
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    @Override
    protected final void onError(final String message) {
        // Opens ZoneErrorPage with CLEAR_TOP, so an error page already in the task has the
        // activities above it closed; the extras ask for the logo, a System Error heading and the
        // given message.
        Intent i = new Intent(this, ZoneErrorPage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("logo", true).putExtra("heading", "System Error").putExtra("message", message);
        startActivity(i);
    }

    @Override
    protected final Form[] getForms() {
        // Returns exactly one Form, named password, holding the field's current text.
        String value = passwordView.getText().toString();
        return new Form[]{new Form("password", value)};
    }

    @Override
    public final void submitForm(String uiid, String parent) {
        // In expert mode with expert_save_password on, the typed password is written before
        // submitting; commit writes synchronously, so a later onResume can read it back.
        if (FNBZone.expertMode) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean savePassword = preferences.getBoolean("expert_save_password", false);
            if (savePassword) {
                SharedPreferences pc = getSharedPreferences("stuff", MODE_PRIVATE);
                SharedPreferences.Editor ed = pc.edit();
                String pass = ((TextView)findViewById(R.id.password)).getText().toString();
                ed.putString("password", pass);
                ed.commit();
            }
        }
        // Submission itself always goes to ZoneActivity, whether or not the password was stored.
        super.submitForm(uiid, parent);
    }
}
