package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AdapterObserver;
import unnamed.DefaultRowModelFactory;
import unnamed.IconStore;
import unnamed.ItemLongClickListener;
import unnamed.ListState;
import unnamed.LogUtil;
import unnamed.MoreDataTask;
import unnamed.RowAdapter;
import unnamed.RowEntity;
import unnamed.RowModelBuilder;
import unnamed.RowModelFactory;
import unnamed.SearchWatcher;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.util.EventType;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;

/**
 * Display template records in list view.
 * "zone_template_list_view".
 */
public class TemplateListViewActivity extends ZoneActivity {
   // -------------------------------------------------------------------------
   // Member variables
   // -------------------------------------------------------------------------

   /** Search view */
   protected View searchView;

   /** Search control */
   protected EditText searchField;

   /** List button view */
   private View listButtonView;

   /** List view */
   public ListView listView;

   /** List state */
   protected ListState listState = new ListState();

   /** Scrolled flag */
   protected boolean scrolled = false;

   /** Checked keys */
   protected Set checkedKeys = new HashSet();

   /** Row map key */
   protected String rowModelKey;

   /** Row model factory */
   protected RowModelFactory rowModelFactory;

   /** Search enabled */
   protected boolean searchEnabled;

   /** SMS more enabled */
   protected boolean smsMoreEnabled;

   /** SMS more view */
   protected View smsMoreView;

   // Constants
   private static final String TAG = TemplateListViewActivity.class
         .getSimpleName();

   // -------------------------------------------------------------------------
   // Instance methods
   // -------------------------------------------------------------------------

   /**
    * Instantiate.
    */
   public TemplateListViewActivity() {
      // Default layout with the default row model factory; subclasses pass their own layout.
      this(R.layout.zone_template_list_view);
   }

   /**
    * Instantiate.
    * 
    * @param layout
    *           Layout resource
    */
   public TemplateListViewActivity(int layout) {
      this(layout, new DefaultRowModelFactory());
   }

   /**
    * Instantiate.
    * 
    * @param layout
    *           Layout resource
    * @param rowModelFactory
    *           Row model factory
    */
   public TemplateListViewActivity(final int layout,
         RowModelFactory rowModelFactory) {
      // Every list template passes 0 as the byte argument to ZoneActivity.
      super(layout, (byte) 0);

      // Save row model factory
      this.rowModelFactory = rowModelFactory;

      // Init
      searchEnabled = false;
      // Handed to the row model factory as the key in onCreate; subclasses may replace it before
      // onCreate runs.
      rowModelKey = "rowmodelmap";
   }

   /**
    * Refresh UI.
    */
   @Override
   protected final void onRefresh() {
      LogUtil.debug(TAG, "refresh");

      if (listView != null) {
         // ListView wraps its adapter in a HeaderViewListAdapter when headers exist at setAdapter
         // time, and onCreate always adds the search header first, so this cast holds once
         // onCreate has run with a template.
         HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
               .getAdapter();
         if (outer != null) {
            RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
            if (inner != null) {
               inner.refresh();
            }
         }
      }
   }

   /**
    * Notify image updated event.
    * 
    * @param key
    *           Icon key
    */
   @Override
   protected void onImageUpdated(String key) {
      LogUtil.debug(TAG, "image [key:" + key + "]");

      super.onImageUpdated(key);

      // Nothing to update without a key or a template.
      if (!(StringUtils.isEmpty(key) || template == null)) {
         IconStore iconStore = ((FNBZone) getApplication()).getIconStore();

         // No data (optional)
         NoData nada = template.getNoData();
         // The key is known to be non-null here, so equals is safe even when the no-data icon id
         // is null.
         if (nada != null && key.equals(nada.iconId)) {
            ImageView imageView = (ImageView) findViewById(R.id.nada_image);
            if (imageView != null) {
               Bitmap bitmap = iconStore.getIcon(nada.iconId);
               if (bitmap != null) {
                  imageView.setImageBitmap(bitmap);
               }
            }
         }

         // List button (optional)
         String iconId = template.findElement("listbutton") == null ? null
               : template.findElement("listbutton").getAttribute("iconid");
         // The icon id is null when the template has no list button, and then never matches.
         if (!StringUtils.isEmpty(key) && key.equals(iconId)) {
            ImageView imageView = (ImageView) findViewById(R.id.newicon);
            if (imageView != null) {
               imageView
                     .setImageBitmap(iconStore.getIcon(iconId));
            }
         }

         // List icon
         if (listView != null) {
            HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
                  .getAdapter();
            if (outer != null) {
               RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
               if (inner != null) {
                  // Rows whose icon uses this key redraw themselves.
                  inner.updateImage(key);
               }
            }
         }
      }
   }

