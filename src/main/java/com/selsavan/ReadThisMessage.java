/*
 * Shows an incoming message in a popup and reads it aloud. onCreate fills the views from the
 * launching intent's SENDER, O_SENDER and MESSAGE extras, then asks the platform to check for
 * speech data. Only when that check passes does onActivityResult create the TextToSpeech engine.
 * Its init callback applies the pitch, speed and language preferences, then speaks. The activity
 * finishes itself when speech completes, when the language is missing, or when the data check
 * fails.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class ReadThisMessage extends Activity {

	private TextToSpeech tts;
	private String message;
	private String sender;
	/**
	 * Stays empty if RD_SMS holds a value other than 1 to 3, so nothing audible is spoken in that
	 * case.
	 */
	private String msg = "";
	/**
	 * Set only after a successful engine init; speak() refuses to run until it is true.
	 */
	private boolean isInitTTS;
	private static int TTS_DATA_CHECK = 1;
	SharedPreferences sett;
	HashMap<String, String> params;
	private String o_sender;
	TextView txt_sender;
	TextView txt_msg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuponspeak);
		Intent startingIntent = getIntent();
		sender = startingIntent.getStringExtra("SENDER");
		o_sender = startingIntent.getStringExtra("O_SENDER");
		message = startingIntent.getStringExtra("MESSAGE");
		txt_sender = findViewById(R.id.txt_sender);
		txt_msg = findViewById(R.id.txt_msg);
		txt_sender.setText(o_sender);
		txt_msg.setText(message);

		// The label is added after the TextView got the raw text, so only the spoken form carries
		// it.
		message = "Message is. " + message;
		sett = PreferenceManager.getDefaultSharedPreferences(this);
		initTextToSpeech();
	}

	private void initTextToSpeech() {
		// The result comes back through onActivityResult with this request code, and the engine is
		// created there rather than here.
		startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TTS_DATA_CHECK);
	}

	/**
	 * Assumes the engine already exists, since it calls shutdown on tts without a null check.
	 */
	public void stop_playing(View v) {
		tts.shutdown();
		finish();
	}

	protected void onDestroy() {
		// tts is still null if the data check failed or never returned, hence the guard.
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == TTS_DATA_CHECK) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
					public void onInit(final int status) {
						if (status == TextToSpeech.SUCCESS) {
							isInitTTS = true;
							// Preferences are stored as strings and parsed here. For example,
							// PITCH "7" becomes 7, which the switch below maps to 1.7f. A value
							// outside 1, 3, 5, 7 and 10 leaves the engine's own setting.
							int pitch = Integer.valueOf(sett.getString("PITCH",
									"5"));
							int rate = Integer.valueOf(sett.getString("SPEED",
									"5"));
							int lang = Integer.valueOf(sett.getString("LANG",
									"1"));
							params = new HashMap<String, String>();
							switch (pitch) {
							case 1:
								tts.setPitch(0.1f);
								break;
							case 3:
								tts.setPitch(0.5f);
								break;
							case 5:
								tts.setPitch(1.2f);
								break;
							case 7:
								tts.setPitch(1.7f);
								break;
							case 10:
								tts.setPitch(2.0f);
								break;
							default:
								break;
							}

							switch (rate) {
							case 1:
								tts.setSpeechRate(0.1f);
								break;
							case 3:
								tts.setSpeechRate(0.5f);
								break;
							case 5:
								tts.setSpeechRate(0.9f);
								break;
							case 7:
								tts.setSpeechRate(1.7f);
								break;
							case 10:
								tts.setSpeechRate(2.0f);
								break;
							default:
								break;
							}
							// Codes 1 to 5 map to US, UK, German, Italian and Korean. Any other
							// code sets no language, speaks nothing and leaves the popup open.
							switch (lang) {
							case 1:
								// Availability codes at or above LANG_AVAILABLE count as usable;
								// lower ones mean missing data or an unsupported language.
								if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE) {
									tts.setLanguage(Locale.US);
									speak();
								} else {
									Toast.makeText(getApplicationContext(),
											"This language is not Supported",
											Toast.LENGTH_LONG).show();
									finish();
								}
								break;
							case 2:
								if (tts.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE) {
									tts.setLanguage(Locale.UK);
									speak();
								} else {
									Toast.makeText(getApplicationContext(),
											"This language is not Supported",
											Toast.LENGTH_LONG).show();
									finish();
								}
								break;
							case 3:
								if (tts.isLanguageAvailable(Locale.GERMAN) >= TextToSpeech.LANG_AVAILABLE) {
									tts.setLanguage(Locale.GERMAN);
									speak();
								} else {
									Toast.makeText(getApplicationContext(),
											"This language is not Supported",
											Toast.LENGTH_LONG).show();
									finish();
								}
								break;
							case 4:
								if (tts.isLanguageAvailable(Locale.ITALIAN) >= TextToSpeech.LANG_AVAILABLE) {
									tts.setLanguage(Locale.ITALIAN);
									speak();
								} else {
									Toast.makeText(getApplicationContext(),
											"This language is not Supported",
											Toast.LENGTH_LONG).show();
									finish();
								}
								break;
							case 5:
								if (tts.isLanguageAvailable(Locale.KOREAN) >= TextToSpeech.LANG_AVAILABLE) {
									tts.setLanguage(Locale.KOREAN);
									speak();
								} else {
									Toast.makeText(getApplicationContext(),
											"This language is not Supported",
											Toast.LENGTH_LONG).show();
									finish();
								}
								break;
							default:
								break;
							}
						} else {
							// A failed engine init sends the user to the platform's speech data
							// installer.
							startActivity(new Intent(
									TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
						}
					}

					private void speak() {
						if (tts != null && isInitTTS) {
							// The utterance id is what lets onUtteranceCompleted fire for this
							// speech, and that callback closes the popup.
							params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
									"smsmessage");
							int rd = Integer.valueOf(sett.getString("RD_SMS",
									"1"));
							// For example, RD_SMS "2" speaks only the "You have a message from
							// ..." line built by the receiver.
							switch (rd) {
							case 1:
								msg = sender + " " + message;
								break;
							case 2:
								msg = sender;
								break;
							case 3:
								msg = message;
								break;
							default:
								break;
							}

							// QUEUE_FLUSH drops anything still queued, so only this message is
							// heard.
							tts.speak(msg, TextToSpeech.QUEUE_FLUSH, params);
						}
					}
				});
				tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						// Finishing leads to onDestroy, which shuts the engine down.
						finish();
					}

				});
			} else {
				Toast.makeText(getApplicationContext(),
						"Please install TTS Data..", Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please install TTS Data..", Toast.LENGTH_LONG).show();
			finish();
		}
	}

}
