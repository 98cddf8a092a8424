/*
 * Shows an error screen with a heading and an HTML-escaped message in a web view, then closes with
 * RESULT_OK back to the screen that opened it, so that screen can open the next error page.
 */
package za.co.selvevo.connect.rmbpb.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import unnamed.StringUtils;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;

public class ZoneErrorPage extends ZoneActivity
{
    /**
     * Log tag
     */
    private static final String TAG = ZoneErrorPage.class.getSimpleName();


    /**
     * Default constructor
     */
    public ZoneErrorPage()
    {
        // The byte overload selects the default zone menu; the byte value itself is ignored.
        super(R.layout.zone_template_error, (byte) 0);
    }


    public void onBackPressed()
    {
        // Finishing with a result returns control to the opener's onActivityResult for request
        // 1001, which clears the shared error-page flag.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    public void onClick(View view)
    {
        // Only the back view closes this page; other views go through the shared tag-based click
        // handling.
        if (view.getId() == R.id.back)
        {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else
        {
            super.onClick(view);
        }
    }


    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Retrieve heading and message
        String heading = getIntent().getStringExtra("heading");
        String message = getIntent().getStringExtra("message");

        // Find subviews
        TextView textview = (TextView) findViewById(R.id.heading);
        WebView webpage = (WebView) findViewById(R.id.webpage);

        // Assign values to subviews
        if (StringUtils.isEmpty(heading))
            textview.setText("Error");
        else
            textview.setText(heading);

        // Set background and load page
        webpage.setBackgroundColor(0);
        // Escaping makes markup in the message show as text; a null message stays null.
        String encodedMessage = (message == null) ? null : TextUtils.htmlEncode(message);
        webpage.loadDataWithBaseURL(null, String.format(getString(R.string.ZoneErrorPageMessage), encodedMessage), "text/html", "UTF-8", null);
        webpage.getSettings().setSupportZoom(false);
    }


    public void startActivity(Intent intent)
    {
        super.startActivity(intent);

        // Fade in / out
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
