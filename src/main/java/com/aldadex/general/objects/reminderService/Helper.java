/*
 * Schedules and cancels AlarmManager alarms that start ReminderService for a presentation. Each
 * alarm time is the start date from appState.getCL(), plus the presentation's day offset from
 * getSchemeDetail, plus a clock time. For a plain reminder that clock time is five minutes before
 * the start; for a form reminder it is five minutes after the end. Form alarms use the
 * presentation id plus 100000 as both request code and ID extra, which keeps them apart from plain
 * reminders for the same presentation. Each remove method rebuilds the same service Intent and
 * request code as its add method, so the cancel finds that PendingIntent.
 */
package com.aldadex.general.objects.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class Helper {
	
	public static void addReminderPdf(Global appState, PdfObject pdf){
		String startDate = appState.getCL().getStartDate();
		
		try {
			// startDate must be in yyyy-MM-dd form; otherwise parse throws, the catch prints the
			// trace and no alarm is set. The parsed Date is midnight of that day in the default
			// time zone.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
			LocalDateTime d1 = new LocalDateTime(date);
			d1 = d1.plusDays(pdf.getSchemeDetail());
			d1 = d1.plusHours(pdf.getStartHour());
			// A negative minute count rolls back across the hour: day offset 2 and start 9:00 give
			// 9 hours plus -5 minutes, so the alarm is at 08:55 two days after the start date.
			d1 = d1.plusMinutes(pdf.getStartMinute() - 5); // 5 minutes before.
			
			DateTime d2 = new DateTime(d1.getYear(), d1.getMonthOfYear(), d1.getDayOfMonth(), d1.getHourOfDay(), d1.getMinuteOfHour());
			// Reminders whose time has already passed are dropped rather than fired at once.
			if (d2.isBeforeNow()){
				return;
			}
			
			long when = d2.getMillis();
			
			AlarmManager alarmManager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
	        Intent i = new Intent(appState, ReminderService.class);
	        i.putExtra(ReminderService.ID, pdf.getId());
	        i.putExtra(ReminderService.TITLE, pdf.getTitle());
	        i.putExtra(ReminderService.CONTENT, pdf.getTime());
	        // The request code is the presentation id, and AlarmManager.set with an equal
	        // PendingIntent replaces the earlier alarm. Rescheduling a presentation therefore
	        // moves its alarm instead of adding a second one, and FLAG_UPDATE_CURRENT refreshes
	        // the extras.
	        PendingIntent pendingIntent = PendingIntent.getService(appState, pdf.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	        alarmManager.set(AlarmManager.RTC, when, pendingIntent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public static void removeReminder(Global appState, PdfObject pdf){
		Intent alarmIntent = new Intent(appState, ReminderService.class);
		alarmIntent.putExtra(ReminderService.ID, pdf.getId());
        alarmIntent.putExtra(ReminderService.TITLE, pdf.getTitle());
        alarmIntent.putExtra(ReminderService.CONTENT, pdf.getTime());
        PendingIntent sender = PendingIntent.getService(appState, pdf.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
        // am.cancel removes the scheduled alarm, then sender.cancel invalidates the PendingIntent
        // itself. The match depends on the same component and request code, because Intent extras
        // are not part of PendingIntent matching.
        am.cancel(sender);
        sender.cancel();

	}
	
	public static void addReminderPdfForm(Global appState, PdfObject pdf){
		String startDate = appState.getCL().getStartDate();
		
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
			LocalDateTime d1 = new LocalDateTime(date);
			d1 = d1.plusDays(pdf.getSchemeDetail());
			d1 = d1.plusHours(pdf.getEndHour());
			// Example: an end of 10:58 gives 10 hours plus 63 minutes, which rolls over to 11:03.
			d1 = d1.plusMinutes(pdf.getEndMinute() + 5); // 5 minutes after.
			
			DateTime d2 = new DateTime(d1.getYear(), d1.getMonthOfYear(), d1.getDayOfMonth(), d1.getHourOfDay(), d1.getMinuteOfHour());
			if (d2.isBeforeNow()){
				return;
			}
			
			long when = d2.getMillis();
			
			AlarmManager alarmManager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
	        Intent i = new Intent(appState, ReminderService.class);
	        // The offset keeps form alarms from replacing plain ones only while presentation ids
	        // stay below 100000.
	        i.putExtra(ReminderService.ID, 100000 + pdf.getId());
	        i.putExtra(ReminderService.TITLE, appState.getString(R.string.dont_forget_to_answer_the_survey));
	        i.putExtra(ReminderService.CONTENT, pdf.getTitle());
	        i.putExtra(ReminderService.TYPE_FORM, true);
	        i.putExtra(ReminderService.PDF, pdf);
	        // ReminderService copies this page value unchanged onto the intent of the activity it
	        // opens.
	        i.putExtra("pre_select_page", 103);
	        PendingIntent pendingIntent = PendingIntent.getService(appState, 100000 + pdf.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	        alarmManager.set(AlarmManager.RTC, when, pendingIntent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public static void removeReminderForm(Global appState, PdfObject pdf){
		Intent alarmIntent = new Intent(appState, ReminderService.class);
		alarmIntent.putExtra(ReminderService.ID, 100000 + pdf.getId());
        alarmIntent.putExtra(ReminderService.TITLE, appState.getString(R.string.dont_forget_to_answer_the_survey));
        alarmIntent.putExtra(ReminderService.CONTENT, pdf.getTitle());
        alarmIntent.putExtra(ReminderService.TYPE_FORM, true);
        alarmIntent.putExtra(ReminderService.PDF, pdf);
        PendingIntent sender = PendingIntent.getService(appState, 100000 + pdf.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
	}

}
