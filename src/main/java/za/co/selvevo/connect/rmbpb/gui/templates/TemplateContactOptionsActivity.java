/*
 * Shows a list built by a ContactOptionsFactory inside the contact options layout. A tap on a list
 * item navigates to the "contact-option/item" route, using the UIID and PARENT tags the item
 * carries. Any other click is left to the parent list activity.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.view.View;

import unnamed.ContactOptionsFactory;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;

public class TemplateContactOptionsActivity extends TemplateListViewWithParentActivity {
    private static final String logTag = TemplateContactOptionsActivity.class.getSimpleName();

    public TemplateContactOptionsActivity() {
        super(R.layout.zone_template_contacts_options, new ContactOptionsFactory());
        LogUtil.debug(logTag, "<init>");
    }


    @Override
    public void onClick(View v) {
        LogUtil.debug(logTag, "onClick");

        // determine what was clicked and do something
        switch (v.getId()) {
            case R.id.listitem :
                LogUtil.debug(logTag, "onClick/dial ["
                                + v.getTag(R.string.UIID) + "]["
                                + v.getTag(R.string.PARENT) + "]");

                navigate((String) v.getTag(R.string.UIID), (String) v.getTag(R.string.PARENT), "contact-option/item");
                break;

            default :
                // Every other click falls through here, so the parent's handling still applies.
                super.onClick(v);
        }
    }
}
