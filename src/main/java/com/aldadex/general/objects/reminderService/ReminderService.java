/*
 * Runs on the IntentService worker thread each time an alarm from Helper fires, and posts one
 * notification built from the TITLE and CONTENT extras. An ID above 100000 marks a form reminder;
 * tapping it opens AbstractSlideView with the PdfObject and the pre_select_page value. Tapping a
 * reminder with any other ID opens ConferenceHomeActivity.
 */
package com.aldadex.general.objects.reminderService;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.objects.PdfObject;

public class ReminderService extends IntentService {

	/** Bundle-identifiers **/
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String PDF = "pdf";
	/**
	 * Helper writes this flag for form reminders, but onHandleIntent decides the form case from
	 * the ID value.
	 */
	public static final String TYPE_FORM = "form";
	
	public ReminderService() {
		super("ReminderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String title  = intent.getExtras().getString(TITLE);
		String content  = intent.getExtras().getString(CONTENT);
		boolean isForm  = intent.getExtras().getInt(ReminderService.ID)>100000;
		System.out.println("onHandleIntent(): isForm: " + isForm);
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_144, title, when);
		// The notification plays the default sound and is removed from the shade once it is
		// tapped.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent notificationIntent;
		if (isForm) {
			notificationIntent = new Intent(this, AbstractSlideView.class);
			PdfObject pdf = (PdfObject) intent.getExtras().get(ReminderService.PDF);
			System.out.println("Pdf: " + pdf);
			System.out.println("Select page: " + intent.getExtras().getInt("pre_select_page"));
			notificationIntent.putExtra("pre_select_page", intent.getExtras().getInt("pre_select_page"));
			notificationIntent.putExtra(ReminderService.PDF, pdf);
		} else {
			notificationIntent = new Intent(this, ConferenceHomeActivity.class);
		}
		// The incoming ID is the request code, so each presentation's plain and form reminders
		// keep separate tap targets, each with its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, intent.getExtras().getInt(ReminderService.ID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (isForm) {
			PdfObject pdf = (PdfObject) intent.getExtras().get(ReminderService.PDF);
			notificationIntent.putExtra(ReminderService.PDF, pdf);
			notificationIntent.putExtra("pre_select_page", intent.getExtras().getInt("pre_select_page"));
		}
		
		notification.setLatestEventInfo(getApplicationContext(), title, content, contentIntent);
		// Unique integer id.
		int nId = ((int) System.currentTimeMillis());
		nm.notify(nId, notification);
	}

	
}
