/*
 * Shows an error screen whose heading comes from the "heading" extra, defaulting to "Error", and
 * whose HTML body comes from the "message" extra, shown in a WebView. A tap on the close button
 * makes the application exit and finishes this screen.
 */
package za.co.selvevo.connect.rmbpb.gui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import unnamed.LogUtil;
import unnamed.StringUtils;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;

public class ZoneWelcomeErrorActivity extends Activity {

    private static final String logTag = ZoneWelcomeErrorActivity.class.getSimpleName();

    /**
     * Only the close view acts; taps on any other view id are ignored.
     */
    public void onClick(View view) {
        LogUtil.debug(logTag, "onClick");
        switch (view.getId()) {
            case R.id.close:
                ((FNBZone) getApplicationContext()).exit();
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The custom title feature is requested before setContentView, as the window requires; the
        // titlebar layout is applied after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.zone_welcome_error);
        params.copyFrom(getWindow().getAttributes());
        params.format = PixelFormat.RGBA_8888;
        window.setAttributes(params);
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        ((TextView) findViewById(R.id.title)).setText(getTitle());

        String heading = getIntent().getStringExtra("heading");
        String message = getIntent().getStringExtra("message");
        TextView headingView = (TextView) findViewById(R.id.heading);
        WebView webpage = (WebView) findViewById(R.id.webpage);

        if (StringUtils.isEmpty(heading)) {
            headingView.setText("Error");
        } else {
            headingView.setText(heading);
        }

        // 0 is a fully transparent color, so the page shows the layout's background behind the
        // message.
        webpage.setBackgroundColor(0);
        // With a null base URL, the message is loaded as UTF-8 HTML with no base for relative
        // links.
        webpage.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        webpage.getSettings().setSupportZoom(false);
    }
}
