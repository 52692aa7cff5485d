/*
 * Robolectric tests of the start-up load that SplashScreen begins, of the Decompress zip
 * extractor, and of the record of attendance changes not yet uploaded. The first test writes a
 * pending change to disk, launches the splash for "nok2014" and polls the main looper until the
 * bundled files exist, the background work has ended and TestServer has stored the upload. The
 * second builds a zip by hand and runs Decompress on its own thread. The third checks only what
 * Global keeps in memory.
 */
package com.aldadex.general.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aldadex.general.TestServer;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 3: the start-up data load that the splash starts. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	/**
	 * Looks in each stored upload folder whose name ends with "_kas_unconference" for a fields.txt
	 * containing the given text, such as "id=4711\n". Folders without that file are skipped, and
	 * with no uploads at all the result is false.
	 */
	private static boolean sent(String field) throws Exception {
		for (File dir : TestServer.uploads("_kas_unconference")) {
			File fields = new File(dir, "fields.txt");
			if (fields.isFile() && new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8).contains(field)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void splashLoadCreatesListsUnzipsBundledFilesAndRetriesPendingUploads() throws Exception {
		// The server has to be running before the splash starts, or the retried upload never
		// arrives and the polling loop runs out of time.
		TestServer.start();
		Global app = (Global) RuntimeEnvironment.getApplication();
		File storage = new File(app.getStoragePath());
		storage.mkdirs();
		// An attendance change that did not reach the server before.
		HashMap<String, Boolean> pending = new HashMap<String, Boolean>();
		pending.put("4711", true);
		// The map is written with Java serialization under the name
		// notUploadedUnconferenceMap.txt, so the load finds one pending entry to send.
		ObjectOutputStream out = new ObjectOutputStream(app.getFileOutputStream("notUploadedUnconferenceMap.txt"));
		out.writeObject(pending);
		out.close();

		Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class).putExtra("projectName", "nok2014")).setup();
		// Lists, and one file from each bundled zip (abstracts, images, exhibitor_logos).
		String[] made = { "favorites.txt", "attenderFavorites.txt", "notes.txt", "programme.pdf", "map.png", "logo_beta.png" };
		// The load runs off the main thread, so each round runs the queued main-thread tasks and
		// then checks again, for at most 30 seconds. The &= means that one missing file keeps done
		// false.
		long end = System.currentTimeMillis() + 30000;
		boolean done = false;
		while (!done && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
			done = !app.getBackgroundThreadRunning() && sent("id=4711\n");
			for (String name : made) {
				done &= new File(storage, name).isFile();
			}
		}
		assertTrue("lists made, zips extracted, pending upload sent, tiles free", done);
		// Once the upload has reached the server, the pending map has to be empty.
		assertTrue(app.getNotUploadedUnconference().isEmpty());
	}

	@Test
	public void decompressMakesFoldersAndReplacesOlderFiles() throws Exception {
		File dir = new File(((Global) RuntimeEnvironment.getApplication()).getStoragePath());
		new File(dir, "docs").mkdirs();
		Files.write(new File(dir, "docs/a.html").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// The zip has a folder entry, a file that replaces the existing "old" one, and a file in
		// img, a folder that does not exist yet. The test therefore checks both overwriting and
		// folder creation.
		File zip = new File(dir, "test.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		z.putNextEntry(new ZipEntry("docs/"));
		z.putNextEntry(new ZipEntry("docs/a.html"));
		z.write("new".getBytes(StandardCharsets.UTF_8));
		z.putNextEntry(new ZipEntry("img/b.png"));
		z.write(1);
		z.close();
		Decompress d = new Decompress(zip.getPath(), dir.getPath() + "/", null);
		d.start();
		d.join(10000);
		// join returns after 10 seconds even if the thread is still running, so this shows that
		// the extraction actually finished.
		assertFalse(d.isAlive());
		assertEquals("new", new String(Files.readAllBytes(new File(dir, "docs/a.html").toPath()), StandardCharsets.UTF_8));
		// b.png holds the single byte from z.write(1), so its length is 1.
		assertEquals(1, new File(dir, "img/b.png").length());
	}

	@Test
	public void attendanceChangeMadeBeforeTheLoadIsKeptForTheNextStart() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// No load runs here, so the change stays in the in-memory map as true under its id.
		app.addUploadToUnconference("4711", true);
		assertEquals(true, app.getNotUploadedUnconference().get("4711"));
	}
}
