/*
 * Robolectric tests of push messaging. The launcher activity starts GCM registration only while no
 * id is stored. A push broadcast reaches GCMIntentService, which posts a notification, and the
 * notification's intent opens ConferenceHomeActivity with a dialog showing that push's title and
 * message. Robolectric records started services without running them, so both tests run each one
 * by hand through runStartedService after every broadcast or launch.
 */
package com.aldadex.nok2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 and 8: push registration at launch, and each push message through to the home screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	/** Runs the service the app started, as the OS would, until it has handled its intent on its own thread. */
	private static void runStartedService() throws InterruptedException {
		// Takes the next recorded service start and fails unless it is GCMIntentService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// startCommand hands over the intent. The loop then runs main-thread tasks every 20 ms,
		// for up to 10 seconds, until the service has stopped itself.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("the service handled its intent", shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void launcherRegistersAndKeepsThePushIdOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, ConferenceNOKMain.class.getName());
		Robolectric.buildActivity(ConferenceNOKMain.class, launch).setup();
		// The first launch has to have asked for registration, or no started service is recorded
		// here.
		runStartedService();
		SharedPreferences push = app.getSharedPreferences("Push", Context.MODE_PRIVATE);
		assertTrue(push.getString("push_id", "").length() > 0);
		// The stored id must equal the one GCMRegistrar holds, which shows that onRegistered saved
		// the id it was given.
		assertEquals(GCMRegistrar.getRegistrationId(app), push.getString("push_id", ""));

		// The next launch finds the registration and asks for none.
		Robolectric.buildActivity(ConferenceNOKMain.class, launch).setup();
		// Null means the second launch started no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushForThisProjectOpensHomeWithItsMessageAndOtherProjectsAreOnlyLogged() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The GCM service delivers a message as the RECEIVE broadcast to this app.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("title", "Room change")
				.putExtra("message", "The keynote moves to Hall B").putExtra("project", "other2014");
		app.sendBroadcast(message);
		ShadowLooper.idleMainLooper();
		runStartedService();
		// The message names another project, so the test expects no notification.
		assertEquals(0, shadowOf(nm).size());

		// putExtra changes message itself, so this broadcast repeats the same title and message
		// for "nok2014".
		app.sendBroadcast(message.putExtra("project", "nok2014"));
		ShadowLooper.idleMainLooper();
		runStartedService();
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// This is the intent that the first notification's PendingIntent would send. It is taken
		// before the next push arrives.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// A later push gets a notification of its own and leaves this one's message as it was.
		app.sendBroadcast(new Intent(message).putExtra("title", "Lokalbyte").putExtra("message", "Lunch moves to Hall C"));
		ShadowLooper.idleMainLooper();
		runStartedService();
		// The home screen opened from the first notification has to show that notification's own
		// text, not the later push's.
		Robolectric.buildActivity(ConferenceHomeActivity.class, open).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Room change", ((TextView) dialog.findViewById(R.id.dialog_push_title)).getText().toString());
		assertEquals("The keynote moves to Hall B", ((TextView) dialog.findViewById(R.id.dialog_push_message)).getText().toString());
	}
}
