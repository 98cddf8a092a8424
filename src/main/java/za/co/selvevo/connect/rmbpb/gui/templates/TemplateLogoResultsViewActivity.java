/*
 * Shows a results page with an HTML instruction, HTML content and an icon, all read from the
 * current template each time the activity resumes. The icon id comes from the content element and
 * is kept as a tag on the image view. When the icon store later reports an image, onImageUpdated
 * compares the key with that tag and fills in the icon. An icon that was missing at resume time
 * therefore appears once it arrives.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import unnamed.StringUtils;
import unnamed.IconStore;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

public class TemplateLogoResultsViewActivity extends ZoneActivity {

    private static final String TAG = TemplateLogoResultsViewActivity.class.getSimpleName();

    private WebView instructionView;

    private WebView contentView;

    /**
     * Carries the ICON tag set in onResume, which onImageUpdated matches against incoming keys.
     */
    private ImageView iconView;

    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------ */

    public TemplateLogoResultsViewActivity() {
        super(R.layout.zone_template_logo_results_view, (byte) 0);
    }

    @Override
    protected final void onImageUpdated(String key) {
        LogUtil.debug(TAG, "image [key:" + key + "]");
        super.onImageUpdated(key);
        final IconStore store = ((FNBZone) getApplication()).getIconStore();
        // Empty keys are ignored; a matching key for which the store holds no bitmap also leaves
        // the current image untouched.
        if (StringUtils.isEmpty(key)) {
            return;
        } else if ((iconView != null) && ((key.equals(iconView.getTag(R.string.ICON))))) {
            Bitmap icon = store.getIcon(key);
            if (icon != null) {
                iconView.setImageBitmap(icon);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instructionView = (WebView) findViewById(R.id.instruction);
        contentView = (WebView) findViewById(R.id.content);
        iconView = (ImageView) findViewById(R.id.icon);
        // Both web views get a transparent background so the layout shows through, and both have
        // zoom turned off.
        instructionView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        instructionView.getSettings().setSupportZoom(false);
        contentView.getSettings().setSupportZoom(false);
    }

    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume [" + template + "]");
        super.onResume();
        if (template != null) {
            // The icon store is reached through the application context, which must be the
            // application class for this cast to hold.
            final IconStore store = ((FNBZone) getApplicationContext()).getIconStore();
            String instruction = template.findElement("instruction").getAttribute("text");
            String content = template.findElement("content").getAttribute("text");
            String icon = template.findElement("content").getAttribute("iconid");
            // May be null if the store does not hold the icon yet; the tag set below lets
            // onImageUpdated fill it in later.
            Bitmap bi = store.getIcon(icon);

            instructionView.loadDataWithBaseURL(null, instruction, "text/html", "UTF-8", null);
            contentView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            iconView.setImageBitmap(bi);
            // Records which icon id this view is waiting for, so only updates for that id change
            // it.
            iconView.setTag(R.string.ICON, icon);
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

}
