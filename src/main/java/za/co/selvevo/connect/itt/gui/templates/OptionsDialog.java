/*
 * A dialog built from a template: optional HTML text at the top, one button per formcontrol
 * element, and an optional cancel button. Each option button carries its uiid, parent, type and
 * value as view tags, which OptionClickListener reads on click. The onSuccess runnable goes to the
 * option listeners and onDismiss goes to the cancel listener. All content is built once, in the
 * constructor.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import fnb.services.OptionHandler;
import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.entity.Template$TemplateElement;
import za.co.selvevo.connect.itt.util.HtmlLoader;
import za.co.selvevo.connect.itt.util.Strings;
import za.co.selvevo.connect.rmbpb.R;

public final class OptionsDialog extends Dialog {
    private static final String TAG = OptionsDialog.class.getSimpleName();

    public OptionsDialog(Activity activity, Template template, Runnable onSuccess, DismissCallback onDismiss) {
        super(activity, R.style.AlertWindow);
        buildContent(activity, template, onSuccess, onDismiss);
    }

    private void buildContent(Activity activity, Template template, Runnable onSuccess, DismissCallback onDismiss) {
        setContentView(R.layout.zone_template_popup_dialog);
        // The empty default means a template without content text hides the web view.
        String contentText = template.getAttribute("content", "text", "");
        WebView contentTextView = findViewById(R.id.content_text);
        if (!TextUtils.isEmpty(contentText)) {
            // Transparent, so the dialog style shows through. Zoom is off for
            // popup text.
            contentTextView.setBackgroundColor(Color.TRANSPARENT);
            contentTextView.getSettings().setSupportZoom(false);
            contentTextView.getSettings().setBuiltInZoomControls(false);
            HtmlLoader.loadHtml(contentTextView, contentText);
        } else {
            // Gone, so the hidden view takes no space in the layout.
            contentTextView.setVisibility(View.GONE);
        }
        LinearLayout optionsHolder = findViewById(R.id.options_holder);
        // The application object must be an FNBApp, or this cast throws.
        OptionHandler optionHandler = ((FNBApp) activity.getApplicationContext()).optionHandler;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        for (Template$TemplateElement formcontrol : template.getElements("formcontrol")) {
            // Inflated with no parent, so layout attributes on the root of the option layout are
            // not applied. When added, the view takes the holder's default layout params.
            view = inflater.inflate(R.layout.dialog_option_active, null);
            Button button = view.findViewById(R.id.button);
            String parent = formcontrol.getAttribute("parent");
            String label = formcontrol.getAttribute("label");
            String uiid = formcontrol.getAttribute("uiid");
            String type = formcontrol.getAttribute("type");
            String value = formcontrol.getAttribute("value");
            button.setText(label);
            // Tags are keyed by string resource ids, the same keys OptionClickListener reads back.
            button.setTag(R.string.UIID, uiid);
            button.setTag(R.string.PARENT, parent);
            button.setTag(R.string.TYPE, type);
            button.setTag(R.string.VALUE, value);
            // Every option shares the same dialog, success runnable and option handler; only the
            // tags differ between buttons.
            button.setOnClickListener(new OptionClickListener(this, onSuccess, activity, optionHandler));
            optionsHolder.addView(view);
        }
        String cancelbuttontype = template.getAttribute("cancelbutton", "type", "");
        String cancelbuttontext = template.getAttribute("cancelbutton", "text", "");
        // The cancel button appears only when its text is non-empty and its type is exactly
        // DISMISS. For example, type DISMISS with text Cancel adds it, while type CLOSE or empty
        // text adds nothing.
        if (!(Strings.isEmpty(cancelbuttontext) || Strings.isEmpty(cancelbuttontype) || !"DISMISS".equals(cancelbuttontype))) {
            view = inflater.inflate(R.layout.dialog_option_normal, null);
            Button cancelButton = view.findViewById(R.id.button);
            cancelButton.setText(cancelbuttontext);
            // Cancel does not run onSuccess. It only closes the dialog and calls onDismiss.
            cancelButton.setOnClickListener(new DismissClickListener(this, onDismiss));
            optionsHolder.addView(view);
        }
    }
}
