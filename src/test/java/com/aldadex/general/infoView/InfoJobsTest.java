/*
 * Robolectric tests drive the info screens the way a user would: they load the app's data, build
 * the home activity, click a tile, then build each started activity from the captured intent and
 * tap its rows. The helpers are static and keep no fields, so each test builds its own screens,
 * most of them through home(), which always loads data before the activity is set up. Tests that
 * need served files start TestServer first, then poll storage or the feed list with a 20-second
 * deadline because those arrive on other threads. Intent targets are checked by simple class name,
 * along with the extras each row type sends.
 */
package com.aldadex.general.infoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeJobsTest;
import com.aldadex.general.R;
import com.aldadex.general.TestServer;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.nok2014.StartTest;
import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 16, 19, 20, 57, 59, 60, 61, 73: the info tile and list, its row types, sub-lists, local pages, news and PDFs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoJobsTest {

	/** The home screen after the start-up load that the splash runs first (job 3). */
	static ConferenceHomeActivity home() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// The load is invoked through run() on the test thread, so its result is in place before
		// the home activity is built below.
		new BackgroundThread(app, app).run();
		return Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
	}

	/** Clicks the home tile with this label and returns what it started. */
	static Intent clickTile(Activity home, String label) {
		HomeJobsTest.tile(home, label).performClick();
		// getNextStartedActivity takes the oldest started intent off Robolectric's queue and
		// returns null if the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Taps the row with this title as a user would (the row's own onClick) and returns what it started. */
	public static Intent tapRow(Activity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Each row is built fresh from the adapter with no recycled view, so this works without
		// the list being laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.text);
			// The first row whose text starts with the title wins, so an empty title always picks
			// row 0.
			if (text.getText().toString().startsWith(title)) {
				row.performClick();
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		// Failing here names the missing title, instead of a null intent failing later in the
		// caller.
		throw new AssertionError("no row " + title);
	}

	/**
	 * Reads the serialized "list" extra and returns the entry titles in list order; an intent
	 * without that extra makes the loop throw.
	 */
	static List<String> titles(Intent infoList) {
		List<String> titles = new ArrayList<String>();
		for (ExhibitorObject e : (ArrayList<ExhibitorObject>) infoList.getSerializableExtra("list")) {
			titles.add(e.getTitle());
		}
		return titles;
	}

	public static InfoListView infoList() {
		ConferenceHomeActivity home = home();
		Intent toInfo = clickTile(home, home.getString(R.string.info_home_text));
		// setup() runs the full create-start-resume sequence on the info list, built from the
		// intent the tile click produced.
		return Robolectric.buildActivity(InfoListView.class, toInfo).setup().get();
	}

	/** Waits until the app has downloaded the whole of this server file into its storage folder. */
	static void waitForDownload(Global app, String name) throws InterruptedException {
		// The stored copy and the served original are compared by length, not existence, so a
		// partly written file keeps the loop waiting.
		File f = new File(app.getStoragePath(), name);
		long length = new File(TestServer.PROJECT, name).length();
		// Polls every 50 ms for at most 20 seconds; for example, with 1200 bytes served and 800
		// stored it sleeps again, and on timeout the assertion reports the file name.
		for (long end = System.currentTimeMillis() + 20000; f.length() != length && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertEquals(name + " arrives", length, f.length());
	}

	static String cls(Intent i) {
		// The greedy pattern removes everything up to the last dot, so a fully qualified name
		// becomes just "ExhibitorInner".
		return i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void infoTileListsAboutAndEachRowTypeOpensItsScreen() throws Exception {
		InfoListView info = infoList();
		StartTest.screenshot(info, "issue5-info-list");
		// Titles come from the intent the list was started with, i.e. what the home tile passed,
		// not from the adapter.
		List<String> titles = titles(info.getIntent());
		assertTrue(titles.contains("Welcome"));
		assertFalse("the humour entry is kept apart", titles.contains("Food and fun"));
		assertTrue(titles.contains(info.getString(R.string.quiz_walk)));
		assertTrue(titles.contains(info.getString(R.string.settings)));

		// The first entry opens with fromAbout alone; the next check shows that another entry adds
		// the flag that hides image and slogan.
		Intent e = tapRow(info, "Welcome");
		assertEquals("ExhibitorInner", cls(e));
		assertTrue(e.getBooleanExtra("fromAbout", false));
		assertFalse(e.hasExtra("fromAboutHideImageAndSlogan"));
		assertTrue(tapRow(info, "Organisers").getBooleanExtra("fromAboutHideImageAndSlogan", false));
		assertEquals("MapChooseListView", cls(tapRow(info, "Venue map")));
		// This row type leaves the app: it sends ACTION_VIEW with a geo URI for an external map.
		Intent gm = tapRow(info, "Find the venue");
		assertEquals(Intent.ACTION_VIEW, gm.getAction());
		assertEquals("geo:55.7047,13.1910?q=Conference+Centre", gm.getDataString());
		assertEquals("http://localhost:18480/servers/nok2014/index.html", tapRow(info, "Conference website").getDataString());
		Intent form = tapRow(info, "Evaluation");
		assertEquals("FormScrollViewActivity", cls(form));
		// The -1 default makes a missing form_type fail; the evaluation form is type 0 with no
		// file name, while the quiz below is type 1 and names its plist.
		assertEquals(0, form.getIntExtra("form_type", -1));
		assertFalse(form.hasExtra("form_name"));
		Intent quiz = tapRow(info, "Quiz");
		assertEquals(1, quiz.getIntExtra("form_type", -1));
		assertEquals("/quiz.plist", quiz.getStringExtra("form_name"));
		assertEquals("Quiz", quiz.getStringExtra("form_title"));
		// A sub-list row opens another InfoListView, so lists can nest.
		assertEquals("InfoListView", cls(tapRow(info, "More information")));
		Intent rss = tapRow(info, "News");
		assertEquals("RSSListView", cls(rss));
		assertEquals("http://localhost:18480/servers/nok2014/rss.xml", rss.getStringExtra("url"));
		Intent html = tapRow(info, "Practical information");
		assertEquals("LocalWebViewer", cls(html));
		assertEquals("/practical.html", html.getStringExtra("url"));
		assertEquals("AbstractListView", cls(tapRow(info, "Abstracts")));
		Intent people = tapRow(info, "Volunteers");
		assertEquals("AttendersListView", cls(people));
		// The people list receives the name of its data file under the "Object" key.
		assertEquals("volunteers.plist", people.getStringExtra("Object"));
		assertEquals("SettingsListView", cls(tapRow(info, info.getString(R.string.settings))));
		assertEquals("QuizListView", cls(tapRow(info, info.getString(R.string.quiz_walk))));
	}

	@Test
	public void aRowReusedForSettingsKeepsTheCogWhenTheEarlierRowsImageArrives() throws Exception {
		InfoListView info = infoList();
		ListView list = (ListView) info.findViewById(R.id.list);
		// Building row 0 and passing it back as convertView for the settings position reproduces
		// list recycling, so the view may still be waiting on row 0's image.
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(titles(info.getIntent()).indexOf(info.getString(R.string.settings)), row, list);
		ImageView icon = (ImageView) row.findViewById(R.id.my_event_cell_picture);
		Drawable cog = icon.getDrawable();
		// Idles the main looper for up to 100 rounds of 20 ms and stops early if the drawable
		// changes; assertSame then requires the cog to outlast the posted callbacks.
		for (int i = 0; i < 100 && icon.getDrawable() == cog; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertSame(cog, icon.getDrawable());
	}

	@Test
	public void rowsOfTheMapChooserMyEventAndQuizWalkListsReachTheirHandlers() throws Exception {
		InfoListView info = infoList();
		MapChooseListView maps = Robolectric.buildActivity(MapChooseListView.class, tapRow(info, "Venue map")).setup().get();
		// An empty title matches the chooser's first row.
		Intent toMap = tapRow(maps, "");
		assertEquals("MapMain", cls(toMap));
		assertNotNull(toMap.getSerializableExtra("map_object"));

		ConferenceHomeActivity home = home();
		Intent toMyEvent = clickTile(home, home.getString(R.string.my_event_home_text));
		MyEventListView myEvent = Robolectric.buildActivity(MyEventListView.class, toMyEvent).setup().get();
		Intent toSchedule = tapRow(myEvent, "");
		assertEquals("ScheduleListView", cls(toSchedule));
		assertEquals(ListType.SCHEDULE_FAVORITES, toSchedule.getSerializableExtra("listType"));

		QuizListView quizWalk = Robolectric.buildActivity(QuizListView.class, tapRow(info, info.getString(R.string.quiz_walk))).setup().get();
		ListView list = (ListView) quizWalk.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		// A quiz-walk row answers with a dialog rather than a started activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sponsorsTileListsItsOwnFileAndFoodTileTheHumourList() throws Exception {
		ConferenceHomeActivity home = home();
		Intent toSponsors = clickTile(home, home.getString(R.string.sponsors_home_text));
		// Comparing toString() output checks both the entries and their order.
		assertEquals("[Acme Instruments, Gamma Software]", titles(toSponsors).toString());

		Intent toFood = clickTile(home, "Food and fun");
		assertEquals("InfoListView", cls(toFood));
		assertEquals("[Lunch menu, Pub quiz, Restaurants nearby]", titles(toFood).toString());
		assertEquals("Food and fun", toFood.getStringExtra("title"));
		InfoListView food = Robolectric.buildActivity(InfoListView.class, toFood).setup().get();
		assertEquals("ExhibitorInner", cls(tapRow(food, "Lunch menu")));
	}

	@Test
	public void subListShowsTheDownloadedCopyOnceItIsThere() throws Exception {
		// The server must be up before the list is built, since building it queues the download.
		TestServer.start();
		InfoListView info = infoList();
		// The about list queued the download; the row reads the saved copy, not the bundled raw/info_more.
		waitForDownload((Global) info.getApplication(), "nok2014_info_more.plist");
		Intent toMore = tapRow(info, "More information");
		assertEquals("[Wi-Fi (updated), Local transport, Programme (PDF), Taxi]", titles(toMore).toString());
	}

	@Test
	public void htmlRowShowsThePageUnzippedAtStartUp() throws Exception {
		InfoListView info = infoList();
		Intent toPage = tapRow(info, "Practical information");
		LocalWebViewer page = Robolectric.buildActivity(LocalWebViewer.class, toPage).setup().get();
		assertEquals("Practical information", ((TextView) page.findViewById(R.id.web_viewer_title_text)).getText().toString());
		// The web view loads the stored copy through a file URL into the storage folder rather
		// than a bundled asset.
		assertEquals("file://" + ((Global) page.getApplication()).getStoragePath() + "/practical.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.web_viewer_web_view)).getLastLoadedUrl());
	}

	@Test
	public void newsRowListsTheFeedNewestFirstAndOpensALink() throws Exception {
		TestServer.start();
		Intent toNews = tapRow(infoList(), "News");
		RSSListView news = Robolectric.buildActivity(RSSListView.class, toNews).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list);
		// The feed fills the adapter asynchronously; each round idles the main looper so posted
		// updates apply, for up to 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Conference news", ((TextView) news.findViewById(R.id.titleTextView)).getText().toString());
		StartTest.screenshot(news, "issue5-rss");
		String[] expected = {"Dinner tickets sold out", "Keynote speaker announced", "Programme published", "Registration open"};
		// Rows are checked by prefix in this order, newest first.
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertTrue(((TextView) row.findViewById(R.id.text)).getText().toString().startsWith(expected[i]));
		}
		Intent link = tapRow(news, "Keynote speaker announced");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://localhost:18480/servers/nok2014/news2.html", link.getDataString());
	}

	@Test
	public void pdfRowAndTileCopyTheBundledPdfAndOpenTheViewer() throws Exception {
		InfoListView info = infoList();
		Global app = (Global) info.getApplication();
		File guide = new File(app.getStoragePath(), "2014_guide.pdf");
		// Deleting the stored guide first makes the tap prove it copies the bundled file rather
		// than reusing an earlier run's copy.
		guide.delete();
		Intent toPdf = tapRow(info, "Conference guide (PDF)");
		assertEquals("MuPDFActivity", cls(toPdf));
		assertEquals(Intent.ACTION_VIEW, toPdf.getAction());
		assertEquals(guide.getAbsolutePath(), toPdf.getData().getPath());
		assertTrue("copied from raw about_2014_guide", guide.length() > 0);
		MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, toPdf).setup().get();
		StartTest.screenshot(viewer, "issue5-pdf");

		Intent fromTile = clickTile(home(), "Programme PDF");
		assertEquals("MuPDFActivity", cls(fromTile));
		assertEquals(new File(app.getStoragePath(), "programme.pdf").getAbsolutePath(), fromTile.getData().getPath());
		assertTrue(new File(fromTile.getData().getPath()).length() > 0);

		// With a file neither in storage nor bundled, openPDF starts nothing and shows a toast
		// asking for a restart with internet.
		app.openPDF(new File(app.getStoragePath(), "neither_stored_nor_bundled.pdf"), info);
		assertEquals(info.getString(R.string.restart_with_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoDetailShowsAnEntryWithItsHomepageAndMailRows() throws Exception {
		ArrayList<ExhibitorObject> about = ((Global) RuntimeEnvironment.getApplication()).getAboutInfoList();
		// The detail screen is built directly from the first about entry, passed under "exh",
		// skipping the list.
		Intent intent = new Intent().putExtra("exh", about.get(0));
		InfoInner welcome = Robolectric.buildActivity(InfoInner.class, intent).setup().get();
		StartTest.screenshot(welcome, "issue5-info-inner");
		assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("Welcome to Example Conference 2014.\nWe hope you enjoy it.",
				((TextView) welcome.findViewById(R.id.info_about_conference2)).getText().toString().trim());
		welcome.findViewById(R.id.homepage_layout).performClick();
		assertEquals("http://localhost:18480/servers/nok2014/index.html", shadowOf(welcome).getNextStartedActivity().getDataString());
		welcome.findViewById(R.id.email_layout).performClick();
		// The started intent carries the mail intent inside EXTRA_INTENT, as a chooser does; the
		// address is the mailto URI's scheme-specific part.
		Intent mail = (Intent) shadowOf(welcome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());

		InfoInner organisers = Robolectric.buildActivity(InfoInner.class, new Intent().putExtra("exh", about.get(1))).setup().get();
		// An entry without homepage or address hides both rows.
		assertEquals(View.GONE, organisers.findViewById(R.id.homepage_layout).getVisibility());
		assertEquals(View.GONE, organisers.findViewById(R.id.email_layout).getVisibility());
	}
}
