package com.aldadex.nok2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as the OS runs it: the launcher intent to ConferenceNOKMain, then each activity it starts in turn,
 * printing each screen's name and the home tiles' labels and saving a PNG of each screen under target/screens.
 * README: mvn test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartTest.PHONE)
public class StartTest {
	/** A common phone screen (720 x 1280 px), for the screens' pictures. */
	public static final String PHONE = "w360dp-h640dp-xhdpi";


	/** Runs the main looper until the activity has started another one (the splash waits on a real thread). */
	public static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return next;
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + activity.getClass().getName() + " -> target/screens/" + name + ".png");
	}

	@Test
	public void launcherLeadsThroughSplashToHomeGridFromConfig() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ConferenceNOKMain.class.getName());
		ConferenceNOKMain main = Robolectric.buildActivity(ConferenceNOKMain.class, launch).setup().get();
		System.out.println("Screen: " + main.getClass().getName());
		assertTrue(main.isFinishing());
		// The OS runs the service that the push registration started; it keeps the push id.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

		Intent toSplash = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), toSplash.getComponent().getClassName());
		assertEquals("nok2014", toSplash.getStringExtra("projectName"));
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
		screenshot(splash, "1-splash");

		Intent toHome = nextStarted(splash, 20000);
		assertNotNull("the splash moves on to the home screen", toHome);
		assertEquals(ConferenceHomeActivity.class.getName(), toHome.getComponent().getClassName());
		ConferenceHomeActivity home = Robolectric.buildActivity(ConferenceHomeActivity.class, toHome).setup().get();
		screenshot(home, "2-home");

		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.win8_button_text);
			if (text != null) {
				labels.add(text.getText().toString());
			}
		}
		System.out.println("Home tiles: " + labels);
		System.out.println("Push id: " + home.getSharedPreferences("Push", Activity.MODE_PRIVATE).getString("push_id", ""));
		int tiles = 0;
		for (HomeButton hb : ((Global) home.getApplication()).getHomeConfig().getButtons()) {
			tiles += hb.getLocalizedText().equals("LOGO") ? 0 : 1;
		}
		assertEquals(tiles, labels.size());
		assertTrue(labels.size() > 3);
	}
}
