/*
 * Tests Template and the entity classes. It covers parsing the server's UI XML into a Template,
 * keeping its fields through a Parcel, attribute lookups and defaults, form controls written to
 * preferences, and the XML each entity writes. The helpers build a Template from a SAX handler,
 * round-trip any Parcelable, serialise an XmlItem to a string with single quotes, and build SAX
 * attributes from name/value pairs.
 */
package za.co.selvevo.connect.rmbpb.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

import unnamed.XmlItem;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

	/**
	 * The fixture gives one grouping beside a defaultgroup, so the two can be told apart. It has
	 * one SETTING and one INPUT form control. It also has two parameter elements with the same
	 * name, of which only the second has max; the lookup test relies on that order.
	 */
	static final String UI = "<ui id='42' template='ui.templates.list.view' persistance='SESSION' tabson='true'>"
			+ "<title text='Accounts'/>"
			+ "<leftbutton type='BACK' text='Back'/>"
			+ "<rightbutton type='NAVIGATE' uiid='7' parent='p1' text='Next' iconid='i9'/>"
			+ "<parentdata type='account' parent='p1' iconid='i1' titlefield='name'/>"
			+ "<grouping lefttext='Cheque' field='type' value='CHQ'/>"
			+ "<defaultgroup lefttext='Other'/>"
			+ "<data type='accounts' parent='p1' requesttype='fester.accounts.get' moredatatext='More'/>"
			+ "<nodata iconid='i0' text='No accounts'/>"
			+ "<defaultaction uiid='8'/>"
			+ "<formcontrol type='SETTING' key='codec' value='2'/>"
			+ "<formcontrol type='INPUT' key='amount' value='10'/>"
			+ "<parameter name='amount'/>"
			+ "<parameter name='amount' max='100'/>"
			+ "</ui>";

	/** Builds a Template as the server's XML gives it: the root's attributes, then each child tag. */
	public static Template parse(final String xml) throws Exception {
		// A one-slot array lets the anonymous handler set the result from inside startElement.
		final Template[] template = new Template[1];
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which is what addTag receives as the tag.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// The first element seen is the root, and its attributes make the Template. Every
				// later element, at any depth, is added to it as a tag.
				if (template[0] == null) {
					template[0] = Template.parse(attributes);
				} else {
					template[0].addTag(localName, attributes);
				}
			}
		});
		return template[0];
	}

	/**
	 * The item is written, the parcel is rewound to 0, and the item is read back using the item's
	 * class loader so its creator can be found. Assertions on the copy only pass if every field is
	 * both written and read.
	 */
	static <T extends Parcelable> T throughParcel(final T item) {
		final Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		parcel.setDataPosition(0);
		final T copy = parcel.readParcelable(item.getClass().getClassLoader());
		parcel.recycle();
		return copy;
	}

	static String xml(final XmlItem item) throws Exception {
		final StringWriter out = new StringWriter();
		final XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out);
		item.serialize(serializer);
		serializer.flush();
		// Double quotes are swapped for single ones so expected strings need no escaping. Any
		// quote inside a value is swapped as well.
		return out.toString().replace('"', '\'');
	}

	/**
	 * Pairs are read as name then value, and an odd count reads past the end of the array.
	 */
	static Attributes attributes(final String... pairs) {
		final AttributesImpl attributes = new AttributesImpl();
		for (int i = 0; i < pairs.length; i += 2) {
			attributes.addAttribute("", pairs[i], pairs[i], "CDATA", pairs[i + 1]);
		}
		return attributes;
	}

	@Test
	public void templateKeepsItsElementsThroughAParcel() throws Exception {
		final Template template = throughParcel(parse(UI));

		assertEquals("42", template.templateId);
		assertEquals("ui.templates.list.view", template.templateName);
		assertEquals("SESSION", template.persistence);
		assertTrue(template.tabsOn);
		// mustShow is not in the fixture and reads false. hasnibble is absent too, yet hasNibble
		// reads true.
		assertFalse(template.mustShow);
		assertTrue(template.hasNibble);
		assertEquals("BACK", template.getLeftButton().type);
		assertEquals("7", template.getRightButton().uiId);
		assertEquals("p1", template.getRightButton().parent);
		assertEquals("i1", template.getParentData().iconId);
		// getGroups counts only the grouping element, not the defaultgroup.
		assertEquals(1, template.getGroups().size());
		assertEquals("Other", template.getDefaultGroup().leftText);
		assertEquals("fester.accounts.get", template.getData().requestType);
		assertEquals("p1", template.getData().parent);
		assertEquals("No accounts", template.getNoData().text);
		assertEquals("8", template.getDefaultAction());
		assertEquals("Accounts", template.findAttribute("title", "text", null));
		// Both parameter elements are kept even though they share a name.
		assertEquals(2, template.getElementsByTag("parameter").length);
	}

	@Test
	public void lookupsTakeTheFirstElementThatHasTheAttribute() throws Exception {
		final Template template = parse(UI);

		// findAttribute passes over the first parameter, which has no max, and returns the second
		// one's value. When no element has the attribute, the default is returned.
		assertEquals("100", template.findAttribute("parameter", "max", "none"));
		assertEquals("none", template.findAttribute("parameter", "min", "none"));
		assertEquals("100", template.getParameter("name", "amount", "max"));
		// getParameter matches on name=amount and returns max from a matching element. It gives
		// null, not a default, when no match has the attribute.
		assertNull(template.getParameter("name", "amount", "min"));
		assertNull(template.findElement("comms"));
	}

	@Test
	public void templateAttributesFallBackToTheirDefaults() throws Exception {
		// Here hasnibble='no' still yields true, and only 'false' yields false, as the check below
		// shows. tabson='TRUE' yields false while 'true' yields true in the fixture. A grouping
		// with only lefttext is not kept.
		final Template template = parse("<ui id='1' hasnibble='no' tabson='TRUE'><grouping lefttext='a'/></ui>");

		assertTrue(template.hasNibble);
		assertFalse(template.tabsOn);
		assertNull(template.persistence);
		assertEquals(0, template.getElementsByTag("grouping").length);
		assertFalse(parse("<ui hasnibble='false'/>").hasNibble);
	}

	@Test
	public void settingControlsHoldUntilAppliedAndFieldsAlwaysHold() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final Template template = parse(UI);

		// Before applying, the SETTING control's value is not in the "settings" preferences, so
		// the check fails. Applying writes codec=2 but nothing for the INPUT control. A template
		// with no controls passes the check.
		assertFalse(template.checkFormControls(context));
		template.applyFormControls(context);
		assertTrue(template.checkFormControls(context));
		assertEquals("2", context.getSharedPreferences("settings", 0).getString("codec", null));
		assertFalse(context.getSharedPreferences("settings", 0).contains("amount"));
		assertTrue(parse("<ui/>").checkFormControls(context));
	}

	@Test
	public void elementParsedFromTextKeepsOnlyTheRoot() {
		// Only the root calluser's attributes are kept, and the nested x element is ignored.
		final Template.TemplateElement element = Template.TemplateElement.parse("<calluser ip='127.0.0.1' port='4569'><x/></calluser>");

		assertTrue(element.matchesTag("calluser"));
		assertEquals("4569", throughParcel(element).getAttribute("port"));
		// Text with a DOCTYPE that declares an entity gives null instead of an element.
		assertNull(Template.TemplateElement.parse("<!DOCTYPE a [<!ENTITY e 'x'>]><a b='&e;'/>"));
	}

	@Test
	public void entitiesTravelAndWriteTheXmlTheySend() throws Exception {
		final ConnectNumber connect = ConnectNumber.fromAttributes(
				attributes("number", "0821", "password", "pw", "ip", "127.0.0.1", "port", "4569"));
		assertEquals(4569, throughParcel(connect).port);
		assertEquals("<connect number='0821' password='pw' ip='127.0.0.1' port='4569' />", xml(connect));
		// A port that is not a number makes fromAttributes return null instead of a ConnectNumber.
		assertNull(ConnectNumber.fromAttributes(attributes("number", "0821", "port", "x")));

		final Setting setting = throughParcel(Setting.fromAttributes(attributes("name", "idle", "value", "300")));
		assertEquals("<setting name='idle' value='300' />", xml(setting));

		// MoreData takes its type and parent from the arguments and its key from the attributes,
		// and is valid only when a key is given.
		final MoreData moreData = throughParcel(MoreData.fromAttributes(attributes("key", "k2"), "accounts", "p1"));
		assertTrue(moreData.valid);
		assertEquals("<moredata type='accounts' parent='p1' key='k2' />", xml(moreData));
		assertFalse(MoreData.fromAttributes(attributes(), "accounts", "p1").valid);

		final GenericElement element = throughParcel(GenericElement.fromAttributes("account", attributes("id", "1")));
		// Equality is by content, so the copy from the parcel equals a newly built element.
		assertEquals(GenericElement.fromAttributes("account", attributes("id", "1")), element);
		assertEquals("<account id='1' />", xml(element));

		assertEquals("<form key='amount' value='10' />", xml(throughParcel(new Form("amount", "10"))));
		assertEquals("<number label='cell' number='0821' />", xml(throughParcel(new ContactNumber("cell", "0821"))));
		assertEquals("<parent id='p1' />", xml(throughParcel(new Parent("p1"))));
		// A single-entry map keeps the expected XML free of any map ordering. GenericEntity and
		// RequestElement both write the tag name with the map's entries as attributes.
		final java.util.Map<String, String> map = java.util.Collections.singletonMap("k", "v");
		assertEquals("<key k='v' />", xml(throughParcel(new GenericEntity("key", map))));
		assertEquals("<key k='v' />", xml(throughParcel(new RequestElement("key", map))));
	}
}
