package com.selsavan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: it keeps the contacts
 * inserted (PhoneLookup.NUMBER, DISPLAY_NAME) and answers a PhoneLookup filter query with the
 * names whose number matches, a Contacts.CONTENT_URI query with all of them.
 */
public class ContactsProviderStub extends ContentProvider {

	private final List<ContentValues> contacts = new ArrayList<ContentValues>();

	public boolean onCreate() {
		return true;
	}

	public Uri insert(Uri uri, ContentValues values) {
		contacts.add(values);
		return uri;
	}

	/**
	 * Projection, selection and sort order are ignored here. The real contacts provider applies
	 * them.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
		for (ContentValues contact : contacts) {
			if (uri.equals(Contacts.CONTENT_URI)
					|| PhoneNumberUtils.compare(uri.getLastPathSegment(), contact.getAsString(PhoneLookup.NUMBER))) {
				c.addRow(new Object[] { contact.get(PhoneLookup.DISPLAY_NAME) });
			}
		}
		return c;
	}

	public String getType(Uri uri) {
		return null;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
