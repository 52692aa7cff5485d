/*
 * Robolectric tests of the event detail screen and the screens it leads to. They cover which tabs
 * it builds, the general tab's options, the talks list, asking the moderator, session links, the
 * abstract page, notes, protected documents and the photo preview. Before each test, startUpData
 * runs the start-up load. The screen is opened with the intent a schedule row sends, built around
 * an event looked up by id. Tabs are chosen through the action bar and the main looper is idled so
 * the page fragment exists before its views are read. Tests that stop TestServer start it again in
 * finally blocks, so later tests find it running.
 */
package com.aldadex.general.abstractView;

import static com.aldadex.general.abstractView.slide.AbstractSlideView.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.TestServer;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.camera.CameraPreviewActivity;
import com.aldadex.general.constant.Constant;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.nok2014.StartTest;
import com.artifex.mupdfdemo.MuPDFFragment;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;


/** Jobs 31-39: the event detail tabs, opened with the intent a schedule or abstract row sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailJobsTest {
	/**
	 * Set before each test to the application after its start-up load has run.
	 */
	private Global app;

	@Before
	public void startUp() throws Exception {
		app = startUpData();
	}

	/** The splash's start-up load, waited on until the raw zips are unzipped. */
	public static Global startUpData() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// run() executes the load on the test thread itself, so it has returned before the polling
		// starts.
		new BackgroundThread(app, app).run();
		File unzipped = new File(app.getStoragePath(), "slides_101.pdf");
		// Polls every 50 ms for at most 200 rounds, about 10 seconds, for slides_101.pdf; the
		// method returns whether or not the file appeared.
		for (int i = 0; i < 200 && !unzipped.exists(); i++) Thread.sleep(50);
		return app;
	}

	static PdfObject event(Global app, int id) {
		// Linear search of the loaded abstract list; a missing id fails with an AssertionError
		// that names it, not a later NullPointerException.
		for (PdfObject p : app.getAbstractList()) if (p.getId() == id) return p;
		throw new AssertionError("no event " + id);
	}

	/** The intent ScheduleListView.cellOnClick sends. */
	private Intent fromSchedule(int id) {
		// The whole PdfObject travels as the serializable "pdf" extra, which is what the detail
		// screen reads.
		return new Intent(app, AbstractSlideView.class).putExtra("pdf", event(app, id));
	}

	private AbstractSlideView open(Intent intent) {
		// setup() drives the activity through create, start and resume, so its tabs exist when
		// this returns.
		return Robolectric.buildActivity(AbstractSlideView.class, intent).setup().get();
	}

	/** Taps the tab at index and returns the activity's view with the given id. */
	static View tab(ActionBarActivity a, int index, int id) {
		// Selecting the navigation item switches the pager; idling the main looper lets pending
		// fragment work finish before the id lookup.
		a.getSupportActionBar().setSelectedNavigationItem(index);
		ShadowLooper.idleMainLooper();
		return a.findViewById(id);
	}

	private View page(AbstractSlideView a, int page) {
		// Maps a page code to its tab position, since the tab order differs per event and per
		// opening intent.
		int index = a.getPages().indexOf(page);
		// The id 0 is passed only to select the tab; the returned view is ignored.
		tab(a, index, 0);
		return a.findFragmentByPosition(index).getView();
	}

	private static View row(ListView list, String title) {
		// Scans only the list's current child views and matches the title text exactly; null means
		// no such row, which the moderator test uses to show a row is not offered.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.slide_option_cell_title);
			if (text.getText().toString().equals(title)) return list.getChildAt(i);
		}
		return null;
	}

	private View option(View general, int title) {
		return row((ListView) general.findViewById(R.id.slide_general_options_list), app.getString(title));
	}

	static void waitForToast(String text) throws InterruptedException {
		// Polls for up to 10 seconds, idling the main looper every 20 ms so toasts posted from
		// background work get shown; on timeout the final assertion reports the last toast text.
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsFollowTheEventTypeItsDataTheSettingsAndTheOpeningRow() throws Exception {
		// Event 100 is a block with talks, so it gets an events tab, labelled as events.
		AbstractSlideView block = open(fromSchedule(100));
		assertEquals(asList(PAGE_GENERAL, PAGE_EVENTS, PAGE_ABSTRACT, PAGE_NOTE, PAGE_FORM), block.getPages());
		assertEquals(app.getString(R.string.slide_abstract_events), block.getSupportActionBar().getTabAt(1).getText());
		StartTest.screenshot(block, "event-general");

		// Opened from an abstract row, event 101 puts its abstract tab first and offers documents;
		// there is no events tab.
		AbstractSlideView fromAbstract = open(fromSchedule(101).putExtra(FROM_ABSTRACT, true));
		assertEquals(asList(PAGE_ABSTRACT, PAGE_GENERAL, PAGE_NOTE, PAGE_DOCUMENTS, PAGE_FORM), fromAbstract.getPages());
		assertEquals(app.getString(R.string.slide_abstract_abstract), fromAbstract.getSupportActionBar().getTabAt(0).getText());

		// The survey reminder names the form page by its code.
		AbstractSlideView reminder = open(fromSchedule(101).putExtra(PRE_SELECT_PAGE, PAGE_FORM));
		// Index 4 is where the form page sits in this event's tab list, so the pager opened on the
		// form page.
		assertEquals(4, reminder.mViewPager.getCurrentItem());

		app.getCL().setUseSkipNotes(true);
		app.getCL().setUseFormPerEvent(false);
		// With notes skipped and per-event forms turned off, event 104 keeps only its general and
		// documents tabs.
		assertEquals(asList(PAGE_GENERAL, PAGE_DOCUMENTS), open(fromSchedule(104)).getPages());
	}

	@Test
	public void generalTabTogglesMyEventOpensTheNoteTabAndTheMapAndFoldsItsOptions() throws Exception {
		AbstractSlideView a = open(fromSchedule(101));
		View general = page(a, PAGE_GENERAL);
		assertEquals("Welcome address", ((TextView) general.findViewById(R.id.slide_general_title_text)).getText().toString());

		// After adding, the same row shows the remove label, so the second lookup uses the other
		// string.
		option(general, R.string.add_to_my_event).performClick();
		assertTrue(app.pdfIsInFavorites(event(app, 101)));
		// Lets the options list rebuild with its new label before the row is looked up again.
		ShadowLooper.idleMainLooper();
		option(general, R.string.remove_from_my_Event).performClick();
		assertFalse(app.pdfIsInFavorites(event(app, 101)));

		option(general, R.string.cell_button_see_map).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		// The map intent names the event's room, here "r1", plus a map object.
		assertEquals("r1", map.getStringExtra("room"));
		assertNotNull(map.getSerializableExtra("map_object"));

		View options = general.findViewById(R.id.slide_general_options_list_holder);
		// Each tap on the options header flips the holder between gone and visible.
		general.findViewById(R.id.slide_general_options_layout).performClick();
		assertEquals(View.GONE, options.getVisibility());
		general.findViewById(R.id.slide_general_options_layout).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());

		option(general, R.string.note_edit).performClick();
		// The note option switches the pager to the note tab instead of starting a new screen.
		assertEquals(a.getPages().indexOf(PAGE_NOTE), a.mViewPager.getCurrentItem());
	}

	@Test
	public void talksTabListsTheBlocksTalksByTimeAndOpensOne() throws Exception {
		AbstractSlideView a = open(fromSchedule(100));
		ListView talks = (ListView) page(a, PAGE_EVENTS).findViewById(R.id.slide_abstract_list);
		// Block 100 holds two talks, with event 101 first.
		assertEquals(2, talks.getAdapter().getCount());
		assertEquals(101, ((PdfObject) talks.getAdapter().getItem(0)).getId());

		// The second child is event 102's row; tapping it opens another detail screen for that
		// talk.
		talks.getChildAt(1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AbstractSlideView.class.getName(), next.getComponent().getClassName());
		assertEquals(102, ((PdfObject) next.getSerializableExtra("pdf")).getId());
	}

	@Test
	public void askTheModeratorSendsTheQuestionAndToastsTheOutcome() throws Exception {
		// start() returns at once if the server already runs.
		TestServer.start();
		AbstractSlideView a = open(fromSchedule(101));
		View general = page(a, PAGE_GENERAL);

		option(general, R.string.ask_moderator).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_username)).setText("Eva");
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_question)).setText("How open is open data?");
		dialog.findViewById(R.id.dialog_ask_moderator_send).performClick();
		// The dialog closes as soon as Send is tapped, before the outcome is known; the outcome
		// comes later as a toast.
		assertFalse(dialog.isShowing());
		waitForToast(app.getString(R.string.send_successful));
		// The server stores the upload in a folder whose name ends with the request path
		// kas/askmoderatorupload, with slashes turned into underscores.
		assertTrue(TestServer.uploads("_kas_askmoderatorupload").length > 0);

		// With the server out of reach the user is told it failed.
		TestServer.stop();
		try {
			// The general view from before is reused; the new dialog is sent with its fields left
			// as they open.
			option(general, R.string.ask_moderator).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ask_moderator_send).performClick();
			waitForToast(app.getString(R.string.send_unsuccessful));
		} finally {
			// Restarting copies fresh sample data, so later checks and tests see the server as it
			// began.
			TestServer.start();
		}

		// Only events that ask for it offer the row.
		assertNull(option(page(open(fromSchedule(102)), PAGE_GENERAL), R.string.ask_moderator));
	}

	@Test
	public void aQuestionSentJustBeforeLeavingStillToastsItsOutcome() throws Exception {
		// Stopping the server frees its port so a plain socket can listen there instead.
		TestServer.stop();
		// Holds the question's connection unanswered until the event screen is gone.
		ServerSocket server = new ServerSocket(Integer.parseInt(System.getProperty("stub.port", "18480")), 50, InetAddress.getLoopbackAddress());
		try {
			// The controller is kept so the lifecycle can be driven to destroy while the request
			// is still waiting.
			ActivityController<AbstractSlideView> a = Robolectric.buildActivity(AbstractSlideView.class, fromSchedule(101)).setup();
			option(page(a.get(), PAGE_GENERAL), R.string.ask_moderator).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ask_moderator_send).performClick();
			// Destroys the event screen while the question's connection is still unanswered.
			a.pause().stop().destroy();
			// Closing the socket ends the waiting connection, so the send fails after the screen
			// is gone and the failure toast must still appear.
			server.close();
			waitForToast(app.getString(R.string.send_unsuccessful));
		} finally {
			// Closing an already closed ServerSocket has no effect; this close covers paths where
			// the first one was not reached.
			server.close();
			TestServer.start();
		}
	}

	@Test
	public void sessionLinksOpenMailDialerOrBrowserByPrefix() throws Exception {
		AbstractSlideView a = open(fromSchedule(101));
		ListView options = (ListView) page(a, PAGE_GENERAL).findViewById(R.id.slide_general_options_list);

		row(options, "Conference web").performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// A link starting with http opens ACTION_VIEW on that address.
		assertEquals("http://www.localhost:18480/servers/nok2014/index.html", web.getDataString());

		row(options, "Call the organisers").performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A tel: link opens the dialer, not a direct call.
		assertEquals("tel:+46460000101", dial.getDataString());

		row(options, "E-mail the programme team").performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does, so
		// the mail intent is read from there.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("program@example.org", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void abstractTabShowsTheStoredPageElseTheServersPage() throws Exception {
		// The abstract page's root view is the WebView itself.
		WebView web = (WebView) page(open(fromSchedule(101)), PAGE_ABSTRACT);
		assertEquals("file://" + new File(app.getStoragePath(), "abstract_101.html").getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

		// Removes event 102's stored page so the tab has to fall back to the server.
		new File(app.getStoragePath(), "abstract_102.html").delete();
		// The tab queues the page's download before it looks for the file: with the server down,
		// the download cannot bring the file back first.
		TestServer.stop();
		// The server is restarted in finally so a failing lookup still leaves it running for later
		// tests.
		try {
			web = (WebView) page(open(fromSchedule(102)), PAGE_ABSTRACT);
		} finally {
			TestServer.start();
		}
		// Without a stored file, the tab loads the page's address under Constant.baseUrlServers
		// for this project.
		assertEquals(Constant.baseUrlServers + "nok2014/abstract_102.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void notesTabSavesEditsAndDeletesTheNoteOfAnEventAnAuthorAndAnExhibitor() throws Exception {
		PdfObject pdf = event(app, 101);
		AbstractSlideView a = open(fromSchedule(101));
		// The note tab's position is taken once and reused on the second visit, since the same
		// event builds the same tabs.
		int index = a.getPages().indexOf(PAGE_NOTE);
		EditText text = (EditText) tab(a, index, R.id.editable_text_field);
		TextView label = (TextView) a.findViewById(R.id.note_save_text);
		// A fresh note starts with the not-saved label.
		assertEquals(app.getString(R.string.not_saved), label.getText().toString());
		text.setText("Ask about licences");
		a.findViewById(R.id.note_save_button).performClick();
		assertEquals(app.getString(R.string.saved), label.getText().toString());
		StartTest.screenshot(a, "event-notes");

		// A new visit loads it from storage.
		a = open(fromSchedule(101));
		text = (EditText) tab(a, index, R.id.editable_text_field);
		assertEquals("Ask about licences", text.getText().toString());
		label = (TextView) a.findViewById(R.id.note_save_text);
		assertEquals(app.getString(R.string.saved), label.getText().toString());
		// Clearing the text flips the label back to not saved at once, before any save.
		text.setText("");
		assertEquals(app.getString(R.string.not_saved), label.getText().toString());
		a.findViewById(R.id.note_save_button).performClick();
		// Saving empty text removes the event's note altogether rather than storing an empty one.
		assertNull(app.getNoteFromNoteListWithPdf(pdf));

		// The first author of event 101 is passed as the "no" extra; its note tab sits at index 2.
		NameObject author = pdf.getAuthorsArray().get(0);
		Activity authorView = Robolectric.buildActivity(AuthorSlideView.class,
				new Intent(app, AuthorSlideView.class).putExtra("no", author)).setup().get();
		((EditText) tab((ActionBarActivity) authorView, 2, R.id.editable_text_field)).setText("Met at lunch");
		authorView.findViewById(R.id.note_save_button).performClick();
		// The author's note is kept apart from the event's, looked up by the author object.
		assertEquals("Met at lunch", app.getNoteFromNoteListWithNO(author).getNoteText());

		// The first exhibitor goes in as the "eo" extra; on that screen the note tab sits at index
		// 1.
		ExhibitorObject exhibitor = app.getExhibitorList().get(0);
		Activity exhibitorView = Robolectric.buildActivity(ExhibitorSlideView.class,
				new Intent(app, ExhibitorSlideView.class).putExtra("eo", exhibitor)).setup().get();
		((EditText) tab((ActionBarActivity) exhibitorView, 1, R.id.editable_text_field)).setText("Ask for a demo");
		exhibitorView.findViewById(R.id.note_save_button).performClick();
		assertEquals("Ask for a demo", app.getNoteFromNoteListWithExhibitor(exhibitor).getNoteText());
	}

	@Test
	public void documentsTabOpensStoredFilesAndDownloadsProtectedOnesAfterThePasswordCheck() throws Exception {
		TestServer.start();
		// Puts a copy of the sample guide on the server as the protected handout, so its size can
		// later tell when the download is complete.
		File onServer = new File(TestServer.PROJECT, "presentations/handout_101.pdf");
		onServer.getParentFile().mkdirs();
		Files.copy(new File(TestServer.PROJECT, "2014_guide.pdf").toPath(), onServer.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Credentials stored before the conference changed its password.
		app.getSharedPreferences().edit().putString("conf_username", "guest").putString("conf_password", "old").commit();

		AbstractSlideView a = open(fromSchedule(101));
		View docs = page(a, PAGE_DOCUMENTS);
		// Opening the documents' option list, then idling, fills it with the stored file and the
		// protected one.
		docs.findViewById(R.id.slide_general_options_layout).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) docs.findViewById(R.id.slide_general_options_list);

		// The second row is the protected handout; the first is the stored slides file.
		list.getChildAt(1).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a stored user name alone does not pass", prompt.isShowing());
		// A wrong password leads to the wrong-password toast, and nothing is downloaded.
		answer(prompt, "guest", "nope");
		waitForToast(app.getString(R.string.wrong_password));

		list.getChildAt(1).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), "guest", "secret");
		// The accepted password replaces the stored "old" one.
		assertEquals("secret", app.getSharedPreferences().getString("conf_password", null));
		File saved = new File(app.getStoragePath(), "handout_101.pdf");
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until the saved file reaches the server file's size, idling
		// the looper so download callbacks run.
		while (saved.length() < onServer.length() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(onServer.length(), saved.length());

		// A stored file opens in the document viewer below the list.
		list.getChildAt(0).performClick();
		// Lets the fragment transaction that shows the viewer finish before it is looked up.
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.slide_documents_presentation_layout_2) instanceof MuPDFFragment);
		// The viewer reads the file from the activity's intent data, which now points at the
		// stored slides_101.pdf.
		assertEquals(new File(app.getStoragePath(), "slides_101.pdf").getAbsolutePath(), a.getIntent().getData().getPath());
		StartTest.screenshot(a, "event-documents");
	}

	private static void answer(AlertDialog prompt, String user, String pass) {
		// The prompt's custom view holds the user field first and the password field second; they
		// are found by position, not by id.
		ViewGroup fields = (ViewGroup) shadowOf(prompt).getView();
		((EditText) fields.getChildAt(0)).setText(user);
		((EditText) fields.getChildAt(1)).setText(pass);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the password check posted by the button before the caller looks for a toast or a
		// download.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void photoPreviewSavesTheTakenPictureWhereTheEventAskedFor() throws Exception {
		// The event's requested target path, passed to the preview as the "path" extra.
		File path = new File(app.getStoragePath(), "3.jpg");
		// A small 40 by 30 RGB_565 bitmap stands for the taken picture, passed in the "bitmap"
		// extra.
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
		Intent intent = new Intent(app, CameraPreviewActivity.class).putExtra("bitmap", bm).putExtra("path", path.getPath());
		CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
		StartTest.screenshot(preview, "event-photo");

		// The buttons are found by position: the first child of the content view, then its second
		// child group.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
		// Saving reports RESULT_OK, finishes the preview and leaves a non-empty file at the given
		// path.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
		assertTrue(path.length() > 0);
	}
}
