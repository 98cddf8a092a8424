/*
 * Maps template names from the server to the activities that show them. The table is filled once
 * when the class loads and is only read after that. createIntent looks up a template's
 * templateName and builds an intent that carries the template itself under the "template" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactEditActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactOptionsActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLinkingViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLinkingWelcomeViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewWithParentActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLogoResultsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateMapViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateNewsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateOptionsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateResultsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSEditActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateServicesViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSettingsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateTransfersViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateWebViewActivity;

/**
 * The screen for each type of template the server sends.
 */
public final class IntentFactory {

	/**
	 * Keys are whole template names, compared exactly and case-sensitively, and each names one
	 * activity class.
	 */
	private static final Map<String, Class> screens = new HashMap<String, Class>();

	static {
		// A name must be listed in full; e.g. "ui.templates.list.with.parent.view" is its own key
		// and doesn't fall back to the list screen.
		screens.put("ui.templates.login.view", TemplateLoginViewActivity.class);
		screens.put("ui.templates.call.view", TemplateCallViewActivity.class);
		screens.put("ui.templates.list.view", TemplateListViewActivity.class);
		screens.put("ui.templates.list.with.parent.view", TemplateListViewWithParentActivity.class);
		screens.put("ui.templates.options.view", TemplateOptionsViewActivity.class);
		screens.put("ui.templates.results.view", TemplateResultsViewActivity.class);
		screens.put("ui.templates.logo.results.view", TemplateLogoResultsViewActivity.class);
		screens.put("ui.templates.web.view", TemplateWebViewActivity.class);
		screens.put("ui.templates.linking.view", TemplateLinkingViewActivity.class);
		screens.put("ui.templates.linking.welcome.view", TemplateLinkingWelcomeViewActivity.class);
		screens.put("ui.templates.services.view", TemplateServicesViewActivity.class);
		screens.put("ui.templates.transfers.view", TemplateTransfersViewActivity.class);
		// Putting the same name twice would replace the earlier screen, since HashMap keeps the
		// last value for a key.
		screens.put("ui.templates.contact.edit.view", TemplateContactEditActivity.class);
		screens.put("ui.templates.settings.view", TemplateSettingsViewActivity.class);
		screens.put("ui.templates.map.view", TemplateMapViewActivity.class);
		screens.put("ui.templates.sms.view", TemplateSMSViewActivity.class);
		screens.put("ui.templates.sms.edit.view", TemplateSMSEditActivity.class);
		screens.put("ui.templates.sms.compose.view", TemplateSMSComposeActivity.class);
		screens.put("ui.templates.sms.conversation.view", TemplateSMSConversationViewActivity.class);
		screens.put("ui.templates.contact.options.view", TemplateContactOptionsActivity.class);
		screens.put("ui.templates.news.view", TemplateNewsViewActivity.class);
		screens.put("ui.templates.sms.contacts.view", TemplateSMSContactsViewActivity.class);
		screens.put("ui.templates.contacts.view", TemplateContactsViewActivity.class);
	}

	/**
	 * Not instantiated; only the static table and method are used.
	 */
	private IntentFactory() {
	}

	/**
	 * @return The intent that shows the template, or null when no screen shows its type.
	 */
	public static Intent createIntent(final Context context, final Template template) {
		// A null template gives null without a lookup. A null templateName also gives null,
		// because no null key is ever put.
		final Class screen = template == null ? null : screens.get(template.templateName);
		// The intent targets the class directly, so the screen is started in this app. The
		// template rides along as the "template" extra.
		return screen == null ? null : new Intent(context, screen).putExtra("template", template);
	}
}
