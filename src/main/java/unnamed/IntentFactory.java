package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactOptionsActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSEditActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSViewActivity;

/**
 * The screen for each type of template the server sends.
 */
public final class IntentFactory {

	private static final Map<String, Class> screens = new HashMap<String, Class>();

	static {
		screens.put("ui.templates.login.view", TemplateLoginViewActivity.class);
		screens.put("ui.templates.call.view", TemplateCallViewActivity.class);
		screens.put("ui.templates.list.view", TemplateListViewActivity.class);
		screens.put("ui.templates.sms.view", TemplateSMSViewActivity.class);
		screens.put("ui.templates.smsedit.view", TemplateSMSEditActivity.class);
		screens.put("ui.templates.smscompose.view", TemplateSMSComposeActivity.class);
		screens.put("ui.templates.smsconversation.view", TemplateSMSConversationViewActivity.class);
		screens.put("ui.templates.contactoptions.view", TemplateContactOptionsActivity.class);
	}

	private IntentFactory() {
	}

	/**
	 * @return The intent that shows the template, or null when no screen shows its type.
	 */
	public static Intent createIntent(final Context context, final Template template) {
		final Class screen = template == null ? null : screens.get(template.templateName);
		return screen == null ? null : new Intent(context, screen).putExtra("template", template);
	}
}
