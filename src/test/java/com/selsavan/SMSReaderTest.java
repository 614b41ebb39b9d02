/*
 * Robolectric tests for the SMS broadcast path. setUp registers a contacts provider and the
 * default SharedPreferences, and receiveSms broadcasts a two-part SMS and returns whatever
 * activity was started. Tests vary the contacts, the RD_SMS, FILTER_SENDER and SILANT_PLY
 * preferences and the ringer mode, then check the popup's extras or that no activity started.
 */
package com.selsavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;

import java.util.HexFormat;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReaderTest {

	/**
	 * This is static so other test classes can write preferences through it, but it is set only
	 * after setUp has run.
	 */
	static SharedPreferences pref;

	@Before
	public void setUp() {
		// The provider is registered under the contacts authority, so both PhoneLookup filter
		// queries and Contacts.CONTENT_URI queries reach ContactsProviderStub.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void addAlice() {
		ContentValues values = new ContentValues();
		values.put(PhoneLookup.NUMBER, "+15551234567");
		values.put(PhoneLookup.DISPLAY_NAME, "Alice");
		// The provider keeps the values whatever the URI, so the contact can later be found by
		// number and also appears in the full contacts list.
		RuntimeEnvironment.getApplication().getContentResolver().insert(PhoneLookup.CONTENT_FILTER_URI, values);
	}

	/** Broadcasts an SMS "Hello" in two parts from +15551234567 and returns the activity it started, if any. */
	static Intent receiveSms() {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {
				HexFormat.of().parseHex("00440B915155214365F70000622111701200000A050003010201906536"),
				HexFormat.of().parseHex("00440B915155214365F700006221117012000009050003010202D86F") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling the main looper lets the receiver handle the broadcast before the started
		// activity is read, and the result is null when no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void ringer(int mode) {
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(mode);
	}

	@Test
	public void smsFromContactStartsPopupWithName() {
		addAlice();
		Intent popup = receiveSms();
		assertEquals(ReadThisMessage.class.getName(), popup.getComponent().getClassName());
		assertEquals("You have a message from Alice.", popup.getStringExtra("SENDER"));
		assertEquals("Alice.", popup.getStringExtra("O_SENDER"));
		assertEquals("Hello", popup.getStringExtra("MESSAGE"));
	}

	@Test
	public void unknownNumberIsSpelledOut() {
		Intent popup = receiveSms();
		// With no matching contact, SENDER spells the number out with spaces between characters,
		// while O_SENDER keeps it intact with a trailing period.
		assertEquals("You have a message from + 1 5 5 5 1 2 3 4 5 6 7 .", popup.getStringExtra("SENDER"));
		assertEquals("+15551234567.", popup.getStringExtra("O_SENDER"));
	}

	@Test
	public void doNotReadSettingReadsNothing() {
		// RD_SMS "4" means no activity is started at all.
		pref.edit().putString("RD_SMS", "4").commit();
		assertNull(receiveSms());
	}

	@Test
	public void filteredContactIsNotRead() {
		addAlice();
		pref.edit().putStringSet("FILTER_SENDER", Set.of("Alice")).commit();
		assertNull(receiveSms());
	}

	@Test
	public void allNewContactFilterStopsUnknownNumber() {
		// "All New Contact" blocks senders that are not in the contacts.
		pref.edit().putStringSet("FILTER_SENDER", Set.of("All New Contact")).commit();
		assertNull(receiveSms());
	}

	@Test
	public void silentRingerReadsNothing() {
		ringer(AudioManager.RINGER_MODE_SILENT);
		assertNull(receiveSms());
	}

	@Test
	public void silantPlayReadsInVibrateMode() {
		// SILANT_PLY true lets a message be read in vibrate mode, while silent mode alone, as in
		// the test above, reads nothing.
		pref.edit().putBoolean("SILANT_PLY", true).commit();
		ringer(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals("Hello", receiveSms().getStringExtra("MESSAGE"));
	}
}
