/*
 * Stand-in for the old GCM client library (gcm.jar, com.google.android.gcm), not served by any
 * registry. It talks to no server: register() makes a local registration id and answers, as the
 * GCM service would, with the REGISTRATION intent to the app's GCMBroadcastReceiver, which hands
 * it to GCMIntentService. The GCM service's broadcast carries the c2dm SEND permission that the
 * manifest demands of senders and that the app does not hold, so the answer is handed to the
 * receiver here in the app's process instead of being broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The real library checks for the Google services package; the stand-in runs anywhere. */
	public static void checkDevice(Context context) {
	}

	/** The real library checks the manifest's GCM entries; the stand-in needs none of them. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		sendToApp(context, intent);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		sendToApp(context, intent);
	}

	/** To this app's GCMBroadcastReceiver, which hands it to GCMIntentService. */
	private static void sendToApp(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		new GCMBroadcastReceiver().onReceive(context, intent);
	}

	/** Kept when GCMIntentService handles the answer, as the real library does. */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
