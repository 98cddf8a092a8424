/*
 * Shows a list screen with a header that describes a parent record. onCreate first runs the base
 * list setup. It then reads the "parentdata" template attributes and records the parent key in the
 * template's list state. Next it looks the parent entity up in the application cache and fills the
 * header's image and text views from entity fields that the template names. onImageUpdated later
 * fills in the header icon once it arrives, matching the arriving key against the icon id that
 * onCreate tagged on the image view.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.DataCache;
import unnamed.IconStore;
import unnamed.ListState;
import unnamed.LogUtil;
import unnamed.RowEntity;
import unnamed.RowModelFactory;
import unnamed.StringUtils;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;

/**
 * Display template records in list view with parent.
 * 
 * <p>
 * The zone template has the following content layout resource file;
 * "zone_template_list_view_with_parent".
 */
public class TemplateListViewWithParentActivity extends
      TemplateListViewActivity {
   // -------------------------------------------------------------------------
   // Member variables
   // -------------------------------------------------------------------------

   // Constants
   private static final String TAG = TemplateListViewWithParentActivity.class
         .getSimpleName();

   // -------------------------------------------------------------------------
   // Instance methods
   // -------------------------------------------------------------------------

   /**
    * Instantiate.
    */
   public TemplateListViewWithParentActivity() {
      // The default layout has to contain the view with id header and its header_* children, since
      // both onCreate and onImageUpdated look them up without a null check on the header.
      this(R.layout.zone_template_list_view_with_parent);
   }

   /**
    * Instantiate.
    * 
    * @param layout
    *           Layout resource
    */
   public TemplateListViewWithParentActivity(int layout) {
      // Goes through the base one-argument constructor, so rows are built by a
      // DefaultRowModelFactory.
      super(layout);
   }

   /**
    * Instantiate.
    * 
    * @param layout
    *           Layout resource
    * @param rowModelFactory
    *           Row model factory
    */
   public TemplateListViewWithParentActivity(final int layout,
         RowModelFactory rowModelFactory) {
      super(layout, rowModelFactory);
   }

   /**
    * Notify image updated event.
    * 
    * @param key
    *           Icon key
    */
   @Override
   protected final void onImageUpdated(String key) {
      LogUtil.debug(TAG, "image [key:" + key + "]");

      // The base call first updates the no-data image, the list button icon and the list row
      // icons; only the parent header is handled here.
      super.onImageUpdated(key);

      // Resolve application components
      FNBZone app = (FNBZone) getApplicationContext();
      IconStore iconStore = app.getIconStore();

      // Parent header icon field
      if (!StringUtils.isEmpty(key)) {
         // The header is looked up only for a non-empty key; an empty or null key never reaches
         // the views.
         View parent = findViewById(R.id.header);
         ImageView imageView = (ImageView) parent.findViewById(R.id.header_image);
         // Only the icon tagged in onCreate is refreshed; if no parent entity was found, no tag is
         // set and no key can match.
         if (key.equals(imageView.getTag(R.string.ICON))) {
            Bitmap bitmap = iconStore.getIcon(key);
            if (bitmap != null) {
               imageView.setImageBitmap(bitmap);
            }
         }
      }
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

      // The base onCreate must run first, since it resolves the list view and adapter this screen
      // builds on.
      super.onCreate(savedInstanceState);
      if (template != null) {
         // Resolve application components
         FNBZone app = (FNBZone) getApplication();
         DataCache entityStore = app.getCache();
         IconStore iconStore = app.getIconStore();

         // Resolve parent items
         String entityName = template.findAttribute("parentdata", "type", "");
         String parent = template.findAttribute("parentdata", "parent", "");
         ListState listState = ((FNBZone) getApplication()).getElementStore()
               .getListState(template.templateId);

         // A missing list state or missing saved parent counts as "". For example, a saved parent
         // "A" and a template parent "B" differ, so "B" is stored and the saved search text is
         // cleared; an unchanged parent keeps its search.
         String oldString = listState == null || !listState.containsKey("parent") ? ""
               : StringUtils.normalize((String) listState.get("parent"));
         String newString = StringUtils.normalize(parent);
         if (listState != null && !newString.equals(oldString)) {
            // Save new parent
            listState.put("parent", newString);
            listState.setSearch("");
         }
         // The lookup uses the raw parent value, not the normalized one; a null result leaves
         // every header view as the layout defines it.
         RowEntity entity = entityStore.getEntity(entityName, parent);

         // ------------------------------------------------------------

         // Populate
         if (entity != null) {
            // Resolve views
            View include = findViewById(R.id.header);
            ImageView imageView = (ImageView) include
                  .findViewById(R.id.header_image);
            TextView titleView = (TextView) include
                  .findViewById(R.id.header_title);
            TextView toplabelView = (TextView) include
                  .findViewById(R.id.header_toplabel);
            TextView topfieldView = (TextView) include
                  .findViewById(R.id.header_topfield);
            TextView bottomlabelView = (TextView) include
                  .findViewById(R.id.header_bottomlabel);
            TextView bottomfieldView = (TextView) include
                  .findViewById(R.id.header_bottomfield);

            // A null bitmap means the icon is not stored yet; the tag lets onImageUpdated set it
            // when it arrives.
            Bitmap bitmap = iconStore.getIcon(template.getParentData().iconId);
            imageView.setTag(R.string.ICON, template.getParentData().iconId);
            if (bitmap != null) {
               imageView.setImageBitmap(bitmap);
            }
            // Each text view shows the entity field whose name sits in the matching parentdata
            // attribute; a missing attribute yields "" as the field name.
            titleView.setText(entity.getField(template.findAttribute("parentdata",
                  "titlefield", "")));
            topfieldView.setText(entity.getField(template.findAttribute("parentdata",
                  "topfield", "")));
            toplabelView.setText(entity.getField(template.findAttribute("parentdata",
                  "toplabelfield", "")));
            bottomfieldView.setText(entity.getField(template.findAttribute(
                  "parentdata", "bottomfield", "")));
            bottomlabelView.setText(entity.getField(template.findAttribute(
                  "parentdata", "bottomlabelfield", "")));
         }
      }
   }
}
