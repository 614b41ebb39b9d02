/*
 * Listens for incoming SMS broadcasts and decides whether to launch ReadThisMessage for them. It
 * joins the body from all PDUs and looks up the sender in contacts. It then clears flg_rd when the
 * read mode, the sender filter or a silent or vibrate ringer says not to read aloud. When flg_rd
 * stays 1, it starts the popup with the sender and body as extras.
 */
package com.selsavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import java.util.Set;

public class SMSReader extends BroadcastReceiver {

	String sender_no[];
	String sender_nm;
	String spoken_sender;
	String originalSender;
	SharedPreferences pref;
	int flg_rd = 1;
	boolean silant_play = false;

	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		String found = null;
		SmsMessage msg = null;
		if (bundle != null) {

			Object[] pdus = (Object[]) bundle.get("pdus");

			// The sender address is taken from the first PDU; the loop below joins the bodies of
			// every part of a multi-part message.
			msg = SmsMessage.createFromPdu((byte[]) pdus[0]);
			String body = "";
			for (Object pdu : pdus) {
				body += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
			}

			originalSender = msg.getOriginatingAddress();
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(originalSender));
			// Looks the number up in contacts; found stays null when no contact matches.
			Cursor c = context.getContentResolver()
					.query(uri,
							new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
							null, null, null);
			if (c.moveToFirst()) {
				found = c.getString(c
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			try
			{
				pref = PreferenceManager.getDefaultSharedPreferences(context);
				silant_play = pref.getBoolean("SILANT_PLY",false);
				// Mode "4" turns reading off here, and ReadThisMessage has no spoken case for it.
				if(pref.getString("RD_SMS","1").equals("4")){
					flg_rd=0;
				}
				// "All New Contact" in the filter blocks reading for every sender. With no saved
				// set, iterating null throws and the empty catch leaves flg_rd unchanged.
				Set<String> chk_contact = pref.getStringSet("FILTER_SENDER", null);
				for(String s : chk_contact){
					if(s.equals("All New Contact")){
						flg_rd=0;
					}
				}
			}
			catch(Exception e)
			{
				
			}
		
			// For a known contact, the name replaces the number both in speech and on screen, and
			// the filter may also name that contact.
			if(found != null){
				spoken_sender=found;
				originalSender=found;
				try
				{
					Set<String> chk_contact = pref.getStringSet("FILTER_SENDER", null);
					for(String s : chk_contact){
						if(s.equals("All New Contact") || s.equals(found)){
							flg_rd=0;
						}
					}
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				// Space out the digits so the number is read one by one
				sender_no = originalSender.split("");
				spoken_sender = "";
				for(int i=0;i<sender_no.length;i++){
					spoken_sender=spoken_sender+sender_no[i];
					spoken_sender = spoken_sender + " ";
				}
			}
			
			AudioManager manager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Silent and vibrate modes block reading unless SILANT_PLY is enabled; normal mode
			// never blocks.
			switch (manager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				if(!silant_play){
					flg_rd=0;
				}
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				if(!silant_play){
					flg_rd=0;
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				break;
			}
			if (flg_rd==1) {
			    
				// NEW_TASK is needed because the start comes from a receiver context, and
				// EXCLUDE_FROM_RECENTS keeps the popup out of the recent apps list.
				Intent dialogIntent = new Intent();
				dialogIntent.setClass(context, ReadThisMessage.class);
				dialogIntent.putExtra("MESSAGE", body);
				dialogIntent.putExtra("SENDER", "You have a message from " + spoken_sender+".");
				dialogIntent.putExtra("O_SENDER", originalSender+".");
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				context.startActivity(dialogIntent);
			}

		}

	}

}
