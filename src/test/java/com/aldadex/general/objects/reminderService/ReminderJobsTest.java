/*
 * Checks the alarms set for starred schedule events: a reminder before an event when local
 * reminders are on, a survey reminder after it, and the Info setting that adds or removes event
 * reminders. @Before fixes the Joda-Time clock so alarm times are predictable and sets the
 * REAL_SPINNER property named by ScheduleJobsTest; @After restores both so later tests see the
 * system clock. Alarms are read from Robolectric's shadow AlarmManager and picked out by the
 * request code of their PendingIntent. fire() feeds an alarm's saved intent straight into
 * ReminderService and inspects the notification it posts. Most schedule navigation comes from
 * ScheduleJobsTest helpers.
 */
package com.aldadex.general.objects.reminderService;

import static com.aldadex.general.scheduleView.ScheduleJobsTest.ALL;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.REAL_SPINNER;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.app;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.load;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.openList;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.row;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.selectDay;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.show;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.started;
import static com.aldadex.general.scheduleView.ScheduleJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.TestServer;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.nok2014.StartTest;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.List;

/**
 * Jobs 40-42: reminders armed by favourites and by the reminder setting, on the sample data with the clock set to
 * the day before the conference (Tuesday 20 May 2014).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderJobsTest {

	@Before
	public void dayBeforeTheConference() {
		// Noon on the day before the events, so every alarm time asserted below lies in the
		// future.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2014, 5, 19, 12, 0).getMillis());
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void today() {
		DateTimeUtils.setCurrentMillisSystem();
		System.clearProperty(REAL_SPINNER);
	}

	static List<ScheduledAlarm> alarms() {
		// The shadow keeps each alarm set through the AlarmManager and drops cancelled ones, so
		// the list shows what is currently armed.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm alarm : alarms()) {
			// Alarms are told apart by request code. The tests show 101 as the reminder for event
			// 101 and 100101 as its survey reminder, which is 100000 plus the event id; 100102
			// likewise belongs to event 102.
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
				return alarm;
			}
		}
		// null means no alarm with that code is scheduled; the tests use this to check removals.
		return null;
	}

	/** Runs the alarm's intent through ReminderService and returns the intent its notification opens. */
	static Intent fire(ScheduledAlarm alarm, String title, String text) {
		ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// The notifications that existed before are subtracted, so only the one this intent posts
		// remains; get(0) throws if it posted none.
		List<Notification> before = nm.getAllNotifications();
		ReminderService service = Robolectric.setupService(ReminderService.class);
		// onHandleIntent is called directly rather than by starting the service, so the work runs
		// synchronously on the test thread.
		service.onHandleIntent(shadowOf(alarm.operation).getSavedIntent());
		List<Notification> posted = nm.getAllNotifications();
		posted.removeAll(before);
		Notification n = posted.get(0);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content PendingIntent is unwrapped to the Intent it would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Stars "Welcome address" (09.00-09.30 on the first day) in the schedule list and answers the reminder question. */
	static ScheduleListView starWelcome(int answer) {
		// All categories are selected first so the Welcome address row is not filtered out of the
		// list.
		load().writeSelectedCategories(new HashSet<String>(ALL));
		ScheduleListView list = openList();
		selectDay(list, 0);
		row(list, "Welcome address").findViewById(R.id.abstract_cell_star_button).performClick();
		// Starring asks whether to use reminders. answer is a DialogInterface button constant: the
		// tests show POSITIVE arming the event reminder and NEGATIVE leaving local reminders off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		ShadowLooper.idleMainLooper();
		return list;
	}

	@Test
	public void job40_eventReminderFiveMinutesBeforeOpensTheApp() throws Exception {
		TestServer.start();
		starWelcome(DialogInterface.BUTTON_POSITIVE);
		// The event and its survey each keep an alarm of their own.
		assertEquals(2, alarms().size());
		ScheduledAlarm reminder = alarm(101);
		// Five minutes before the 09.00 start; RTC means the alarm does not wake the device.
		assertEquals(new DateTime(2014, 5, 20, 8, 55).getMillis(), reminder.triggerAtTime);
		assertEquals(AlarmManager.RTC, reminder.type);

		// The title is the event's name and the text is its time slot.
		Intent open = fire(reminder, "Welcome address", "09.00-09.30");
		assertEquals(ConferenceHomeActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void job41_surveyReminderAfterTheEventOpensItsSurveyUnlessAnswered() throws Exception {
		TestServer.start();
		ScheduleListView list = starWelcome(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app().getUseLocalPush());
		// Declining leaves local reminders off, so only the survey alarm is set.
		assertEquals(1, alarms().size());
		ScheduledAlarm survey = alarm(100101);
		// 09.35 is five minutes after the event ends at 09.30.
		assertEquals(new DateTime(2014, 5, 20, 9, 35).getMillis(), survey.triggerAtTime);

		Intent open = fire(survey, app().getString(R.string.dont_forget_to_answer_the_survey), "Welcome address");
		assertEquals(AbstractSlideView.class.getName(), open.getComponent().getClassName());
		assertEquals(101, ((PdfObject) open.getSerializableExtra("pdf")).getId());
		assertEquals(103, open.getIntExtra("pre_select_page", 0));
		show(AbstractSlideView.class, open);

		// An answered survey gets no reminder; taking the star off removes the alarm.
		app().getSharedPreferences("form_uploads", Context.MODE_PRIVATE).edit()
				.putBoolean("form_uploaded_form_event_102", true).commit();
		// The preference written above is named for event 102, the Keynote, so starring the
		// Keynote sets no alarm 100102.
		row(list, "Keynote: Open data").findViewById(R.id.abstract_cell_star_button).performClick();
		assertEquals(null, alarm(100102));
		// Taking the star off Welcome address cancels its survey alarm.
		row(list, "Welcome address").findViewById(R.id.abstract_cell_star_button).performClick();
		assertEquals(null, alarm(100101));
	}

	@Test
	public void job41_eachSurveyReminderOpensItsOwnEvent() throws Exception {
		ScheduleListView list = starWelcome(DialogInterface.BUTTON_NEGATIVE);
		row(list, "Keynote: Open data").findViewById(R.id.abstract_cell_star_button).performClick();
		String survey = app().getString(R.string.dont_forget_to_answer_the_survey);
		// The first intent is kept, the second alarm is fired, and only then is the first checked,
		// which shows each alarm carries its own event.
		Intent first = fire(alarm(100101), survey, "Welcome address");
		assertEquals(102, ((PdfObject) fire(alarm(100102), survey, "Keynote: Open data").getSerializableExtra("pdf")).getId());
		assertEquals(101, ((PdfObject) first.getSerializableExtra("pdf")).getId());
	}

	@Test
	public void job42_reminderSettingInInfoAddsAndRemovesEventReminders() throws Exception {
		// Index 1 of the abstract list is the event whose reminder alarm 101 the test watches; it
		// is favourited through storage, not through the star button.
		load().addOrDeletePdfToFavorites(app().getAbstractList().get(1));
		InfoListView info = show(InfoListView.class, tile("Info"));
		ListView rows = (ListView) info.findViewById(R.id.list);
		// The settings row is the last row of the Info list.
		int settings = rows.getAdapter().getCount() - 1;
		// getView builds the row straight from the adapter, so it can be clicked whether or not it
		// is laid out on screen.
		rows.getAdapter().getView(settings, null, rows).performClick();
		Intent toSettings = started(info, SettingsListView.class);
		assertEquals(app().getString(R.string.settings), toSettings.getStringExtra("title"));

		SettingsListView screen = show(SettingsListView.class, toSettings);
		StartTest.screenshot(screen, "reminder-settings");
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, list.getAdapter().getCount());
		ToggleButton toggle = (ToggleButton) row.findViewById(R.id.settings_cell_toggle);
		assertFalse(toggle.isChecked());
		assertEquals(null, alarm(101));

		// Turning the toggle on arms the reminder for the already favourited event at 08.55;
		// turning it off cancels that reminder but, as the last assert shows, leaves its survey
		// alarm.
		toggle.performClick();
		assertTrue(app().getUseLocalPush());
		assertEquals(new DateTime(2014, 5, 20, 8, 55).getMillis(), alarm(101).triggerAtTime);
		toggle.performClick();
		assertFalse(app().getUseLocalPush());
		assertEquals(null, alarm(101));
		assertTrue("the survey reminder stays", alarm(100101) != null);
	}
}
