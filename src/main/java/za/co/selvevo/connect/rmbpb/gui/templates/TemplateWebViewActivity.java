/*
 * Shows a web page whose address comes from the value attribute of the template's url element. The
 * page sits inside a ViewAnimator, which uses child 0 for showReady, 1 for showLoading and 2 for
 * showError. onCreate switches to child 0, enables JavaScript and zoom on the WebView, gives
 * TemplateWebClient and WebTouchListener the activity, and starts loading. Any throwable during
 * that setup is logged and passed to showError. The static methods let code that holds the
 * activity switch the animator.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ViewAnimator;

import unnamed.LogUtil;
import unnamed.TemplateWebClient;
import unnamed.WebTouchListener;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Template WEB View.
 */
public class TemplateWebViewActivity
extends ZoneActivity
{
   /** Log tag. */
   private static final String logTag = TemplateWebViewActivity.class.
      getSimpleName();

   /**
    * Constructor
    */
   public TemplateWebViewActivity()
   {
      super(R.layout.zone_template_web_view, (byte) 0);
   }

   public static void showLoading(TemplateWebViewActivity activity) {
      LogUtil.debug(logTag, "loading");
      ((ViewAnimator)activity.findViewById(R.id.switcher)).setDisplayedChild(1);
   }
   
   /**
    * Each text is inserted into its string resource with String.format and loaded as HTML, with
    * UTF-8 and no base URL. Zoom is then turned off on both views before switching to child 2. The
    * text appears only where the resource has a matching format specifier.
    */
   public static void showError(TemplateWebViewActivity activity, String title, String message) {
      LogUtil.debug(logTag, "error");
      WebView h1 = (WebView)activity.findViewById(R.id.error_title);
      WebView h2 = (WebView)activity.findViewById(R.id.error_message);
      // The layout shows through the transparent error views.
      h1.setBackgroundColor(Color.TRANSPARENT);
      h2.setBackgroundColor(Color.TRANSPARENT);
      h1.loadDataWithBaseURL(null, String.format(activity.getString(R.string.TemplateWebViewActivityTITLE), title), "text/html", "UTF-8", null);
      h2.loadDataWithBaseURL(null, String.format(activity.getString(R.string.TemplateWebViewActivityMESSAGE), message), "text/html", "UTF-8", null);
      h1.getSettings().setSupportZoom(false);
      h2.getSettings().setSupportZoom(false);
      ((ViewAnimator)activity.findViewById(R.id.switcher)).setDisplayedChild(2);
   }

   public static void showReady(TemplateWebViewActivity activity) {
      LogUtil.debug(logTag, "ready");
      ((ViewAnimator)activity.findViewById(R.id.switcher)).setDisplayedChild(0);
   }
   
   /**
    * Returns the log tag.
    */
   public static String getLogTag()
   {
      return logTag;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      LogUtil.debug(logTag, "onCreate");
      super.onCreate(savedInstanceState);
    	
      ((ViewAnimator)findViewById(R.id.switcher)).setDisplayedChild(0);
      if (template != null)
      {
         // Any failure, including a null from findElement("url"), is logged and shows the error
         // view.
         try {
            WebView webView = (WebView)findViewById(R.id.webpage);
            WebSettings settings = webView.getSettings();
            String url = template.findElement("url").getAttribute("value");
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setLightTouchEnabled(true);
            webView.setWebViewClient(new TemplateWebClient(this));
            webView.setOnTouchListener(new WebTouchListener(this));
            
            LogUtil.debug(logTag, "URL [" + url + "]");
            webView.loadUrl(url);
         }
         catch (Throwable ex) {
            LogUtil.error(logTag, "Error loading HTML [" + ex + "]");
            // An empty title is passed, and the exception's text becomes the message.
            showError(this, "", ex.toString());
         }
      }
   }
}
