package za.co.selvevo.connect.rmbpb.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlSerializer;

import unnamed.FormControls;
import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.TemplateCreator;
import unnamed.TemplateElementCreator;
import unnamed.XmlEntity;

import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.Group;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;
import za.co.selvevo.connect.rmbpb.gui.widget.PageButton;
import za.co.selvevo.connect.rmbpb.gui.widget.ParentData;

/**
 * This class represents a UI Template which is used to render the information for users.
 */
public class Template extends XmlEntity implements Parcelable {

	/**
	 * Used for logging.
	 */
	static final String TAG = Template.class.getSimpleName();

	/**
	 * Represents an empty Template.
	 */
	public static final Template EMPTY = new Template();

	/**
	 * The Creator interfaces.
	 */
	public static final Creator CREATOR = new TemplateCreator();

	/**
	 * A reference to the Id.
	 */
	public final String templateId;

	/**
	 * The name of the {@link Template}.
	 */
	public final String templateName;

	/**
	 * A reference to the Persistance of the {@link Template}.
	 */
	public final String persistence;

	/**
	 * show tabs
	 */
	public final boolean tabsOn;

	/**
	 * Must show.
	 */
	public final boolean mustShow;

	/**
	 * Whether the {@link Template} has a nibble.
	 */
	public final boolean hasNibble;

	/**
	 * The view title.
	 */
	private String title = "";

	/**
	 * The Left {@link PageButton}.
	 */
	private PageButton leftButton;

	/**
	 * The Right {@link PageButton}.
	 */
	private PageButton rightButton;

	/**
	 * The {@link ParentData} for the {@link Template}.
	 */
	private ParentData parentData;

	/**
	 * The default {@link Group} for the {@link Template}.
	 */
	private Group defaultGroup;

	/**
	 * The {@link DataReference} for the {@link Template}.
	 */
	private DataReference data;

	/**
	 * If no data is available on the {@link Template}.
	 */
	private NoData noData;

	/**
	 * The default action for the {@link Template}.
	 */
	private String defaultAction;

	/**
	 * The options action for the {@link Template}.
	 */
	private String optionsAction;

	/**
	 * A list of all {@link Group}'s for the {@link Template}.
	 */
	private List groups = new ArrayList();

	/**
	 * List of communications available on the {@link Template}.
	 */
	private List comms = new ArrayList();

	/**
	 * The {@link TemplateElement}'s used in the {@link Template}.
	 */
	private List<TemplateElement> elements = new ArrayList<TemplateElement>();

	/**
	 * Constructs a new instance with default values.
	 */
	private Template() {
		// Used only by EMPTY. Everything apart from these six fields keeps its initializer or
		// stays null until addTag fills it, and EMPTY never gets addTag calls here.
		super("ui");

		templateId = "local";
		templateName = "local";
		persistence = "SESSION";
		tabsOn = false;
		mustShow = false;
		hasNibble = false;
	}

	/**
	 * Parcel Constructor.
	 *
	 * @param parcel Parcel data.
	 */
	public Template(final Parcel parcel) {
		super("ui");

		// Reads must follow writeToParcel field for field in the same order. Adding, removing or
		// reordering a field on only one side shifts every later read.
		templateId = StringUtils.nonNull(parcel.readString());
		templateName = StringUtils.nonNull(parcel.readString());
		persistence = StringUtils.nonNull(parcel.readString());
		// tabsOn and mustShow need exactly 1, while hasNibble accepts any non-zero value.
		// writeToParcel only writes 0 or 1, so both forms read back the same.
		tabsOn = (parcel.readInt() == 1);
		mustShow = (parcel.readInt() == 1);
		hasNibble = (parcel.readInt() != 0);
		title = StringUtils.nonNull(parcel.readString());
		leftButton = parcel.readParcelable(getClass().getClassLoader());
		rightButton = parcel.readParcelable(getClass().getClassLoader());
		parentData = parcel.readParcelable(getClass().getClassLoader());

		// Groups travel as a Parcelable array and are cast back to Group. The order is the same as
		// in the list that was written.
		for (final Object obj : parcel.readParcelableArray(getClass().getClassLoader())) {
			groups.add((Group) obj);
		}

		defaultGroup = parcel.readParcelable(getClass().getClassLoader());
		data = parcel.readParcelable(getClass().getClassLoader());
		noData = parcel.readParcelable(getClass().getClassLoader());
		defaultAction = StringUtils.nonNull(parcel.readString());
		optionsAction = StringUtils.nonNull(parcel.readString());

		for (final Object obj : parcel.readParcelableArray(getClass().getClassLoader())) {
			elements.add((TemplateElement) obj);
		}

		// comms is written last, so it must be read last.
		parcel.readList(comms, getClass().getClassLoader());
	}

