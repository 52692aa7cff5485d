/*
 * Renders a questionnaire as a vertical list of inflated cells (personal fields, star ratings,
 * choice spinners, text fields and images), records every answer through the Global application
 * object under a per-form id, and uploads the answers as a plist file in a multipart HTTP POST.
 * onCreateView reads the bundle arguments, derives formId, prebuilds the star and question-mark
 * bitmaps, and computes the global index at which each section starts before fillForm builds the
 * cells. In normal mode every section is shown at once and sending starts from the action bar
 * item. In quiz mode one section is shown at a time, and the previous and next controls move
 * between sections, with the last next click sending the form. Whether a form was already sent is
 * kept in the "form_uploads" SharedPreferences; both the menu title and the re-send dialog in
 * sendFormOnClick read it.
 */
package com.aldadex.general.formView.scrollView;

import com.aldadex.general.constant.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.formView.FormPlistCreater;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Fragment that expects the hosting activity to be an ActionBarActivity, because sendFormOnClick
 * casts mActivity to it in order to refresh the menu.
 */
public class FormScrollViewFragmentNew extends Fragment {
	private static final long serialVersionUID = 1L;

	public static final String PDF = "pdf";
	public static final String FORM_NAME = "form_name";
	public static final String FORM_TYPE = "form_type";
	public static final String FORM_TITLE = "form_title";
	public static final String FORM_FROM_START = "form_from_start";
	public static final String FORM_FROM_SCHEDULE = "form_from_schedule";
	public static final String FORM_FROM = "form_from";
	public static final String SLIDE_VIEW = "slideView";
	public static final String FORM_UPLOADED_ID = "form_uploaded";

	public static final int FORM_TYPE_NORMAL = 0;
	public static final int FORM_TYPE_QUIZ = 1;

	/**
	 * Global index of the first question of each section, in section order, so the array is sorted
	 * and Arrays.binarySearch can use it. For sections with 3, 2 and 4 questions it holds [0, 3,
	 * 5].
	 */
	private int[] headerPositions;

	/**
	 * Static and set in onAttach, so it is shared by every instance and holds the activity that
	 * attached most recently; onCreateView and the upload thread use it.
	 */
	private static Activity mActivity;
	private PdfObject pdf;
	private MenuItem sendFormItem;
	private Global appState;

	/**
	 * Tinted bitmaps drawn once in onCreateView and reused by every rating cell; the plain and
	 * selected variants are swapped to show the current choice.
	 */
	private Bitmap star, starSelected, questionMark, questionMarkSelected;

	/**
	 * Empty unless the bundle has FORM_FROM; a value of FORM_FROM_SCHEDULE changes how formId is
	 * built, and any non-empty value makes getFormAnswers stamp formId onto each form.
	 */
	private String from;
	/**
	 * Mirrors the stored upload flag. onCreateOptionsMenu reads it to choose the send item title,
	 * and it is set after a successful upload or a confirmed re-send.
	 */
	private boolean formUploaded;

	/**
	 * Sections of the form as returned by appState for filename. Cells, validation and the upload
	 * all read the FormObjects inside it.
	 */
	private ArrayList<FormSectionObject> formList;

	/**
	 * Every EditText built by fillForm, keyed by widget. onResume uses the keys to reload text
	 * from appState, and entries are added on each fillForm call but never removed here.
	 */
	private HashMap<EditText, String> editTexts;

	private LayoutInflater mInflater;
	/**
	 * Total question count across all sections, accumulated while headerPositions is filled.
	 */
	private int nbrOfQuestions;
	/**
	 * Key under which every answer of this form is stored in appState, and also part of the upload
	 * file name and the upload flag key.
	 */
	private String formId;
	private String filename;

	/**
	 * FORM_TYPE_NORMAL shows all sections at once; any other value from the bundle takes the paged
	 * quiz path in onCreateView, while fillForm filters sections only for FORM_TYPE_QUIZ.
	 */
	private int formType = FORM_TYPE_NORMAL;

	// Views
	private ScrollView scrollView;
	private LinearLayout scrollViewLayout;
	private RelativeLayout quizPreviousLayout, quizNextLayout;
	private TextView quizPreviousText, quizNextText;
	private ImageButton quizPreviousButton, quizNextButton;

	// For Quiz type
	private int quizCurrentSection;

	public FormScrollViewFragmentNew() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		System.out.println("onCreateOptionsMenu() - FormScrollViewNew");

		// Only normal mode gets the send item; in quiz mode sending is reached through the last
		// next click instead.
		if (formType == FORM_TYPE_NORMAL) {
			inflater.inflate(R.menu.menu_slide_form, menu);
			sendFormItem = menu.findItem(R.id.action_send_form);
			ActionBarHelper.setImageFilter(menu, getActivity());
			// supportInvalidateOptionsMenu calls in this class make this method run again, so the
			// title follows the current formUploaded value.
			if (formUploaded) {
				sendFormItem.setTitle(getString(R.string.sent_in));
			} else {
				sendFormItem.setTitle(getString(R.string.send_in));
			}	
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the whole activity rather than popping the fragment.
		if (item.getItemId() == android.R.id.home) {
			mActivity.finish();
			return true;
		} else if (item.getItemId() == R.id.action_send_form) {
			// A null view is passed; sendFormOnClick only uses its argument as a value passed
			// along and never reads it.
			sendFormOnClick(null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built from the bundle arguments, so the caller must set PDF when FORM_FROM
		// is FORM_FROM_SCHEDULE, because formId is then built from pdf.getId().
		View view = inflater.inflate(R.layout.form_list_view_scroll_fragment,
				container, false);
		// The application object holds the form lists and the answers, so answers outlive this
		// fragment and its views.
		appState = ((Global) getActivity().getApplicationContext());

		// Set that this Fragment has its own UI/actionbar items
		setHasOptionsMenu(true);

		// Every key is optional and checked with containsKey; missing keys leave the fields at
		// their defaults (null pdf and filename, normal form type, empty source).
		Bundle receiveBundle = this.getArguments();

		// Get pdf
		if (receiveBundle != null && receiveBundle.containsKey(PDF)) {
			pdf = (PdfObject) receiveBundle.get(PDF);
		}

		// Get filename
		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME)) {
			filename = receiveBundle.getString(FORM_NAME);
		}

		// Get formType
		if (receiveBundle != null && receiveBundle.containsKey(FORM_TYPE)) {
			formType = receiveBundle.getInt(FORM_TYPE);
		}

		System.out.println("Formname: " + filename);

		// Get source
		from = "";
		if (receiveBundle != null && receiveBundle.containsKey(FORM_FROM)) {
			from = receiveBundle.getString(FORM_FROM);
		}

		TextView t = (TextView) view.findViewById(R.id.titleTextView);

		// Set header if available, otherwise default survey
		if (receiveBundle != null && receiveBundle.containsKey(FORM_TITLE)) {
			t.setText(receiveBundle.getString(FORM_TITLE));
		} else {
			t.setText(R.string.survey);
		}

		// The code from here on reads formList.get(0) and the first form of that section, so the
		// list returned for filename needs at least one section with at least one form.
		formList = appState.getFormList(filename);

		System.out.println("Form filename: " + filename + ", formList.size(): "
				+ formList.size());
		System.out.println("Form formList.get(0).getForms().size(): "
				+ formList.get(0).getForms().size());

		// From the schedule the id is "form_event_" plus the pdf id. Otherwise it is the first
		// form's id, with "_<pdf id>_" appended when a pdf was passed; for a form id "f7" and pdf
		// id 12 that gives "f7_12_".
		if (from.equals(FORM_FROM_SCHEDULE)) {
			// Get formId from Schedule
			formId = "form_event_" + pdf.getId();
		} else {
			// Get formId from first element
			formId = formList.get(0).getForms().get(0).getFormId()
					+ (pdf != null ? "_" + pdf.getId() + "_" : "");
		}
		System.out.println("FormId: " + formId);

		// Initialize
		editTexts = new HashMap<EditText, String>();

		// Uses the static mActivity, which onAttach sets before onCreateView runs in the fragment
		// lifecycle.
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"form_uploads", Context.MODE_PRIVATE);

