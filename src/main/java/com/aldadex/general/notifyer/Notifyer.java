/*
 * Posts status-bar notifications that open ConferenceHomeActivity when tapped. showNotification
 * acts only on pushes whose project matches the app's project_name string resource and logs every
 * other push to standard output. showChatNotification posts unconditionally and attaches no extras
 * to its intent.
 */
package com.aldadex.general.notifyer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;

public class Notifyer{
	public static void showNotification(String title, String content, String project, Context con){
		// The null check comes first so equals is never called on a null project; a mismatch goes
		// to the else branch.
		if(project != null && project.equals(con.getString(R.string.project_name))){
			NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.icon_144, title, when);
			// DEFAULT_SOUND plays the default sound, and FLAG_AUTO_CANCEL removes the entry once
			// the user taps it.
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent notificationIntent = new Intent(con, ConferenceHomeActivity.class);
			notificationIntent.putExtra("notificationTitle", title);
			notificationIntent.putExtra("notificationMessage", content);
			notificationIntent.putExtra("notificationProject", project);
			// The id is the current time cut to an int, so calls in different milliseconds post
			// separate entries instead of replacing one. It is also the request code, so each
			// notification keeps its own title, message and project extras.
			int nId = (int)System.currentTimeMillis();
			PendingIntent contentIntent = PendingIntent.getActivity(con, nId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(con, title, content, contentIntent);
			nm.notify(nId, notification);
		} else			
			System.out.println("Recieved push to project: " + project);
	}
	
	public static void showChatNotification(String username, String message, Context con){
		NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_144, username, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(con, ConferenceHomeActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every chat notification shares one
		// PendingIntent, which carries no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(con, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(con, username, message, contentIntent);
		// The id comes from the clock, so chats posted in different milliseconds appear as
		// separate entries, but unlike showNotification the id is not the request code.
		int nId = (int)System.currentTimeMillis();
		nm.notify(nId, notification);
	}
}