	/**
	 * Creates a new instance for a {@link Template}.
	 *
	 * @param templateId   The template id.
	 * @param templateName The template name.
	 * @param persistence  The template persistance.
	 * @param tabsOn       Determine if the tabs are visible for the {@link Template}.
	 * @param mustShow     Must show.
	 * @param hasNibble    If the {@link Template} has a nibble.
	 */
	private Template(final String templateId, final String templateName,
					final String persistence, final boolean tabsOn, final boolean mustShow,
					final boolean hasNibble) {
		super("ui");

		this.templateId = templateId;
		this.templateName = templateName;
		this.persistence = persistence;
		this.tabsOn = tabsOn;
		this.mustShow = mustShow;
		this.hasNibble = hasNibble;
	}

	/**
	 * Creates a new instance of the {@link Template}.
	 *
	 * @param attributes The {@link Template} attributes.
	 * @return The {@link Template}.
	 */
	public static Template parse(final Attributes attributes) {
		// A missing attribute gives null for the three strings. tabsOn and mustShow are true only
		// for the exact text "true". hasNibble is true unless the text is exactly "false", so a
		// missing "hasnibble" means true. The persistence value is read from the attribute spelled
		// "persistance". Any failure is logged and gives null.
		try {
			return new Template(
							attributes.getValue("", "id"),
							attributes.getValue("", "template"),
							attributes.getValue("", "persistance"),
							"true".equals(attributes.getValue("", "tabson")),
							"true".equals(attributes.getValue("", "mustshow")),
							!"false".equals(attributes.getValue("", "hasnibble")));
		} catch (final Throwable t) {
			LogUtil.error(TAG, "Error parsing XML template");
		}

		return null;
	}

	/**
	 * Finds a specific {@link TemplateElement} attribute.
	 *
	 * @param key          The attribute key.
	 * @param value        The attribute value.
	 * @param defaultValue The default value used if can't find the attribute.
	 * @return The attribute.
	 */
	public final String findAttribute(final String key, final String value, final String defaultValue) {
		// key is matched against the element tag and value names the attribute. An element with
		// the right tag but without that attribute is skipped, so the first element that has the
		// attribute wins.
		for (final TemplateElement element : elements) {

			if (element.tag.equals(key)) {

				final String retval = element.getAttribute(value);

				if (retval != null) {
					return retval;
				}
			}
		}

		return defaultValue;
	}

	/**
	 * Fetches a specific {@link TemplateElement} based on a key value.
	 *
	 * @param key The search key.
	 * @return The element.
	 */
	public final TemplateElement findElement(final String key) {
		// Returns the first element with that tag in insertion order, or null.
		for (final TemplateElement element : elements) {
			if (element.tag.equals(key)) {
				return element;
			}
		}

		return null;
	}

	/**
	 * @return the leftButton Left {@link PageButton}.
	 */
	public final PageButton getLeftButton() {
		return leftButton;
	}

	/**
	 * @param key   The key.
	 * @param value The attributes.
	 * @see unnamed.XmlEntity#addTag(String, Attributes)
	 */
	@Override
	public final void addTag(final String key, final Attributes value) {
		// Every tag except "grouping" falls into the else branch and is appended to elements,
		// including title, the buttons and parentdata. Single-valued fields take the last
		// occurrence of their tag.
		LogUtil.verbose(TAG, "add [tag:" + key + "]");

		if ("title".equals(key)) {
			title = value.getValue("", "text");
		}

		if ("leftbutton".equals(key)) {
			leftButton = PageButton.fromXml(value);
		}

		if ("rightbutton".equals(key)) {
			rightButton = PageButton.fromXml(value);
		}

		if ("parentdata".equals(key)) {
			parentData = ParentData.fromXml(value);
		}

		if ("grouping".equals(key)) {
			final Group group = Group.fromXml(value);

			// A Group that fails to parse is dropped instead of stored as null. writeToParcel
			// relies on this list holding only Group objects.
			if (group != null) {
				groups.add(group);
			}
		} else {
			if ("defaultgroup".equals(key)) {
				defaultGroup = Group.fromXml(value);
			}

			// "comms" and "banner" elements go into both comms and elements.
			if ("comms".equals(key)) {
				comms.add(new TemplateElement(key, value));
			}

			if ("banner".equals(key)) {
				comms.add(new TemplateElement(key, value));
			}

			if ("data".equals(key)) {
				data = DataReference.fromXml(value);
			}

			if ("nodata".equals(key)) {
				noData = NoData.fromXml(value);
			}

			if ("defaultaction".equals(key)) {
				// This uses the qualified-name lookup, unlike the namespace plus local-name
				// lookups above.
				defaultAction = value.getValue("uiid");
			}

			if ("optionsaction".equals(key)) {
				optionsAction = value.getValue("uiid");
			}

			elements.add(new TemplateElement(key, value));
		}
	}