		// Change between form sent text either if it's save in old place or
		// new
		if (filename == null) {
			// A null filename reads the shared key "form_uploaded"; otherwise the key is per form,
			// for example "form_uploaded_f7_12_". sendFormOnClick chooses between the same two
			// keys when reading and writing, so both places must stay in step.
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		} else {
			// The default of false means a form never sent before shows the send title.
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_"
					+ formId, false);
		}

		// Update actionbar menu item
		getActivity().supportInvalidateOptionsMenu();

		// Get header layout and remove from visibility
		View headerLayout = view
				.findViewById(R.id.form_scroll_header_layout);
		// The separate header layout is hidden; section titles are shown inside the first cell of
		// each section instead.
		headerLayout.setVisibility(View.GONE);

		// Set mInflater
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Must be allocated and filled (see the loop below) before fillForm runs, because every
		// cell looks up its position in this array.
		headerPositions = new int[formList.size()];
		nbrOfQuestions = 0;

		// Setting various image states
		int colorPrimary = appState.getResources().getColor(
				R.color.starNormal);

		// Set colorfilter for normal star and question mark images
		LightingColorFilter lc = new LightingColorFilter(0x00000000,
				colorPrimary);
		// LightingColorFilter with a zero multiply and colorPrimary as the add sets every pixel's
		// RGB to that colour and keeps its alpha, so the icon shape is kept and painted in one
		// flat colour.
		Drawable starDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(
				R.drawable.star, 0.055f, 0.055f);
		starDrawable.setColorFilter(lc);
		// Each bitmap is created at the drawable's intrinsic size, and the drawable is later drawn
		// with bounds equal to the canvas, so the bitmap holds the whole scaled icon.
		star = Bitmap.createBitmap(starDrawable.getIntrinsicWidth(),
				starDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Drawable questionMarkDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(
				R.drawable.question_mark_icon, 0.08f, 0.08f);
		questionMarkDrawable.setColorFilter(lc);
		questionMark = Bitmap.createBitmap(questionMarkDrawable.getIntrinsicWidth(),
				questionMarkDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		// The same filter approach is reused with the selected colour for the two selected
		// variants.
		colorPrimary = appState.getResources().getColor(R.color.starSelected);
		lc = new LightingColorFilter(0x00000000, colorPrimary);

		Drawable starSelectedDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(
				R.drawable.star_selected, 0.055f, 0.055f);
		starSelectedDrawable.setColorFilter(lc);
		starSelected = Bitmap.createBitmap(starSelectedDrawable.getIntrinsicWidth(),
				starSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Drawable questionMarkSelectedDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(
				R.drawable.question_mark_icon_selected, 0.08f, 0.08f);
		questionMarkSelectedDrawable.setColorFilter(lc);
		questionMarkSelected = Bitmap.createBitmap(questionMarkSelectedDrawable.getIntrinsicWidth(),
				questionMarkSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		// Drawing happens only after all four filters are set; a drawable drawn before
		// setColorFilter would keep its original colours.
		Canvas canvas = new Canvas(star);
		starDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		starDrawable.draw(canvas);

		canvas = new Canvas(starSelected);
		starSelectedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		starSelectedDrawable.draw(canvas);

		canvas = new Canvas(questionMark);
		questionMarkDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMarkDrawable.draw(canvas);

		canvas = new Canvas(questionMarkSelected);
		questionMarkSelectedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMarkSelectedDrawable.draw(canvas);

		// Running sum of question counts. With counts 3, 2 and 4 the loop stores 0, 3 and 5, and
		// nbrOfQuestions ends at 9.
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			headerPositions[i] = nbrOfQuestions;
			nbrOfQuestions += fso.getNbrOfQuestions();
		}

		// Both containers must be found before fillForm, which clears and refills
		// scrollViewLayout.
		scrollView = (ScrollView) view.findViewById(R.id.form_scroll);
		scrollViewLayout = (LinearLayout) view
				.findViewById(R.id.form_scroll_layout);

		// Check formType
		if (formType == FORM_TYPE_NORMAL) {
			// Hide navigation layout, nothing needed to do
			View tempLayout = view
					.findViewById(R.id.form_scroll_navigation_layout);
			// Normal mode has no paging controls; passing -1 builds all sections because the
			// section filter in fillForm applies only in quiz mode.
			tempLayout.setVisibility(View.GONE);

			fillForm(-1);
		} else {
			// Quiz mode starts on the first section; updatePrevAndNext at the end of this block
			// builds it.
			quizCurrentSection = 0;

			// Initialize layouts for next and previous
			quizPreviousLayout = (RelativeLayout) view
					.findViewById(R.id.form_scroll_navigation_previous_layout);
			quizNextLayout = (RelativeLayout) view
					.findViewById(R.id.form_scroll_navigation_next_layout);
			quizPreviousText = (TextView) view
					.findViewById(R.id.form_scroll_navigation_previous_text);
			quizNextText = (TextView) view
					.findViewById(R.id.form_scroll_navigation_next_text);
			quizPreviousButton = (ImageButton) view
					.findViewById(R.id.form_scroll_navigation_previous_button);
			quizNextButton = (ImageButton) view
					.findViewById(R.id.form_scroll_navigation_next_button);

			// Hide for the beginning
			quizPreviousLayout.setVisibility(View.INVISIBLE);

			// If there is more then one section, show quizNextLayout else hide
			// it so no action on quiz/survey with one section
			if (formList.size() > 1) {
				// With a single section the next control stays hidden, so that form can only be
				// sent from the action bar item.
				quizNextLayout.setVisibility(View.VISIBLE);
			} else {
				quizNextLayout.setVisibility(View.INVISIBLE);
			}

			// Layout, text and button of each control all route to the same handler, so a tap
			// anywhere on the control counts.
			quizPreviousLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});

			quizPreviousText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});

			quizPreviousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});

			// Builds the first section and sets the labels; until this runs the scroll layout is
			// empty in quiz mode.
			updatePrevAndNext();
		}

		return view;
	}

	/**
	 * Clamped at 0, so a click on the first section only rebuilds it.
	 */
	private void previousOnClick() {
		if (quizCurrentSection > 0) {
			quizCurrentSection--;
		}
		System.out.println("previousOnClick() - quizCurrentSection: "
				+ quizCurrentSection);
		updatePrevAndNext();
	}

	/**
	 * Before the last section this advances; on the last section it starts the send flow with the
	 * fragment's view as the argument.
	 */
	private void nextOnClick() {
		if (quizCurrentSection < formList.size() - 1) {
			quizCurrentSection++;
			updatePrevAndNext();
		} else {
			// If it's last one, send out
			sendFormOnClick(getView());
		}
	}

	/**
	 * The checks are not exclusive: each matching branch rebuilds the current section with
	 * fillForm, so for a one-section quiz, where 0 is also the last index, fillForm runs twice.
	 */
	private void updatePrevAndNext() {
		System.out.println("quizCurrentSection: " + quizCurrentSection);

		// On the first section the previous control is hidden and its label cleared.
		if (quizCurrentSection == 0) {
			fillForm(quizCurrentSection);
			quizPreviousLayout.setVisibility(View.INVISIBLE);
			quizPreviousText.setText("");
		}

		// The previous label shows quizCurrentSection out of the total, which is the 1-based
		// number of the previous section; on the second of four sections it reads "(1/4)".
		if (quizCurrentSection > 0) {
			quizPreviousLayout.setVisibility(View.VISIBLE);
			quizPreviousText.setText("F??reg??ende ("
					+ (quizCurrentSection) + "/" + formList.size() + ")");
		}

		// On the last section the next label changes to "Skicka", and a click on it then calls
		// sendFormOnClick through nextOnClick.
		if (quizCurrentSection == formList.size() - 1) {
			fillForm(quizCurrentSection);
			quizNextText.setText("Skicka");
		}

		// The next label shows quizCurrentSection + 2, the 1-based number of the following
		// section; on the second of four sections it reads "(3/4)".
		if (quizCurrentSection < formList.size() - 1) {
			fillForm(quizCurrentSection);
			quizNextLayout.setVisibility(View.VISIBLE);
			quizNextText.setText("N??sta ("
					+ (quizCurrentSection + 2) + "/" + formList.size()
					+ ")");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for use outside the lifecycle callbacks, including the upload thread's
		// runOnUiThread calls.
		mActivity = activity;
	}

	/**
	 * Rewrites each tracked EditText from the stored answer. Their TextWatchers store a value
	 * again only when it differs from the last one they recorded.
	 */
	@Override
	public void onResume() {
		// Reset all the values because the layout has reset too
		for (EditText e : editTexts.keySet()) {
			// The EditText tag holds the question id, which fillForm sets on every tracked field.
			String answer = appState.getFormAnswer(formId,
					(String) e.getTag());
			e.setText(answer);
		}
		super.onResume();
	}

	/**
	 * Cells are numbered by a global position across all sections, which getFormAtIndex and
	 * headerPositions both expect. In quiz mode skipped sections still add their count, so
	 * position stays global; showing section 1 of [3, 2, 4] starts at position 3.
	 */
	private void fillForm(int section) {
		// Remove all views
		scrollViewLayout.removeAllViews();
		
		// Advances once for each question added or skipped and is never reset between sections.
		int position = 0;
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			// In quiz mode only the given section is added
			if (formType == FORM_TYPE_QUIZ && i != section) {
				// Skipping keeps position aligned with headerPositions for the sections that
				// follow.
				position += fso.getNbrOfQuestions();
				continue;
			} else {
				// Iterates getNbrOfQuestions entries of getForms, so that count must not exceed
				// the list size.
				for (int j = 0; j < fso.getNbrOfQuestions(); j++) {
					FormObject form = fso.getForms().get(j);
					String typeStr = form.getType();
					// Any type string other than the four listed stays 0 and gets a personal cell,
					// which casts its form to FormObjectPersonal.
					int type = 0;
					if (typeStr.equals("Rating")) {
						type = 1;
					} else if (typeStr.equals("MultipleChoice")) {
						type = 2;
					} else if (typeStr.equals("UITextField")) {
						type = 3;
					} else if (typeStr.equals("Image")) {
						type = 4;
					}

					// The switch sets convertView for types 0 to 4, the only values type can hold.
					View convertView = null;
					switch (type) {
					// Personal field: a labelled EditText whose text is stored as the answer on
					// every change.
					case 0:
						convertView = mInflater.inflate(
								R.layout.form_cell_personal, scrollView, false);
	
						final FormPersonalHolder formPersonalHolder = new FormPersonalHolder();
						formPersonalHolder.title = (TextView) convertView
								.findViewById(R.id.form_personal_text);
						formPersonalHolder.input = (EditText) convertView
								.findViewById(R.id.form_personal_text_edit);
						// The form is fetched by global position; it matches the form read above,
						// which is taken from the same section at the same offset.
						final FormObjectPersonal fop = (FormObjectPersonal) getFormAtIndex(
								formList, position);
						// Add "*" if required
						if (fop.isRequired()) {
							formPersonalHolder.title.setText(fop.getTitle()
									+ "*:");
						} else {
							formPersonalHolder.title.setText(fop.getTitle()
									+ ":");
						}
	
						// The saved answer is applied before the TextWatcher is attached, so
						// filling the field does not write the answer back.
						String ans = appState.getFormAnswer(formId,
								fop.getQuestionId());
	
						formPersonalHolder.input.setText(ans);
						// Registers the field so onResume can reload it.
						editTexts.put(formPersonalHolder.input, ans);
						formPersonalHolder.input.setTag(fop.getQuestionId());
						// The field's tag gives the watcher its question id, so the same watcher
						// code works for any field.
						formPersonalHolder.input
								.addTextChangedListener(new TextWatcher() {
	
									// Last stored value for this field; it starts empty, so a
									// first non-empty change, including a reload from onResume, is
									// always written.
									private String current = "";
	
									@Override
									public void onTextChanged(CharSequence s,
											int start, int before, int count) {
										System.out.println("current:" + current
												+ "," + s.toString() + ".");
										// Only store the answer if the text changed
										if (!s.toString().equals(current)) {
											System.out
													.println("Was not equal");
	
											// The question id is read from the tag at change time
											// instead of being captured from fop.
											String questionId = (String) formPersonalHolder.input
													.getTag();
											String ans = s.toString();
											if (questionId.equals("q1")) {
												System.out
														.println("afterTextChanged() - FormTextFieldHolder: "
																+ ans
																+ ", questionId: "
																+ questionId);
											}
											// Answers are written on every keystroke, which keeps
											// appState current for validation and upload without a
											// separate save step.
											appState.setFormAnswer(formId,
													questionId, ans);
	
											// Set current to ans so it won't call
											// twice
											current = ans;
										}
									}
	
									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {
									}
	
									@Override
									public void afterTextChanged(Editable s) {
									}
								});
	
						formPersonalHolder.cellHeaderLayout = (LinearLayout) convertView
								.findViewById(R.id.cell_header_layout);
						formPersonalHolder.cellHeader = (TextView) convertView
								.findViewById(R.id.cell_header);
						convertView.setTag(formPersonalHolder);
	
						// Only the first question of a section is in headerPositions, so only its
						// cell shows the section title, with a leading space.
						if (Arrays.binarySearch(headerPositions, position) >= 0) {
	
							// Get header and number
							formPersonalHolder.cellHeaderLayout
									.setVisibility(View.VISIBLE);
	
							formPersonalHolder.cellHeader
									.setText(" "
											+ getFormHeaderForIndex(formList,
													position));
						} else {
							formPersonalHolder.cellHeaderLayout
									.setVisibility(View.GONE);
						}
						break;
	
					// Rating: a row of star buttons built at runtime plus an optional "can't
					// answer" button, with the chosen index stored as text.
					case 1:
						convertView = mInflater.inflate(
								R.layout.form_cell_rating, scrollView, false);
	
						final FormRatingHolder formRatingHolder = new FormRatingHolder();
						formRatingHolder.question = (TextView) convertView
								.findViewById(R.id.form_rating_question_text);
						formRatingHolder.lowRating = (TextView) convertView
								.findViewById(R.id.form_rating_text_low);
						formRatingHolder.highRating = (TextView) convertView
								.findViewById(R.id.form_rating_text_high);
						formRatingHolder.noAnswer = (TextView) convertView
								.findViewById(R.id.form_rating_text_no_answer);
						formRatingHolder.noAnswerButton = (ImageButton) convertView
								.findViewById(R.id.form_rating_button_no_answer);
						formRatingHolder.cellHeaderLayout = (LinearLayout) convertView
								.findViewById(R.id.cell_header_layout);
						formRatingHolder.cellHeader = (TextView) convertView
								.findViewById(R.id.cell_header);
						formRatingHolder.starLayout = (LinearLayout) convertView
								.findViewById(R.id.form_rating_star_layout);
						convertView.setTag(formRatingHolder);
	
						// Looked up by global position for the same reason as in the personal
						// case.
						FormObjectRating fo = (FormObjectRating) getFormAtIndex(
								formList, position);
	
						// Add "*" if required
						if (fo.isRequired()) {
							formRatingHolder.question.setText(fo.getTitle()
									+ "*:");
						} else {
							formRatingHolder.question
									.setText(fo.getTitle() + ":");
						}
						formRatingHolder.lowRating.setText(fo.getRatingLow());
						formRatingHolder.highRating.setText(fo.getRatingHigh());
						formRatingHolder.noAnswer
								.setText(R.string.cant_answer);
	
						// Set no answer field if it should be shown
						if (!fo.getShowNoAnswer()) {
							// Without the no-answer option both its label and its button are
							// removed from the layout.
							formRatingHolder.noAnswer.setVisibility(View.GONE);
							formRatingHolder.noAnswerButton
									.setVisibility(View.GONE);
						} else {
							formRatingHolder.noAnswer
									.setVisibility(View.VISIBLE);
							formRatingHolder.noAnswerButton
									.setVisibility(View.VISIBLE);
						}
	
						/*
						 * Getting components (stars)
						 */
						formRatingHolder.starLayout.removeAllViews();
						// One button per component; the array is filled in the loop below and
						// shared through ArrayHolder.
						formRatingHolder.starButtons = new ImageButton[fo
								.getNbrOfComponents()];
						// The star layout gets weight 17 and 5-pixel side margins in its parent;
						// the weight only matters if that parent is a weighted LinearLayout.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT, 17);
						layoutParams.setMargins(5, 0, 5, 0);
						formRatingHolder.starLayout.setLayoutParams(layoutParams);
	
						// Rating answers are stored as the index text, with "-1" meaning no answer
						// chosen.
						String ratingAns = appState.getFormAnswer(formId,
								fo.getQuestionId());
						// Stays -1 when the stored answer is empty or not a number, so no star is
						// highlighted.
						int selectedIndex = -1;
						try {
							selectedIndex = Integer.parseInt(ratingAns);
						} catch (Exception e) {
						}
	
						System.out.println("selectedIndex: " + selectedIndex);
	
						// A single holder is shared by every star of this question and by the
						// no-answer button, so any click can reach the whole row.
						final ArrayHolder ah = new ArrayHolder();
						for (int k = 0; k < fo.getNbrOfComponents(); k++) {
							ImageButton button = new ImageButton(getActivity());
							// Stores the array reference before it is filled, so by the time a
							// click reads it every slot is set.
							ah.buttons = formRatingHolder.starButtons;
							// Keyed tags need resource ids as keys, which is why R.string ids are
							// used. Position is the star index and index holds the question id.
							button.setTag(R.string.starButtons, ah);
							button.setTag(R.string.position, k);
							button.setTag(R.string.index, fo.getQuestionId());
	
							// The click goes to starButtonOnClick together with this row's
							// no-answer button, so that button can be reset to its plain icon.
							button.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									starButtonOnClick(v, ah,
											formRatingHolder.noAnswerButton);
								}
							});
	
							// With a stored answer of "2" the third star shows starSelected and
							// the others show star.
							if (k == selectedIndex) {
								button.setImageBitmap(starSelected);
							} else {
								button.setImageBitmap(star);
							}
	
							// Removing the background leaves only the bitmap visible.
							button.setBackgroundDrawable(null);
	
							// Zero width with weight 1 splits the row evenly among the stars.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
							button.setLayoutParams(params);
	
							formRatingHolder.starButtons[k] = button;
							formRatingHolder.starLayout.addView(button, k);
						}
	
						// The question mark shows as selected only when no star is stored and the
						// option is offered.
						if (selectedIndex == -1 && fo.getShowNoAnswer()) {
							formRatingHolder.noAnswerButton
									.setImageBitmap(questionMarkSelected);
						} else {
							formRatingHolder.noAnswerButton
									.setImageBitmap(questionMark);
						}
	
						// The global position lets noAnswerButtonOnClick find the question id
						// through getFormAtIndex.
						formRatingHolder.noAnswerButton.setTag(position);
						formRatingHolder.noAnswerButton
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										noAnswerButtonOnClick(v, ah,
												formRatingHolder.noAnswerButton);
									}
								});
	
						// Show possible headers
						if (Arrays.binarySearch(headerPositions, position) >= 0) {
	
							// Get header and number
							formRatingHolder.cellHeaderLayout
									.setVisibility(View.VISIBLE);
	
							formRatingHolder.cellHeader
									.setText(" "
											+ getFormHeaderForIndex(formList,
													position));
						} else {
							formRatingHolder.cellHeaderLayout
									.setVisibility(View.GONE);
						}
						break;
	
					// Multiple choice: a spinner over the form's choices, with a "Svara"
					// placeholder inserted when no stored answer matches a choice.
					case 2:
						convertView = mInflater.inflate(
								R.layout.form_cell_multiple, scrollView, false);
	
						final FormMultipleHolder formMultipleHolder = new FormMultipleHolder();
						formMultipleHolder.question = (TextView) convertView
								.findViewById(R.id.form_multiple_questiont_text);
						formMultipleHolder.cellHeaderLayout = (LinearLayout) convertView
								.findViewById(R.id.cell_header_layout);
						formMultipleHolder.cellHeader = (TextView) convertView
								.findViewById(R.id.cell_header);
						formMultipleHolder.spinner = (Spinner) convertView
								.findViewById(R.id.form_multiple_spinner);
						convertView.setTag(formMultipleHolder);
	
						final FormObjectMultiple fom = (FormObjectMultiple) getFormAtIndex(
								formList, position);
						// Add "*" if required
						if (fom.isRequired()) {
							formMultipleHolder.question.setText(fom.getTitle()
									+ "*:");
						} else {
							formMultipleHolder.question
									.setText(fom.getTitle() + ":");
						}
						// The question id on the spinner tag tells the selection listener where to
						// store the answer.
						formMultipleHolder.spinner.setTag(fom.getQuestionId());
	
						// Initialize the adapter with a copy of the answers, so
						// the placeholder below stays out of the form's choices
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_layout,
								new ArrayList<String>(fom.getChoices()));
						// The adapter's copy means the placeholder inserted below changes only the
						// adapter and not fom.getChoices().
						formMultipleHolder.spinner.setAdapter(adapter);
	
						// Any selection, including the one set programmatically below, stores the
						// chosen text; choosing the placeholder stores an empty answer.
						formMultipleHolder.spinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View v,
											int arg2, long arg3) {
										// The id is read from the tag at selection time, matching
										// how the text fields work.
										String questionId = (String) formMultipleHolder.spinner
												.getTag();
										String ans = formMultipleHolder.spinner
												.getSelectedItem().toString();
										// The "Svara" placeholder is no answer
										appState.setFormAnswer(formId,
												questionId, ans.equals("Svara") ? "" : ans);
									}
	
									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
	
						// The stored answer is matched by exact text against the choices; an empty
						// or unknown answer gives -1.
						String multipleAns = appState.getFormAnswer(formId,
								fom.getQuestionId());
						int index = fom.getChoices().indexOf(multipleAns);
						// The placeholder goes first so a form with no answer starts on it instead
						// of on the first real choice.
						if (index == -1) {
							// No answer yet, show a "Svara" placeholder first
							adapter.insert("Svara", 0);
							index = 0;
						}
						// An index from the choices list is still valid here, because the
						// placeholder is inserted only when no match was found.
						formMultipleHolder.spinner.setSelection(index);
						// On the first touch release the placeholder is removed and the adapter
						// re-set, so the dropdown lists only real choices.
						formMultipleHolder.spinner
								.setOnTouchListener(new View.OnTouchListener() {
	
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_UP) {
											Spinner tempSpinner = (Spinner) v;
											// The check on item 0 makes the removal happen only
											// once; later touches find a real choice there.
											if (tempSpinner
													.getItemAtPosition(0)
													.equals("Svara")) {
												adapter.remove("Svara");
												tempSpinner.setAdapter(adapter);
											}
										}
										// Returning false lets the spinner handle the touch and
										// open its dropdown as usual.
										return false;
									}
								});
	
						// Show possible headers
						if (Arrays.binarySearch(headerPositions, position) >= 0) {
	
							// Get header and number
							formMultipleHolder.cellHeaderLayout
									.setVisibility(View.VISIBLE);
	
							formMultipleHolder.cellHeader
									.setText(" "
											+ getFormHeaderForIndex(formList,
													position));
						} else {
							formMultipleHolder.cellHeaderLayout
									.setVisibility(View.GONE);
						}
						break;
	
					// Text field: works like the personal field but reads its form as
					// FormObjectTextField.
					case 3:
						convertView = mInflater.inflate(
								R.layout.form_cell_text_field, scrollView, false);
	
						final FormTextFieldHolder formTextFieldHolder = new FormTextFieldHolder();
						formTextFieldHolder.question = (TextView) convertView
								.findViewById(R.id.form_textfield_question);
						formTextFieldHolder.cellHeaderLayout = (LinearLayout) convertView
								.findViewById(R.id.cell_header_layout);
						formTextFieldHolder.cellHeader = (TextView) convertView
								.findViewById(R.id.cell_header);
						formTextFieldHolder.input = (EditText) convertView
								.findViewById(R.id.form_textfield_input);
	
						final FormObjectTextField fot = (FormObjectTextField) getFormAtIndex(
								formList, position);
	
						// Add "*" if required
						if (fot.isRequired()) {
							formTextFieldHolder.question.setText(fot.getTitle()
									+ "*:");
						} else {
							formTextFieldHolder.question.setText(fot.getTitle()
									+ ":");
						}
	
						// The question id tag must be set before the watcher is attached, because
						// the watcher reads it on every change.
						formTextFieldHolder.input.setTag(fot.getQuestionId());
	
						// As in the personal case, the text is set before the watcher is added, so
						// filling the field does not write the answer back.
						String textAns = appState.getFormAnswer(formId,
								fot.getQuestionId());
						formTextFieldHolder.input.setText(textAns);
						// Tracked so onResume can restore it.
						editTexts.put(formTextFieldHolder.input, textAns);
						if (fot.getQuestionId().equals("q1")) {
							System.out.println("TextAns: " + textAns);
							System.out.println(formTextFieldHolder.input
									.getText());
						}
	
						/*
						 * If text changes, add to answers
						 */
						formTextFieldHolder.input
								.addTextChangedListener(new TextWatcher() {
	
									// Per-field last stored value; an unchanged text is not
									// written again.
									private String current = "";
	
									@Override
									public void onTextChanged(CharSequence s,
											int start, int before, int count) {
										System.out.println("current:" + current
												+ "," + s.toString() + ".");
										// Only store the answer if the text changed
										if (!s.toString().equals(current)) {
											System.out
													.println("Was not equal");
	
											String questionId = (String) formTextFieldHolder.input
													.getTag();
											String ans = s.toString();
											if (questionId.equals("q1")) {
												System.out
														.println("afterTextChanged() - FormTextFieldHolder: "
																+ ans
																+ ", questionId: "
																+ questionId);
											}
											appState.setFormAnswer(formId,
													questionId, ans);
	
											// Set current to ans so it won't call
											// twice
											current = ans;
										}
									}
	
									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {
									}
	
									@Override
									public void afterTextChanged(Editable s) {}
								});
	
						// The holder is stored on the cell view; this class reads holders through
						// the captured locals and not through this tag.
						convertView.setTag(formTextFieldHolder);
	
						// Show possible headers
						if (Arrays.binarySearch(headerPositions, position) >= 0) {
	
							// Get header and number
							formTextFieldHolder.cellHeaderLayout
									.setVisibility(View.VISIBLE);
	
							formTextFieldHolder.cellHeader
									.setText(" "
											+ getFormHeaderForIndex(formList,
													position));
						} else {
							formTextFieldHolder.cellHeaderLayout
									.setVisibility(View.GONE);
						}
						break;
	
					// Image: shows the form's picture, or hides the view when appState returns no
					// bitmap for the stored string.
					case 4:
						convertView = mInflater.inflate(
								R.layout.form_cell_image, scrollView, false);
	
						final FormImageHolder formImageHolder = new FormImageHolder();
						formImageHolder.cellHeaderLayout = (LinearLayout) convertView
								.findViewById(R.id.cell_header_layout);
						formImageHolder.cellHeader = (TextView) convertView
								.findViewById(R.id.cell_header);
						formImageHolder.imageView = (ImageView) convertView
								.findViewById(R.id.form_image_image);
						convertView.setTag(formImageHolder);
	
						final FormObjectImage foi = (FormObjectImage) getFormAtIndex(
								formList, position);
	
						// foi.getImage() is the string passed to appState to load the bitmap, and
						// it is also the "image_path" extra for the full-screen view.
						Bitmap image = appState.getBitmapFromStringWithoutDefault(foi
								.getImage());
	
						// A null bitmap hides the view, so the click listener below cannot be
						// reached for that cell.
						if (image != null) {
							formImageHolder.imageView.setVisibility(View.VISIBLE);
							formImageHolder.imageView.setImageBitmap(appState
									.bitmapWithKeptRatioAndSizeOfScreen(image,
											0.8f, 0.35f));
						} else {
							formImageHolder.imageView.setVisibility(View.GONE);
						}
	
						// Opens FullScreenImage with the same image string the cell was loaded
						// from.
						formImageHolder.imageView
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										System.out.println("ImageOnClick()");
										Intent fullScreenIntent = new Intent(v
												.getContext(),
												FullScreenImage.class);
										fullScreenIntent.putExtra("image_path",
												foi.getImage());
										startActivity(fullScreenIntent);
									}
								});
	
						// Show possible headers
						if (Arrays.binarySearch(headerPositions, position) >= 0) {
	
							// Get header and number
							formImageHolder.cellHeaderLayout
									.setVisibility(View.VISIBLE);
	
							formImageHolder.cellHeader
									.setText(" "
											+ getFormHeaderForIndex(formList,
													position));
						} else {
							formImageHolder.cellHeaderLayout
									.setVisibility(View.GONE);
						}
						break;
					}
	
					// Every case sets convertView, so a cell is added for each question shown.
					scrollViewLayout.addView(convertView);
	
					// Incremented only for questions actually added; skipped sections are counted
					// above.
					position++;
				}	
			}	
		}
	}

	/**
	 * Turns a global position into a section and an offset by walking the running total of section
	 * sizes. For sizes [3, 2, 4] and pos 4, the first section covers 0 to 2 and the second covers
	 * 3 to 4, so it returns the second section's form at offset 1.
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> list,
			int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			int rangeUpper = sum + fso.getNbrOfQuestions();
			// Half-open range: pos equal to rangeUpper belongs to the next section.
			if (sum <= pos && pos < rangeUpper) {
				return list.get(i).getForms().get(pos - sum);
			} else {
				sum += fso.getNbrOfQuestions();
			}
		}
		// null for a negative position or one at or beyond the total question count; callers cast
		// the result without a null check.
		return null;
	}

	/**
	 * Same walk as getFormAtIndex, but it returns the title of the section that contains pos, used
	 * for the header shown on a section's first cell.
	 */
	private String getFormHeaderForIndex(
			ArrayList<FormSectionObject> list, int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			int rangeUpper = sum + fso.getNbrOfQuestions();
			if (sum <= pos && pos < rangeUpper) {
				return list.get(i).getTitle();
			} else {
				sum += fso.getNbrOfQuestions();
			}
		}
		return null;
	}

	/**
	 * Shared mutable wrapper that gives every click listener of one rating row the same button
	 * array.
	 */
	private static class ArrayHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		ImageButton[] buttons;
	}

	/**
	 * View references for one rating cell, gathered once while the cell is built.
	 */
	private static class FormRatingHolder implements Serializable {
		private static final long serialVersionUID = 1L;

		TextView question;
		TextView lowRating;
		TextView highRating;
		TextView noAnswer;
		ImageButton noAnswerButton;
		LinearLayout starLayout;

		/**
		 * Indexed by star position; starButtonOnClick repaints all of them on each click.
		 */
		ImageButton[] starButtons;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;

	}

	/**
	 * Marks the clicked star as the only selected one and stores its index as the answer. A
	 * position of -1 clears every star, which noAnswerButtonOnClick relies on.
	 */
	private void starButtonOnClick(View v, ArrayHolder ah,
			ImageButton noAnswerButton) {
		ImageButton[] starButtons = ah.buttons;
		int pos = (Integer) v.getTag(R.string.position);
		String questionId = (String) v.getTag(R.string.index);

		for (int i = 0; i < starButtons.length; i++) {
			if (i == pos) {
				starButtons[i].setImageBitmap(starSelected);
			} else {
				starButtons[i].setImageBitmap(star);
			}
		}
		// Stores the index as text; fillForm parses it back to pick the highlighted star.
		appState.setFormAnswer(formId, questionId, pos + "");
		// Choosing a star always clears the no-answer highlight.
		noAnswerButton.setImageBitmap(questionMark);
	}

	private void noAnswerButtonOnClick(View v, ArrayHolder ah,
			ImageButton button) {
		// The button is tagged with the question's position in the form
		int index = (Integer) v.getTag();
		// The tag is the global position, so getFormAtIndex must see the same formList that
		// fillForm used.
		String questionId = getFormAtIndex(formList, index).getQuestionId();

		View view = new View(getActivity());
		view.setTag(R.string.position, -1);
		view.setTag(R.string.index, questionId);
		starButtonOnClick(view, ah, button);
		// Must come after starButtonOnClick, which has just set the plain question mark.
		button.setImageBitmap(questionMarkSelected);
		// Writes the same "-1" that starButtonOnClick already stored.
		appState.setFormAnswer(formId, questionId, "-1");
	}

	/**
	 * View references for one multiple-choice cell.
	 */
	private static class FormMultipleHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView question;
		Spinner spinner;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * View references for one personal-field cell.
	 */
	private static class FormPersonalHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView title;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * View references for one text-field cell.
	 */
	private static class FormTextFieldHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView question;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		EditText input;
	}

	/**
	 * View references for one image cell.
	 */
	private static class FormImageHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		ImageView imageView;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * Re-reads the upload flag from preferences on every call, so a flag written elsewhere under
	 * the same key is honoured. If it is set the user is asked whether to send again; if not the
	 * form is validated and sent on a background thread.
	 */
	public void sendFormOnClick(final View view) {
		System.out.println("Activity: " + getActivity() + ", mActivity: "
				+ mActivity);
		// Final because the dialog listener and the upload thread both write the flag through it.
		final SharedPreferences preferences = mActivity.getSharedPreferences(
				"form_uploads", Context.MODE_PRIVATE);

		// Change between form sent text either if it's save in old place or
		// new
		if (filename == null) {
			// Same key choice as in onCreateView, so reading and writing stay in step.
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		} else {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_"
					+ formId, false);
		}

		System.out.println("formUploaded: " + FORM_UPLOADED_ID + "_" + formId);

		// Choice dialog
		if (formUploaded) {

			// Already sent: confirming clears the flag and calls this method again, which then
			// takes the send branch.
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

			alert.setTitle(mActivity.getString(R.string.survey_sent_in));
			alert.setMessage(mActivity
					.getString(R.string.choose_send_new));

			// Order matters: the flag is cleared and committed before the recursive call,
			// otherwise the re-read at the top of this method would bring the dialog back.
			alert.setPositiveButton(mActivity.getString(R.string.send_new),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Reset formUploaded and notify succesful
							SharedPreferences.Editor editor = preferences.edit();

							// Clears the same key that onCreateView and the success path use.
							if (filename == null) {
								editor.putBoolean(FORM_UPLOADED_ID, false);
							} else {
								editor.putBoolean(FORM_UPLOADED_ID + "_" + formId,
										false);
							}

							// commit writes synchronously, so the re-read in the recursive call
							// sees false.
							editor.commit();
							// The field and the menu are updated so the action item shows the send
							// title again.
							formUploaded = false;

							((ActionBarActivity) mActivity).supportInvalidateOptionsMenu();

							// Send form again
							sendFormOnClick(new View(mActivity
									.getBaseContext()));
						}
					});

			// Cancel leaves the flag and the stored answers unchanged.
			alert.setNegativeButton(mActivity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			// The dialog is shown without waiting; both buttons act through their listeners.
			alert.show();
		} else {
			// Send form only if it is valid
			if (isFormValid()) {
				// submit formreport
				Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG)
						.show();

				// The network call runs off the UI thread; every UI change inside it goes through
				// runOnUiThread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// Only questions with a non-empty stored answer are included, and
							// these are FormObjects from formList that receive their answers here.
							ArrayList<FormObject> answeredForms = getFormAnswers();

							File file;

							// The file name follows the same null-filename split as the flag key,
							// so each form gets its own upload file.
							if (filename == null) {
								file = new File(appState.getStoragePath(),
										"form_upload.plist");
							} else {
								file = new File(appState.getStoragePath(),
										"form_upload_" + formId + ".plist");
							}

							System.out.println("File: " + file);
							System.out.println("FilePath: "
									+ file.getAbsolutePath() + ", exists: "
									+ file.exists());

							// The plist is written to disk first because the request sends it as a
							// file part.
							FormPlistCreater fpc = new FormPlistCreater(file,
									answeredForms);
							fpc.createAndWritePlistToDisk();

							System.out.println("FilePath: "
									+ file.getAbsolutePath() + ", exists: "
									+ file.exists());

							// A new client is created per send, and its connection manager is shut
							// down at the end of the try block.
							HttpClient httpclient = new DefaultHttpClient();
							httpclient
									.getParams()
									.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
											HttpVersion.HTTP_1_1);

							// The endpoint is built from the configured base URL and the project
							// name held by appState.
							HttpPost httppost = new HttpPost(
									Constant.baseUrlServers
											+ appState.getProjectName()
											+ "/upload_form.php");
							MultipartEntity mpEntity = new MultipartEntity();
							FileBody cbFile = new FileBody(file);

							// The server receives the name "android_formReply_<click counter
							// id>_<formId>.plist" as a separate text part.
							StringBody filenameBody = new StringBody("android_formReply"
									+ "_"
									+ appState.getClickCounter().getId()
									+ "_"
									+ formId
									+ ".plist");

							// The part names "report" and "filename" are the field names the
							// request uses for the file and the name.
							mpEntity.addPart("report", cbFile);
							mpEntity.addPart("filename", filenameBody);
							httppost.setEntity(mpEntity);
							HttpResponse response = httpclient
									.execute(httppost);
							HttpEntity resEntity = response.getEntity();

							// A missing status line gives no feedback and does not set the flag.
							if (response.getStatusLine() != null) {
								// Only status 200 counts as success; any other code shows the
								// failure toast and leaves the flag false.
								if (response.getStatusLine().getStatusCode() == 200) {

									// Notify that form is uploaded and change
									// menu item
									SharedPreferences.Editor editor = preferences.edit();

									if (filename == null) {
										editor.putBoolean(FORM_UPLOADED_ID,
												true);
									} else {
										editor.putBoolean(FORM_UPLOADED_ID
												+ "_" + formId, true);
									}

									// The flag is committed from the worker thread before the UI
									// update is posted.
									editor.commit();

									// The field, the menu refresh and the toast must run on the UI
									// thread.
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Change bool for helping
											// updating menu and send
											// success
											formUploaded = true;
											((ActionBarActivity) mActivity)
													.supportInvalidateOptionsMenu();
											Toast.makeText(
													mActivity
															.getApplicationContext(),
													mActivity.getString(R.string.thanks_for_your_answer),
													Toast.LENGTH_LONG)
													.show();
										}
									});
								} else {
									// Notify that it failed
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													mActivity
															.getApplicationContext(),
													getString(R.string.send_unsuccessful),
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}
							// The response body is consumed before shutdown so the connection can
							// be released.
							if (resEntity != null) {
								resEntity.consumeContent();
							}
							httpclient.getConnectionManager().shutdown();
						} catch (UnsupportedEncodingException e) {
							// UnsupportedEncodingException and ClientProtocolException are
							// subclasses of IOException, so they must be caught before it; all
							// three show the same failure toast.
							e.printStackTrace();
							// Notify that it failed
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											mActivity
													.getApplicationContext(),
											getString(R.string.send_unsuccessful),
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (ClientProtocolException e) {
							// A protocol error during execute shows the failure toast and leaves
							// the flag unset.
							e.printStackTrace();
							// Notify that it failed
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											mActivity
													.getApplicationContext(),
											getString(R.string.send_unsuccessful),
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (IOException e) {
							// Catches any other I/O failure from writing the plist or from the
							// request.
							e.printStackTrace();
							// Notify that it failed
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											mActivity
													.getApplicationContext(),
											getString(R.string.send_unsuccessful),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				};

				// Starts the upload and returns at once; the result is reported later by a toast.
				thread.start();
			}
		}
	}

	/**
	 * Checks every form of every section, including ones that fillForm did not show in quiz mode,
	 * and stops at the first failure with a toast naming that question.
	 */
	private boolean isFormValid() {
		for (FormSectionObject fso : formList) {
			for (FormObject fo : fso.getForms()) {
				// Email questions are cast to FormObjectPersonal and checked only when required; a
				// non-required email is not checked at all.
				if (fo.getType().equals("UITextFieldEmail")) {
					// A required email fails both when it is empty and when it does not match
					// checkEmailValid.
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					if (fop.isRequired()
							&& !checkEmailValid(appState.getFormAnswer(formId,
									fop.getQuestionId()))) {

						Toast.makeText(
								getActivity().getApplicationContext(),
								getString(R.string.please_fill_in_valid)
										+ " "
										+ fop.getTitle(), Toast.LENGTH_SHORT)
								.show();
						return false;
					}
				} else {
					// Any other required question fails only on an empty stored answer, so a
					// rating's "-1" counts as answered.
					if (fo.isRequired()
							&& appState.getFormAnswer(formId,
									fo.getQuestionId()).equals("")) {
						Toast.makeText(
								getActivity().getApplicationContext(),
								getString(R.string.please_fill_in)
										+ " \"" + fo.getTitle() + "\"",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Collects the forms that have a non-empty answer, writing each answer into its FormObject.
	 */
	private ArrayList<FormObject> getFormAnswers() {
		ArrayList<FormObject> retList = new ArrayList<FormObject>();
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			for (int j = 0; j < fso.getForms().size(); j++) {
				FormObject fo = fso.getForms().get(j);
				// With any source set, every form's id is overwritten with this fragment's formId;
				// this changes the objects held in formList, not copies.
				if (from.length() > 0) {
					fo.setFormId(formId);
				}

				// Every form is read again here, not only the ones shown, so answers from all quiz
				// sections are sent.
				String answer = appState.getFormAnswer(formId,
						fo.getQuestionId());
				// Only add questions that have an answer
				if (answer.length() > 0) {
					// The answer is set only on forms that have one; unanswered forms are left out
					// and keep whatever answer they already held.
					fo.setAnswer(answer);
					retList.add(fo);
				}
			}
		}
		return retList;
	}

	private boolean checkEmailValid(String email) {
		// The last group accepts letters only, so an ending such as ".123" fails.
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		// matches() needs the whole string to fit; the ^ and $ anchors would have the same effect
		// with find().
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
