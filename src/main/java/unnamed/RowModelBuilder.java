package unnamed;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * Reads a list template's row model: the {@code <rowmodelmap>} whose attributes name the record's
 * field shown in each place of a row (lefttop, leftbottom, righttop, rightbottom).
 */
public final class RowModelBuilder {

	/**
	 * The row model of a template that names none: the record's name, and its balance on the right.
	 */
	private static final String DEFAULT = "<rowmodelmap lefttop='name' righttop='balance'/>";

	private RowModelBuilder() {
	}

	/**
	 * @return The row models by tag.
	 */
	public static Map<String, Template.TemplateElement> build(final Template template) {
		final Map<String, Template.TemplateElement> models = new HashMap<String, Template.TemplateElement>();
		final Template.TemplateElement map = template.findElement("rowmodelmap");
		models.put("rowmodelmap", map != null ? map : Template.TemplateElement.parse2(DEFAULT));
		return models;
	}
}
