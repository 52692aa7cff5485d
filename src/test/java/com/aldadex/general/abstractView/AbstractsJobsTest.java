/*
 * Robolectric tests of the abstracts list screen. One test reaches the screen from its home tile,
 * picks the "Research" category in the filter screen opened on first start, and hands the filter's
 * result back. It then checks the listed titles and which screen each row opens. The other test
 * builds the search intent directly and checks the matches and the action bar title. Both use
 * AuthorJobsTest's helpers to load start-up data, tap tiles and build rows, so the sample data
 * those helpers load decides every expected title and id.
 */
package com.aldadex.general.abstractView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AuthorJobsTest;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 45 (browse abstracts) and its search (27), from the home tile on the sample scheme.plist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbstractsJobsTest {

	/**
	 * Builds every row from the abstract list's adapter through AuthorJobsTest.rows and reads each
	 * row's title text, in adapter order; rows outside the visible area are included.
	 */
	private static List<String> titles(AbstractListView screen) {
		List<String> titles = new ArrayList<String>();
		for (View row : AuthorJobsTest.rows((ListView) screen.findViewById(R.id.slide_abstract_list))) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void abstractsTileListsAbstractsByAuthorAndRowsOpenOralOrSlideView() throws Exception {
		// The tile is found by its label text, so the label resource decides which tile is tapped.
		Intent toList = AuthorJobsTest.tapTile(AuthorJobsTest.home(), RuntimeEnvironment.getApplication().getString(R.string.abstract_home_text));
		assertEquals(AbstractListView.class.getName(), toList.getComponent().getClassName());
		AbstractListView list = Robolectric.buildActivity(AbstractListView.class, toList).setup().get();
		// The first start opens the category filter; the list shows the entries of the chosen categories.
		Intent toFilter = shadowOf(list).getNextStartedActivityForResult().intent;
		// The list asks for a result from the filter screen, so the filter is built from the very
		// intent the list started.
		assertEquals(FilterListView.class.getName(), toFilter.getComponent().getClassName());
		FilterListView filter = Robolectric.buildActivity(FilterListView.class, toFilter).setup().get();
		// The category list is found as the first child of the filter's content view.
		ListView categories = (ListView) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
		// Before any category is chosen, the list has no rows.
		assertEquals(0, titles(list).size());
		for (int i = 0; i < categories.getCount(); i++) {
			if (categories.getItemAtPosition(i).equals("Research")) {
				// Each position whose item equals "Research" gets a click with a freshly built row
				// view; the filter records the choice in the result it sets.
				categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
			}
		}
		// Hands the filter's result code and intent back to the list, as the platform does when
		// the filter finishes; without this the list stays empty.
		shadowOf(list).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Entries with an abstract URL or a poster type, on the author tab: by the people shown, last name first
		// (nobody shown first).
		List<String> titles = titles(list);
		assertEquals(Arrays.asList("Poster: Badge counts", "Measuring attendance", "Schedules that work", "Research track",
				"Keynote: Open data"), titles);
		StartTest.screenshot(list, "issue8-abstracts");

		List<View> rows = AuthorJobsTest.rows((ListView) list.findViewById(R.id.slide_abstract_list));
		// Rows are picked by title position, so the taps do not depend on a fixed row order.
		rows.get(titles.indexOf("Research track")).performClick();
		Intent toOral = shadowOf(list).getNextStartedActivity();
		assertEquals(OralMain.class.getName(), toOral.getComponent().getClassName());
		// The research-track row carries event 200 to the oral presentation screen.
		assertEquals(200, ((PdfObject) toOral.getSerializableExtra("pdf")).getId());
		rows.get(titles.indexOf("Poster: Badge counts")).performClick();
		Intent toSlide = shadowOf(list).getNextStartedActivity();
		assertEquals(AbstractSlideView.class.getName(), toSlide.getComponent().getClassName());
		// The poster row opens the detail screen with the from_abstract flag set.
		assertTrue(toSlide.getBooleanExtra("from_abstract", false));
	}

	@Test
	public void searchMatchesTitleOrFirstAuthor() throws Exception {
		AuthorJobsTest.home();
		Bundle appData = new Bundle(); // as onSearchRequested packs it
		appData.putSerializable("listType", ListType.ABSTRACTS);
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), AbstractListView.class);
		search.putExtra(SearchManager.APP_DATA, appData);
		// The query is upper case and still matches "Ek", so matching ignores case.
		search.putExtra(SearchManager.QUERY, "EK");
		AbstractListView found = Robolectric.buildActivity(AbstractListView.class, search).setup().get();
		// "Welcome address" and "Schedules that work" by Bo Ek; Measuring attendance has him only as co-author.
		assertEquals(Arrays.asList("Schedules that work", "Welcome address"), titles(found));
		// The action bar title shows the raw query.
		assertEquals("EK", found.getSupportActionBar().getTitle());
	}
}