	/**
	 * @param serializer The serializer.
	 * @see unnamed.XmlEntity#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	@Override
	public final void serialize(final XmlSerializer serializer) {
	}

	/**
	 * Checks the Form controls.
	 *
	 * @param context The context.
	 * @return true if no form controls found, or every form control passes the check.
	 */
	public final boolean checkFormControls(final Context context) {
		// getElementsByTag never returns null, so no controls means true. The check stops at the
		// first control that fails.
		final TemplateElement[] formControls = getElementsByTag("formcontrol");

		if (formControls != null) {
			for (final TemplateElement formControl : formControls) {

				if (FormControls.check(context, formControl)) {
					continue;
				}

				return false;
			}
		}

		return true;
	}

	/**
	 * Fetches a parameter from the {@link TemplateElement}'s.
	 *
	 * @param uiid        The UIID key.
	 * @param uiidValue   The UIID Value.
	 * @param expectedKey The expected key.
	 * @return The value associated with the expected key.
	 */
	public final String getParameter(final String uiid, final String uiidValue, final String expectedKey) {
		// Only "parameter" elements are searched. uiid names the attribute whose value must equal
		// uiidValue. A match that lacks expectedKey is skipped, and null means no element
		// qualified.
		for (final TemplateElement element : elements) {

			if (!element.tag.equals("parameter")) {
				continue;
			}

			final String value = element.getAttribute(uiid);

			if (value != null && value.equals(uiidValue) && element.attributes.containsKey(expectedKey)) {
				return (String) element.attributes.get(expectedKey);
			}
		}

		return null;
	}

	/**
	 * @return the rightButton
	 */
	public final PageButton getRightButton() {
		return rightButton;
	}

	/**
	 * Applies all {@link FormControls}.
	 *
	 * @param context The context.
	 */
	public final void applyFormControls(final Context context) {
		// Controls are applied in the order their tags were added.
		final TemplateElement[] formControls = getElementsByTag("formcontrol");

		if (formControls != null) {
			for (final TemplateElement formControl : formControls) {
				FormControls.apply(context, formControl);
			}
		}
	}

	/**
	 * Fetches a {@link List} of {@link TemplateElement}'s based on a search tag.
	 *
	 * @param tag The search tag.
	 * @return An array of {@link TemplateElement}'s.
	 */
	public final TemplateElement[] getElementsByTag(final String tag) {
		// Always returns a new array, possibly empty, in insertion order.
		final List group = new ArrayList();

		for (final TemplateElement element : elements) {
			if (element.tag.equals(tag)) {
				group.add(element);
			}
		}

		return (TemplateElement[]) group.toArray(new TemplateElement[0]);
	}

	/**
	 * @return the parentData
	 */
	public final ParentData getParentData() {
		return parentData;
	}

	/**
	 * @return the groups
	 */
	public final List getGroups() {
		// This is the live list, so changes made by callers change this Template.
		return groups;
	}

	/**
	 * @see Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the defaultGroup
	 */
	public final Group getDefaultGroup() {
		return defaultGroup;
	}

	/**
	 * @return the comms
	 */
	public final List getComms() {
		return comms;
	}

	/**
	 * @return the data
	 */
	public final DataReference getData() {
		return data;
	}

	/**
	 * @return the noData
	 */
	public final NoData getNoData() {
		return noData;
	}

	/**
	 * @return the defaultAction
	 */
	public final String getDefaultAction() {
		return defaultAction;
	}

	/**
	 * @return the optionsAction
	 */
	public final String getOptionsAction() {
		return optionsAction;
	}

