package com.aldadex.nok2014;

import android.content.Context;
import android.content.Intent;

import com.aldadex.general.notifyer.Notifyer;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the GCM callbacks. The registration id is kept as "push_id" in the "Push" preferences,
 * which ConferenceNOKMain reads; a push message (extras title, message, project) becomes a
 * notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		context.getSharedPreferences("Push", Context.MODE_PRIVATE).edit()
				.putString("push_id", registrationId).commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		System.out.println("GCM unregistered: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Notifyer.showNotification(intent.getStringExtra("title"), intent.getStringExtra("message"),
				intent.getStringExtra("project"), context);
	}

	@Override
	protected void onError(Context context, String errorId) {
		System.out.println("GCM error: " + errorId);
	}
}
