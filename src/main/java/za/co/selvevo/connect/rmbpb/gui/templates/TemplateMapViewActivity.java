/*
 * Shows a map-based form made of an HTML instruction and one map control, built from the
 * template's formcontrol elements and placed in the mapform frame. Each control view carries its
 * form key and current value as view tags, and the controls map links each such view to the
 * FormControl that built it. getForms, onSaveInstanceState and onRestoreInstanceState all reach
 * those tags through the map. onClick updates the tags for select controls and then submits.
 * onCreate fills the map before any state is restored, because restoring always follows onCreate
 * in the Activity lifecycle.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FormControl;
import unnamed.SelectFormControl;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;

public class TemplateMapViewActivity extends ZoneMapActivity {

    private static final String TAG = TemplateMapViewActivity.class.getSimpleName();

    /**
     * Raw map from each control's view to its FormControl; cleared and refilled in onCreate, and
     * the only source of form values.
     */
    private Map controls = new HashMap();

    private WebView instructionView;

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    public TemplateMapViewActivity() {
        super((byte) 0);
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    @Override
    public final Form[] getForms() {
        // Builds one Form per control, in HashMap iteration order rather than template order.
        List forms = new ArrayList();
        Set set = controls.entrySet();
        Iterator entries = set.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            View view = (View) entry.getKey();
            FormControl control = (FormControl) entry.getValue();
            // The key and value come from the view's KEY and VALUE tags, not from the control
            // itself.
            String key = (String) view.getTag(R.string.KEY);
            String value = (String) view.getTag(R.string.VALUE);
            if (control instanceof SelectFormControl) {
                // Select controls send only true or false: a tag of true stays true, and anything
                // else, including null, becomes false.
                value = "true".equals(value) ? "true" : "false";
            }
            Form form = new Form(key, value);
            forms.add(form);
            LogUtil.debug(TAG, "form [key:" + key + "][value:" + value + "]");
        }
        return (Form[]) forms.toArray(new Form[0]);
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
        instructionView.setBackgroundColor(Color.TRANSPARENT);
        instructionView.getSettings().setSupportZoom(false);
        FrameLayout form = (FrameLayout) findViewById(R.id.mapform);
        LayoutInflater inflater = getLayoutInflater();
        // Cleared first so a recreated activity never carries views from an earlier layout.
        controls.clear();
        if (template != null) {
            Template.TemplateElement[] elements = template.getElementsByTag("formcontrol");
            if (elements != null) {
                for (Template.TemplateElement element : elements) {
                    FormControl control = FormControl.fromElement(element);
                    if (control != null) {
                        // Only MAP-type controls are considered, and the break stops at the first
                        // one that yields a view, so at most one control is added; a MAP control
                        // that returns no view is skipped and the loop goes on.
                        if ("MAP".equals(element.getAttribute("type"))) {
                            View view = control.createView(this, form, inflater);
                            if (view != null) {
                                form.addView(view);
                                controls.put(view, control);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        Set set = controls.entrySet();
        Iterator entries = set.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            View view = (View) entry.getKey();
            FormControl control = (FormControl) entry.getValue();
            String key = (String) view.getTag(R.string.KEY);
            LogUtil.debug(TAG, "onRestoreInstanceState [view:" + view + "][control:" + entry.getValue() + "][key:" + key + "][value:" + savedInstanceState.get(key) + "]");
            // Only keys present in the bundle are restored, and the control's setValue applies the
            // saved string to its own view.
            if (savedInstanceState.containsKey(key)) {
                String sv = savedInstanceState.getString(key);
                control.setValue(view, sv);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(TAG, "onSaveInstanceState");
        Set set = controls.entrySet();
        Iterator entries = set.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            View view = (View) entry.getKey();
            String key = (String) view.getTag(R.string.KEY);
            String data = (String) view.getTag(R.string.VALUE);
            // Each VALUE tag is saved under the control's own KEY tag, the same key
            // onRestoreInstanceState looks up.
            outState.putString(key, data);
            LogUtil.debug(TAG, "onSaveInstanceState [view:" + view + "][control:" + entry.getValue() + "][key:" + key + "][value:" + data + "]");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume [" + template + "]");
        super.onResume();
        if (template != null) {
            // Reloaded on every resume from the template's instruction element, with no base URL.
            String instruction = template.findElement("instruction").getAttribute("text");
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

    /* Events */

    @Override
    public void onClick(final View view) {
        LogUtil.debug(TAG, "onClick");
        switch (view.getId()) {
            case R.id.control:
                // Only views registered in controls react; a view with this id that is not in the
                // map does nothing.
                FormControl control = (FormControl) controls.get(view);
                if (control != null) {
                    if (control instanceof SelectFormControl) {
                        Set set = controls.entrySet();
                        Iterator entries = set.iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            View v = (View) entry.getKey();
                            FormControl c = (FormControl) entry.getValue();
                            if (c instanceof SelectFormControl) {
                                // Every select control is reset to false before the clicked one is
                                // set to true, so exactly one reads true when getForms runs for
                                // the submit.
                                v.setTag(R.string.VALUE, "false");
                            }
                        }
                        view.setTag(R.string.VALUE, "true");
                        // The target comes from the template's selectsubmit parameters, with empty
                        // strings when they are absent.
                        String uiid = template.getParameter("selectsubmit", "uiid", "");
                        String parent = template.getParameter("selectsubmit", "parent", "");
                        submit(uiid, parent);
                    }
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

}
