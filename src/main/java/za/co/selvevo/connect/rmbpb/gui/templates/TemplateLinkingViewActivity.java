/*
 * Account-linking screen. onResume renders the text attribute of the template's instruction
 * element as HTML in a transparent WebView with zoom off. getForms returns the typed user id as
 * "username" together with the key from ConfigHelper as "key". The user id field gets an
 * EditorActionListener when it exists in the layout.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import unnamed.ConfigHelper;
import unnamed.EditorActionListener;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

public class TemplateLinkingViewActivity extends ZoneActivity {

    private static final String logTag = TemplateLinkingViewActivity.class.getSimpleName(); //$NON-NLS-1$

    private WebView instructionView;
    private TextView userIdField;

    public TemplateLinkingViewActivity() {
        super(R.layout.zone_template_linking_view, (byte) 0);
    }

    @Override
    protected final Form[] getForms() {
        // The field is read when the base class asks for the forms, so they reflect whatever is
        // typed at that moment.
        ConfigHelper helper = ConfigHelper.getInstance(this);

        return (new Form[] {
                        new Form("username", userIdField.getText().toString()), //$NON-NLS-1$
                        new Form("key", helper.getKey(this)) //$NON-NLS-1$
        });
    }

    @Override
    protected void onCreate(Bundle state) {
        LogUtil.debug(logTag, "onCreate"); //$NON-NLS-1$

        super.onCreate(state);

        instructionView = (WebView) findViewById(R.id.instruction);
        userIdField = (TextView) findViewById(R.id.userid);

        if (userIdField != null) {
            userIdField.setOnEditorActionListener(new EditorActionListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(logTag, "onDestroy"); //$NON-NLS-1$

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.debug(logTag, "onPause"); //$NON-NLS-1$

        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.debug(logTag, "onResume [" + this.template + "]"); //$NON-NLS-1$

        super.onResume();

        if (template != null) {
            // The instruction text is read only when a template is present, and findElement must
            // return an element for the getAttribute call.
            Template.TemplateElement element = template.findElement("instruction");
            String instruction = element.getAttribute("text");

            instructionView.setBackgroundColor(Color.TRANSPARENT);
            WebSettings webViewSettings = instructionView.getSettings();
            webViewSettings.setSupportZoom(false);
            // With a null base URL and null history URL, the instruction string is loaded directly
            // as UTF-8 HTML.
            instructionView.loadDataWithBaseURL(null, instruction, "text/html", "UTF-8", null);
        }
    }
}
