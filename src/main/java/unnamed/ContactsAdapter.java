/*
 * Loads the phone's numbers from the contacts provider, groups them into one Contact per person
 * sorted by name, and serves search results as list rows. filter reloads and then shows find's
 * matches; find and findDigits read the last loaded list, and show swaps the rows and notifies
 * observers. getView tags each row and its chevron so the contact screens can act on a tap.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * The phone's contacts (ContactsContract), a row per person with all their numbers, sorted by name.
 * A row carries the tags the contact screens read: UIID (the template's default action), ID (the
 * contact's id), NUMBER (the default number: the one marked primary, else the first), TOTALNUMBERS
 * and, from NUMBERS on, one "number##type" per number. The chevron carries the same tags with the
 * template's options action as UIID.
 */
public class ContactsAdapter extends BaseAdapter implements SearchableAdapter, ZoneListAdapter, ContactListAdapter {

	/**
	 * The tag key of a row's first "number##type"; the next numbers follow at the next keys.
	 */
	public static final int NUMBERS = 2131165256 + 76898;

	/**
	 * load reads columns by index, so this order fixes them: 0 contact id, 1 name, 2 number, 3
	 * type, 4 custom label, 5 super-primary flag.
	 */
	private static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL,
			Phone.IS_SUPER_PRIMARY };

	private static final String[] PLACES = { "lefttop", "leftbottom" };

	/**
	 * Paired with PLACES by index: the model's lefttop attribute names the field shown in
	 * R.id.lefttop.
	 */
	private static final int[] VIEWS = { R.id.lefttop, R.id.leftbottom };

	/**
	 * A person and their numbers.
	 */
	public static final class Contact {
		public final String id;
		public final String name;
		/**
		 * numbers and types run in parallel: the label at index i belongs to the number at index
		 * i.
		 */
		public final List<String> numbers = new ArrayList<String>();
		public final List<String> types = new ArrayList<String>();
		public String number;

		Contact(final String id, final String name) {
			this.id = id;
			this.name = StringUtils.nonNull(name);
		}

		/**
		 * The field a row model names: "name" or "number" (the default number).
		 */
		String getField(final String field) {
			// Any other field name, or null, gives an empty string.
			return "name".equals(field) ? name : "number".equals(field) ? number : "";
		}
	}

	private final Activity activity;

	private final Template.TemplateElement model;

	private final Template template;

	/**
	 * Every contact, replaced whole on each load, so the search tasks never read a half-built list.
	 */
	private volatile List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * The contacts the list shows, set only by show.
	 */
	private List<Contact> rows = new ArrayList<Contact>();

	private boolean loaded;

	private boolean failed;

	public ContactsAdapter(final Activity activity, final Template.TemplateElement model, final Template template) {
		this.activity = activity;
		this.model = model;
		this.template = template;
	}

	/**
	 * Reads the phone's contacts again and shows those the text finds.
	 */
	public final void filter(final String text) {
		// Each call queries the provider again on the calling thread before searching.
		load();
		show(find(text));
	}

	private void load() {
		final Map<String, Contact> people = new LinkedHashMap<String, Contact>();
		final Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
		// failed reflects the latest query only, while loaded stays true once any query has
		// succeeded.
		failed = cursor == null;
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// The provider gives one row per number, so rows that share a contact id are
					// merged into one Contact.
					Contact contact = people.get(cursor.getString(0));
					if (contact == null) {
						contact = new Contact(cursor.getString(0), cursor.getString(1));
						people.put(contact.id, contact);
					}
					final String number = cursor.getString(2);
					contact.numbers.add(number);
					contact.types.add(Phone.getTypeLabel(activity.getResources(), cursor.getInt(3), cursor.getString(4)).toString().toLowerCase());
					// The first number is the default until a super-primary one replaces it:
					// numbers A, B marked primary, and C give B.
					if (contact.number == null || cursor.getInt(5) != 0) {
						contact.number = number;
					}
				}
			} finally {
				cursor.close();
			}
			loaded = true;
		}
		final List<Contact> list = new ArrayList<Contact>(people.values());
		// Sorted case-insensitively by name; the sort is stable, so equal names keep the
		// provider's order.
		Collections.sort(list, new Comparator<Contact>() {
			@Override
			public int compare(final Contact a, final Contact b) {
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		contacts = list;
	}

	/**
	 * A contact whose name or one of whose numbers holds the text, case aside.
	 */
	@Override
	public final List find(final String text) {
		final String search = StringUtils.normalize(text).toLowerCase();
		// digits is the search as StringUtils.format gives it; when that is empty only names are
		// compared.
		final String digits = StringUtils.format(search);
		final List<Contact> found = new ArrayList<Contact>();
		for (final Contact contact : contacts) {
			if (contact.name.toLowerCase().contains(search) || digits.length() > 0 && hasNumber(contact, digits)) {
				found.add(contact);
			}
		}
		return found;
	}

	/**
	 * A contact one of whose numbers, as dialled, holds the digits.
	 */
	@Override
	public final List findDigits(final String digits) {
		final List<Contact> found = new ArrayList<Contact>();
		for (final Contact contact : contacts) {
			// The digits are normalized but not formatted, and compared against each number as
			// format gives it.
			if (hasNumber(contact, StringUtils.normalize(digits))) {
				found.add(contact);
			}
		}
		return found;
	}

	private static boolean hasNumber(final Contact contact, final String digits) {
		for (final String number : contact.numbers) {
			if (StringUtils.format(number).contains(digits)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void show(final List found) {
		// The list must hold Contact objects, as find and findDigits return, because getView reads
		// rows as Contacts.
		rows = found;
		notifyDataSetChanged();
	}

	/**
	 * Rows show no icons.
	 */
	@Override
	public final void onImageLoaded(final String key) {
	}

	@Override
	public final void updateImage(final String key) {
		onImageLoaded(key);
	}

	@Override
	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * @return true when the phone's contacts can't be read.
	 */
	@Override
	public final boolean hasFailed() {
		return failed;
	}

	@Override
	public final boolean hasError() {
		return hasFailed();
	}

	/**
	 * @return true when the phone has no contacts with a number.
	 */
	@Override
	public final boolean hasNoData() {
		// Judged on all contacts, not the shown rows, so a search with no matches does not count
		// as no data; it is also true before the first load and after a failed one.
		return contacts.isEmpty();
	}

	/**
	 * The phone's contacts come whole: there is no next page.
	 */
	@Override
	public final boolean hasMoreData() {
		return false;
	}

	@Override
	public final boolean hasMore() {
		return hasMoreData();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(final int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled row view is rebound rather than inflated again.
		final View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.zone_contact_row, parent, false);
		final Contact contact = rows.get(position);
		for (int i = 0; i < PLACES.length; i++) {
			((TextView) view.findViewById(VIEWS[i])).setText(model == null ? "" : contact.getField(model.getAttribute(PLACES[i])));
		}
		// Row and chevron carry the same contact tags and differ only in UIID: the template's
		// default action or its options action.
		tag(view, contact, template.getDefaultAction());
		tag(view.findViewById(R.id.chevron), contact, template.getOptionsAction());
		return view;
	}

	private static void tag(final View view, final Contact contact, final String uiid) {
		view.setTag(R.string.UIID, uiid);
		view.setTag(R.string.ID, contact.id);
		view.setTag(R.string.NUMBER, contact.number);
		view.setTag(R.string.TOTALNUMBERS, String.valueOf(contact.numbers.size()));
		for (int i = 0; i < contact.numbers.size(); i++) {
			// Keys run from NUMBERS to NUMBERS + count - 1, each a value such as "123##mobile"; a
			// recycled view keeps higher keys from earlier rows, so readers go by TOTALNUMBERS.
			view.setTag(NUMBERS + i, contact.numbers.get(i) + "##" + contact.types.get(i));
		}
	}
}
