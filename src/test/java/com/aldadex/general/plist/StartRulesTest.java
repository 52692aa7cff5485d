/*
 * Checks parsing rules without going through the start screens. It covers a plist written to the
 * storage path overriding the bundled one, a broken plist falling back, the home logo span, the
 * conference end date, a missing people list and the room sort order. HOME is a minimal
 * home_config plist with one row of two buttons, one of them carrying a Selector. write() puts
 * text files into the app's storage directory, where PlistHelper.parseFile finds them.
 */
package com.aldadex.general.plist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldadex.general.Comparators.RoomExhibitorStringComparator;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.global.Global;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The parsing rules the start rests on: where a plist is read from, how the home grid and the conference days are read, and how rooms sort. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	/**
	 * One row by two columns, matching its two Config entries: a LOGO cell and a Map cell whose
	 * Selector becomes the button's method.
	 */
	private static final String HOME = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>Others</key><dict><key>nbrOfRows</key><integer>1</integer><key>nbrOfColoumns</key><integer>2</integer></dict>"
			+ "<key>Config</key><array>"
			+ "<dict><key>Controller</key><string>LOGO</string></dict>"
			+ "<dict><key>Controller</key><string>Map</string><key>Selector</key><string>mapButtonOnClick</string></dict>"
			+ "</array></dict></plist>";

	private static void write(Global app, String name, String text) throws Exception {
		File dir = new File(app.getStoragePath());
		// mkdirs creates the storage directory if it does not exist yet.
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	@Test
	public void storedPlistWinsOverBundledAndBrokenOneFallsBack() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		HomeConfig bundled = app.getHomeConfig();
		// The bundled grid has exactly one button per cell.
		assertEquals(bundled.getNbrOfRows() * bundled.getNbrOfColoumns(), bundled.getButtons().size());

		write(app, "home_config.plist", HOME);
		// The same name is passed twice; the stored copy written above is the one read, as the
		// asserts show.
		PlistHelper.parseFile("home_config.plist", "home_config.plist", app);
		HomeConfig stored = app.getHomeConfig();
		assertEquals(1, stored.getNbrOfRows());
		assertEquals(2, stored.getNbrOfColoumns());
		assertEquals("mapButtonOnClick", stored.getButtons().get(1).getMethod());
		// Keys that are absent read as empty strings, so the home grid can test them.
		assertEquals("", stored.getButtons().get(0).getImageName());

		write(app, "home_config.plist", "not a plist");
		PlistHelper.parseFile("home_config.plist", "home_config.plist", app);
		// Unparseable content leaves a config with the bundled button count, so the bundled file
		// is used.
		assertEquals(bundled.getButtons().size(), app.getHomeConfig().getButtons().size());
	}

	@Test
	public void logoSpansEveryLogoCellBelowAndToTheRight() {
		ArrayList<HomeButton> grid = new ArrayList<HomeButton>();
		// A 3 by 3 grid in row order: LOGO LOGO A, then LOGO B C, then D E F.
		String[] cells = {"LOGO", "LOGO", "A", "LOGO", "B", "C", "D", "E", "F"};
		for (String c : cells) {
			HomeButton b = new HomeButton();
			b.setLocalizedText(c);
			grid.add(b);
		}
		// Starting at 0,0 in the 3 by 3 grid, the logo extends over the LOGO cell to its right and
		// the one below it, so the span is 2 and 2.
		assertArrayEquals(new int[] {2, 2}, grid.get(0).calculateSpan(grid, 0, 0, 3, 3));
		// B at 1,1 is not a logo and spans only itself.
		assertArrayEquals(new int[] {1, 1}, grid.get(4).calculateSpan(grid, 1, 1, 3, 3));
	}

	@Test
	public void settingsEndDateIsTheLastConferenceDay() {
		// The end date is midnight at the start of the last conference day.
		assertEquals(new DateTime(2014, 5, 22, 0, 0), ((Global) RuntimeEnvironment.getApplication()).getCL().getEndDateDate());
	}

	@Test
	public void peopleListNeitherStoredNorBundledReadsAsMissing() {
		// null, not an empty list, when speakers.plist is neither stored nor bundled.
		assertNull(((Global) RuntimeEnvironment.getApplication()).getAttendersList("speakers.plist"));
	}

	@Test
	public void roomsWithAFloorSortBeforeRoomsWithout() {
		List<String> rooms = Arrays.asList("2:1", "15", "10:1");
		Collections.sort(rooms, new RoomExhibitorStringComparator());
		// 2:1 and 10:1 have a floor part and come first, with 2 before 10 by number rather than by
		// text, then 15.
		assertEquals(Arrays.asList("2:1", "10:1", "15"), rooms);
	}
}
