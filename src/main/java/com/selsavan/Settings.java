/*
 * Builds the app's settings screen from the settings XML and fills the FILTER_SENDER multi-select
 * with contact display names, led by an "All New Contact" entry, so that the stored selection
 * holds the display names themselves.
 */
package com.selsavan;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class Settings extends PreferenceActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		ArrayList<String> senders = new ArrayList<String>();
		// This entry is added first, so it always heads the list, even when the contacts query
		// returns no rows.
		senders.add("All New Contact");
		// The projection asks only for DISPLAY_NAME, which is why each row is read by column index
		// 0.
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		while (c.moveToNext()) {
			senders.add(c.getString(0));
		}
		c.close();
		String[] names = senders.toArray(new String[0]);
		MultiSelectListPreference filter = (MultiSelectListPreference) findPreference("FILTER_SENDER");
		// Entries and entry values are the same array, so the preference saves the visible names
		// rather than ids.
		filter.setEntries(names);
		filter.setEntryValues(names);
	}
}
