/*
 * Checks a session block screen, OralMain, and the single abstract page it leads to, on data that
 * EventDetailJobsTest.startUpData prepares before each test. OralMain receives a block event and
 * lists a header row plus the talks in it; clicking a talk opens AbstractAbstractView, and the
 * mail button starts a chooser around a SENDTO intent. The abstract page loads its stored HTML,
 * toggles My Event and opens the note editor. Once the PDF file exists and the screen is large, it
 * opens a PresentationAndNote screen instead, holding a PDF fragment beside the note.
 */
package com.aldadex.general.oralPresentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractAbstractView;
import com.aldadex.general.abstractView.EventDetailJobsTest;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.presentationAndNote.PresentationAndNote;
import com.aldadex.general.scheduleView.ScheduleJobsTest;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.nok2014.StartTest;
import com.artifex.mupdfdemo.MuPDFFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Jobs 43-44: a session block opened from an abstract or author row, and the single abstract page it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OralSessionJobsTest {
	/**
	 * Refreshed by startUp before each test and searched by event().
	 */
	private Global app;

	@Before
	public void startUp() throws Exception {
		app = EventDetailJobsTest.startUpData();
	}

	private PdfObject event(int id) {
		// A linear search by id; a missing id throws AssertionError, so the failure names the id.
		for (PdfObject p : app.getAbstractList()) if (p.getId() == id) return p;
		throw new AssertionError("no event " + id);
	}

	@Test
	public void blockListsTheTalksInItsRoomAndTimeOpensOneAndMailsTheOrganisers() throws Exception {
		// The intent AbstractListView.cellOnClick sends for a BLOCK row.
		OralMain oral = Robolectric.buildActivity(OralMain.class,
				new Intent(app, OralMain.class).putExtra("pdf", event(100))).setup().get();
		StartTest.screenshot(oral, "oral-session");
		ListView list = (ListView) oral.findViewById(R.id.slide_abstract_list);
		// The count includes the header row, so two talks give 3.
		assertEquals("the header and the two talks in Hall A 09.00-10.30", 3, list.getAdapter().getCount());

		// Child 1 is the first talk, just after the header.
		list.getChildAt(1).performClick();
		Intent talk = shadowOf(oral).getNextStartedActivity();
		assertEquals(AbstractAbstractView.class.getName(), talk.getComponent().getClassName());
		assertEquals(101, ((PdfObject) talk.getSerializableExtra("pdf")).getId());

		oral.findViewById(R.id.author_author_list_email_button).performClick();
		// The started intent is a chooser, and the mail intent is inside its EXTRA_INTENT.
		Intent mail = shadowOf(oral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The organisers' address is the scheme-specific part of the mail intent's data.
		assertEquals("program@example.org", mail.getData().getSchemeSpecificPart());
		assertEquals("Opening session", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the default email text, a blank line, then the sent_through string.
		assertEquals(app.getCL().getDefaultEmailText() + "\n\n" + app.getString(R.string.sent_through), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void blockOrTalkWithoutATimeStillOpens() throws Exception {
		// Talk 102 without a time drops out of the block, leaving the header and one talk.
		event(102).setTime("");
		OralMain oral = Robolectric.buildActivity(OralMain.class,
				new Intent(app, OralMain.class).putExtra("pdf", event(100))).setup().get();
		assertEquals("the header and the talk with a time", 2, ((ListView) oral.findViewById(R.id.slide_abstract_list)).getAdapter().getCount());
		// The block's own time cleared as well leaves only the header, yet the screen still opens.
		event(100).setTime("");
		oral = Robolectric.buildActivity(OralMain.class, new Intent(app, OralMain.class).putExtra("pdf", event(100))).setup().get();
		assertEquals("the header alone", 1, ((ListView) oral.findViewById(R.id.slide_abstract_list)).getAdapter().getCount());
	}

	@Test
	public void abstractPageShowsTheSplashAgainAfterBeingAway() throws Exception {
		ActivityController<AbstractAbstractView> page = Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", event(101))).setup();
		page.pause();
		// Sets the last pause to the splash time plus 1000 before now, so the resume counts as a
		// long enough absence to show the splash again.
		app.setLatestPause(System.currentTimeMillis() - app.getSplashTime() - 1000);
		page.resume();
		// started fails unless the page has started SplashScreen.
		ScheduleJobsTest.started(page.get(), SplashScreen.class);
	}

	/**
	 * The xlarge qualifier gives the large screen that the side-by-side PDF and note layout needs.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void abstractPageShowsTheAbstractTogglesMyEventAndTakesNotesBesideTheDownloadedPdf() throws Exception {
		PdfObject pdf = event(101);
		// The intent OralMain.cellOnClick sends.
		AbstractAbstractView page = Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", pdf)).setup().get();
		StartTest.screenshot(page, "oral-abstract");
		// The page loads abstract_101.html from the storage path through a file URL.
		assertEquals("file://" + new File(app.getStoragePath(), "abstract_101.html").getAbsolutePath(),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		page.findViewById(R.id.addToEventButton).performClick();
		assertTrue(app.pdfIsInFavorites(pdf));
		// Once the event is in My Event, the button's label offers removal.
		assertEquals(app.getString(R.string.remove_from_my_Event), ((TextView) page.findViewById(R.id.addToEventButton_text)).getText().toString());

		page.findViewById(R.id.notesButton).performClick();
		// Before any PDF is stored, the notes button opens the plain note editor.
		assertEquals(NoteView.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Once the menu download has stored the PDF, a large screen shows it beside the note.
		File downloaded = new File(app.getStoragePath(), "abstract_101.pdf");
		// The file holds only a PDF header line; its presence is what changes where the notes
		// button leads.
		Files.write(downloaded.toPath(), "%PDF-1.4\n".getBytes());
		page.findViewById(R.id.notesButton).performClick();
		Intent both = shadowOf(page).getNextStartedActivity();
		assertEquals(PresentationAndNote.class.getName(), both.getComponent().getClassName());
		// The PDF's path travels as the intent's data.
		assertEquals(downloaded.getAbsolutePath(), both.getData().getPath());

		PresentationAndNote side = Robolectric.buildActivity(PresentationAndNote.class, both).setup().get();
		StartTest.screenshot(side, "oral-presentation-and-note");
		assertTrue(side.getSupportFragmentManager().findFragmentById(R.id.presentation_note_presentation_layout) instanceof MuPDFFragment);
		((EditText) side.findViewById(R.id.editable_text_field)).setText("Slide 3 matters");
		side.findViewById(R.id.note_save_button).performClick();
		// Saving on the side-by-side screen stores the note against the pdf.
		assertEquals("Slide 3 matters", app.getNoteFromNoteListWithPdf(pdf).getNoteText());
	}
}
