/*
 * Checks the My Notes list and the note editor by starting the app through MyEventJobsTest.home
 * and opening the hub's fifth row. Notes are added through Global and then read back in three
 * ways: from the list rows, from the serialized notes.txt that stored() reads, and from the text
 * the share action provider holds, which sharedText() reaches by reflection. Activities are driven
 * by hand through ActivityController. The list is paused while the editor is open and resumed
 * afterwards, so its resume runs before its rows are read again. The h900dp qualifier gives a tall
 * screen, because getChildAt only returns rows that have been laid out.
 */
package com.aldadex.general.noteView;

import static com.aldadex.general.myEventView.MyEventJobsTest.home;
import static com.aldadex.general.myEventView.MyEventJobsTest.next;
import static com.aldadex.general.myEventView.MyEventJobsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.nok2014.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** Jobs 63 (my notes) and 64 (edit a note), reached from the My Event hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class NotesJobsTest {

	/** Home, My Event tile, the hub's "mynotes" row. */
	static ActivityController<FavoriteNotesListView> notes(ConferenceHomeActivity home) {
		tile(home, R.string.my_event_home_text);
		MyEventListView hub = Robolectric.buildActivity(MyEventListView.class, next(home, MyEventListView.class)).setup().get();
		((ListView) hub.findViewById(R.id.list)).getChildAt(4).performClick();
		ActivityController<FavoriteNotesListView> c = Robolectric.buildActivity(FavoriteNotesListView.class,
				next(hub, FavoriteNotesListView.class)).setup();
		// Runs whatever the list posted to the main looper during setup, before callers read its
		// rows.
		ShadowLooper.idleMainLooper();
		return c;
	}

	static View row(FavoriteNotesListView list, int i) {
		// i counts laid-out children, so index 0 is the first row on screen.
		return ((ListView) list.findViewById(R.id.slide_abstract_list)).getChildAt(i);
	}

	/** The row's edit button (its id is replaced by the row position). */
	static View edit(View row) {
		// The button is found by its label text because its id is overwritten per row;
		// found.get(0) throws if no view in the row carries that text.
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, row.getContext().getString(R.string.note_edit), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@SuppressWarnings("unchecked")
	static ArrayList<Note> stored(Global appState) throws Exception {
		// notes.txt holds one Java-serialized ArrayList of Note, so reading it checks what was
		// persisted rather than what is in memory; the unchecked cast is why the method suppresses
		// the warning.
		ObjectInputStream in = new ObjectInputStream(appState.getFileInputStream("notes.txt"));
		ArrayList<Note> notes = (ArrayList<Note>) in.readObject();
		in.close();
		return notes;
	}

	/** The text that the action bar's share provider holds (its intent lives in the provider's data model). */
	static String sharedText(FavoriteNotesListView list) throws Exception {
		// The test sits outside the support library's package, so the class, its static
		// get(Context, String) and its getIntent() are reached by reflection and made accessible.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class), intent = model.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		// The model is looked up under ShareActionProvider's default history file name, the key
		// the provider uses when none is set, so this is the same model the action bar's provider
		// feeds.
		Object shared = get.invoke(null, list, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		return ((Intent) intent.invoke(shared)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void notesListGroupsBySourceOpensSourcesAndSharesAll() throws Exception {
		ConferenceHomeActivity home = home();
		Global appState = (Global) home.getApplication();
		PdfObject pdf = appState.getAbstractList().get(0);
		NameObject no = pdf.getNameObjects().get(0);
		ExhibitorObject eo = appState.getExhibitorList().get(0);
		// Saved out of display order: the list groups general, schedule, author, exhibitor notes.
		appState.addOrDeleteNoteToNoteList(new Note(eo, "Visit the stand"));
		appState.addOrDeleteNoteToNoteList(new Note(pdf, "Slides online"));
		appState.addOrDeleteNoteToNoteList(new Note(no, "Ask about data"));

		FavoriteNotesListView list = notes(home).get();
		StartTest.screenshot(list, "my-notes");
		// Row 0 is the general note, which is present with empty text even though no general note
		// was saved; rows 1 to 3 follow the grouping order, not the order of saving.
		String[] texts = { "", "Slides online", "Ask about data", "Visit the stand" };
		// The header resource in slot 0 is never read, because row 0's header is hidden; the same
		// holds for the null entries in the next two arrays.
		int[] headers = { 0, R.string.note_from_schedule, R.string.note_from_authors, R.string.note_from_exhibitors };
		Class<?>[] opens = { null, AbstractSlideView.class, AuthorSlideView.class, ExhibitorSlideView.class };
		// Each source screen receives its object under a key tied to its type: pdf, no or eo.
		String[] extra = { null, "pdf", "no", "eo" };
		for (int i = 0; i < texts.length; i++) {
			View row = row(list, i);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.notecell_text)).getText().toString());
			TextView header = (TextView) row.findViewById(R.id.cell_header);
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, header.getVisibility());
			if (i > 0) {
				// The header text has a leading space in front of the resource string.
				assertEquals(" " + list.getString(headers[i]), header.getText().toString());
				row.performClick();
				Object source = next(list, opens[i]).getSerializableExtra(extra[i]);
				// A throwaway Note built from the received object gives the id that a note for
				// that source carries. Comparing it with the stored note at the same index shows
				// the row opened its own source, and it also expects getNoteList to be in row
				// order.
				Note probe = source instanceof PdfObject ? new Note((PdfObject) source, "")
						: source instanceof NameObject ? new Note((NameObject) source, "") : new Note((ExhibitorObject) source, "");
				assertEquals(appState.getNoteList().get(i).getNoteId(), probe.getNoteId());
			}
		}

		list.findViewById(R.id.share_button).performClick();
		Intent chooser;
		// Skips started intents until the chooser appears; if the queue empties first,
		// getNextStartedActivity returns null and the loop ends in a NullPointerException rather
		// than an assertion message.
		while (!Intent.ACTION_CHOOSER.equals((chooser = shadowOf(list).getNextStartedActivity()).getAction())) {
		}
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must contain the abstract's title, each note's text and the fixed site
		// link listed here.
		for (String t : new String[] { pdf.getTitle(), "Slides online", "Ask about data", "Visit the stand",
				"http://www.conferenceapp.example/" }) {
			assertTrue(t, text.contains(t));
		}
	}

	@Test
	public void noteViewSavesReplacesAndDeletesByEmptyText() throws Exception {
		ConferenceHomeActivity home = home();
		Global appState = (Global) home.getApplication();
		ActivityController<FavoriteNotesListView> list = notes(home);
		// Three rounds on the same general note: a first save, an overwrite, and then empty text,
		// which the asserts below expect to remove the stored note.
		String[] texts = { "First thoughts", "Second thoughts", "" };
		for (String text : texts) {
			// The general note's edit button, as a user would press it after each return to the list.
			edit(row(list.get(), 0)).performClick();
			Intent in = next(list.get(), NoteView.class);
			// The list's edit button marks the start with from set to true; the abstract path
			// further down sends false.
			assertTrue(in.getBooleanExtra("from", false));
			// Pausing the list before building the editor and resuming it after mirrors a real
			// hand-off, so whatever the list does on resume runs before its row is read again.
			list.pause();
			NoteView view = Robolectric.buildActivity(NoteView.class, in).setup().get();
			TextView label = (TextView) view.findViewById(R.id.note_save_text);
			((EditText) view.findViewById(R.id.editable_text_field)).setText(text);
			// The label reads not_saved after typing and switches to saved on the save click.
			assertEquals(view.getString(R.string.not_saved), label.getText().toString());
			view.findViewById(R.id.note_save_button).performClick();
			assertEquals(view.getString(R.string.saved), label.getText().toString());
			ArrayList<Note> stored = stored(appState);
			// Empty text leaves notes.txt holding an empty list; otherwise it holds exactly one
			// note, the general one with id -1.
			assertEquals(text.length() == 0 ? 0 : 1, stored.size());
			if (text.length() > 0) {
				assertEquals("-1", stored.get(0).getNoteId());
				assertEquals(text, stored.get(0).getNoteText());
			}
			// Cancel finishes the editor, which is what lets the list come back.
			view.findViewById(R.id.note_cancel_button).performClick();
			assertTrue(view.isFinishing());
			list.resume();
			ShadowLooper.idleMainLooper();
			assertEquals(text, ((TextView) row(list.get(), 0).findViewById(R.id.notecell_text)).getText().toString());
			// The action bar's share sends the notes as they are on return.
			assertTrue(sharedText(list.get()).contains(text));
		}

		// An abstract's note button sends the pdf: the editor finds its stored note by id alone.
		PdfObject pdf = appState.getAbstractList().get(0);
		// The same intent is used for two separate editors. The second must load the text the
		// first saved, so the lookup goes through storage under the id scheme_ plus the pdf id.
		Intent fromAbstract = new Intent(home, NoteView.class).putExtra("pdf", pdf).putExtra("type", "abstract").putExtra("from", false);
		NoteView first = Robolectric.buildActivity(NoteView.class, fromAbstract).setup().get();
		((EditText) first.findViewById(R.id.editable_text_field)).setText("Bring questions");
		first.findViewById(R.id.note_save_button).performClick();
		NoteView again = Robolectric.buildActivity(NoteView.class, fromAbstract).setup().get();
		assertEquals("Bring questions", ((EditText) again.findViewById(R.id.editable_text_field)).getText().toString());
		assertEquals("scheme_" + pdf.getId(), stored(appState).get(0).getNoteId());
	}

	@Test
	public void noteListAndFirstNoteNeedNoStoredFile() {
		// The application is used without home(), so this test has written no notes file;
		// getNoteList still yields the general note with id -1 at index 0.
		Global appState = (Global) RuntimeEnvironment.getApplication();
		assertEquals("-1", appState.getNoteList().get(0).getNoteId());
		// Adding a note with the general id -1 puts its text at index 0.
		appState.addOrDeleteNoteToNoteList(new Note("-1", "First thoughts", appState.getString(R.string.note_general)));
		assertEquals("First thoughts", appState.getNoteList().get(0).getNoteText());
	}
}
