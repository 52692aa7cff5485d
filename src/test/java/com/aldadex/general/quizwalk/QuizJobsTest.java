/*
 * Checks the quiz walk: an answer typed at an exhibitor's stand is stored and shown again, and the
 * quiz list checks its required fields before writing the answers to form_upload.plist and sending
 * them. answer() fills in and saves whichever quiz dialog is newest. sendAndWait() polls the send
 * button's label until it reads as sent, and TestServer.start() is called in each test that
 * expects a send. Navigation and file-reading helpers come from ExhibitorJobsTest.
 */
package com.aldadex.general.quizwalk;

import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.follow;
import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.home;
import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.openTile;
import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.readStored;
import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.row;
import static com.aldadex.general.exhibitorView.ExhibitorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.TestServer;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.nok2014.StartTest;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Jobs 55 and 56: answering at a stand, then checking and sending the quiz walk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizJobsTest {

	private static Global app() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** Types the answer into the dialog that is showing and saves it. */
	private static void answer(String answer) {
		// Reads the newest dialog, so a caller must open the quiz dialog right before calling
		// this.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_quiz_edit_text)).setText(answer);
		dialog.findViewById(R.id.dialog_quiz_save).performClick();
		// The save click must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Taps the quiz walk's send button and waits until it says the answers are sent. */
	static void sendAndWait(QuizListView quiz) throws InterruptedException {
		Button send = (Button) quiz.findViewById(R.id.quiz_list_upload_button);
		send.performClick();
		// Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper each round so work
		// posted back from the send can run; the assert after the loop fails if the label never
		// changed.
		for (int i = 0; i < 400 && !send.getText().toString().equals(quiz.getString(R.string.sent_in)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(quiz.getString(R.string.sent_in), send.getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void quizButtonAtAStandSavesTheAnswerAndShowsItAgain() throws Exception {
		ExhibitorListView list = openTile(home(), R.string.exhibitor_home_text, ExhibitorListView.class);
		View acme = row(list, R.id.slide_abstract_list, 0);
		acme.findViewById(R.id.cell_quiz_button).performClick();
		// The dialog shows the stand's name under its title.
		assertEquals("Acme Instruments", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_quiz_title_under));
		answer("42");
		acme.findViewById(R.id.cell_quiz_button).performClick();
		// Reopening the dialog shows the saved 42.
		assertEquals("42", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_quiz_edit_text));
		answer("43");

		// The three contact fields are seeded once, and a new answer replaces the stand's old one.
		ArrayList<QuizAnswer> saved = (ArrayList<QuizAnswer>) readStored("quiz_answers.txt");
		// 4 is the three contact fields plus one stand answer: answering 43 replaced 42 instead of
		// adding a fifth entry.
		assertEquals(4, saved.size());
		// Index 3 is the stand entry, holding its id 1, its name and the latest answer.
		assertEquals("1 Acme Instruments 43", saved.get(3).getId() + " " + saved.get(3).getTitle() + " " + saved.get(3).getAnswer());
	}

	@Test
	public void quizWalkChecksRequiredFieldsAndEmailThenSendsTheAnswersPlist() throws Exception {
		TestServer.start();
		InfoListView info = openTile(home(), R.string.info_home_text, InfoListView.class);
		// A stand answer is added straight through Global before the quiz list is opened.
		app().addQuizWalkAnswer(new QuizAnswer("1", "42", "Acme Instruments"));
		ArrayList<ExhibitorObject> rows = app().getAboutInfoList();
		for (int i = 0; i < rows.size(); i++) {
			// Info rows line up by index with getAboutInfoList, so the position of the
			// useExhibitorQuiz entry gives the row to click.
			if (rows.get(i).getType().equals("useExhibitorQuiz")) {
				row(info, R.id.list, i).performClick();
			}
		}
		QuizListView quiz = follow(info, QuizListView.class);
		assertEquals(quiz.getString(R.string.quiz_walk), text(quiz.getWindow().getDecorView(), R.id.titleTextView));
		// Four rows: first name, last name, email and the stand answer.
		assertEquals(4, ((ListView) quiz.findViewById(R.id.list)).getAdapter().getCount());

		row(quiz, R.id.list, 0).performClick();
		answer("Anna");
		assertEquals("Anna", text(row(quiz, R.id.list, 0), R.id.slide_option_cell_sub_title));
		Button send = (Button) quiz.findViewById(R.id.quiz_list_upload_button);
		send.performClick();
		// The toast names the first empty required field, with its label followed by an asterisk.
		assertEquals("Vänligen fyll i " + quiz.getString(R.string.last_name) + "*:", ShadowToast.getTextOfLatestToast());
		row(quiz, R.id.list, 1).performClick();
		answer("Berg");
		row(quiz, R.id.list, 2).performClick();
		answer("anna@example");
		send.performClick();
		// The email typed just before is refused as invalid.
		assertEquals("Vänligen fyll i giltlig " + quiz.getString(R.string.email) + "*:", ShadowToast.getTextOfLatestToast());
		File plist = new File(app().getStoragePath(), "form_upload.plist");
		// Neither refused send writes the plist.
		assertFalse(plist.exists());

		row(quiz, R.id.list, 2).performClick();
		answer("anna.berg@example.org");
		StartTest.screenshot(quiz, "quiz-walk");
		sendAndWait(quiz);

		// The sent plist is an array of four dictionaries in row order.
		NSArray sent = (NSArray) PropertyListParser.parse(plist);
		assertEquals(4, sent.count());
		NSDictionary email = (NSDictionary) sent.objectAtIndex(2);
		// The email entry carries its type, answer, the id quiz_email, a form id and required set
		// to true.
		assertEquals("UITextFieldEmail anna.berg@example.org quiz_email form2 true", email.get("type") + " " + email.get("answer")
				+ " " + email.get("_id") + " " + email.get("form_id") + " " + email.get("required"));
		NSDictionary stand = (NSDictionary) sent.objectAtIndex(3);
		assertEquals("UITextFieldSimple 42 1 Acme Instruments", stand.get("type") + " " + stand.get("answer") + " " + stand.get("_id") + " " + stand.get("title"));
		// The stand answer has no required key at all.
		assertNull(stand.get("required"));
	}

	@Test
	public void quizWalkTakesAnEmailWhoseDomainHasAHyphen() throws Exception {
		TestServer.start();
		home();
		// home() runs first for its start-up work; the quiz list is then built directly with no
		// intent instead of being reached through Info.
		QuizListView quiz = Robolectric.buildActivity(QuizListView.class).setup().get();
		// The email's domain has a hyphen, and validation must accept it for sendAndWait to reach
		// the sent label.
		String[] answers = { "Anna", "Berg", "anna@mail-host.org" };
		for (int i = 0; i < answers.length; i++) {
			row(quiz, R.id.list, i).performClick();
			answer(answers[i]);
		}
		sendAndWait(quiz);
	}
}
