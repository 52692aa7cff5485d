/*
 * Robolectric tests that drive the app from its launcher entry to the home grid and then check it
 * through that grid. home() replays the launch chain, tile() finds a grid cell by its label text,
 * and open() taps that cell and returns the intent it started. The tests check which screens the
 * tiles open and that a long pause sends the user back through the splash. They also check that
 * tap counts survive a restart and reach the statistics upload, and that a changed schedule raises
 * badges.
 */
package com.aldadex.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.nok2014.ConferenceNOKMain;
import com.aldadex.nok2014.StartTest;
import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

/** Jobs 5, 7, 9-13 and 16-21: the home grid, its tiles, statistics, badges and the re-sync after being away. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartTest.PHONE)
public class HomeJobsTest {

	/** The launcher's way to the home screen: launcher, splash until it moves on, home. */
	private static ActivityController<ConferenceHomeActivity> home() throws Exception {
		// An ACTION_MAIN intent naming the main class, as a launcher would send it.
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), ConferenceNOKMain.class.getName());
		ConferenceNOKMain main = Robolectric.buildActivity(ConferenceNOKMain.class, launch).setup().get();
		// The splash is built from whatever main started, so any change in where main goes shows
		// up here as a wrong or null intent.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// nextStarted waits up to 20000 ms for the splash to start its next activity, and that
		// activity is taken as the home screen; setup then runs it through create, start and
		// resume.
		return Robolectric.buildActivity(ConferenceHomeActivity.class, StartTest.nextStarted(splash, 20000)).setup();
	}

	/** The home tile with the given label. */
	public static View tile(Activity home, String label) {
		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		// Cells are scanned in order and the first one whose label equals the argument wins; cells
		// without a label view, such as the logo cell, give null and are skipped.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.win8_button_text);
			if (text != null && text.getText().toString().equals(label)) {
				return grid.getChildAt(i);
			}
		}
		// A missing or renamed tile fails here with its label instead of as a null pointer later.
		throw new AssertionError("no tile " + label);
	}

	private static Intent open(Activity home, String label) {
		tile(home, label).performClick();
		// The shadow hands out each started intent once, so this returns only what this tap
		// started, or null when the tap started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void gridTilesOpenTheirScreensWithWhatTheScreensRead() throws Exception {
		ActivityController<ConferenceHomeActivity> controller = home();
		ConferenceHomeActivity home = controller.get();
		Global app = (Global) home.getApplication();
		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		assertEquals(6, grid.getRowCount());
		assertNotNull("the LOGO cell comes first", grid.getChildAt(0).findViewById(R.id.win8_logo_image));
		// assertSame checks identity, so the label must use the very Typeface object held by the
		// settings, not an equal one.
		assertSame("labels use the settings font", app.getCL().getFont(), ((TextView) tile(home, "Info").findViewById(R.id.win8_button_text)).getTypeface());
		home.findViewById(R.id.win8_powered_by_layout).performClick();
		assertEquals("http://localhost:18480/servers/nok2014/powered_by.html", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals("http://localhost:18480/servers/nok2014/contact.html", open(home, "Contact").getDataString());
		Intent pdf = open(home, "Programme PDF");
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		// The PDF tile passes a file path, and that file must already exist when the viewer
		// starts.
		assertTrue(new File(pdf.getData().getPath()).isFile());

		// Taps wait while the start-up data loads.
		app.setBackgroundThreadRunning(true);
		// While the flag is set, a tap starts no activity, so open returns null.
		assertNull(open(home, "Abstracts"));
		app.setBackgroundThreadRunning(false);

		// Each row pairs a tile label with the activity class it must open; several labels share
		// InfoListView.
		Object[][] tiles = { { "Program", ScheduleListView.class }, { "Mitt event", MyEventListView.class },
				{ "Abstracts", AbstractListView.class }, { "Utställare", ExhibitorListView.class },
				{ "Författare", AuthorListView.class }, { "Karta", MapChooseListView.class }, { "Info", InfoListView.class },
				{ "Sponsorer", InfoListView.class }, { "Attendees", AttendersListView.class }, { "Food and fun", InfoListView.class } };
		for (Object[] t : tiles) {
			Intent intent = open(home, (String) t[0]);
			assertEquals((String) t[0], ((Class<?>) t[1]).getName(), intent.getComponent().getClassName());
			// The home pauses while the screen shows, and resumes when it is left.
			controller.pause();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) t[1], intent).setup();
			// Only screens given a title extra are checked for showing the tile label in their
			// action bar.
			if (intent.hasExtra("title")) {
				assertEquals(t[0], ((ActionBarActivity) screen.get()).getSupportActionBar().getTitle());
			}
			if (intent.hasExtra("list")) {
				// When a list extra is passed, it must not be empty; the label is the failure
				// message.
				assertFalse((String) t[0], ((ArrayList<?>) intent.getSerializableExtra("list")).isEmpty());
			}
			Menu menu = shadowOf(screen.get()).getOptionsMenu();
			// Only screens whose options menu has items are checked, and only the first item's
			// icon.
			if (menu.size() > 0) {
				assertNotNull("action bar icons are tinted", menu.getItem(0).getIcon().getColorFilter());
			}
			screen.pause();
			controller.resume();
		}
	}

	@Test
	public void comingBackAfterBeingAwayShowsTheSplashAgainUntilContinue() throws Exception {
		ActivityController<ConferenceHomeActivity> controller = home();
		Global app = (Global) controller.get().getApplication();
		controller.pause();
		// The last pause is dated the splash time plus 1000 ms ago, so the gap exceeds the
		// threshold whatever the splash time is.
		app.setLatestPause(System.currentTimeMillis() - app.getSplashTime() - 1000);
		controller.resume();
		Intent again = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), again.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, again).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// The continue button is found by its visible text inside the splash background; get(0)
		// needs at least one match.
		splash.findViewById(R.id.RelativeLayoutBackground).findViewsWithText(found, "Fortsätt >>", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertTrue(splash.isFinishing());
		// Continue starts nothing new; the splash only finishes.
		assertNull("back to the home underneath", shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tapsAreCountedKeptOverARestartAndUploadedWithProjectAndId() throws Exception {
		// The server must be up before launch so that the start-up statistics upload can land.
		TestServer.start();
		ConferenceHomeActivity home = home().get();
		Global app = (Global) home.getApplication();
		open(home, "Abstracts");
		open(home, "Abstracts");
		String id = app.getClickCounter().getId();
		// The first upload after launch carries becameActive=1 and the project, keyed by this
		// install's id.
		assertTrue(uploaded(id, "becameActive=1").contains("project=nok2014\n"));
		// A restart reads the counts and the id back from clickCounter.txt.
		app.getClickCounter().writeToDisk(app);
		// Clearing the counter makes the next getClickCounter build a new one from the file just
		// written.
		app.setClickCounter(null);
		ClickCounter restarted = app.getClickCounter();
		// A third increment on the key the Abstracts tile counts, so the upload must read 3 only
		// if the two earlier taps came back from disk.
		restarted.incMainButtonClicks("abstractButtonOnClick");
		restarted.uploadData(app);
		// Only the wait matters here: uploaded throws if no matching upload appears within 30 s.
		uploaded(id, "main_abstractButtonOnClick=3");
	}

	/** Waits for a statistics upload from this install holding the given count, and returns its fields. */
	private static String uploaded(String id, String count) throws Exception {
		// Polls every 200 ms for up to 30 s, because uploads come from background threads.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (File dir : TestServer.uploads("_kas_statistics")) {
				File fields = new File(dir, "fields.txt");
				String sent = fields.isFile() ? new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8) : "";
				// Each value is matched together with its newline, so a wanted count of 3 is not
				// matched by a line holding 30.
				if (sent.contains("id=" + id + "\n") && sent.contains(count + "\n")) {
					return sent;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no upload with " + count);
	}

	@Test
	public void aRefreshThatChangesAFavouriteShowsBadgesOnItsTiles() throws Exception {
		ConferenceHomeActivity home = home().get();
		Global app = (Global) home.getApplication();
		// Entry 100's favourite state is toggled, so that the refresh below changes an entry the
		// favourites list holds.
		for (PdfObject pdf : app.getAbstractList()) {
			if (pdf.getId() == 100) {
				app.addOrDeletePdfToFavorites(pdf);
			}
		}
		// The refreshed scheme.plist, as a download saves it, is parsed again.
		String scheme = new Scanner(app.getResources().openRawResource(R.raw.scheme), "UTF-8").useDelimiter("\\A").next();
		FileWriter out = new FileWriter(app.getFile("scheme.plist"));
		// The only edit is to one session title, so each badge below is expected to count a single
		// change.
		out.write(scheme.replace("Opening session<", "Opening session in Hall B<"));
		out.close();
		app.addParseJob("scheme.plist");
		TextView badge = (TextView) tile(home, "Schedule list").findViewById(R.id.win8_button_badge);
		long end = System.currentTimeMillis() + 20000;
		// Parsing finishes off the main thread, so the main looper is idled every 50 ms until the
		// badge shows; after 20 s the loop gives up and the assertion fails.
		while (badge.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("1", badge.getText().toString());
		assertEquals("1", ((TextView) tile(home, "Mitt event").findViewById(R.id.win8_button_badge)).getText().toString());
		StartTest.screenshot(home, "home-badges");
	}
}
