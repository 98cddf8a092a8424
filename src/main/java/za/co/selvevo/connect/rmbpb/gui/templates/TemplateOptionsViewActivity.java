/*
 * Options screen that reuses the list-with-parent behaviour of its superclass and supplies its own
 * layout and an OptionsListAdapter to fill the list.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import unnamed.OptionsListAdapter;

import za.co.selvevo.connect.rmbpb.R;

public class TemplateOptionsViewActivity extends TemplateListViewWithParentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = TemplateOptionsViewActivity.class.getSimpleName();

    public TemplateOptionsViewActivity() {
        super(R.layout.zone_template_options_view, new OptionsListAdapter());
    }

}
