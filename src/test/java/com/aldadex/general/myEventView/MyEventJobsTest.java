/*
 * Drives the app from its launcher activity through the splash screen to the home screen under
 * Robolectric, then checks that each row of the My Event hub opens its favourites list with the
 * expected title and list type. home() chains the three activities by building each one from the
 * intent the one before it started. tile() clicks a home tile by its label, and next() drains a
 * screen's started-activity queue until an intent for the wanted class turns up. NotesJobsTest
 * imports these three helpers, so changing them changes both test classes.
 */
package com.aldadex.general.myEventView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeJobsTest;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.nok2014.ConferenceNOKMain;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 62, the My Event hub; its static helpers start the app for the notes and map tests too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyEventJobsTest {

	/** Launcher, splash (which sets up storage and parses the sample data) and home, as the app starts. */
	public static ConferenceHomeActivity home() throws Exception {
		// The intent has the action and category that a launcher tap uses, so the main activity
		// starts as it would from the icon.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ConferenceNOKMain.class.getName());
		ConferenceNOKMain main = Robolectric.buildActivity(ConferenceNOKMain.class, launch).setup().get();
		// Robolectric does not follow startActivity by itself, so each next screen is built by
		// hand from the intent the previous one queued.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// StartTest.nextStarted is given 20000 as its limit while the splash works; the null check
		// below turns a missing start into a readable failure.
		Intent toHome = StartTest.nextStarted(splash, 20000);
		assertNotNull("the splash moves on to home", toHome);
		return Robolectric.buildActivity(ConferenceHomeActivity.class, toHome).setup().get();
	}

	/** Clicks the home tile with that label. */
	public static void tile(ConferenceHomeActivity home, int label) {
		// The resource id is turned into its text first, because HomeJobsTest.tile looks the tile
		// up by string.
		HomeJobsTest.tile(home, home.getString(label)).performClick();
	}

	/** The next intent started from that screen for class c, passing over others (the splash re-sync on resume). */
	public static Intent next(Activity from, Class<?> c) {
		Intent i;
		// The empty loop body is deliberate: each call pops one queued intent, so starts of other
		// classes are thrown away until one for c appears or the queue is empty. A matching intent
		// is consumed too, so asking twice for the same class needs two starts.
		while ((i = shadowOf(from).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(c.getName())) {
		}
		// A null here means the queue ran dry without a match.
		assertNotNull(c.getSimpleName() + " started", i);
		return i;
	}

	@Test
	public void hubRowsOpenTheirFavouriteListsUnderDefaultTitles() throws Exception {
		ConferenceHomeActivity home = home();
		tile(home, R.string.my_event_home_text);
		MyEventListView hub = Robolectric.buildActivity(MyEventListView.class, next(home, MyEventListView.class)).setup().get();
		StartTest.screenshot(hub, "my-event");
		ListView list = (ListView) hub.findViewById(R.id.list);
		// Rows in my_event_config.plist order; an empty Title takes the controller's default.
		Class<?>[] opens = { ScheduleListView.class, AbstractListView.class, AuthorListView.class, ExhibitorListView.class,
				FavoriteNotesListView.class };
		// The notes row gets null because the test expects its intent to carry no listType extra,
		// and getSerializableExtra then returns null.
		ListType[] types = { ListType.SCHEDULE_FAVORITES, ListType.ABSTRACTS_FAVORITES, ListType.AUTHORS_FAVORITES,
				ListType.EXHIBITORS_FAVORITES, null };
		String[] titles = { hub.getString(R.string.my_program), hub.getString(R.string.my_abstracts), "My speakers",
				hub.getString(R.string.my_exhibitors), hub.getString(R.string.my_notes) };
		// getChildCount counts only the rows the ListView has laid out, so this also checks that
		// all five rows fit on screen.
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			// Each click queues one start on the hub, and next consumes it, so the following row's
			// checks see only their own intent.
			row.performClick();
			Intent in = next(hub, opens[i]);
			assertEquals(titles[i], in.getStringExtra("title"));
			assertEquals(types[i], in.getSerializableExtra("listType"));
		}
	}
}
