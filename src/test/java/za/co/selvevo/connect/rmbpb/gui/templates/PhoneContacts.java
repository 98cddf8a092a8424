/*
 * Serves a fixed phone-contacts table through a content provider, so the contacts screen can be
 * tested without a real phone book. A query copies every fixed row into a cursor that holds only
 * the columns the caller asks for. The write methods change nothing.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts for the contact screens' tests: Ann Smith with a mobile and a primary work
 * number, Bob Jones with a mobile.
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * Each row holds values in COLUMNS order. Contact "1" appears twice, once per number, so any
	 * screen that groups by contact gets two phone rows for one person.
	 */
	private static final Object[][] ROWS = {
			{ "1", "Ann Smith", "082 111 2222", Phone.TYPE_MOBILE, 0 },
			{ "2", "Bob Jones", "0833334444", Phone.TYPE_MOBILE, 0 },
			{ "1", "Ann Smith", "0117778888", Phone.TYPE_WORK, 1 } };

	private static final String[] COLUMNS = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.IS_SUPER_PRIMARY };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
		// Selection, arguments and sort order are ignored. Every query returns all three rows in
		// array order, so any narrowing by typed digits must happen in the caller.
		final MatrixCursor cursor = new MatrixCursor(projection);
		for (final Object[] row : ROWS) {
			// Each row is keyed by column name so that the projection can list columns in any
			// order.
			final Map<String, Object> values = new HashMap<String, Object>();
			for (int i = 0; i < COLUMNS.length; i++) {
				values.put(COLUMNS[i], row[i]);
			}
			final Object[] out = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A requested column that is not in COLUMNS comes back as null rather than
				// failing.
				out[i] = values.get(projection[i]);
			}
			cursor.addRow(out);
		}
		return cursor;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] args) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
		return 0;
	}
}
