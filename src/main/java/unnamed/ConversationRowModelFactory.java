/*
 * Each call builds a new ConversationAdapter over whatever row model the map holds for the key,
 * passing the template and request flag through.
 */
package unnamed;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * The rows of an SMS conversation: its messages, received and sent.
 */
public class ConversationRowModelFactory implements RowModelFactory {

	@Override
	public RowAdapter createAdapter(final TemplateListViewActivity activity, final Map<String, Template.TemplateElement> models,
			final Template template, final String key, final boolean request) {
		return new ConversationAdapter(activity, models.get(key), template, request);
	}
}
