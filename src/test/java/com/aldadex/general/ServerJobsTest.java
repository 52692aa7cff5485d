/*
 * Robolectric tests for the app's server jobs. Each test starts the test server and records which
 * upload folders already exist. It then runs a download or upload through the app's own jobs,
 * threads or activities, waits on the main looper, and inspects both the UI and the files the
 * server stored. waitFor, upload and read are static helpers; pdf looks up a scheme entry after
 * BackgroundThread.run has loaded the abstract list. Tests that stop the server start it again in
 * a finally block, so later tests find it running.
 */
package com.aldadex.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.general.abstractView.AbstractAbstractView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.AskModeratorThread;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.nok2014.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The jobs that talk to the conference server, run against the stand-in (TestServer): what the app downloads is
 * stored and shown, and what it uploads reaches the server, with the app's answer to success and failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {

	/**
	 * The application object; Robolectric gives each test a fresh one.
	 */
	private Global app;
	/** Uploads stored before this test (earlier tests and runs). */
	private static final Set<File> before = new HashSet<File>();

	@Before
	public void startServer() throws Exception {
		TestServer.start();
		app = (Global) RuntimeEnvironment.getApplication();
		// The set is static and only grows, so it holds every folder present at the start of any
		// test in this class; upload skips those folders.
		before.addAll(Arrays.asList(TestServer.uploads("")));
	}

	/** Runs the main looper until the condition holds (real threads post their results there). */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before each idle, so one that already holds returns at once;
		// past 30 s the test fails with the given description.
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// A last idle delivers anything posted just as the condition became true.
		ShadowLooper.idleMainLooper();
	}

	/** The upload folder, new in this test, under the given server path, with a file containing the text; or null. */
	static File upload(String path, String text) throws Exception {
		for (File dir : TestServer.uploads(path)) {
			// Known folders get an empty file list, so only folders new in this test can match;
			// the first folder with any file holding the text is returned.
			for (File f : before.contains(dir) ? new File[0] : dir.listFiles()) {
				// Each file is read whole as UTF-8 and searched as plain text.
				if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(text)) {
					return dir;
				}
			}
		}
		return null;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private PdfObject pdf(int id) {
		for (PdfObject pdf : app.getAbstractList()) {
			if (pdf.getId() == id) {
				return pdf;
			}
		}
		// Throws instead of returning null, so a missing entry fails with its id.
		throw new AssertionError("no scheme entry " + id);
	}

	private static boolean showsText(View v, String text) {
		// Depth-first search of the view tree for a TextView whose whole text equals the string;
		// partial matches do not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void contentRefreshReplacesStoredPlistOnlyWhenServerCopyIsNewerAndInfoListShowsIt() throws Throwable {
		String raw = read(new File("src/main/res/raw/about.plist"));
		final String renamed = "Welcome to Lund";
		File onServer = new File(TestServer.PROJECT, "about.plist");
		try {
			// The server copy differs only in the title, so seeing the new title later proves that
			// it came from the server.
			Files.write(onServer.toPath(), raw.replace("<string>Welcome</string>", "<string>" + renamed + "</string>").getBytes("UTF-8"));
			long serverTime = System.currentTimeMillis() - 3600 * 1000;
			// The server file is dated one hour back, which puts it between the two stored copies:
			// the first stored copy is written now and is newer, and the second is dated two hours
			// back and is older.
			onServer.setLastModified(serverTime);

			// A stored copy newer than the server's stays.
			File stored = new File(app.getStoragePath(), "about.plist");
			stored.getParentFile().mkdirs();
			Files.write(stored.toPath(), raw.getBytes("UTF-8"));
			// onRun is called directly, so the job runs on the test thread and has finished by the
			// next line.
			new DownloadJob("/about.plist", app).onRun();
			assertEquals(raw, read(stored));

			// An older one is replaced through the settings' DownloadThis entries at start-up, and parsed again.
			stored.setLastModified(serverTime - 3600 * 1000);
			// start runs the start-up sync on a real thread, so the result is awaited with
			// waitFor.
			new BackgroundThread(app, app).start();
			waitFor("the new about.plist parsed", () -> app.getAboutInfoList().get(0).getTitle().equals(renamed));
			assertTrue(read(stored).contains(renamed));
		} finally {
			onServer.delete(); // later tests get the bundled content
		}
		// The home is built only after start-up ends, because tile taps are held back while it
		// runs.
		waitFor("start-up done", () -> !app.getBackgroundThreadRunning());

		ConferenceHomeActivity home = Robolectric.buildActivity(ConferenceHomeActivity.class,
				new Intent(app, ConferenceHomeActivity.class)).setup().get();
		HomeJobsTest.tile(home, "Info").performClick();
		Intent toInfo = shadowOf(home).getNextStartedActivity();
		InfoListView info = Robolectric.buildActivity(InfoListView.class, toInfo).setup().get();
		StartTest.screenshot(info, "server-info-refreshed");
		// The new title must appear somewhere in the info screen's view tree.
		assertTrue(showsText(info.getWindow().getDecorView(), renamed));
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Boolean> notUploaded() throws Exception {
		// The file holds a Java-serialized map from entry id to a Boolean flag.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getStoragePath(), "notUploadedUnconferenceMap.txt")));
		HashMap<String, Boolean> map = (HashMap<String, Boolean>) in.readObject();
		in.close();
		return map;
	}

	@Test
	public void favouriteUploadIsKeptWhileServerIsDownAndRetriedAtStartUp() throws Throwable {
		// With the server down, both the start-up run and the favourite tap fail to reach it.
		TestServer.stop();
		try {
			// run, not start, so the start-up work finishes on the test thread before the view is
			// built.
			new BackgroundThread(app, app).run();
			Intent intent = new Intent(app, AbstractAbstractView.class).putExtra("pdf", pdf(101));
			AbstractAbstractView view = Robolectric.buildActivity(AbstractAbstractView.class, intent).setup().get();
			view.findViewById(R.id.addToEventButton).performClick();
			waitFor("the favourite kept for later", () -> notUploaded().containsKey("101"));
			// The kept flag for entry 101 is true, matching the register=true sent on retry.
			assertTrue(notUploaded().get("101"));
		} finally {
			TestServer.start();
		}

		new BackgroundThread(app, app).start();
		final String phoneId = "phoneId=" + app.getClickCounter().getId();
		// The retry is done when an upload with this install's id exists and the pending map is
		// empty again.
		waitFor("the retry", () -> upload("kas/unconference", phoneId) != null && notUploaded().isEmpty());
		String fields = read(new File(upload("kas/unconference", phoneId), "fields.txt"));
		// The fields must arrive in this order, one per line.
		assertTrue(fields, fields.contains("project=nok2014\nid=101\nregister=true\n"));
	}

	@Test
	public void askModeratorReportsFailureWhileServerIsDownAndSendsTheQuestion() throws Throwable {
		// A one-element array lets the anonymous callback set a value that the test reads; null
		// means no answer yet.
		final Boolean[] sent = new Boolean[1];
		Callback callback = new Callback() {
			public void onUpdate(boolean ok) {
				sent[0] = ok;
			}

			public void onUpdate(String value) {
			}
		};
		TestServer.stop();
		try {
			new AskModeratorThread("Ann", "Is the keynote recorded?", "101", callback, app).start();
			waitFor("the answer while down", () -> sent[0] != null);
			// While the server is stopped, the callback receives false.
			assertFalse(sent[0]);
		} finally {
			TestServer.start();
		}
		// Reset, so the next wait sees only the second question's answer.
		sent[0] = null;
		new AskModeratorThread("Ann", "Will the slides be shared?", "101", callback, app).start();
		waitFor("the answer", () -> sent[0] != null);
		assertTrue(sent[0]);
		File stored = upload("kas/askmoderatorupload", "Will the slides be shared?");
		assertNotNull(stored);
		// The whole fields file is compared, so field order and the trailing newline matter.
		assertEquals("project=nok2014\nid=101\nusername=Ann\nquestion=Will the slides be shared?\n", read(new File(stored, "fields.txt")));
	}

	@Test
	public void presentationDownloadsWithProgressIntoStorage() throws Throwable {
		new BackgroundThread(app, app).run();
		Intent intent = new Intent(app, AbstractSlideView.class).putExtra("pdf", pdf(104));
		AbstractSlideView slide = Robolectric.buildActivity(AbstractSlideView.class, intent).setup().get();
		// Moves the pager to the documents page by its index in the page list, then idles so that
		// its fragment gets created.
		slide.mViewPager.setCurrentItem(slide.getPages().indexOf(AbstractSlideView.PAGE_DOCUMENTS));
		ShadowLooper.idleMainLooper();
		View docs = null;
		// The documents fragment's view is taken from the attached fragments; if several match,
		// the last one wins.
		for (android.support.v4.app.Fragment f : slide.getSupportFragmentManager().getFragments()) {
			if (f instanceof DocumentsFragment) {
				docs = f.getView();
			}
		}
		// Tapping the options row opens the document list, and tapping its first row starts the
		// download.
		docs.findViewById(R.id.slide_general_options_layout).performClick();
		ShadowLooper.idleMainLooper();
		final ListView list = (ListView) docs.findViewById(R.id.slide_general_options_list);
		list.getChildAt(0).performClick();

		final File stored = new File(app.getStoragePath(), "slides_104.pdf");
		// Done only when the bar is at 100 and hidden, so a bar that is hidden early without
		// reaching 100 keeps the wait going.
		waitFor("the download", () -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar)).getProgress() == 100
				&& list.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// Byte-for-byte comparison with the server's file.
		assertArrayEquals(Files.readAllBytes(new File(TestServer.PROJECT, "presentations/slides_104.pdf").toPath()),
				Files.readAllBytes(stored.toPath()));
		StartTest.screenshot(slide, "server-documents-downloaded");
	}

	@Test
	public void abstractPdfDownloadsWithProgressAndCanThenBeViewed() throws Throwable {
		new BackgroundThread(app, app).run();
		Intent intent = new Intent(app, AbstractAbstractView.class).putExtra("pdf", pdf(101));
		AbstractAbstractView view = Robolectric.buildActivity(AbstractAbstractView.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(view).clickMenuItem(R.id.action_download_pdf);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.abstract_progress_bar);
		// Checked right after the tap: the bar shows before the download completes.
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor("the download", () -> bar.getVisibility() == View.GONE);
		assertEquals(100, bar.getProgress());
		assertEquals(app.getString(R.string.abstract_pdf_downloaded), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(TestServer.PROJECT, "abstract_101.pdf").toPath()),
				Files.readAllBytes(new File(app.getStoragePath(), "abstract_101.pdf").toPath()));
		// The view action becomes visible once the file is stored.
		assertTrue(shadowOf(view).getOptionsMenu().findItem(R.id.action_view_pdf).isVisible());
		StartTest.screenshot(view, "server-abstract-pdf-downloaded");
	}

	@Test
	public void abstractPdfMissingOnTheServerIsToldAsAFailure() throws Throwable {
		new BackgroundThread(app, app).run();
		PdfObject pdf = pdf(102);
		// Points the entry at a path the server lacks, so the download fails.
		pdf.setPdfUrl("/abstract_102.pdf");
		AbstractAbstractView view = Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", pdf)).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(view).clickMenuItem(R.id.action_download_pdf);
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Kunde inte ladda ner pdf, har du tillgång till internet?", ShadowToast.getTextOfLatestToast());
		// After the failure, the view action stays hidden.
		assertFalse(shadowOf(view).getOptionsMenu().findItem(R.id.action_view_pdf).isVisible());
	}

	@Test
	public void formUploadSendsTheAnswersAndMarksTheFormSent() throws Throwable {
		// Answers are stored before the form opens, so sending uploads them without any typing.
		app.setFormAnswer("eval2014", "q1", "Ann Berg");
		app.setFormAnswer("eval2014", "q2", "ann@example.org");
		Intent intent = new Intent(app, FormScrollViewActivity.class).putExtra("form_type", 0).putExtra("form_title", "Evaluation");
		FormScrollViewActivity form = Robolectric.buildActivity(FormScrollViewActivity.class, intent).setup().get();
		shadowOf(form).clickMenuItem(R.id.action_send_form);
		final String thanks = app.getString(R.string.thanks_for_your_answer);
		waitFor("the thanks", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app.getSharedPreferences("form_uploads", 0).getBoolean("form_uploaded", false));
		assertEquals(app.getString(R.string.sent_in), shadowOf(form).getOptionsMenu().findItem(R.id.action_send_form).getTitle());
		StartTest.screenshot(form, "server-form-sent");
		// The upload is found by a file name built from this install's id and the form key.
		File stored = upload("servers/nok2014/upload_form.php", "android_formReply_" + app.getClickCounter().getId() + "_eval2014.plist");
		assertNotNull(stored);
		assertTrue(read(new File(stored, "form_upload.plist")).contains("Ann Berg"));
	}

	@Test
	public void quizWalkUploadSendsTheAnswersAndShowsItSent() throws Throwable {
		new BackgroundThread(app, app).run();
		for (QuizAnswer qa : app.getQuizWalkAnswers()) {
			// Every pending answer is filled: the email field gets an address, and each other
			// field gets a plain value.
			qa.setAnswer(qa.getId().equals(QuizAnswer.EMAIL_ID) ? "bo@example.org" : "Bo");
			app.addQuizWalkAnswer(qa);
		}
		// An extra answer with id 7, whose text is searched for in the upload.
		app.addQuizWalkAnswer(new QuizAnswer("7", "Blue", "Acme Medical"));
		Intent intent = new Intent(app, QuizListView.class).putExtra("title", app.getString(R.string.quiz_walk));
		QuizListView quiz = Robolectric.buildActivity(QuizListView.class, intent).setup().get();
		final TextView send = (TextView) quiz.findViewById(R.id.quiz_list_upload_button);
		send.performClick();
		// The upload button's own text switches to the sent label when the upload is done.
		waitFor("the upload", () -> send.getText().toString().equals(app.getString(R.string.sent_in)));
		StartTest.screenshot(quiz, "server-quiz-sent");
		File stored = upload("servers/nok2014/upload_form.php", "android_formReply_" + app.getClickCounter().getId() + "_quiz_walk.plist");
		assertNotNull(stored);
		assertTrue(read(new File(stored, "form_upload.plist")).contains("Blue"));
	}

	@Test
	public void clickStatisticsCountedAtLaunchAreUploadedOnceHomeIsUp() throws Throwable {
		// Starts the splash as the main activity would, with the project name extra.
		Intent toSplash = new Intent(app, SplashScreen.class).putExtra("projectName", "nok2014");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
		// nextStarted waits up to 20000 ms for the splash to move on, and the home is built from
		// the intent it started.
		Robolectric.buildActivity(ConferenceHomeActivity.class, StartTest.nextStarted(splash, 20000)).setup();
		final String id = "id=" + app.getClickCounter().getId();
		waitFor("the statistics upload", () -> upload("kas/statistics", id) != null);
		String fields = read(new File(upload("kas/statistics", id), "fields.txt"));
		// The first session's statistics carry the project and a becameActive count of 1, each as
		// a whole line.
		assertTrue(fields, fields.contains("project=nok2014\n") && fields.contains("becameActive=1\n"));
	}
}
