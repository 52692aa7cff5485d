/*
 * Exercises the form screen opened from info rows. open() gets its intent from tapping a row in
 * the info list, fields() returns the scroll layout whose children are one view per question
 * shown, and input, star and choose act on a child by its index. Answers are read back through
 * Global.getFormAnswer by form id and question id, so they are seen by new activity instances too.
 * send() runs a send action and polls the main looper until a toast other than "sending" appears,
 * which covers both local check messages and the upload result. The upload tests start TestServer
 * first, then parse the plist that the send writes to storage.
 */
package com.aldadex.general.formView.scrollView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.TestServer;
import com.aldadex.general.formView.FormTableAdapter;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoJobsTest;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.nok2014.StartTest;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 58 and 74: the survey and the page-by-page quiz opened from the info list, and an image field's full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormJobsTest {

	static FormScrollViewActivity open(String row) {
		InfoListView info = InfoJobsTest.infoList();
		// Builds the form from the intent produced by tapping the named row.
		return Robolectric.buildActivity(FormScrollViewActivity.class, InfoJobsTest.tapRow(info, row)).setup().get();
	}

	static ViewGroup fields(FormScrollViewActivity form) {
		return (ViewGroup) form.findViewById(R.id.form_scroll_layout);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static EditText input(FormScrollViewActivity form, int field) {
		View v = fields(form).getChildAt(field);
		View personal = v.findViewById(R.id.form_personal_text_edit);
		// Name and e-mail fields use a different EditText id from free-text fields, so the
		// personal id is tried first; a child with neither returns null.
		return (EditText) (personal != null ? personal : v.findViewById(R.id.form_textfield_input));
	}

	/**
	 * The star's child index is what gets stored: star index 3 stores "3", and index 0 stores "0".
	 */
	static void star(FormScrollViewActivity form, int field, int star) {
		((LinearLayout) fields(form).getChildAt(field).findViewById(R.id.form_rating_star_layout)).getChildAt(star).performClick();
	}

	@SuppressWarnings("unchecked")
	static void choose(FormScrollViewActivity form, int field, String choice) {
		Spinner s = (Spinner) fields(form).getChildAt(field).findViewById(R.id.form_multiple_spinner);
		// Selects the choice by its label; a label missing from the adapter gives position -1.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(choice));
		// Runs the posted selection callback so the answer is stored before the test reads it.
		ShadowLooper.idleMainLooper();
	}

	static String answer(FormScrollViewActivity form, String formId, String q) {
		return ((Global) form.getApplication()).getFormAnswer(formId, q);
	}

	/** Runs a send and returns the toast it ends with: a check's message, or the upload's outcome after "sending". */
	static String send(FormScrollViewActivity form, Runnable send) throws InterruptedException {
		// Counting toasts beforehand keeps an earlier toast from being taken as this send's
		// outcome.
		int before = ShadowToast.shownToastCount();
		send.run();
		// Polls for up to 20 seconds, idling the looper every 50 ms, because the upload posts its
		// result back to the main thread.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			// The "sending" toast comes before the upload result, so it is skipped.
			if (ShadowToast.shownToastCount() > before && !ShadowToast.getTextOfLatestToast().equals(form.getString(R.string.sending))) {
				return ShadowToast.getTextOfLatestToast();
			}
		}
		// Reached only when no outcome toast appears within the time limit.
		throw new AssertionError("the send ends");
	}

	@Test
	public void surveyShowsEveryFieldTypeKeepsAnswersAndOpensItsImage() throws Exception {
		FormScrollViewActivity form = open("Evaluation");
		StartTest.screenshot(form, "issue5-form");
		assertEquals("Evaluation", ((TextView) form.findViewById(R.id.titleTextView)).getText().toString());
		ViewGroup fields = fields(form);
		// Seven children: child 5 is the image field, and child 6 is a rating with four stars
		// where child 2 has five.
		assertEquals(7, fields.getChildCount());
		assertEquals("Name*:", text(fields.getChildAt(0), R.id.form_personal_text));
		// The header is compared after trimming because its text carries surrounding spaces.
		assertEquals("About you", text(fields.getChildAt(0), R.id.cell_header).trim());
		assertEquals("E-mail*:", text(fields.getChildAt(1), R.id.form_personal_text));
		assertEquals("Overall impression:", text(fields.getChildAt(2), R.id.form_rating_question_text));
		assertEquals(5, ((LinearLayout) fields.getChildAt(2).findViewById(R.id.form_rating_star_layout)).getChildCount());
		assertEquals("Will you come again?:", text(fields.getChildAt(3), R.id.form_multiple_questiont_text));
		assertEquals("Comments:", text(fields.getChildAt(4), R.id.form_textfield_question));
		assertEquals(4, ((LinearLayout) fields.getChildAt(6).findViewById(R.id.form_rating_star_layout)).getChildCount());

		input(form, 0).setText("Ada");
		input(form, 4).setText("Nice");
		star(form, 2, 3);
		// Typing and tapping a star store answers straight away, without a send; fields 0, 4 and 2
		// map to q1, q5 and q3.
		assertEquals("Ada", answer(form, "eval2014", "q1"));
		assertEquals("Nice", answer(form, "eval2014", "q5"));
		assertEquals("3", answer(form, "eval2014", "q3"));
		// A new instance fills its inputs from the stored answers.
		FormScrollViewActivity again = open("Evaluation");
		assertEquals("Ada", input(again, 0).getText().toString());
		assertEquals("Nice", input(again, 4).getText().toString());

		ImageView image = (ImageView) fields.getChildAt(5).findViewById(R.id.form_image_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Intent toImage = shadowOf(form).getNextStartedActivity();
		// The intent carries the image path from the form data, not a drawable.
		assertEquals("/form_venue.png", toImage.getStringExtra(FullScreenImage.IMAGE_PATH));
		FullScreenImage full = Robolectric.buildActivity(FullScreenImage.class, toImage).setup().get();
		assertNotNull(((ImageView) full.findViewById(R.id.fullImage)).getDrawable());
		StartTest.screenshot(full, "issue5-full-image");
	}

	@Test
	public void sendChecksRequiredFieldsAndEmailThenWritesTheAnsweredQuestions() throws Exception {
		TestServer.start();
		final FormScrollViewActivity form = open("Evaluation");
		Runnable sendMenu = new Runnable() {
			public void run() {
				shadowOf(form).clickMenuItem(R.id.action_send_form);
			}
		};
		// An empty required field stops the send, and the message quotes the field's name.
		assertEquals(form.getString(R.string.please_fill_in) + " \"Name\"", send(form, sendMenu));
		input(form, 0).setText("Ada");
		input(form, 1).setText("ada@example");
		// An e-mail address whose domain has no dot is rejected, and this message names the field
		// without quotes.
		assertEquals(form.getString(R.string.please_fill_in_valid) + " E-mail", send(form, sendMenu));
		input(form, 1).setText("ada.l@example.org");
		choose(form, 3, "Yes");
		star(form, 6, 0);
		// Name, a valid e-mail, a choice and a star pass the checks, so the upload runs and the
		// thanks toast ends the send.
		assertEquals(form.getString(R.string.thanks_for_your_answer), send(form, sendMenu));

		File file = new File(((Global) form.getApplication()).getStoragePath(), "form_upload.plist");
		NSArray answers = (NSArray) PropertyListParser.parse(file);
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < answers.count(); i++) {
			NSDictionary q = (NSDictionary) answers.objectAtIndex(i);
			// A trailing "*" marks entries that carry the required key.
			got.add(q.objectForKey("_id") + "=" + q.objectForKey("answer") + (q.containsKey("required") ? "*" : ""));
			assertEquals("eval2014", q.objectForKey("form_id").toString());
		}
		// Unanswered questions and the image are left out.
		assertEquals("[q1=Ada*, q2=ada.l@example.org*, q4=Yes, q7=0]", got.toString());
		NSDictionary choice = (NSDictionary) answers.objectAtIndex(2);
		// The choice entry, third in the file, carries all three of its options.
		assertEquals(3, ((NSArray) choice.objectForKey("multiple_choice")).count());
	}

	@Test
	public void quizShowsOneSectionAPageAndSendsFromTheLast() throws Exception {
		TestServer.start();
		final FormScrollViewActivity quiz = open("Quiz");
		final View next = quiz.findViewById(R.id.form_scroll_navigation_next_text);
		View previous = quiz.findViewById(R.id.form_scroll_navigation_previous_layout);
		assertEquals("Quiz", ((TextView) quiz.findViewById(R.id.titleTextView)).getText().toString());
		// One section per page, so the first page shows a single field.
		assertEquals(1, fields(quiz).getChildCount());
		assertEquals("Which stand sells sensors?*:", text(fields(quiz).getChildAt(0), R.id.form_multiple_questiont_text));
		choose(quiz, 0, "Acme Instruments");
		assertEquals(View.INVISIBLE, previous.getVisibility());
		// The next label ends with the page it leads to, here "(2/3)".
		assertTrue(((TextView) next).getText().toString().endsWith("(2/3)"));

		next.performClick();
		assertEquals("How hard was question 1?:", text(fields(quiz).getChildAt(0), R.id.form_rating_question_text));
		assertEquals(View.VISIBLE, previous.getVisibility());
		// On page 2 the previous label names page 1 of 3.
		assertTrue(text(quiz.getWindow().getDecorView(), R.id.form_scroll_navigation_previous_text).endsWith("(1/3)"));
		star(quiz, 0, 2);
		next.performClick();
		// The last page holds two fields, the name and e-mail inputs.
		assertEquals(2, fields(quiz).getChildCount());
		// On the last page the next control becomes the send label, so clicking it sends.
		assertEquals("Skicka", ((TextView) next).getText().toString());
		StartTest.screenshot(quiz, "issue5-quiz");

		Runnable skicka = new Runnable() {
			public void run() {
				next.performClick();
			}
		};
		// The quiz checks required fields the same way as the survey.
		assertEquals(quiz.getString(R.string.please_fill_in) + " \"Name\"", send(quiz, skicka));
		input(quiz, 0).setText("Bo");
		input(quiz, 1).setText("bo@example.org");
		assertEquals(quiz.getString(R.string.thanks_for_your_answer), send(quiz, skicka));
		// The quiz writes its upload to a file named with its form id.
		NSArray answers = (NSArray) PropertyListParser.parse(new File(((Global) quiz.getApplication()).getStoragePath(), "form_upload_quiz2014.plist"));
		// The second entry is the rating, stored as "2" from star index 2.
		assertEquals("2", ((NSDictionary) answers.objectAtIndex(1)).objectForKey("answer").toString());

		previous.performClick();
		// Two steps back from page 3 reach page 1, where previous is hidden again.
		previous.performClick();
		assertEquals(1, fields(quiz).getChildCount());
		assertEquals(View.INVISIBLE, previous.getVisibility());
	}

	@Test
	public void ratingShowsTheNoAnswerChoiceItsFormAsksFor() {
		FormScrollViewActivity form = open("Evaluation");
		View rating = fields(form).getChildAt(2);
		assertEquals(View.VISIBLE, rating.findViewById(R.id.form_rating_text_no_answer).getVisibility());
		// The rating question here asks for a no-answer choice, so both its label and its button
		// are shown.
		assertEquals(View.VISIBLE, rating.findViewById(R.id.form_rating_button_no_answer).getVisibility());
		// The list form's adapter builds the same row.
		FormTableAdapter list = new FormTableAdapter(form, 0, 0, ((Global) form.getApplication()).getFormList(null), null, null);
		// Item 2 of the list adapter is the same rating question and shows the same button.
		View row = list.getView(2, null, new LinearLayout(form));
		assertEquals(View.VISIBLE, row.findViewById(R.id.form_rating_button_no_answer).getVisibility());
	}

	@Test
	public void typedAnswerOutlastsAPauseAndResume() {
		ActivityController<FormScrollViewActivity> c = Robolectric.buildActivity(FormScrollViewActivity.class,
				InfoJobsTest.tapRow(InfoJobsTest.infoList(), "Evaluation")).setup();
		input(c.get(), 0).setText("Ada");
		// The answer must survive the activity being paused and resumed.
		c.pause().resume();
		assertEquals("Ada", input(c.get(), 0).getText().toString());
		assertEquals("Ada", answer(c.get(), "eval2014", "q1"));
	}

	@Test
	public void unansweredChoiceStoresNoPlaceholder() {
		FormScrollViewActivity form = open("Evaluation");
		// Idling runs the spinner's first selection callback, which must not store its initial
		// entry as an answer.
		ShadowLooper.idleMainLooper();
		assertEquals("", answer(form, "eval2014", "q4"));
	}

	@Test
	public void sendTakesAnEmailWhoseDomainHasAHyphen() throws Exception {
		TestServer.start();
		final FormScrollViewActivity form = open("Evaluation");
		input(form, 0).setText("Ada");
		// A hyphen in the domain must still pass the e-mail check.
		input(form, 1).setText("ada@mail-host.org");
		assertEquals(form.getString(R.string.thanks_for_your_answer), send(form, new Runnable() {
			public void run() {
				shadowOf(form).clickMenuItem(R.id.action_send_form);
			}
		}));
	}
}
