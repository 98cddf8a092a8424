/*
 * Shows the SMS list layout, handing the list-template base an SmsRowModelFactory and nothing
 * more.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import unnamed.SmsRowModelFactory;

import za.co.selvevo.connect.rmbpb.R;

public class TemplateSMSViewActivity extends TemplateListViewActivity {

    public TemplateSMSViewActivity() {
        super(R.layout.zone_template_sms_view, new SmsRowModelFactory());
    }
}