   /**
    * Notify data updated event.
    * 
    * @param keys
    *           Field keys
    */
   @Override
   protected final void onDataUpdated(String[] keys) {
      if (listView != null) {
         HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
               .getAdapter();
         if (outer != null) {
            RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
            if (inner != null) {
               inner.updateData(keys);
            }
         }
      }
   }

   /**
    * Return a collection of {@link Form} items.
    * 
    * @return Request attributes
    */
   @Override
   public Form[] getForms() {
      // Only checked keys are sent, each with the value "true"; with nothing checked the result is
      // an empty array. HashSet iteration gives no fixed order.
      List forms = new ArrayList();

      // Add checked keys
      for (Iterator i = checkedKeys.iterator(); i.hasNext();) {
         forms.add(new Form((String) i.next(), "true"));
      }

      return (Form[]) forms.toArray(new Form[0]);
   }

   /**
    * Perform search operation.
    * 
    * <p>
    * The method is called by the search field handler.
    * 
    * @param text
    *           Search text
    */
   public final void search(String text) {
      LogUtil.debug(TAG, "search [string:" + text + "]");

      // The text is stored before filtering so onResume can put it back into the search field.
      listState.setSearch(text);

      if (listView != null) {
         HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
               .getAdapter();
         if (outer != null) {
            RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
            if (inner != null) {
               inner.search(text);
            }
         }
      }
   }

