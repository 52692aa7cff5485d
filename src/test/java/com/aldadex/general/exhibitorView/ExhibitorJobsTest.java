/*
 * Drives the exhibitor screens end to end under Robolectric on the sample data. home() runs the
 * background parse synchronously and then builds the home activity; openTile clicks a home tile
 * and follow builds whichever activity was started; row and text read adapter-made rows. Tests
 * that rewrite exhibitors.plist do so before calling home(), because the parse inside home() reads
 * the storage folder. countExhibitorClicks swaps in a recording click counter, so it only sees
 * clicks made after it is installed. The helpers are public and static so other test classes can
 * reuse them.
 */
package com.aldadex.general.exhibitorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeJobsTest;
import com.aldadex.general.R;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.contactAdapter.ExhibitorContactTableView;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 52-54, 72 and the exhibitor search (27), from the home tiles on the sample data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitorJobsTest {

	/** The app as the splash leaves it (its background thread parses the plists), then the home screen. */
	public static ConferenceHomeActivity home() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// Calling run() instead of start() parses on the test thread, so the exhibitor data is
		// fully loaded before the home activity is created.
		new BackgroundThread(app, app).run();
		// setup() takes the activity through create, start and resume, so its views exist and its
		// tiles can be clicked.
		return Robolectric.buildActivity(ConferenceHomeActivity.class, new Intent(app, ConferenceHomeActivity.class)).setup().get();
	}

	/** Clicks the home tile with this label and builds the screen it starts. */
	public static <T extends Activity> T openTile(ConferenceHomeActivity home, int label, Class<T> screen) {
		// The tile is looked up by its label text, so the resource id is resolved to a string
		// first.
		HomeJobsTest.tile(home, home.getString(label)).performClick();
		return follow(home, screen);
	}

	/** Builds the screen that the activity started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Robolectric removes the intent from the queue of started activities, so a second call
		// only sees a later start; if nothing was started, the next line fails on null.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Comparing class names makes a wrong target fail here with a clear message, before any
		// attempt to build it.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(screen, next).setup().get();
		// Runs tasks that the new screen posted during setup, so assertions see its finished
		// state.
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** The row of a list as its adapter makes it. */
	public static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// A null convertView makes the adapter inflate a fresh row that is not attached to the
		// list, so performClick on it reaches only the listeners the adapter set on the row or its
		// children.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Counts exhibitor clicks as "kind:key". */
	static List<String> countExhibitorClicks() {
		final List<String> keys = new ArrayList<String>();
		Global app = (Global) RuntimeEnvironment.getApplication();
		// Only incExhibitorClicks is overridden, so other counting keeps the base behaviour; kind
		// 0 with key "exh_X" is recorded as "0:exh_X".
		app.setClickCounter(new ClickCounter(app) {
			@Override
			public void incExhibitorClicks(String key, int kind) {
				keys.add(kind + ":" + key);
			}
		});
		// The list is returned live and fills as the screen is used, so tests read it after their
		// clicks.
		return keys;
	}

	/** An object the app stored in its storage folder. */
	public static Object readStored(String name) throws Exception {
		// Reads a single serialized object from the named file in the app's storage path; a file
		// the app never wrote makes the constructor throw.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				new File(((Global) RuntimeEnvironment.getApplication()).getStoragePath(), name)));
		try {
			return in.readObject();
		} finally {
			// Closing in finally releases the stream even when readObject throws.
			in.close();
		}
	}

	/** The intent inside the chooser that the mail rows start. */
	static Intent started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Mail rows wrap their intent in a chooser, so EXTRA_INTENT is unwrapped to compare the
		// real action and data; any other intent is returned unchanged.
		return Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void exhibitorTileListsLogosSortsByRoomStarsAndOpensMapAndDetail() throws Exception {
		// Installed before the list opens, so the row click that opens the detail is the one
		// recorded.
		List<String> clicks = countExhibitorClicks();
		ExhibitorListView list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		StartTest.screenshot(list, "exhibitors");
		// The sample data holds three exhibitors.
		assertEquals(3, ((ListView) list.findViewById(R.id.slide_abstract_list)).getAdapter().getCount());
		View acme = row(list, R.id.slide_abstract_list, 0);
		assertEquals("Acme Instruments", text(acme, R.id.title));
		assertNotNull(((ImageView) acme.findViewById(R.id.exhibitor_logo)).getDrawable());
		// Exhibitor 1 is in exhibitor_quiz_company_ids.plist, exhibitor 2 is not.
		assertEquals(View.VISIBLE, acme.findViewById(R.id.cell_quiz_button).getVisibility());
		assertEquals(View.GONE, row(list, R.id.slide_abstract_list, 1).findViewById(R.id.cell_quiz_button).getVisibility());

		// The second sort button groups by room, and each group's header text carries a leading
		// space.
		list.findViewById(R.id.linear_layout_sort_button_2).performClick();
		assertEquals(" Stand 2", text(row(list, R.id.slide_abstract_list, 1), R.id.cell_header));

		acme.findViewById(R.id.cell_star_button).performClick();
		// Starring writes the favourites list to storage at once, with the starred exhibitor's id
		// "1" first.
		assertEquals("1", ((List<ExhibitorObject>) readStored("exhibitorsFavorites.txt")).get(0).getId());

		acme.findViewById(R.id.cell_see_map_button).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		assertEquals("1", ((ExhibitorObject) map.getSerializableExtra("exhibitor")).getId());

		acme.performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ExhibitorSlideView.class.getName(), detail.getComponent().getClassName());
		assertEquals("Acme Instruments", ((ExhibitorObject) detail.getSerializableExtra("eo")).getTitle());
		// Only the row click that opened the detail is counted, as kind 0 with "exh_" plus the
		// title; the star and map clicks add nothing.
		assertEquals(Arrays.asList("0:exh_Acme Instruments"), clicks);
	}

	@Test
	public void fewerThanHalfWithLogosListsThoseASecondTimeWithALeadingSpace() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// One of five exhibitors has a logo.
		writeExhibitors(app, "logo", "/a.png", "", "", "", "");
		ExhibitorListView list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		List<String> titles = titles(list);
		// Five exhibitors plus one repeated entry for the logo holder gives six; the repeat's
		// title starts with a space.
		assertEquals(6, titles.size());
		assertTrue(titles.contains(" E0") && titles.contains("E0"));

		// Two of five is not fewer than 5/2.
		writeExhibitors(app, "logo", "/a.png", "/b.png", "", "", "");
		// With two logos of five, no entry is repeated and the count stays at five.
		assertEquals(5, titles(openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class)).size());
	}

	@Test
	public void roomTabOrdersExhibitorsByRoom() throws Exception {
		// Sorted by room, E4 (Stand 3) comes before E3 (Stand 9), while E1 and E2 share a room and
		// keep their order.
		writeExhibitors((Global) RuntimeEnvironment.getApplication(), "room", "Stand 1", "Stand 2", "Stand 2", "Stand 9", "Stand 3");
		ExhibitorListView list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		list.findViewById(R.id.linear_layout_sort_button_2).performClick();
		assertEquals(Arrays.asList("E0", "E1", "E2", "E4", "E3"), titles(list));
		// Row 3 is E4, the first of Stand 3, so it carries that room's header.
		assertEquals(" Stand 3", text(row(list, R.id.slide_abstract_list, 3), R.id.cell_header));

		// After an exhibitor without a room, the first room still gets its header.
		writeExhibitors((Global) RuntimeEnvironment.getApplication(), "room", "", "Stand 1");
		list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		list.findViewById(R.id.linear_layout_sort_button_2).performClick();
		// Row 1 is the exhibitor with a room that follows the roomless one, and its header must
		// still be visible.
		assertEquals(View.VISIBLE, row(list, R.id.slide_abstract_list, 1).findViewById(R.id.cell_header).getVisibility());
	}

	/** Exhibitors E0, E1, ... with these values under the key. */
	private static void writeExhibitors(Global app, String key, String... values) throws Exception {
		// Each dict gets exhibitor_id i+1, title "E"+i and the given key; values ("x", "y") give
		// ids 1 and 2 with titles E0 and E1.
		StringBuilder s = new StringBuilder("<plist version=\"1.0\"><array>");
		for (int i = 0; i < values.length; i++) {
			s.append("<dict><key>exhibitor_id</key><string>").append(i + 1).append("</string><key>title</key><string>E").append(i)
					.append("</string><key>").append(key).append("</key><string>").append(values[i]).append("</string></dict>");
		}
		// Creates the storage folder first so the FileWriter does not fail in a fresh sandbox.
		new File(app.getStoragePath()).mkdirs();
		FileWriter w = new FileWriter(new File(app.getStoragePath(), "exhibitors.plist"));
		w.write(s.append("</array></plist>").toString());
		w.close();
	}

	private static List<String> titles(ExhibitorListView list) {
		ListView lv = (ListView) list.findViewById(R.id.slide_abstract_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Reads the adapter's items rather than the row views, so repeated entries such as "
			// E0" appear with their leading space.
			titles.add(((ExhibitorObject) lv.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void searchMatchesTitleCategoryAndRoomOrSaysNoMatch() {
		// Loads the data; the search screen is then built straight from an intent instead of
		// through a tile.
		home();
		ExhibitorListView found = search("stand 2");
		// The query itself becomes the action bar title.
		assertEquals("stand 2", found.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Beta Books"), titles(found));
		// "stand 2" matches a room, and "SOFTWARE" in capitals still matches, so matching ignores
		// case.
		assertEquals(Arrays.asList("Gamma Software"), titles(search("SOFTWARE")));
		ExhibitorListView none = search("zzz");
		assertEquals(0, titles(none).size());
		// With no match, the section header shows the no-match string after a leading space.
		assertEquals(" " + none.getString(R.string.search_no_match), ((TextView) none.findViewById(R.id.section_header)).getText().toString());
	}

	/** What the search dialog sends after ExhibitorListView.onSearchRequested. */
	private static ExhibitorListView search(String query) {
		Bundle appData = new Bundle();
		// The list type in the app data tells the list which kind of item to search, as the search
		// dialog would pass it.
		appData.putSerializable("listType", ListType.EXHIBITORS);
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), ExhibitorListView.class)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
		return Robolectric.buildActivity(ExhibitorListView.class, intent).setup().get();
	}

	@Test
	public void detailShowsGeneralAndNotePagesAndCountsMailAndWebContacts() throws Exception {
		ExhibitorListView list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		row(list, R.id.slide_abstract_list, 0).performClick();
		ExhibitorSlideView detail = follow(list, ExhibitorSlideView.class);
		StartTest.screenshot(detail, "exhibitor-detail");
		// Installed after the detail opened, so the row click that opened it is not in the list.
		List<String> clicks = countExhibitorClicks();
		ActionBar bar = detail.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals(detail.getString(R.string.slide_abstract_note), bar.getTabAt(1).getText());
		assertEquals("Acme Instruments", text(detail.getWindow().getDecorView(), R.id.slide_exhibitor_general_exhibitor_text));

		// The contact rows run phone, mail, web; the phone row starts a dial intent and is not
		// counted.
		row(detail, R.id.slide_exhibitor_general_contact_list, 0).performClick();
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_DIAL + " tel:+46400000001", dial.getAction() + " " + dial.getData());
		row(detail, R.id.slide_exhibitor_general_contact_list, 1).performClick();
		Intent mail = started(detail);
		assertEquals("sales@acme.example Acme Instruments", mail.getData().getSchemeSpecificPart() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		row(detail, R.id.slide_exhibitor_general_contact_list, 2).performClick();
		assertEquals("http://localhost:18480/servers/nok2014/acme.html", started(detail).getDataString());
		// Mail is counted as kind 2 and web as kind 1, each keyed with its prefix and the
		// exhibitor title.
		assertEquals(Arrays.asList("2:exh_mail_Acme Instruments", "1:exh_web_Acme Instruments"), clicks);

		// Edit note turns to the note page.
		row(detail, R.id.slide_exhibitor_general_options_list, 1).performClick();
		// The second option row switches the action bar to the note tab at index 1.
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void infoRowsOfTypeEAndAOpenTheInfoStyleDetail() throws Exception {
		ConferenceHomeActivity home = home();
		InfoListView info = openTile(home, R.string.info_home_text, InfoListView.class);
		// Installed after the info list opens, so only the contact clicks below are recorded.
		List<String> clicks = countExhibitorClicks();
		row(info, R.id.list, 0).performClick();
		ExhibitorInner welcome = follow(info, ExhibitorInner.class);
		StartTest.screenshot(welcome, "exhibitor-inner");
		assertEquals("Example Conference 2014", text(welcome.getWindow().getDecorView(), R.id.company_slogan));
		// Info pages hide the favourite star and the map button that exhibitor pages show.
		assertEquals(View.GONE, welcome.findViewById(R.id.star_button).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.see_map_button).getVisibility());
		ViewGroup contacts = (ViewGroup) welcome.findViewById(R.id.linearContactLayout);
		// Three contacts, phone then mail then web; as on the exhibitor detail, only mail and web
		// are counted, keyed with the info row's title.
		assertEquals(3, contacts.getChildCount());
		contacts.getChildAt(0).performClick();
		assertEquals("tel:+46460000000", started(welcome).getDataString());
		contacts.getChildAt(1).performClick();
		assertEquals("info@example.org", started(welcome).getData().getSchemeSpecificPart());
		contacts.getChildAt(2).performClick();
		assertEquals("http://localhost:18480/servers/nok2014/index.html", started(welcome).getDataString());
		assertEquals(Arrays.asList("2:exh_mail_Welcome", "1:exh_web_Welcome"), clicks);

		row(info, R.id.list, 1).performClick();
		ExhibitorInner organisers = follow(info, ExhibitorInner.class);
		// The second info row has no slogan or logo, so both views are hidden.
		assertEquals(View.GONE, organisers.findViewById(R.id.company_slogan).getVisibility());
		assertEquals(View.GONE, organisers.findViewById(R.id.company_logo).getVisibility());
	}

	@Test
	public void contactListStartsWithItsContactArray() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorContactTableView.class)
				.putExtra("contactArray", new ArrayList<String>(Arrays.asList("tel:+46400000001")));
		// The contact screen is given only its contact array extra and must still build with its
		// list.
		ExhibitorContactTableView contacts = Robolectric.buildActivity(ExhibitorContactTableView.class, intent).setup().get();
		assertNotNull(contacts.findViewById(R.id.slide_abstract_list));
	}

	@Test
	public void firstExhibitorFavouriteNeedsNoStoredList() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		ExhibitorObject eo = app.getExhibitorList().get(0);
		// In a fresh sandbox no favourites file exists yet, so the first add must work without a
		// stored list.
		app.addOrDeleteExhibitorToExhibitorFavorites(eo);
		assertTrue(app.exhibitorIsInFavorites(eo));
	}
}
