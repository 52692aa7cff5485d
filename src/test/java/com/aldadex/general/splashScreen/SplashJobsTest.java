/*
 * Robolectric tests of the sponsor splash. The first test writes a splash.plist into storage,
 * launches SplashScreen, and checks that the chosen sponsor's click areas are placed from their
 * fractional x, y, w and h and start the right view intents. The second builds a SplashConfig from
 * SplashEntry objects and samples getSplash() many times to check the choice by date and ratio.
 * entry() and click() build the plist XML that the first test writes.
 */
package com.aldadex.general.splashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Job 2: the sponsor splash, its choice by date and ratio, and its click areas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartTest.PHONE)
public class SplashJobsTest {

	/**
	 * Computed once when the class loads, with the default time zone, in the same yyyy-MM-dd form
	 * as the entries' date field.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Builds one splash dict. A null date leaves out the date key, making the entry undated, and
	 * an empty clicks string gives an empty click array.
	 */
	private static String entry(String sponsor, int ratio, String date, String clicks) {
		return "<dict><key>sponsor</key><string>" + sponsor + "</string><key>ratio</key><integer>" + ratio + "</integer>"
				+ (date == null ? "" : "<key>date</key><string>" + date + "</string>") + "<key>clicks</key><array>" + clicks + "</array></dict>";
	}

	/**
	 * Builds one click-area dict, with x, y, w and h as fractions of the screen. Each double is
	 * written with Double.toString, so 0.55 becomes "0.55".
	 */
	private static String click(String type, String link, double x, double y, double w, double h) {
		return "<dict><key>type</key><string>" + type + "</string><key>link</key><string>" + link + "</string><key>x</key><real>" + x
				+ "</real><key>y</key><real>" + y + "</real><key>w</key><real>" + w + "</real><key>h</key><real>" + h + "</real></dict>";
	}

	@Test
	public void sponsorOfTodayIsShownWithItsAreasAndTheSponsorAreaOpensItsLink() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// The storage directory may not exist yet in a fresh test application, and FileWriter
		// needs it in order to create the file.
		new File(app.getStoragePath()).mkdirs();
		// A downloaded splash.plist: the sponsor dated today wins over the undated default.
		FileWriter plist = new FileWriter(new File(app.getStoragePath(), "splash.plist"));
		// An undated default and an entry dated today, both with ratio 100. Only the date decides
		// which entry is shown.
		plist.write("<plist version=\"1.0\"><array>" + entry("splash", 100, null, "")
				+ entry("acme", 100, TODAY, click("sponsor", "http://acme.example/", 0.0, 0.55, 1.0, 0.2)
						+ click("other", "www.example.org", 0.05, 0.1, 0.3, 0.1)
						+ click("other", "https://secure.example.org/", 0.05, 0.3, 0.3, 0.1)) + "</array></plist>");
		plist.close();

		Intent launch = new Intent(app, SplashScreen.class).putExtra("projectName", "nok2014");
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launch).setup();
		SplashScreen splash = controller.get();
		StartTest.screenshot(splash, "splash-sponsor");
		View root = splash.findViewById(R.id.RelativeLayoutBackground);
		View sponsor = ((LinearLayout) splash.findViewById(R.id.LinearLayout01)).getChildAt(0);
		View other = ((LinearLayout) splash.findViewById(R.id.LinearLayout02)).getChildAt(0);
		int[] at = new int[2];
		sponsor.getLocationInWindow(at);
		// Placed and sized by its fractions of the screen, so it can be tapped.
		assertEquals(0.55 * root.getHeight(), at[1], 0.03 * root.getHeight());
		assertEquals(root.getWidth(), sponsor.getWidth(), 0.03 * root.getWidth());
		assertEquals(0.2 * root.getHeight(), sponsor.getHeight(), 0.03 * root.getHeight());

		other.performClick();
		assertEquals("http://www.example.org", shadowOf(splash).getNextStartedActivity().getDataString());
		((LinearLayout) splash.findViewById(R.id.LinearLayout03)).getChildAt(0).performClick();
		// A link that already has a scheme is opened as written.
		assertEquals("https://secure.example.org/", shadowOf(splash).getNextStartedActivity().getDataString());
		sponsor.performClick();
		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://acme.example/", browser.getDataString());
		// Leaving for the sponsor's page ends the splash and opens the home.
		controller.pause();
		assertEquals(ConferenceHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void entriesOfTodayWinOtherwiseUndatedOnesByRatioAndOtherDatesNever() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		SplashConfig config = new SplashConfig();
		// Two undated entries weighted 70 and 30, and one entry dated another day with ratio 100.
		String[][] entries = { { "a", "70", null }, { "b", "30", null }, { "old", "100", "2014-05-21" } };
		for (String[] e : entries) {
			SplashEntry se = new SplashEntry(app);
			se.setSponsor(e[0]);
			se.setRatio(Integer.parseInt(e[1]));
			if (e[2] != null) {
				se.setDate(e[2]);
			}
			config.addSplashEntry(se);
		}
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (int i = 0; i < 300; i++) {
			String sponsor = config.getSplash().getSponsor();
			seen.put(sponsor, seen.containsKey(sponsor) ? seen.get(sponsor) + 1 : 1);
		}
		assertEquals(null, seen.get("old"));
		// Over 300 draws, b expects about 90 and a about 210. The loose bounds, b above 30 and a
		// above b, keep the random check from failing by chance.
		assertTrue(seen.toString(), seen.get("a") > seen.get("b") && seen.get("b") > 30);

		SplashEntry today = new SplashEntry(app);
		today.setSponsor("today");
		today.setRatio(100);
		today.setDate(TODAY);
		config.addSplashEntry(today);
		for (int i = 0; i < 50; i++) {
			// Once an entry dated today exists, it is returned on every draw, whatever the other
			// entries' ratios.
			assertEquals("today", config.getSplash().getSponsor());
		}
	}
}