   /**
    * Set busy state.
    */
   @Override
   public final void startConnecting() {
      super.startConnecting();

      // The data switcher is hidden while connecting; updateResultsView and onResume make it
      // visible again.
      ViewAnimator animator = (ViewAnimator) findViewById(R.id.switcher);
      if (animator != null) {
         animator.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Set error state.
    * 
    * @param message
    *           Error message
    */
   @Override
   protected final void onError(String message) {
      LogUtil.debug(TAG, "error");

      // Errors take the same path as a completed load; the message is ignored, and the error
      // screen depends on the adapter's own error flag.
      updateResultsView();
   }

   /**
    * Set filled state.
    */
   public void updateResultsView() {
      LogUtil.debug(TAG, "filled");

      // Switcher children: 0 shows the list, 1 the error or no-data panel, 2 the state with
      // neither data nor an empty result.
      ViewAnimator animator = (ViewAnimator) findViewById(R.id.switcher);
      if (animator != null) {
         animator.setVisibility(View.VISIBLE);
      }

      if (listView != null) {
         HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
               .getAdapter();
         if (outer != null) {
            RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
            if (inner != null) {
               // Has data [has data or first time]
               if (inner.hasData() || inner.isEmpty()) {
                  // A valid list button is itself a header row, so the list (child 0) is shown
                  // even without data and the no-data panel is skipped.
                  boolean listButtonEnabled = (template != null && isValidListButton(template
                        .findElement("listbutton")));
                  if (template != null && !listButtonEnabled) {
                     NoData nada = template.getNoData();
                     if (nada != null) {
                        // Data available or first time?
                        if (inner.hasData() || inner.isEmpty()) {
                           // Load data
                           ImageView imageView = (ImageView) animator
                                 .findViewById(R.id.nada_image);
                           TextView messageView = (TextView) animator
                                 .findViewById(R.id.nada_message);

                           // Error or no data?
                           if (inner.hasError()) {
                              // Switch to error
                              animator.setDisplayedChild(1);

                              // Message
                              String message = getString(R.string.syserr);
                              // Template text replaces the generic system error message when it is
                              // not empty.
                              if (!StringUtils.isEmpty(nada.text)) {
                                 message = nada.text;
                              }

                              // Image
                              Bitmap bitmap1 = null;
                              // With no icon id, or no bitmap in the store yet, the image view
                              // keeps what it showed before; onImageUpdated fills it once the icon
                              // arrives.
                              if (nada.iconId != null) {
                                 IconStore iconStore = ((FNBZone) getApplication())
                                       .getIconStore();
                                 bitmap1 = iconStore.getIcon(nada.iconId);
                              }

                              // Display
                              if (message != null) {
                                 messageView.setText(message);
                              }
                              if (bitmap1 != null) {
                                 imageView.setImageBitmap(bitmap1);
                              }
                           } else {
                              // Child 0 is set only when another child is showing.
                              if (animator.getDisplayedChild() != 0) {
                                 // Switch to list
                                 animator.setDisplayedChild(0);
                              }
                           }
                        }
                     } else {
                        // Switch to list
                        animator.setDisplayedChild(0);
                     }
                  } else {
                     // Switch to list
                     animator.setDisplayedChild(0);
                  }

                  // Header changes are guarded; any failure is logged and the footer and scroll
                  // steps below still run.
                  try {
                     // Has data?
                     View header = listView.findViewById(R.id.header);
                     // The search header is added or removed only when rows exist; with no data
                     // the header is left as it is.
                     if (inner.hasData()) {
                        // Search?
                        if (searchEnabled) {
                           // Add search header
                           if (header == null) {
                              listView.addHeaderView(searchView);
                           }
                           searchView.setVisibility(View.VISIBLE);
                        } else {
                           if (header != null) {
                              // Remove header
                              listView.removeHeaderView(header);
                           }
                        }
                     }
                  } catch (Throwable t) {
                     LogUtil.error(TAG, "Weird ListView.removeHeaderView error ["
                           + t + "]");
                  }

                  View footer = listView.findViewById(R.id.footer);
                  // The search text counts only when search is enabled and the field exists;
                  // otherwise it is treated as empty.
                  String search = searchEnabled && searchField != null ? searchField
                        .getText().toString() : "";
                  if (inner.hasData() || listButtonEnabled) {
                     // More (empty search)?
                     DataReference moreData;
                     // The "more" footer needs an empty search, more rows on the server side of
                     // the adapter, and a template more-data entry with a label, the same label
                     // check loadMore applies.
                     if (StringUtils.isEmpty(search) && inner.hasMore()
                           && (moreData = template.getData()) != null
                           && !StringUtils.isEmpty(moreData.moreDataText)) {
                        // At most one footer is added; an existing footer is kept as it is.
                        if (footer == null) {
                           // Add more footer
                           View view = getLayoutInflater().inflate(
                                 R.layout.zone_more, null);
                           Button button = (Button) view.findViewById(R.id.more);
                           button.setText(moreData.moreDataText);

                           // Add footer
                           listView.addFooterView(view);
                        }
                     } else {
                        if (footer != null) {
                           // Remove footer
                           listView.removeFooterView(footer);
                        }
                     }
                  }

                  // Reposition list
                  if (inner.hasData() && !scrolled) {
                     // Init list
                     int position = listState.getPosition();
                     int offset = listState.getOffset();

                     // Scroll to position
                     scrolled = true;
                     listView.setSelectionFromTop(position, offset);
                  }
               } else {
                  // Neither data nor empty state
                  animator.setDisplayedChild(2);
               }
            }
         }
      }
   }

   /**
    * Helper method to check if the list button is valid.
    * 
    * @param element
    *           List button element
    * @return {@code true} is button is valid, {@code false} otherwise
    */
   private static boolean isValidListButton(Template.TemplateElement element) {
      // A button needs uiid and parent, plus text or an icon id. Example: uiid "a", parent "b",
      // empty text, iconid "x" is valid; the same with an empty iconid is not.
      return !(element == null
            || StringUtils.isEmpty(element.getAttribute("uiid"))
            || StringUtils.isEmpty(element.getAttribute("parent")) || (StringUtils
            .isEmpty(element.getAttribute("text")) && StringUtils.isEmpty(element
            .getAttribute("iconid"))));
   }

   /**
    * The method is triggered when a user clicks on the activity and performs
    * navigate action.
    * 
    * <p>
    * Overrides: {@link View.OnClickListener}
    * 
    * @param view
    *           View source
    */
   @Override
   public void onClick(View view) {
      LogUtil.debug(TAG, "onClick [" + view.getId()
            + "][2131558508][2131558454][2131558440][2131558543]");

      switch (view.getId()) {
         // The container carries no tags itself; navigation data is read from its chevron child.
         case R.id.chevroncontainer: {
            saveItemPosition(view);

            // Store navigation metadata
            View child = view.findViewById(R.id.chevron);
            navigate((String) child.getTag(R.string.UIID),
                  (String) child.getTag(R.string.ID), "list/chevronx");
            // Item cases return before super.onClick, so ZoneActivity never sees them; the list
            // button and "more" cases fall through to it.
            return;
         }

         case R.id.chevron:
            saveItemPosition(view);

            // Navigate
            navigate((String) view.getTag(R.string.UIID),
                  (String) view.getTag(R.string.ID), "list/chevron");
            return;

         case R.id.listitem:
            saveItemPosition(view);

            // Navigate
            navigate((String) view.getTag(R.string.UIID),
                  (String) view.getTag(R.string.ID), "list/item");
            return;

         // The list button navigates with its PARENT tag where list rows use their ID tag.
         case R.id.listbutton:

            // Navigate
            navigate((String) view.getTag(R.string.UIID),
                  (String) view.getTag(R.string.PARENT), "list/item");
            break;

         // Positions are saved before the fetch so the list can be restored when the new rows
         // arrive.
         case R.id.more:
            LogUtil.debug(TAG, "more [" + listView.getLastVisiblePosition()
                  + "][" + listView.getFirstVisiblePosition() + "]");

            // Save visible positions
            listState.savePosition(listView.getLastVisiblePosition(),
                  listView.getFirstVisiblePosition());

            // Fetch more
            loadMore();
            break;
      }

      super.onClick(view);
   }

   /**
    * Initiate more data fetch.
    */
   protected final void loadMore() {
      LogUtil.debug(TAG, "more");

      DataReference ref;

      // Try template
      if (template != null && (ref = template.getData()) != null
            && !StringUtils.isEmpty(ref.moreDataText)) {
         // Nothing is fetched unless the template has more-data with a non-empty label.
         new MoreDataTask(this, ref.requestType, ref.parent).execute();
      }
   }

   /**
    * Check/uncheck list item.
    * 
    * <p>
    * The call is delegated from the user interface and supports only
    * {@link CheckBox} implementations.
    * 
    * @param view
    *           Selected view
    */
   public void onCheck(final View view) {
      LogUtil.debug(TAG, "onCheck");

      if (view instanceof CheckBox) {
         // Save checked ID
         CheckBox checkbox = (CheckBox) view;
         if (checkbox.isChecked()) {
            // Keys come from the ID tag; the set keeps each key once, however often a box is
            // toggled.
            checkedKeys.add((String) view.getTag(R.string.ID));
         } else {
            checkedKeys.remove((String) view.getTag(R.string.ID));
         }

         // Associate checkbox state with entity
         RowEntity entity = (RowEntity) checkbox.getTag(R.string.ENTITY);
         if (entity != null) {
            // The entity keeps the state as "true" or "false" so a recycled row can redraw its
            // checkbox correctly.
            entity.setField("checked", checkbox.isChecked() ? "true" : "false");
         }
      }
   }

   /**
    * Save item position.
    * 
    * <p>
    * The method resolves and saves the item position based on the
    * {@code listitem} view likely currently being processed by a
    * {@link View.OnClickListener} implementation. The method walks the view
    * hierarchy until the view with R.id.listitem is encountered.
    * 
    * @param view
    *           Child view
    */
   protected final void saveItemPosition(View view) {
      // Resolve click listener root
      View item = view;
      // Walks up from the clicked view to the row; a view outside any list item saves nothing.
      while (item.getId() != R.id.listitem) {
         item = (View) item.getParent();
         if (item == null) {
            return;
         }
      }

      // Save list position
      // The row's top in pixels becomes the offset later given to setSelectionFromTop, so the row
      // reappears at the same height.
      listState.savePosition(listView.getPositionForView(item), item
            .getTop());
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

      super.onCreate(savedInstanceState);
      if (template != null) {
         LayoutInflater inflater = getLayoutInflater();

         // Init list
         RowAdapter adapter = rowModelFactory.createAdapter(this,
               RowModelBuilder.build(template), template, rowModelKey, true);

         // Init search view and resolve outlets
         searchView = inflater.inflate(R.layout.search, null);
         listView = (ListView) findViewById(R.id.list);
         searchField = (EditText) searchView.findViewById(R.id.search);
         // List state is kept per template key in the element store, so search text and position
         // outlive this activity instance.
         listState = ((FNBZone) getApplication()).getElementStore()
               .getListState(template.templateId);
         // Search is on only for the exact value "true"; a missing key means off.
         searchEnabled = "true".equals(template.findAttribute("search", "enabled",
               "false"));

         // Add search header
         listView.addHeaderView(searchView);

         // ------------------------------------------------------------

         if (smsMoreEnabled) {
            // Header order is search view, SMS "more" view, then list button; all are added before
            // setAdapter so the adapter is wrapped.
            smsMoreView = getLayoutInflater().inflate(R.layout.zone_sms_more,
                  null);
            listView.addHeaderView(smsMoreView);
         }

         // ------------------------------------------------------------

         // Expert mode?
         if (FNBZone.expertMode) {
            // Long-click handling is installed only in expert mode.
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
         }

         // Init search watcher?
         if (searchField != null) {
            searchField.addTextChangedListener(new SearchWatcher(this));
         }

         // List button?
         Template.TemplateElement element = template.findElement("listbutton");
         if (element != null && isValidListButton(element)) {
            // Load button layout
            listButtonView = inflater.inflate(R.layout.control_listbutton,
                  null);

            // Generate button
            IconStore iconStore = ((FNBZone) getApplicationContext())
                  .getIconStore();
            ImageView imageView = (ImageView) listButtonView
                  .findViewById(R.id.newicon);
            TextView textView = (TextView) listButtonView
                  .findViewById(R.id.newbutton);
            textView.setText(element.getAttribute("text"));
            imageView.setImageBitmap(iconStore.getIcon(element
                  .getAttribute("iconid")));

            // Add metadata to button
            listButtonView.setTag(R.string.UIID, element.getAttribute("uiid"));
            listButtonView.setTag(R.string.PARENT, element
                  .getAttribute("parent"));

            // Add to header
            listView.addHeaderView(listButtonView);
         }

         // ------------------------------------------------------------

         /*
          * Add list data.
          */
         listView.setAdapter(adapter);

         // Register data changed observer
         adapter.registerDataSetObserver(new AdapterObserver(this));
      }
   }

   /**
    * The method is invoked when the activity is resumed.
    */
   @Override
   protected void onResume() {
      LogUtil.debug(TAG, "onResume [" + template + "]");

      super.onResume();

      // Init data animator
      ViewAnimator animator = (ViewAnimator) findViewById(R.id.switcher);
      if (animator != null) {
         animator.setVisibility(View.VISIBLE);
      }

      // Restore state
      String filterString = "";
      ListState listState = this.listState;
      // Saved search text is normalized before it is written back to the field.
      if (listState.containsKey("search")) {
         filterString = StringUtils.normalize((String) listState
               .get("search"));
      }
      int position = listState.getPosition();
      int offset = listState.getOffset();

      // Set search text
      if (searchField != null) {
         // Set text
         searchField.setText(StringUtils.normalize(filterString));
      } else {
         // Without a search field the adapter restores its own rows instead.
         if (listView != null) {
            HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
                  .getAdapter();
            if (outer != null) {
               RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
               if (inner != null) {
                  // Reload
                  inner.restore();
               }
            }
         }
      }

      // Reposition list
      if (listView != null) {
         HeaderViewListAdapter outer = (HeaderViewListAdapter) listView
               .getAdapter();
         if (outer != null) {
            RowAdapter inner = (RowAdapter) outer.getWrappedAdapter();
            if (inner != null && inner.hasData()) {
               // Scroll to position
               scrolled = true;
               // Marks the list as positioned so updateResultsView does not scroll a second time.
               listView.setSelectionFromTop(position, offset);
            }
         }
      }

      // Clear checked items
      checkedKeys.clear();
   }

   // -------------------------------------------------------------------------
   // Static helpers
   // -------------------------------------------------------------------------

   public static void resetConnecting(TemplateListViewActivity activity) {
	   // Clears the activity's connecting state.
	   activity.resetConnecting();
   }

   public static void unregisterEventReceiver(TemplateListViewActivity activity, BroadcastReceiver receiver) {
	   // Removes the receiver from the activity's event receivers.
	   activity.unregisterEventReceiver(receiver);
   }

   public static void registerReceiverWithFilter(TemplateListViewActivity activity, BroadcastReceiver receiver, EventType event) {
	   activity.registerEventReceiver(receiver, event);
   }

   public static boolean onLongClick(TemplateListViewActivity activity, View view) {
	   // The long click is always reported as consumed, even when no navigation happens.
	   boolean retval = true;

	   LogUtil.debug(TAG, "onLongClick [" + view.getId() + "]" + "[" + view.getTag(R.string.ID) + "]" + "[" + view.getTag(R.string.PARENT) + "]" + "[" + view.getTag(R.string.UIID) + "]");

	   switch (view.getId()) {
	   case R.id.listitem:
		   // Only rows tagged with options navigate on a long click.
		   if (view.getTag(R.string.OPTIONS) != null) {
			   // Save item position
			   activity.saveItemPosition(view);
			   activity.navigate((String) view.getTag(R.string.UIID), (String) view.getTag(R.string.ID), "list/long-click");
		   }
		   break;
	   }

	   return retval;
   }

   public static String getTag() {
	   return TAG;
   }
}
