/*
 * Robolectric tests for the ReadThisMessage popup, which is opened from the Intent that a received
 * SMS starts. open answers the popup's voice data check, and speak also sets the RD_SMS and LANG
 * preferences and fires the speech engine's init callback. Tests then check the spoken text, the
 * shown views, toasts and whether the activity is finishing.
 */
package com.selsavan;

import static com.selsavan.SMSReaderTest.addAlice;
import static com.selsavan.SMSReaderTest.pref;
import static com.selsavan.SMSReaderTest.receiveSms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadThisMessageTest {

	ReadThisMessage popup;

	@Before
	public void setUp() {
		// SMSReaderTest.setUp registers the contacts provider and assigns the shared static pref,
		// and addAlice and receiveSms both depend on it.
		new SMSReaderTest().setUp();
	}

	/** Opens the popup from the Intent that SMSReader starts and answers its voice data check. */
	TextToSpeech open(int checkResult) {
		addAlice();
		popup = Robolectric.buildActivity(ReadThisMessage.class, receiveSms()).setup().get();
		IntentForResult check = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// The check result is fed back through the shadow, so CHECK_VOICE_DATA_PASS or
		// CHECK_VOICE_DATA_FAIL decides which path the popup takes.
		shadowOf(popup).receiveResult(check.intent, checkResult, null);
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	/**
	 * Result has the form "locale: spoken text". For example, RD_SMS "1", LANG "1" with Locale.US
	 * available gives "en_US: You have a message from Alice. Message is. Hello".
	 */
	String speak(String rdSms, String lang, Locale available) {
		pref.edit().putString("RD_SMS", rdSms).putString("LANG", lang).commit();
		ShadowTextToSpeech.addLanguageAvailability(available);
		TextToSpeech tts = open(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// The engine's init is fired by hand with SUCCESS, because the popup sets the language and
		// speaks only inside this callback.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getCurrentLanguage() + ": " + shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void showsAndReadsSenderThenMessageThenCloses() {
		assertEquals("en_US: You have a message from Alice. Message is. Hello", speak("1", "1", Locale.US));
		assertEquals("Alice.", ((TextView) popup.findViewById(R.id.txt_sender)).getText().toString());
		assertEquals("Hello", ((TextView) popup.findViewById(R.id.txt_msg)).getText().toString());
		assertFalse(popup.isFinishing());
		// The popup is still open right after speaking, and it finishes only once pending
		// main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void readsSenderOrMessageInChosenLanguage() {
		// RD_SMS "2" reads only the sender and "3" only the message, while LANG "3" selects German
		// and "2" selects UK English.
		assertEquals("de: You have a message from Alice.", speak("2", "3", Locale.GERMAN));
		assertEquals("en_GB: Message is. Hello", speak("3", "2", Locale.UK));
	}

	@Test
	public void missingLanguageOrVoiceDataToastsAndCloses() {
		// LANG "5" sets no language even though Locale.US is available, so nothing is spoken and
		// both parts read null.
		assertEquals("null: null", speak("1", "5", Locale.US));
		assertEquals("This language is not Supported", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isFinishing());
		open(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals("Please install TTS Data..", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void stopShutsEngineDownAndCloses() {
		TextToSpeech tts = open(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// Pressing stop must both shut the engine down and finish the activity.
		popup.findViewById(R.id.btn_stop).performClick();
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(popup.isFinishing());
	}
}