	/**
	 * @return String representation of items.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return templateId + ":" + templateName;
	}

	/**
	 * @param parcel The {@link Parcel}.
	 * @param flags  The parcel flags.
	 * @see Parcelable#writeToParcel(Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		// Writes must stay in step with the Parcel constructor. Booleans are written as 1 or 0.
		parcel.writeString(templateId);
		parcel.writeString(templateName);
		parcel.writeString(persistence);
		parcel.writeInt(tabsOn ? 1 : 0);
		parcel.writeInt(mustShow ? 1 : 0);
		parcel.writeInt(hasNibble ? 1 : 0);
		parcel.writeString(title);
		parcel.writeParcelable(leftButton, 0);
		parcel.writeParcelable(rightButton, 0);
		parcel.writeParcelable(parentData, 0);
		// toArray into Group[] needs every entry to be a Group.
		parcel.writeParcelableArray((Group[]) groups.toArray(new Group[0]), 0);
		parcel.writeParcelable(defaultGroup, 0);
		parcel.writeParcelable(data, 0);
		parcel.writeParcelable(noData, 0);
		parcel.writeString(defaultAction);
		parcel.writeString(optionsAction);
		parcel.writeParcelableArray((TemplateElement[]) elements.toArray(new TemplateElement[0]), 0);
		parcel.writeList(comms);
	}

	/**
	 * This class represents an sub element for a {@link Template}.
	 */
	public static class TemplateElement implements Parcelable {

		/**
		 * The Creator interfaces.
		 */
		public static final Creator CREATOR = new TemplateElementCreator();

		/**
		 * The element tag.
		 */
		final String tag;

		/**
		 * The element attributes.
		 */
		final Map attributes = new HashMap();

		/**
		 * Parcel Constructor.
		 *
		 * @param parcel Parcel data.
		 */
		public TemplateElement(final Parcel parcel) {
			// The tag is read before the map, matching writeToParcel.
			tag = StringUtils.nonNull(parcel.readString());
			parcel.readMap(attributes, getClass().getClassLoader());
		}

		/**
		 * Creates a new instance.
		 *
		 * @param tag        The element {@link String} tag.
		 * @param attributes The attributes for the tag.
		 */
		public TemplateElement(final String tag, final Attributes attributes) {
			// Attributes are keyed by local name. Two attributes with the same local name keep only
			// the later value, and no attributes gives an empty map.
			this.tag = StringUtils.nonNull(tag);

			for (int i = 0; i < attributes.getLength(); i++) {
				this.attributes.put(attributes.getLocalName(i), attributes.getValue(i));
			}
		}

		/**
		 * Fetches the current attribute names.
		 *
		 * @return The {@link Set} of attributes.
		 */
		public final Set getAttributeNames() {
			// This is the map's key set view, so removing a name here removes the attribute. The
			// iteration order is unspecified.
			return attributes.keySet();
		}

		/**
		 * Checks if the current Element matches a certain {@link String} tag.
		 *
		 * @param tag The search tag.
		 * @return true if found, otherwise false.
		 */
		public final boolean matchesTag(final String tag) {
			// A null tag gives false.
			return this.tag.equals(tag);
		}

		/**
		 * Finds an attribute.
		 *
		 * @param key The search key.
		 * @return The attribute.
		 */
		public final String getAttribute(final String key) {
			// Returns null when the attribute is absent.
			return (String) attributes.get(key);
		}

		/**
		 * @see Parcelable#describeContents()
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * @param parcel The {@link Parcel}.
		 * @param flags  The parcel flags.
		 * @see Parcelable#writeToParcel(Parcel, int)
		 */
		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			parcel.writeString(tag);
			parcel.writeMap(attributes);
		}

		/**
		 * Parses a template element from an xml string.
		 *
		 * @param xml The xml input.
		 * @return The {@link TemplateElement}.
		 */
		public static TemplateElement parse(final String xml) {
			// Only the root element's name and attributes are kept, and child nodes are ignored. The
			// factory is not namespace-aware, so attribute keys are names as written, prefix included.
			// Any failure is logged and gives null.
			try {
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Refuses documents with a DOCTYPE where the parser supports this feature. When it
					// does not, parsing goes on with entity expansion switched off below.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (final ParserConfigurationException e) {
					// Feature not supported by this parser; entity expansion is still disabled below.
				}
				factory.setExpandEntityReferences(false);

				final Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();

				final NamedNodeMap rawAttributes = element.getAttributes();
				final AttributesImpl attributes = new AttributesImpl();

				for (int i = 0; i < rawAttributes.getLength(); i++) {
					final Node node = rawAttributes.item(i);
					final String name = node.getNodeName();
					attributes.addAttribute("", name, name, "string", node.getNodeValue());
				}

				return new TemplateElement(element.getNodeName(), attributes);
			} catch (final Throwable t) {
				LogUtil.error(Template.TAG, "Error parsing XML template");
			}

			return null;
		}
	}
}
