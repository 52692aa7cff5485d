/*
 * Robolectric tests of the author list, the author detail and author pages, and the attendee
 * lists, plus the name comparators and section index of AuthorTableAdapter. The class also holds
 * helpers that other test classes call. home() runs the start-up load on a thread and builds the
 * home screen, tapTile taps a labelled home tile and returns the intent it started, and rows
 * builds every row view from a list's adapter. Tests move from screen to screen by taking the
 * intent the previous activity started and building the next activity with it. Names, sections and
 * intents are checked against the sample data files.
 */
package com.aldadex.general.authorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeJobsTest;
import com.aldadex.general.R;
import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 46-51 (authors and the attendee directory) and their search (27), from the home tiles on the sample data
 * (scheme.plist people, deltagare.plist and volunteers.plist attendees).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthorJobsTest {

	/** Home as the splash leaves it: the start-up data load that SplashScreen starts has run, then the splash's intent. */
	public static ConferenceHomeActivity home() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// The application serves as both arguments of the load thread, as the splash's start-up
		// load uses it.
		BackgroundThread load = new BackgroundThread(app, app);
		load.start();
		// Waits at most 60 seconds; join returns after that even if the load is still running.
		load.join(60000);
		return Robolectric.buildActivity(ConferenceHomeActivity.class, new Intent(app, ConferenceHomeActivity.class)).setup().get();
	}

	/** Taps the home tile with this label and returns the intent it starts. */
	public static Intent tapTile(ConferenceHomeActivity home, String label) {
		// The tile is found by its visible label; getNextStartedActivity then returns the intent
		// that tap started.
		HomeJobsTest.tile(home, label).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The rows a list screen shows, as its adapter builds them. */
	public static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// Passing null as the reused view makes the adapter build a fresh row for every position,
		// not only the rows on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			// Reads each row's author text field, the name as the list shows it.
			names.add(((TextView) row.findViewById(R.id.author)).getText().toString());
		}
		return names;
	}

	/** The search intent the platform delivers for onSearchRequested: the query and the app_data bundle the screen built. */
	private static Intent search(Class<?> screen, Bundle appData, String query) {
		// Built by hand with setClass, so the search goes straight to the given screen.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(SearchManager.QUERY, query);
		intent.putExtra(SearchManager.APP_DATA, appData);
		return intent;
	}

	@Test
	public void authorsTileListsPeopleSortedByNameWithFavouritesFirstAndSearch() throws Exception {
		Intent toList = tapTile(home(), RuntimeEnvironment.getApplication().getString(R.string.authors_home_text));
		assertEquals(AuthorListView.class.getName(), toList.getComponent().getClassName());
		assertEquals(ListType.AUTHORS, toList.getSerializableExtra("listType"));
		AuthorListView list = Robolectric.buildActivity(AuthorListView.class, toList).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.slide_abstract_list);
		// Opens sorted by first name: Ann, Bo, Cy, Di, Eva, Finn, Gus.
		assertEquals(Arrays.asList("Ann Lee", "Bo Ek", "Cy Oh", "Di Ng", "Eva Berg", "Finn Holm", "Gus Lund"), names(listView));
		StartTest.screenshot(list, "issue8-authors");

		list.findViewById(R.id.linear_layout_sort_button_1).performClick();
		// The first sort button switches to last-name order: Berg, Ek, Holm, Lee, Lund, Ng, Oh.
		assertEquals(Arrays.asList("Eva Berg", "Bo Ek", "Finn Holm", "Ann Lee", "Gus Lund", "Di Ng", "Cy Oh"), names(listView));

		// The star keeps the author in authorFavorites.txt; the list opened again shows a copy under its own section first.
		View holmStar = rows(listView).get(2).findViewById(R.id.cell_star_button);
		// Row 2 in last-name order is Finn Holm.
		list.favoriteOnClick(holmStar);
		AuthorListView again = Robolectric.buildActivity(AuthorListView.class, toList).setup().get();
		ListView againView = (ListView) again.findViewById(R.id.slide_abstract_list);
		assertEquals("Finn Holm", names(againView).get(0));
		// Seven people plus Holm's favourite copy make eight rows.
		assertEquals(8, againView.getAdapter().getCount());
		// The favourite section comes first as "???", then one section per first initial from Ann
		// to Gus, since the list opens in first-name order again.
		assertEquals(Arrays.asList("???", "A", "B", "C", "D", "E", "F", "G"), Arrays.asList(((AuthorTableAdapter) againView.getAdapter()).getSections()));

		// Search (27) on name, city and institution, with its own screen.
		Bundle appData = new Bundle();
		// The list type in app_data tells the screen which people to search.
		appData.putSerializable("listType", ListType.AUTHORS);
		// "MALMÖ" in upper case matches only Cy Oh, on city or institution.
		AuthorListView found = Robolectric.buildActivity(AuthorListView.class, search(AuthorListView.class, appData, "MALMÖ")).setup().get();
		assertEquals(Arrays.asList("Cy Oh"), names((ListView) found.findViewById(R.id.slide_abstract_list)));
		AuthorListView none = Robolectric.buildActivity(AuthorListView.class, search(AuthorListView.class, appData, "zzz")).setup().get();
		// With no match, the section header shows the no-match text after a leading space.
		assertEquals(" " + list.getString(R.string.search_no_match), ((TextView) none.findViewById(R.id.section_header)).getText().toString());
	}

	@Test
	public void authorRowOpensAuthorDetailPagesAndItsEvents() throws Exception {
		Intent toList = tapTile(home(), RuntimeEnvironment.getApplication().getString(R.string.authors_home_text));
		AuthorListView list = Robolectric.buildActivity(AuthorListView.class, toList).setup().get();
		// In first-name order, row 1 is Bo Ek.
		View ekRow = rows((ListView) list.findViewById(R.id.slide_abstract_list)).get(1);
		ekRow.performClick();
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(AuthorSlideView.class.getName(), toDetail.getComponent().getClassName());
		// Bo Ek is person id 2, passed as the "no" extra.
		assertEquals(2, ((NameObject) toDetail.getSerializableExtra("no")).getId());

		AuthorSlideView detail = Robolectric.buildActivity(AuthorSlideView.class, toDetail).setup().get();
		ShadowLooper.idleMainLooper();
		// The author screen has three tabs, with the note tab third.
		assertEquals(3, detail.getSupportActionBar().getTabCount());
		assertEquals(detail.getString(R.string.slide_abstract_note), detail.getSupportActionBar().getTabAt(2).getText().toString());
		StartTest.screenshot(detail, "issue8-author-detail");
		// The events page lists the entries the author (id 2) takes part in: 101, 201 and 202.
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
		// Lets the pager create the events fragment before its list is read.
		ShadowLooper.idleMainLooper();
		ListView events = (ListView) detail.findFragmentByPosition(1).getView().findViewById(R.id.slide_abstract_list);
		// The three entries 101, 201 and 202 named in the comment above.
		assertEquals(3, events.getAdapter().getCount());
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		// Moving to the note tab creates and adds its fragment.
		assertTrue(detail.findFragmentByPosition(2).isAdded());
	}

	@Test
	public void authorFromAbstractRowOpensAuthorPageWithItsEntriesAndStar() throws Exception {
		// Called only to run the start-up load; the home screen itself is not used.
		home();
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.ABSTRACTS);
		// Searching "keynote" leaves the keynote entry as the first row.
		AbstractListView abstracts = Robolectric.buildActivity(AbstractListView.class, search(AbstractListView.class, appData, "keynote")).setup().get();
		View keynoteRow = rows((ListView) abstracts.findViewById(R.id.slide_abstract_list)).get(0);
		// Tapping the people area of the keynote row opens the author page for the person it
		// names.
		abstracts.authorOnClick(keynoteRow.findViewById(R.id.abstract_cell_star_button));
		Intent toAuthor = shadowOf(abstracts).getNextStartedActivity();
		assertEquals(AuthorMain.class.getName(), toAuthor.getComponent().getClassName());

		AuthorMain author = Robolectric.buildActivity(AuthorMain.class, toAuthor).setup().get();
		StartTest.screenshot(author, "issue8-author-main");
		// The page shows the name last name first, with surrounding spaces.
		assertEquals(" Oh, Cy ", ((TextView) author.findViewById(R.id.author_author)).getText().toString());
		// Header plus the three entries that name Cy Oh (102, 203, 301).
		assertEquals(4, ((ListView) author.findViewById(R.id.slide_abstract_list)).getAdapter().getCount());
		// An entry whose listed person is the "#" placeholder hides the people line; its row reused for the next entry shows it again.
		ListView list = (ListView) author.findViewById(R.id.slide_abstract_list);
		// Unwraps the header adapter so that positions count entries only, not the header row.
		ListAdapter entries = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		NameObject placeholder = ((PdfObject) entries.getItem(0)).getAuthorsArray().get(0);
		placeholder.setFirstName("");
		// Turns the first entry's first person into the "#" placeholder in memory, only for this
		// check.
		placeholder.setLastName("#");
		View row = entries.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.moderator_layout).getVisibility());
		// Entry 1 is drawn into the row that hid the people line, so the adapter must set the line
		// visible again.
		assertEquals(View.VISIBLE, entries.getView(1, row, list).findViewById(R.id.moderator_layout).getVisibility());
		Global app = (Global) author.getApplication();
		// The button toggles: the first tap adds the author to the favourites, the second removes
		// them.
		author.findViewById(R.id.addToEventButton).performClick();
		assertTrue(app.authorIsInAuthorList((NameObject) toAuthor.getSerializableExtra("no")));
		author.findViewById(R.id.addToEventButton).performClick();
		assertFalse(app.authorIsInAuthorList((NameObject) toAuthor.getSerializableExtra("no")));
	}

	@Test
	public void attendeesFromTileAndInfoRowSortSearchAndStarPerFile() throws Exception {
		ConferenceHomeActivity home = home();
		Intent toList = tapTile(home, "Attendees");
		assertEquals(AttendersListView.class.getName(), toList.getComponent().getClassName());
		// The tile passes the file to list in the "Object" extra.
		assertEquals("deltagare.plist", toList.getStringExtra("Object"));
		AttendersListView list = Robolectric.buildActivity(AttendersListView.class, toList).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.slide_abstract_list);
		StartTest.screenshot(list, "issue8-attendees");
		// Opens sorted by last name, under the tab that names it.
		assertEquals(Arrays.asList("Ivan Petrov", "Hanna Ström", "Julia Svensson"), names(listView));
		// The second sort button's label names the active last-name sort.
		assertEquals(list.getString(R.string.last_name), ((TextView) list.findViewById(R.id.sortButton2_text)).getText().toString());
		list.findViewById(R.id.linear_layout_sort_button_1).performClick();
		// The first sort button switches to first-name order: Hanna, Ivan, Julia.
		assertEquals(Arrays.asList("Hanna Ström", "Ivan Petrov", "Julia Svensson"), names(listView));
		assertEquals(list.getString(R.string.first_name), ((TextView) list.findViewById(R.id.sortButton1_text)).getText().toString());

		// The star is kept per file in attenderFavorites.txt.
		list.favoriteOnClick(rows(listView).get(0).findViewById(R.id.cell_star_button));
		Global app = (Global) list.getApplication();
		// The same person starred in deltagare.plist is not a favourite in volunteers.plist.
		assertTrue(app.attenderIsInAttenderList(app.getAttendersList("deltagare.plist").get(0), "deltagare.plist"));
		assertFalse(app.attenderIsInAttenderList(app.getAttendersList("deltagare.plist").get(0), "volunteers.plist"));

		// The info list's PEOPLE row opens the same screen on its own file.
		Intent toInfo = tapTile(home, home.getString(R.string.info_home_text));
		InfoListView info = Robolectric.buildActivity(InfoListView.class, toInfo).setup().get();
		for (View row : rows((ListView) info.findViewById(R.id.list))) {
			// The info row whose text is "Volunteers" is tapped through the screen's click
			// handler.
			if (((TextView) row.findViewById(R.id.text)).getText().toString().equals("Volunteers")) {
				info.cellOnClick(row);
			}
		}
		Intent toVolunteers = shadowOf(info).getNextStartedActivity();
		assertEquals("volunteers.plist", toVolunteers.getStringExtra("Object"));
		AttendersListView volunteers = Robolectric.buildActivity(AttendersListView.class, toVolunteers).setup().get();
		// Volunteers also open in last-name order: Berg before Nilsson.
		assertEquals(Arrays.asList("Lina Berg", "Karl Nilsson"), names((ListView) volunteers.findViewById(R.id.slide_abstract_list)));

		// Search (27): the file searched comes in app_data as onSearchRequested packs it; matches name, city, institution.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.ATTENDERS);
		appData.putString("title", "Volunteers");
		appData.putString("Object", "volunteers.plist");
		// "berg" in lower case finds only Lina Berg among the volunteers.
		AttendersListView found = Robolectric.buildActivity(AttendersListView.class, search(AttendersListView.class, appData, "berg")).setup().get();
		assertEquals(Arrays.asList("Lina Berg"), names((ListView) found.findViewById(R.id.slide_abstract_list)));
		appData.putString("Object", "deltagare.plist");
		// With the file switched to deltagare.plist, "institute" matches only Ivan Petrov.
		found = Robolectric.buildActivity(AttendersListView.class, search(AttendersListView.class, appData, "institute")).setup().get();
		assertEquals(Arrays.asList("Ivan Petrov"), names((ListView) found.findViewById(R.id.slide_abstract_list)));
	}

	@Test
	public void attendeeRowOffersCallMailAndAddContact() throws Exception {
		Intent toList = tapTile(home(), "Attendees");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+46700000000");
		AttendersListView list = Robolectric.buildActivity(AttendersListView.class, toList).setup().get();
		List<View> rows = rows((ListView) list.findViewById(R.id.slide_abstract_list));

		rows.get(2).performClick(); // Julia Svensson: no phone, no e-mail
		// A person with no phone and no e-mail opens no dialog on tap.
		assertNull(ShadowDialog.getLatestDialog());
		rows.get(1).performClick(); // Hanna Ström
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		StartTest.screenshot(list, "issue8-attendee-dialog");
		// The dialog title puts the last name first.
		assertEquals("Ström, Hanna", ((TextView) dialog.findViewById(R.id.dialog_attender_title)).getText().toString());

		dialog.findViewById(R.id.dialog_attender_tel).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		// The phone option calls at once with ACTION_CALL, not through the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+46460000501", call.getDataString());

		dialog.findViewById(R.id.dialog_attender_email).performClick();
		// The mail intent is carried in the started intent's EXTRA_INTENT, with type
		// message/rfc822 and the address as the first EXTRA_EMAIL entry.
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("hanna.strom@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		dialog.findViewById(R.id.dialog_attender_add_contact).performClick();
		Intent contact = shadowOf(list).getNextStartedActivity();
		// Adding a contact starts an insert with the phone number and the full name, first name
		// first.
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
		assertEquals("+46460000501", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Hanna Ström", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	private static NameObject person(int id, String first, String last, boolean favourite) {
		// Builds a person directly, with no data files involved, for the comparator and adapter
		// checks.
		NameObject no = new NameObject();
		no.setId(id);
		no.setFirstName(first);
		no.setLastName(last);
		no.setFavorited(favourite);
		return no;
	}

	@Test
	public void nameSortsKeepEachSectionTogetherInSwedishOrderWithFavouritesFirst() {
		// Seven entries: Ng has an empty first name, and Nils Ahl appears twice with id 5, once as
		// a favourite.
		ArrayList<NameObject> people = new ArrayList<NameObject>(Arrays.asList(person(1, "Örjan", "Lind", false),
				person(2, "Åsa", "Berg", false), person(3, "Äda", "Ek", false), person(4, "", "Ng", false),
				person(5, "Nils", "Ahl", false), person(6, "Zed", "Ohm", false), person(5, "Nils", "Ahl", true)));
		Collections.sort(people, new NameObjectFirstComparator());
		AuthorTableAdapter adapter = new AuthorTableAdapter(RuntimeEnvironment.getApplication(), R.layout.custom_row_view, R.id.title,
				people, AuthorSort.FIRST, ListType.AUTHORS_FAVORITES, null);
		// The favourite section "???" comes first, and Å, Ä and Ö come after Z as in Swedish
		// order.
		assertEquals(Arrays.asList("???", "N", "Z", "Å", "Ä", "Ö"), Arrays.asList(adapter.getSections()));
		// With the favourite at position 0, Ng's empty first name sorts right after it, at
		// position 1.
		assertEquals("Ng", people.get(1).getLastName());

		Collections.sort(people, new NameObjectLastComparator());
		// The sections are rebuilt for the new sort without building a new adapter.
		adapter.updateSectionList(AuthorSort.LAST);
		// Last initials Ahl, Berg, Ek, Lind, Ng and Ohm give A, B, E, L, N and O after the
		// favourite section.
		assertEquals(Arrays.asList("???", "A", "B", "E", "L", "N", "O"), Arrays.asList(adapter.getSections()));
		// Sorting by last name also keeps the favourite Nils Ahl first.
		assertTrue(people.get(0).isFavorited());
	}

	@Test
	public void firstAuthorAndAttendeeFavouritesNeedNoStoredList() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		NameObject no = person(1, "Bo", "Ek", false);
		// The first favourite is added while no favourites list has been built in this test.
		app.addOrDeleteNameObjectToAuthorFavorites(no);
		assertTrue(app.authorIsInAuthorList(no));
		// The attendee favourite is added for one file, and the check looks in that same file.
		app.addOrDeleteNameObjectToAttenderFavorites(no, "deltagare.plist");
		assertTrue(app.attenderIsInAttenderList(no, "deltagare.plist"));
	}
}
