/*
 * Checks that the package's launch intent opens Settings, that the screen holds six preferences,
 * and that FILTER_SENDER lists "All New Contact" followed by the contact names. It then sets
 * RD_SMS to "4" through the preference and shows that the SMS receiver honours it.
 */
package com.selsavan;

import static com.selsavan.SMSReaderTest.addAlice;
import static com.selsavan.SMSReaderTest.receiveSms;
import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void launcherOpensSettingsThatTheReceiverObeys() {
		new SMSReaderTest().setUp();
		addAlice();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selsavan");
		assertEquals(Settings.class.getName(), launch.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, launch).setup().get();
		// This count comes from the settings XML, so adding or removing a preference there changes
		// the expected number.
		assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
		MultiSelectListPreference filter = (MultiSelectListPreference) settings.findPreference("FILTER_SENDER");
		assertArrayEquals(new String[] { "All New Contact", "Alice" }, filter.getEntryValues());
		((ListPreference) settings.findPreference("RD_SMS")).setValue("4");
		assertNull(receiveSms());
	}
}
