/*
 * Robolectric tests for the map screens: the home tile opens the map chooser, a chooser row opens
 * MapMain, and its ImageViewTouch handles taps, pins, zoom and search picks. The helpers map a
 * room's point from image space to screen space through the view's image matrix, build touch
 * events, and sample rendered pixels, so the assertions check what a user would see. Results from
 * the search screen are handed back to the map with receiveResult. The last test counts this
 * process's open descriptors under /proc/self/fd to check that loading a map image leaves no extra
 * handle on the file.
 */
package com.aldadex.general.mapView;

import static com.aldadex.general.myEventView.MyEventJobsTest.home;
import static com.aldadex.general.myEventView.MyEventJobsTest.next;
import static com.aldadex.general.myEventView.MyEventJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs 17 and 65-69: the map tile, map view, room search, map chooser, exhibitor from the map, see a room on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {

	/** Home, map tile, the chooser's row (the sample data has two maps). */
	static MapMain map(ConferenceHomeActivity home, int row) {
		tile(home, R.string.map_home_text);
		MapChooseListView chooser = Robolectric.buildActivity(MapChooseListView.class, next(home, MapChooseListView.class)).setup().get();
		((ListView) chooser.findViewById(R.id.list)).getChildAt(row).performClick();
		return Robolectric.buildActivity(MapMain.class, next(chooser, MapMain.class)).setup().get();
	}

	static ImageViewTouch image(Activity map) {
		return (ImageViewTouch) map.findViewById(R.id.image);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Where the room's point of the map image is on the screen. */
	static float[] at(ImageViewTouch iv, String roomId) {
		// Room points are stored as strings in image pixels; mapPoints applies the current scale
		// and translation, so at scale 2 with no shift a room at (100, 50) lands at (200, 100).
		MapRoomObject mro = ((Global) iv.getContext().getApplicationContext()).getMapRoomObjectFromId(roomId);
		float[] p = { Float.parseFloat(mro.getX()), Float.parseFloat(mro.getY()) };
		iv.getImageMatrix().mapPoints(p);
		return p;
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 60 ms apart make a short tap, well under the platform's
		// long-press timeout.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int pixel(View v, float[] p) {
		// The view is drawn into a fresh bitmap and one pixel read back; the coordinates are
		// truncated. Real pixels depend on the native graphics mode set on the class.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel((int) p[0], (int) p[1]);
	}

	/** Class names of the screens started since the last look. */
	static ArrayList<String> started(Activity a) {
		ArrayList<String> names = new ArrayList<String>();
		Intent i;
		// Draining the queue both lists and clears it, so a call whose result is ignored discards
		// earlier intents.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void mapTileOpensTheChooserOrTheOneMapInStorageOrSaysItIsMissing() throws Exception {
		ConferenceHomeActivity home = home();
		Global appState = (Global) home.getApplication();
		tile(home, R.string.map_home_text);
		MapChooseListView chooser = Robolectric.buildActivity(MapChooseListView.class, next(home, MapChooseListView.class)).setup().get();
		StartTest.screenshot(chooser, "map-chooser");
		ListView rows = (ListView) chooser.findViewById(R.id.list);
		assertEquals("Ground floor", text(rows.getChildAt(0), R.id.text));
		assertEquals("Upper floor", text(rows.getChildAt(1), R.id.text));
		rows.getChildAt(1).performClick();
		MapMain upper = Robolectric.buildActivity(MapMain.class, next(chooser, MapMain.class)).setup().get();
		assertEquals("Upper floor", upper.getSupportActionBar().getTitle());

		// With one map, the tile opens it only if map.png is in storage (the sample images.zip puts it there).
		appState.setMapList(new ArrayList<MapObject>(appState.getMapList().subList(0, 1)));
		tile(home, R.string.map_home_text);
		next(home, MapMain.class);
		// The delete must succeed, proving the file was there, so the next tile click starts
		// nothing and shows the missing-file dialog.
		assertTrue(new File(appState.getStoragePath(), "map.png").delete());
		tile(home, R.string.map_home_text);
		assertTrue(started(home).isEmpty());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(home.getString(R.string.file_missing),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_push_title));
	}

	@Test
	public void tapSelectsTheNearRoomPinButtonShowsPinsAndZoomKeepsItsLimits() throws Exception {
		MapMain map = map(home(), 0);
		ImageViewTouch iv = image(map);
		assertEquals(1f, iv.getScale(), 0.001f);
		float[] s1 = at(iv, "s1");
		tap(iv, s1[0], s1[1]);
		assertEquals("s1", iv.selectedMO.getId());
		assertEquals("Acme Instruments", text(map.getWindow().getDecorView(), R.id.exhibitor_title));
		assertEquals("Stand 1", text(map.getWindow().getDecorView(), R.id.exhibitor_room));
		// A tap far from every room keeps the selection; a room without an exhibitor shows its own name.
		tap(iv, 2, 2);
		assertEquals("s1", iv.selectedMO.getId());
		float[] r1 = at(iv, "r1");
		// A tap 10 pixels off still selects r1, so selection tolerates some distance to a room's
		// point.
		tap(iv, r1[0] + 10, r1[1] - 10);
		assertEquals("r1", iv.selectedMO.getId());
		assertEquals("Hall A", text(map.getWindow().getDecorView(), R.id.exhibitor_title));
		assertEquals(View.INVISIBLE, map.findViewById(R.id.exhibitor_star).getVisibility());
		StartTest.screenshot(map, "map-room");

		float[] r2 = at(iv, "r2");
		// The pixel under r2 takes the pin colour after one click and returns to the map colour
		// after a second, so the button toggles pins.
		int mapColour = pixel(iv, r2);
		map.findViewById(R.id.pinButton).performClick();
		assertEquals(map.getResources().getColor(R.color.starNormal), pixel(iv, r2));
		map.findViewById(R.id.pinButton).performClick();
		assertEquals(mapColour, pixel(iv, r2));

		iv.zoomTo(10f, iv.getWidth() / 2f, iv.getHeight() / 2f);
		// Asking for scale 10 is clamped to getMaxZoom().
		assertEquals(iv.getMaxZoom(), iv.getScale(), 0.001f);
		// Pinching may go below 1; letting go springs back to the whole map.
		iv.zoomTo(0.9f, iv.getWidth() / 2f, iv.getHeight() / 2f);
		// Releasing after a pinch below 1 starts a spring-back animation; each round advances the
		// main looper clock 10 ms, for up to 5 seconds, until the scale is back near 1.
		tap(iv, 2, 2);
		long end = System.currentTimeMillis() + 5000;
		while (iv.getScale() < 0.999f && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertEquals(1f, iv.getScale(), 0.001f);
	}

	@Test
	public void searchListsTheMapsRoomsByNameAndAPickSelectsItOnTheMap() throws Exception {
		MapMain map = map(home(), 0);
		ImageViewTouch iv = image(map);
		map.findViewById(R.id.searchButton).performClick();
		Intent toSearch = next(map, MapSearchListView.class);
		MapSearchListView back = Robolectric.buildActivity(MapSearchListView.class, toSearch).setup().get();
		back.onBackPressed();
		// Going back without a pick returns a result that leaves the selection empty.
		shadowOf(map).receiveResult(toSearch, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertNull(iv.selectedMO);

		map.findViewById(R.id.searchButton).performClick();
		toSearch = next(map, MapSearchListView.class);
		MapSearchListView search = Robolectric.buildActivity(MapSearchListView.class, toSearch).setup().get();
		StartTest.screenshot(search, "map-search");
		ListView rows = (ListView) search.findViewById(R.id.slide_abstract_list);
		// Stands are named by their exhibitor, other rooms by their own name; the other map's rooms are left out.
		String[] names = { "Acme Instruments", "Beta Books", "Hall A", "Room B" };
		assertEquals(names.length, rows.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(rows.getChildAt(i), R.id.text));
			// Each row starts its own letter's section, the one a fast-scroll index would show for it.
			assertEquals(i, ((SectionIndexer) rows.getAdapter()).getSectionForPosition(i));
		}
		rows.getChildAt(3).performClick();
		// A pick returns RESULT_FIRST_USER; idling then lets the posted selection apply, which
		// selects the room and zooms to scale 2.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(search).getResultCode());
		shadowOf(map).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("r2", iv.selectedMO.getId());
		assertEquals(2f, iv.getScale(), 0.001f);
	}

	@Test
	public void panelOpensTheRoomsExhibitorAndTheStarTogglesItsFavourite() throws Exception {
		MapMain map = map(home(), 0);
		Global appState = (Global) map.getApplication();
		ImageViewTouch iv = image(map);
		View panel = map.findViewById(R.id.exhibitor_linear_layout);
		float[] r1 = at(iv, "r1");
		tap(iv, r1[0], r1[1]);
		// Clears intents left from the tap, so only the panel click is checked.
		started(map);
		panel.performClick();
		assertFalse(started(map).contains(ExhibitorSlideView.class.getName()));

		float[] s1 = at(iv, "s1");
		tap(iv, s1[0], s1[1]);
		panel.performClick();
		Intent in = next(map, ExhibitorSlideView.class);
		ExhibitorObject eo = (ExhibitorObject) in.getSerializableExtra("eo");
		assertEquals("Acme Instruments", eo.getTitle());
		assertTrue(in.getBooleanExtra("fromMap", false));

		View star = map.findViewById(R.id.exhibitor_star);
		star.performClick();
		assertTrue(appState.exhibitorIsInFavorites(eo));
		// The star's tag under R.string.selected tracks favourite state: 1 when added, 0 when
		// removed.
		assertEquals(1, star.getTag(R.string.selected));
		star.performClick();
		assertFalse(appState.exhibitorIsInFavorites(eo));
		assertEquals(0, star.getTag(R.string.selected));
	}

	@Test
	public void seeMapFromAnExhibitorRowOrARoomRowOpensThatMapOnTheRoom() throws Exception {
		ConferenceHomeActivity home = home();
		Global appState = (Global) home.getApplication();
		tile(home, R.string.exhibitor_home_text);
		ExhibitorListView list = Robolectric.buildActivity(ExhibitorListView.class, next(home, ExhibitorListView.class)).setup().get();
		((ListView) list.findViewById(R.id.slide_abstract_list)).getChildAt(0).findViewById(R.id.cell_see_map_button).performClick();
		Intent in = next(list, MapMain.class);
		ExhibitorObject eo = (ExhibitorObject) in.getSerializableExtra("exhibitor");
		MapMain map = Robolectric.buildActivity(MapMain.class, in).setup().get();
		ShadowLooper.idleMainLooper();
		// Opening from an exhibitor row selects the exhibitor's room on its map and zooms to scale
		// 2.
		assertEquals(eo.getRoomId(), image(map).selectedMO.getId());
		assertEquals("Ground floor", map.getSupportActionBar().getTitle());
		assertEquals(2f, image(map).getScale(), 0.001f);

		// A schedule, abstract, author or oral row sends the room's map and the room id (here a room of the second map).
		MapRoomObject r3 = appState.getMapRoomObjectFromId("r3");
		// Builds the intent a row would send by hand: the map holding the room under "map_object"
		// and the room id under "room".
		Intent fromRow = new Intent(home, MapMain.class).putExtra("map_object", appState.getMapObjectFromMapRoomObject(r3))
				.putExtra("room", r3.getId());
		MapMain upper = Robolectric.buildActivity(MapMain.class, fromRow).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Upper floor", upper.getSupportActionBar().getTitle());
		assertEquals("r3", image(upper).selectedMO.getId());
		assertEquals("Room C", text(upper.getWindow().getDecorView(), R.id.exhibitor_title));
		// A nonzero height shows the room panel was laid out, not just filled in.
		assertNotEquals(0, upper.findViewById(R.id.exhibitor_linear_layout).getHeight());
	}

	/** Descriptors of this process open on the file. */
	static int openOn(File f) throws Exception {
		int open = 0;
		// Each entry is a link to the opened file; a descriptor may close between listing and
		// reading, hence the ignored IOException.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open += Files.readSymbolicLink(fd.toPath()).toString().equals(f.getCanonicalPath()) ? 1 : 0;
			} catch (IOException gone) {
			}
		}
		return open;
	}

	@Test
	public void loadingAMapImageLeavesTheFileClosed() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		File png = new File(app.getStoragePath(), "map.png");
		png.getParentFile().mkdirs();
		// Writes a valid 4x4 PNG so there is a real image to decode.
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// What the test runtime's own BitmapFactory.decodeFile leaves open; createImage calls it once for the size.
		BitmapFactory.decodeFile(png.getPath(), new BitmapFactory.Options());
		int byDecodeFile = openOn(png);
		app.getMap("map.png");
		ImageHelper.createImageWithSize("map.png", R.drawable.map, 4, 4, app);
		// The two loads should leave exactly twice that baseline (baseline 0 gives 0, baseline 1
		// gives 2); any more would be descriptors left by the app's own reads.
		assertEquals(2 * byDecodeFile, openOn(png));
	}
}
