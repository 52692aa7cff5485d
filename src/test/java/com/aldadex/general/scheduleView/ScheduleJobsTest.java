/*
 * Robolectric tests that drive the schedule screens end to end on the sample conference data. Most
 * tests run the start-up load with load(), often store a category choice, reach the schedule list
 * or graphical schedule through a home tile, and then check rows, section headers and started
 * intents. rows/titles/row rebuild list rows through the adapter's getView, and
 * eventViews/events/event walk the graphical grid, marking each room's end with null or "|".
 * Screens hand off through queued intents read with started() and results fed back with
 * receiveResult, so tests must keep the order show, click, started, receiveResult. All helpers
 * share the one Global application instance, which holds the loaded events, favourites and
 * category choice.
 */
package com.aldadex.general.scheduleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeJobsTest;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapter;
import com.aldadex.general.TestServer;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.nok2014.StartTest;
import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * Jobs 14, 15, 25-30: the schedule list and the graphical schedule on the sample data (3 days in May 2014, so
 * "today" is past the conference), started from the home tiles after the start-up load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobsTest {
	/**
	 * The four categories in the order the filter screen lists them, as job26 asserts. Position 3
	 * is "Workshop" and position 2 is "Research", which are the rows job26 and job30 tap. Storing
	 * all four as the choice lets every categorised event through.
	 */
	public static final List<String> ALL = Arrays.asList("Plenary", "Social", "Research", "Workshop");
	/**
	 * A Robolectric system property, so it is JVM-wide. It is set before and cleared after each
	 * test, so it does not carry over into other test classes run in the same JVM.
	 */
	public static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	/** As on a device, the day gallery reports a selection when it is laid out (never while hidden). */
	@Before
	public void realGallerySelection() {
		// Set before any activity is built, so the property already applies when the test's
		// activities are created.
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void shadowGallerySelection() {
		// clearProperty removes the property rather than setting it to "false", so it is unset
		// again as it was before the test.
		System.clearProperty(REAL_SPINNER);
	}

	/**
	 * Every helper reads this same application object, so whatever load() or
	 * writeSelectedCategories stores is what the activities under test see.
	 */
	public static Global app() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** The start-up load that the splash screen runs (storage files, plists, zips). */
	public static Global load() {
		// Calls run() directly instead of start(), so most of the load finishes on the test thread
		// before load() returns. The unzip that job29 polls for still runs on a thread of its own.
		new BackgroundThread(app(), app()).run();
		return app();
	}

	/** Builds the home grid, taps the tile with this label and pauses home, as the OS does. */
	public static Intent tile(String label) {
		// setup() takes home through create, start and resume, so the tile grid exists before the
		// tile is looked up by label.
		ActivityController<ConferenceHomeActivity> home = Robolectric.buildActivity(ConferenceHomeActivity.class,
				new Intent(app(), ConferenceHomeActivity.class)).setup();
		HomeJobsTest.tile(home.get(), label).performClick();
		// The pause is not required to record the intent, because the shadow recorded it during
		// the click.
		home.pause();
		// Only the first intent started by the click is returned. Any later ones stay queued on
		// this home instance, which nothing reads again.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	/** The started activity of this class (a slow run may also start the splash, which is skipped). */
	public static Intent started(Activity a, Class<?> c) {
		// Drains the activity's started-intent queue. Intents for other classes are consumed and
		// lost, so a second call for the same class only sees intents started after this one.
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null) {
			// Intents without a component, such as an implicit ACTION_VIEW, are skipped and never
			// match.
			if (next.getComponent() != null && next.getComponent().getClassName().equals(c.getName())) {
				return next;
			}
		}
		throw new AssertionError(c.getSimpleName() + " was not started");
	}

	public static <T extends Activity> T show(Class<T> c, Intent intent) {
		// visible() attaches the window so views get laid out. Idling the main looper then runs
		// tasks posted during creation, such as the gallery's selection callback.
		T a = Robolectric.buildActivity(c, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	public static ScheduleListView openList() {
		return show(ScheduleListView.class, tile("Program"));
	}

	/** The rows as the list's adapter builds them. */
	static List<View> rows(ScheduleListView list) {
		// Each call builds fresh, detached rows by calling getView with a null convertView for
		// every position. Assertions therefore see what the adapter binds, whether or not the
		// ListView has laid that row out.
		ListView lv = (ListView) list.findViewById(R.id.slide_abstract_list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	static List<String> titles(ScheduleListView list) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(list)) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	public static View row(ScheduleListView list, String title) {
		// Builds all rows twice, once for the titles and once for the views. An absent title gives
		// indexOf -1, and get(-1) then throws IndexOutOfBoundsException. With duplicate titles,
		// the first row wins.
		return rows(list).get(titles(list).indexOf(title));
	}

	public static void selectDay(ScheduleListView list, int day) {
		((Gallery) list.findViewById(R.id.gallerySpinner)).setSelection(day);
		// setSelection alone does not report the new day; the layout pass that follows does.
		layout(list);
	}

	/** A layout pass, in which the gallery reports its selection. */
	static void layout(Activity a) {
		// requestLayout only schedules the pass. Idling the looper runs it, and the gallery then
		// tells the list the selected day.
		a.findViewById(R.id.gallerySpinner).requestLayout();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void job25_browseScheduleOpensOnLastDayWithDayGalleryTabsRowsAndDetail() throws Exception {
		// Storing every category as the choice lets every categorised event onto the list.
		load().writeSelectedCategories(new HashSet<String>(ALL));
		Intent toList = tile("Program");
		assertEquals(ListType.SCHEDULE, toList.getSerializableExtra("listType"));
		ScheduleListView list = show(ScheduleListView.class, toList);
		StartTest.screenshot(list, "schedule-list");

		// One gallery cell a conference day; today (after the conference) is clamped to the last day.
		Gallery gallery = (Gallery) list.findViewById(R.id.gallerySpinner);
		ImageAdapter days = (ImageAdapter) gallery.getAdapter();
		// Three conference days give positions 0 to 2. Today lies after the last day and is
		// clamped to position 2.
		assertEquals(3, days.getNbrOfDays());
		assertEquals(2, gallery.getSelectedItemPosition());
		// The day adapter's textViews hold two views per day in these checks, so day 2's weekday
		// and date sit at indices 4 and 5.
		assertEquals("Thursday", days.textViews[4].getText().toString());
		assertEquals("22 May", days.textViews[5].getText().toString());
		assertEquals(Arrays.asList("Workshop: Visualisation", "Closing plenary"), titles(list));

		// Day 2 of the conference, ordered by start time with a section a start time; the poster (P) is hidden.
		selectDay(list, 1);
		assertEquals(Arrays.asList("Research track", "Measuring attendance", "Schedules that work", "Breakout: Tools",
				"Breakout: Methods", "Conference dinner"), titles(list));
		TableAdapter adapter = (TableAdapter) ((ListView) list.findViewById(R.id.slide_abstract_list)).getAdapter();
		// One section per distinct start time. Section 2 (11.00) starts at row 3 because 09.00
		// holds one row and 10.00 holds two: rows 0, then 1 and 2, then 3 for "Breakout: Tools".
		assertEquals(Arrays.asList("09.00", "10.00", "11.00", "11.15", "19.00"), Arrays.asList(adapter.getSections()));
		assertEquals(3, adapter.getPositionForSection(2));

		// A row: people, room, categories, colour bar of the first category, counter, map button.
		View row = row(list, "Research track");
		assertEquals("Room B ", ((TextView) row.findViewById(R.id.room)).getText().toString());
		assertEquals("Research", ((TextView) row.findViewById(R.id.category)).getText().toString());
		// 0xFF548235 is a negative int literal, and getColor also returns an int, so both widen to
		// the same long in assertEquals.
		assertEquals(0xFF548235, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.cell_left_bar_layout)
				.getBackground()).getColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.cell_see_map_button).getVisibility());
		row = row(list, "Breakout: Tools");
		assertEquals("Cy Oh", ((TextView) row.findViewById(R.id.author)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.abstract_cell_star_button).getVisibility());

		// The room tab orders by room, with a header where the room changes.
		list.findViewById(R.id.sortButton2).performClick();
		assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));

		// A row opens the event.
		row(list, "Breakout: Tools").performClick();
		// started() skips any splash the slow path may also have started.
		Intent toEvent = started(list, AbstractSlideView.class);
		assertEquals("Breakout: Tools", ((PdfObject) toEvent.getSerializableExtra("pdf")).getTitle());
	}

	@Test
	public void job26_categoryFilterSavesTheChoiceForListGraphicalAndIsInFilter() throws Exception {
		load();
		ScheduleListView list = openList();
		// The first start opens the filter with every category and none chosen.
		Intent toFilter = started(list, FilterListView.class);
		// With no saved choice, the first start offers all four categories with none ticked, and
		// the list shows no rows until a choice comes back.
		assertEquals(ALL, toFilter.getSerializableExtra("list"));
		assertTrue(((HashSet<?>) toFilter.getSerializableExtra("selected")).isEmpty());
		assertTrue(titles(list).isEmpty());

		FilterListView filter = show(FilterListView.class, toFilter);
		// The filter's only content child is its ListView.
		ListView choices = (ListView) ((android.view.ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
		// Tapping position 3 ticks "Workshop", the only category in the result.
		choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
		StartTest.screenshot(filter, "schedule-filter");
		// The filter answers with result code 100 rather than RESULT_OK, and the test passes that
		// same code to the list.
		assertEquals(100, shadowOf(filter).getResultCode());
		Intent result = shadowOf(filter).getResultIntent();
		assertEquals(new HashSet<String>(Arrays.asList("Workshop")), result.getSerializableExtra("selected"));
		// The filter stores the choice in Global itself, before the list ever receives the result.
		assertEquals(new HashSet<String>(Arrays.asList("Workshop")), app().getSelectedCategories());

		// The list keeps only the chosen category; Global.isInFilter lets it in and others out.
		shadowOf(list).receiveResult(toFilter, 100, result);
		assertEquals(Arrays.asList("Workshop: Visualisation"), titles(list));
		// A day change keeps an event whose second category (Research, Workshop) is the chosen one.
		selectDay(list, 1);
		assertEquals(Arrays.asList("Breakout: Methods"), titles(list));
		// Moving to another day and back rebuilds day 1, and the choice still applies.
		selectDay(list, 2);
		selectDay(list, 1);
		assertEquals(Arrays.asList("Breakout: Methods"), titles(list));
		ArrayList<PdfObject> scheme = app().getAbstractList();
		// Positions in the loaded event list. The title checks guard against a change in load
		// order.
		PdfObject workshop = scheme.get(4), plenary = scheme.get(13);
		assertEquals("Hands-on mapping", workshop.getTitle());
		assertTrue(app().isInFilter(workshop));
		assertFalse(app().isInFilter(plenary));

		// The category tab opens the filter again with the saved choice ticked; unticking it empties the list.
		list.findViewById(R.id.sortButton4).performClick();
		toFilter = started(list, FilterListView.class);
		filter = show(FilterListView.class, toFilter);
		choices = (ListView) ((android.view.ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(choices.isItemChecked(3));
		choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
		shadowOf(list).receiveResult(toFilter, 100, shadowOf(filter).getResultIntent());
		// After the last tick is removed, the list shows nothing, while isInFilter below still
		// admits an event with a category.
		assertTrue(titles(list).isEmpty());
		assertTrue(app().getSelectedCategories().isEmpty());
		assertTrue("no choice lets every event with a category through", app().isInFilter(plenary));
	}

	@Test
	public void job27_searchFindsPeopleOverAllDaysInDayAndTimeOrderOrSaysNoMatch() throws Exception {
		load().writeSelectedCategories(new HashSet<String>(ALL));
		ScheduleListView list = openList();
		// onSearchRequested returns true when the search request is accepted.
		assertTrue(list.onSearchRequested());

		// The search the system hands back to the schedule list, with the list's app_data.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.SCHEDULE);
		appData.putSerializable("daySearch", 2);
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app(), ScheduleListView.class)
				.putExtra(SearchManager.QUERY, "berg").putExtra(SearchManager.APP_DATA, appData);
		ScheduleListView found = show(ScheduleListView.class, search);
		StartTest.screenshot(found, "schedule-search");
		assertEquals("berg", found.getSupportActionBar().getTitle());
		assertEquals(View.GONE, found.findViewById(R.id.gallerySpinner).getVisibility());
		// The three results span the first and last days, so the search covers all days despite
		// daySearch 2 being set.
		assertEquals(Arrays.asList("Hands-on mapping", "Data cleaning lab", "Workshop: Visualisation"), titles(found));

		// The graphical view searches through the schedule list (its default searchable), by room here.
		android.content.pm.ActivityInfo graphical = app().getPackageManager().getActivityInfo(
				new android.content.ComponentName(app(), GraphicalSchedule.class), android.content.pm.PackageManager.GET_META_DATA);
		// The graphical view has no search of its own. Its manifest meta-data names the schedule
		// list as the default searchable.
		assertEquals(ScheduleListView.class.getName(), graphical.metaData.getString("android.app.default_searchable"));
		appData.remove("daySearch");
		// The query "Room C" matches the room, not people.
		found = show(ScheduleListView.class, search.putExtra(SearchManager.QUERY, "Room C"));
		assertEquals(Arrays.asList("Data cleaning lab", "Breakout: Methods", "Conference dinner", "Workshop: Visualisation"), titles(found));

		// Over several days one start time heads two sections; fast scroll takes each to its own first row.
		found = show(ScheduleListView.class, search.putExtra(SearchManager.QUERY, "Room"));
		TableAdapter adapter = (TableAdapter) ((ListView) found.findViewById(R.id.slide_abstract_list)).getAdapter();
		// Results are ordered by day, then by time, so 09.00 appears twice. The first two sections
		// hold one row each, so section 2, the first 09.00, starts at row 2, and the later 09.00
		// is section 6.
		assertEquals(Arrays.asList("11.00", "13.00", "09.00", "10.00", "11.15", "19.00", "09.00"), Arrays.asList(adapter.getSections()));
		assertEquals(2, adapter.getPositionForSection(2));

		found = show(ScheduleListView.class, search.putExtra(SearchManager.QUERY, "nothing like this"));
		assertTrue(titles(found).isEmpty());
		// With no match, the section header shows the no-match string with a leading space.
		assertEquals(" " + found.getString(R.string.search_no_match),
				((TextView) found.findViewById(R.id.section_header)).getText().toString());
	}

	@Test
	public void job28_starTogglesFavouriteAsksOnceForRemindersAndAnimatesCounter() throws Exception {
		// The test server is started before the load and the favourite taps.
		TestServer.start();
		load().writeSelectedCategories(new HashSet<String>(ALL));
		app().getUnconferenceMap().remove("104");
		ScheduleListView list = openList();
		selectDay(list, 0);
		View row = row(list, "Welcome address");
		View star = row.findViewById(R.id.abstract_cell_star_button);
		TextView counter = (TextView) row.findViewById(R.id.abstract_cell_star_text);
		// The welcome address starts with a count of 12.
		assertEquals("12", counter.getText().toString());
		// A counted event with no count yet shows 0, also on a row last used for another event.
		ListView lv = (ListView) list.findViewById(R.id.slide_abstract_list);
		// Passing the "Opening session" row as convertView forces the adapter to reuse it. The
		// counter must be rebound to "0" rather than keep the old row's value.
		View reused = lv.getAdapter().getView(titles(list).indexOf("Hands-on mapping"), row(list, "Opening session"), lv);
		assertEquals("0", ((TextView) reused.findViewById(R.id.abstract_cell_star_text)).getText().toString());

		star.performClick();
		// The tap adds one at once, 12 to 13, and starts an animation on the counter.
		assertEquals("13", counter.getText().toString());
		assertNotNull("the counter animates", counter.getAnimation());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the first favourite asks about reminders", ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the positive button posted before the reminder setting is read.
		ShadowLooper.idleMainLooper();
		assertTrue(app().getUseLocalPush());
		// The tag under R.string.selected holds the Integer 1 or 0. The comparison is of objects,
		// so a Long or Boolean tag would fail.
		assertEquals(1, star.getTag(R.string.selected));
		// The favourite is written to favorites.txt in the storage path straight away.
		assertTrue(new File(app().getStoragePath(), "favorites.txt").length() > 0);
		PdfObject welcome = app().getFavoritesList().get(0);
		assertEquals(101, welcome.getId());

		// The second tap takes it off again, without asking.
		ShadowAlertDialog.reset();
		star.performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, star.getTag(R.string.selected));
		// The second tap takes one off again, 13 back to 12.
		assertEquals("12", counter.getText().toString());
		assertFalse(app().pdfIsInFavorites(welcome));
		assertTrue(app().getFavoritesList().isEmpty());
	}

	@Test
	public void job29_programmeButtonOpensTheProgrammePdfInTheViewer() throws Exception {
		File programme = new File(load().getStoragePath(), "programme.pdf");
		// The start-up load unzips it from raw/abstracts on a thread of its own.
		for (int i = 0; i < 200 && !programme.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(programme.exists());
		ScheduleListView list = openList();
		View button = list.findViewById(R.id.schedulePdfOverviewButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The viewer is started with ACTION_VIEW on a file path, not through an in-app intent with
		// extras.
		Intent toPdf = started(list, MuPDFActivity.class);
		assertEquals(Intent.ACTION_VIEW, toPdf.getAction());
		assertEquals(programme.getAbsolutePath(), toPdf.getData().getPath());
		// Showing the viewer checks only that it starts with this intent without throwing.
		show(MuPDFActivity.class, toPdf);
	}

	/** The event views of the graphical view, room by room, with null between rooms. */
	static List<View> eventViews(GraphicalSchedule g) {
		// The layout holds one child group per room, and each child of a room is one event view.
		android.view.ViewGroup rooms = (android.view.ViewGroup) g.findViewById(R.id.graphical_schedule_schedule_layout);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < rooms.getChildCount(); i++) {
			android.view.ViewGroup room = (android.view.ViewGroup) rooms.getChildAt(i);
			for (int j = 0; j < room.getChildCount(); j++) {
				views.add(room.getChildAt(j));
			}
			// The null marks where a room ends, so events of neighbouring rooms can be told apart.
			views.add(null);
		}
		return views;
	}

	static List<String> events(GraphicalSchedule g) {
		List<String> titles = new ArrayList<String>();
		for (View v : eventViews(g)) {
			// Each event view is tagged with its PdfObject, and "|" stands in the list for each
			// room's end.
			titles.add(v == null ? "|" : ((PdfObject) v.getTag()).getTitle());
		}
		return titles;
	}

	static View event(GraphicalSchedule g, String title) {
		// As with row(), an absent title makes indexOf return -1 and get throws.
		return eventViews(g).get(events(g).indexOf(title));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void job30_graphicalScheduleShowsRoomsByHoursTurnsDaysOpensStarsFiltersAndReturnsTheDay() throws Exception {
		load().writeSelectedCategories(new HashSet<String>(ALL));
		ScheduleListView list = openList();
		list.findViewById(R.id.scheduleOverviewButton).performClick();
		Intent toGraphical = started(list, GraphicalSchedule.class);
		// The overview button passes the list's selected day, the last one (2), to the graphical
		// view.
		assertEquals(2, toGraphical.getIntExtra("currentDay", -1));
		GraphicalSchedule g = show(GraphicalSchedule.class, toGraphical);
		assertEquals("Thursday\n22 May", text(g, R.id.graphical_schedule_title_text));
		assertEquals(Arrays.asList("Closing plenary", "|", "Workshop: Visualisation", "|"), events(g));
		assertEquals(View.VISIBLE, g.findViewById(R.id.graphical_schedule_previous_day).getVisibility());
		// On the last day, the next-day arrow is INVISIBLE rather than GONE, so the title keeps
		// its place.
		assertEquals(View.INVISIBLE, g.findViewById(R.id.graphical_schedule_next_day).getVisibility());

		// The previous day: one row a room, hour lines drawn once the grid has its size, the headers follow the scroll.
		g.findViewById(R.id.graphical_schedule_previous_day).performClick();
		// The hour lines are added in a task posted once the grid is measured, so the looper must
		// run before they are counted.
		ShadowLooper.idleMainLooper();
		assertEquals("Wednesday\n21 May", text(g, R.id.graphical_schedule_title_text));
		assertEquals(Arrays.asList("Breakout: Tools", "|", "Measuring attendance", "Research track", "Schedules that work", "|",
				"Breakout: Methods", "Conference dinner", "|"), events(g));
		assertEquals(View.VISIBLE, g.findViewById(R.id.graphical_schedule_next_day).getVisibility());
		assertTrue(((android.view.ViewGroup) g.findViewById(R.id.graphical_schedule_schedule_lines)).getChildCount() > 0);
		g.findViewById(R.id.graphical_schedule_two_d_scroll_view).scrollTo(300, 0);
		// A horizontal scroll of 300 sets the time header's left margin to -300, so the header
		// moves with the grid.
		assertEquals(-300, ((android.view.ViewGroup.MarginLayoutParams) g.findViewById(R.id.graphical_schedule_time_layout)
				.getLayoutParams()).leftMargin);
		StartTest.screenshot(g, "graphical-schedule");

		// The star toggles the favourite; a tap on the event opens it.
		View star = event(g, "Schedules that work").findViewById(R.id.graphical_schedule_event_star);
		star.performClick();
		// The star's tag holds the event it toggles.
		PdfObject talk = (PdfObject) star.getTag();
		assertTrue(app().pdfIsInFavorites(talk));
		star.performClick();
		assertFalse(app().pdfIsInFavorites(talk));
		event(g, "Schedules that work").performClick();
		assertEquals(talk, started(g, AbstractSlideView.class).getSerializableExtra("pdf"));

		// The category button filters the grid through FilterListView: taking Research off leaves events of other categories.
		g.findViewById(R.id.categoryButton).performClick();
		Intent toFilter = started(g, FilterListView.class);
		FilterListView filter = show(FilterListView.class, toFilter);
		ListView choices = (ListView) ((android.view.ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
		// Position 2 is "Research". Since all four were ticked, this tap takes it off.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		shadowOf(g).receiveResult(toFilter, 100, shadowOf(filter).getResultIntent());
		// Only the third room still has events, and rooms left with no events add no group at all.
		assertEquals(Arrays.asList("Breakout: Methods", "Conference dinner", "|"), events(g));

		// Back hands the day to the list, which selects it.
		g.onBackPressed();
		// Back from the overview returns GRAPHICAL_SCHEDULE_RESULT with the day shown, which is
		// day 1 after the earlier previous-day tap.
		assertEquals(GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT, shadowOf(g).getResultCode());
		shadowOf(list).receiveResult(toGraphical, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		// The list selects the returned day only once a layout pass lets the gallery report it.
		layout(list);
		assertEquals(1, ((Gallery) list.findViewById(R.id.gallerySpinner)).getSelectedItemPosition());
		assertEquals("Research track", titles(list).get(0));
	}

	@Test
	public void job30_aConferenceOverTheSpringClockChangeKeepsItsLastDay() throws Exception {
		load();
		TimeZone zone = TimeZone.getDefault();
		// Uses a default time zone whose spring clock change falls inside the conference. The old
		// zone is put back in finally because the default is JVM-wide.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		try {
			// A three-day span that includes the 23-hour day. A day count taken as elapsed
			// milliseconds over 24 hours would come out one short and hide the next-day arrow on
			// day 1.
			app().getCL().setStartDate("2014-03-29");
			app().getCL().setEndDate("2014-03-31");
			GraphicalSchedule g = show(GraphicalSchedule.class, new Intent(app(), GraphicalSchedule.class)
					.putExtra("listType", ListType.SCHEDULE).putExtra(GraphicalSchedule.CURRENT_DAY, 1));
			assertEquals(View.VISIBLE, g.findViewById(R.id.graphical_schedule_next_day).getVisibility());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void job14_timetableTileOpensTheGraphicalScheduleInsteadOfTheList() throws Exception {
		load();
		Intent toList = tile("Timetable");
		// The "Timetable" tile opens the list with GRAPHICAL_FIRST set. The list then finishes at
		// once and starts the graphical view.
		assertTrue(toList.getBooleanExtra(ScheduleListView.GRAPHICAL_FIRST, false));
		ScheduleListView list = show(ScheduleListView.class, toList);
		assertTrue(list.isFinishing());
		Intent toGraphical = started(list, GraphicalSchedule.class);
		assertEquals(ListType.SCHEDULE, toGraphical.getSerializableExtra("listType"));
		// The flag asks the graphical view to leave without an animation when back is pressed.
		assertTrue(toGraphical.getBooleanExtra("noAnimationOnBack", false));
		GraphicalSchedule g = show(GraphicalSchedule.class, toGraphical);
		assertEquals("Tuesday\n20 May", text(g, R.id.graphical_schedule_title_text));
		assertEquals(Arrays.asList("Welcome address", "Opening session", "Keynote: Open data", "Coffee break", "|",
				"Hands-on mapping", "|", "Data cleaning lab", "|"), events(g));
		g.onBackPressed();
		assertTrue(g.isFinishing());
		// Opened this way, back finishes with RESULT_CANCELED rather than the day result job30
		// receives.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
	}

	@Test
	public void job15_breakoutTileShowsOnlyThatSessionTypeDayByDay() throws Exception {
		load();
		Intent toGraphical = tile("Breakouts");
		assertEquals(ListType.BREAKOUT_SESSIONS, toGraphical.getSerializableExtra("listType"));
		// "BO" is the session type used to pick the breakout events.
		assertEquals("BO", toGraphical.getStringExtra("workshopType"));
		GraphicalSchedule g = show(GraphicalSchedule.class, toGraphical);
		assertEquals(View.GONE, g.findViewById(R.id.searchButton).getVisibility());
		// The first day has no breakouts, so the empty notice shows until the next day.
		assertEquals(View.VISIBLE, g.findViewById(R.id.graphical_schedule_nothing_to_show).getVisibility());
		g.findViewById(R.id.graphical_schedule_next_day).performClick();
		assertEquals(View.GONE, g.findViewById(R.id.graphical_schedule_nothing_to_show).getVisibility());
		assertEquals(Arrays.asList("Breakout: Tools", "|", "Breakout: Methods", "|"), events(g));
		StartTest.screenshot(g, "graphical-breakouts");
	}

	/** A schedule entry's session text, its copy, its order by first author and its dictionary form. */
	@Test
	public void entryKeepsItsSessionTextCopyAuthorOrderAndCategories() {
		// Positions 1 and 2 of the loaded list are the welcome address and the keynote.
		PdfObject welcome = app().getAbstractList().get(1), keynote = app().getAbstractList().get(2);
		// Session info is the session name, a line break, then the people with their institutions.
		assertEquals("Opening\nBo Ek, Uppsala Example Institute", welcome.getSessionInfo(false));
		assertTrue(new PdfObject(welcome).otherAttributesEqual(welcome));
		// compare orders the welcome before the keynote in both argument orders.
		assertTrue(welcome.compare(welcome, keynote) < 0 && welcome.compare(keynote, welcome) > 0);
		// Writing the entry to a dictionary and reading it back through the constructor keeps its
		// categories.
		assertEquals(welcome.getCategories(), new PdfObject(welcome.toDictionary()).getCategories());
	}
}
