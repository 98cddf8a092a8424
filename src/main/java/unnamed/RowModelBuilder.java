/*
 * Collects a list template's row model into a map keyed by tag. RowModelFactory implementations
 * then choose one by key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * Reads a list template's row model: the {@code <rowmodelmap>} whose attributes name the record's
 * field shown in each place of a row (lefttop, leftbottom, righttop, rightbottom).
 */
public final class RowModelBuilder {

	private RowModelBuilder() {
	}

	/**
	 * @return The row models by tag.
	 */
	public static Map<String, Template.TemplateElement> build(final Template template) {
		final Map<String, Template.TemplateElement> models = new HashMap<String, Template.TemplateElement>();
		// Only the "rowmodelmap" entry is ever put, so any other key looks up nothing.
		models.put("rowmodelmap", template.findElement("rowmodelmap"));
		return models;
	}
}
