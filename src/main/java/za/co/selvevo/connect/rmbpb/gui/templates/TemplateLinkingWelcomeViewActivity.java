package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * 
 * <b>Description</b>
 * 
 * <p>
 * The zone template has the following content layout resource file;
 * "zone_template_linking_welcome_view".
 */
public class TemplateLinkingWelcomeViewActivity extends ZoneActivity {
   // -------------------------------------------------------------------------
   // Member variables
   // -------------------------------------------------------------------------

   private static final String TAG = TemplateLinkingWelcomeViewActivity.class
         .getSimpleName();

   // -------------------------------------------------------------------------
   // Instance methods
   // -------------------------------------------------------------------------

   /**
    * Instantiate.
    */
   public TemplateLinkingWelcomeViewActivity() {
      // The layout passed here is the only content this activity adds; the byte argument is 0, as
      // in the list templates.
      super(R.layout.zone_template_linking_welcome_view, (byte) 0);
   }

   // -------------------------------------------------------------------------
   // Inherited methods
   // -------------------------------------------------------------------------

   /**
    * Zone entry method.
    * 
    * <p>
    * The method is invoked before the activity is reachable by the user.
    * 
    * @param savedInstanceState
    *           Saved instance state
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      LogUtil.debug(TAG, "onCreate");

      // The template field and the content views are read only after this call, so nothing below
      // may move above it.
      super.onCreate(savedInstanceState);
      // Without a template the layout stays as inflated and the "more" view carries no navigation
      // tags.
      if (template != null) {
         // Populate welcome
         // ----------------------------------------------------------------
         WebView view = (WebView) findViewById(R.id.instruction);
         View more = findViewById(R.id.more);
         // Missing template keys fall back to an empty string, so the tags below may hold "" but
         // never null from this lookup.
         String uiid = template.findAttribute("moreinfoaction", "uiid", "");
         String parent = template.findAttribute("moreinfoaction", "parent", "");
         String instruction = template.findElement("instruction").getAttribute(
               "text");

         // Init web view
         view.setBackgroundColor(Color.TRANSPARENT);
         view.getSettings().setSupportZoom(false);
         // The instruction text is rendered as HTML markup decoded as UTF-8, with no base URL and
         // no history URL.
         view.loadDataWithBaseURL(null, instruction, "text/html", "UTF-8", null);

         // Store navigation metadata
         more.setTag(R.string.TYPE, "NAVIGATE");
         // TYPE, UIID and PARENT travel on the view itself, keyed by string resource ids.
         more.setTag(R.string.UIID, uiid);
         more.setTag(R.string.PARENT, parent);
      }
   }

   /**
    * The method is invoked when the activity is destroyed.
    */
   @Override
   protected void onDestroy() {
      LogUtil.debug(TAG, "onDestroy");

      super.onDestroy();
   }

   /**
    * The method is invoked when the activity is paused.
    */
   @Override
   protected void onPause() {
      LogUtil.debug(TAG, "onPause");

      super.onPause();
   }

   /**
    * The method is invoked when the activity is resumed.
    */
   @Override
   protected void onResume() {
      LogUtil.debug(TAG, "onResume [" + template + "]");

      super.onResume();
   }
}
