/*
 * Shows a list of form sections as one flat scrolling list of question rows, and saves every
 * answer to disk as soon as it is given. The constructor turns the sections into a row count and
 * an array of the rows where each section starts. It also renders the star and question-mark icons
 * to bitmaps once. getView uses getType and getFormAtIndex to map a flat row position back to its
 * section and question. It builds the matching cell from formList for labels and from
 * savedAnswersFormList for answers. Each input listener sets the answer on savedAnswersFormList,
 * writes that list to the answer file, and then replaces the field with what is read back.
 */
package com.aldadex.general.formView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An adapter whose rows are questions rather than sections: the FormSectionObject list handed to
 * the superclass is not used for row lookup, since getCount and getView work from the flattened
 * question count.
 */
public class FormTableAdapter extends ArrayAdapter<FormSectionObject> {

	public static final String SLIDE_VIEW = "slideView";
	public static final String PDF = "pdf";

	private LayoutInflater mInflater;
	private ArrayList<FormSectionObject> formList;
	/**
	 * Holds the answers. It must have the same sections, with the same question counts, as
	 * formList, because both are indexed by the same flat row position. It is replaced by a fresh
	 * disk read after every saved answer.
	 */
	private ArrayList<FormSectionObject> savedAnswersFormList;
	private PdfObject pdf;
	private Global appState;
	/**
	 * Total questions across all sections; returned as the row count.
	 */
	private int nbrOfQuestions;
	/**
	 * Prefix of the answer file name; the constructor completes it.
	 */
	private String formAnswer = "form_answer_";
	/**
	 * Row index of the first question of each section, in ascending order, so that getView can
	 * find section starts with a binary search.
	 */
	private int[] headerPositions;
	private Bitmap star;
	private Bitmap starSelected;
	private Bitmap questionMark;
	private Bitmap questionMarkSelected;

	/**
	 * Row of the last input that lost focus, or -1 before any has; a text-field cell at this row
	 * asks for focus again when rebuilt.
	 */
	private int focused = -1;


	public FormTableAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<FormSectionObject> formList,
			PdfObject pdfIn, String formName) {
		super(context, resource, textViewResourceId, formList);
		mInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.formList = formList;
		this.pdf = pdfIn;

		this.appState = (Global)this.getContext().getApplicationContext();
		 
		// The answer file name depends on the source: with a pdf it is "form_answer_" plus its id
		// plus ".plist". With a formName it is "form_answer_" plus that name with every "/"
		// removed. With neither it is "form_answer.plist".
		if(pdf!=null){	// pdf
			formAnswer += pdf.getId() + ".plist";
		}else{			// Template
			if(formName!=null){
				formAnswer += formName.replace("/", "");
			}else{
				formAnswer = "form_answer.plist";
			}
		}
		// Reads saved answers for this file, passing formList along. If nothing is read back, a
		// shallow clone of formList is used, so that list and formList share the same section
		// objects.
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
		if(savedAnswersFormList==null){
			savedAnswersFormList = (ArrayList<FormSectionObject>) formList.clone();
		}
		
		// build index for header text
		headerPositions = new int[formList.size()];
		nbrOfQuestions = 0;

		// Each icon is tinted with a LightingColorFilter whose multiply is 0 and whose add is the
		// theme colour. That turns every pixel's RGB into that colour and keeps the drawable's
		// alpha shape.
		int colorInt;
		colorInt = appState.getResources().getColor(R.color.starNormal);
		LightingColorFilter lightingColorFilterNormal = new LightingColorFilter(0, colorInt);
		Drawable star = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star, 0.055f, 0.055f);
		star.setColorFilter(lightingColorFilterNormal);
		// Empty ARGB bitmaps sized to the scaled drawables; they are drawn into below, and every
		// star and no-answer button then shares these four bitmaps.
		this.star = Bitmap.createBitmap(star.getIntrinsicWidth(), star.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Drawable questionMark = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon, 0.08f, 0.08f);
		questionMark.setColorFilter(lightingColorFilterNormal);
		this.questionMark = Bitmap.createBitmap(questionMark.getIntrinsicWidth(), questionMark.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		colorInt = appState.getResources().getColor(R.color.starSelected);
		LightingColorFilter lightingColorFilterSelected = new LightingColorFilter(0, colorInt);
		Drawable starSelected = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star_selected, 0.055f, 0.055f);
		starSelected.setColorFilter(lightingColorFilterSelected);
		this.starSelected = Bitmap.createBitmap(starSelected.getIntrinsicWidth(), starSelected.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Drawable questionMarkSelected = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon_selected, 0.08f, 0.08f);
		questionMarkSelected.setColorFilter(lightingColorFilterSelected);
		this.questionMarkSelected = Bitmap.createBitmap(questionMarkSelected.getIntrinsicWidth(), questionMarkSelected.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		// Each drawable gets bounds covering its whole bitmap before drawing; without setBounds a
		// drawable draws nothing.
		Canvas canvas = new Canvas(this.star);
		star.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		star.draw(canvas);
		canvas = new Canvas(this.starSelected);
		starSelected.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		starSelected.draw(canvas);
		canvas = new Canvas(this.questionMark);
		questionMark.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMark.draw(canvas);
		canvas = new Canvas(this.questionMarkSelected);
		questionMarkSelected.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMarkSelected.draw(canvas);


		// Prefix sums of question counts. For sections with 3, 2 and 4 questions, headerPositions
		// becomes {0, 3, 5} and nbrOfQuestions becomes 9.
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			headerPositions[i] = nbrOfQuestions;
			nbrOfQuestions += fso.getNbrOfQuestions();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		switch (getType(position)) {
		case 0:	// Personal info
            convertView = mInflater.inflate(R.layout.form_cell_personal,
                    parent, false);
			final FormPersonalHolder holder = new FormPersonalHolder();

			holder.title = (TextView) convertView.findViewById(
					R.id.form_personal_text);
			holder.input = (EditText) convertView.findViewById(
					R.id.form_personal_text_edit);
			// The row position is stored on the EditText so the focus listener can find which
			// saved question to update.
			holder.input.setTag(position);
			holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The answer is saved only when focus leaves the field, so typing does not
					// write to disk on each key.
					if(!hasFocus){
						int position = (Integer) v.getTag();
						focused = position;
						String ans = holder.input.getText().toString();
						((FormObjectPersonal)getFormAtIndex(savedAnswersFormList, position)).setAnswer(ans);
						appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
						savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
						
					}

				}
			});
			holder.cellHeaderLayout = (LinearLayout)convertView.findViewById(
					R.id.cell_header_layout);
			holder.cellHeader = (TextView) convertView.findViewById(
					R.id.cell_header);

			convertView.setTag(holder);

			FormObjectPersonal personalForm = (FormObjectPersonal) getFormAtIndex(
					formList, position);
			// Required questions get an asterisk before the colon, e.g. "Name*:" instead of
			// "Name:".
			if(personalForm.isRequired()){
				holder.title.setText(personalForm.getTitle() + "*:");
			}else{
				holder.title.setText(personalForm.getTitle() + ":");
			}
			
			FormObjectPersonal savedPersonalForm = (FormObjectPersonal) getFormAtIndex(
					savedAnswersFormList, position);
			// The answer is looked up in savedAnswersFormList, not formList, so a value saved
			// earlier appears again when the cell is rebuilt.
			String ans = this.getAnswerFromForm(savedPersonalForm);
			holder.input.setText(ans);

			// A match in headerPositions means this row is the first question of its section, so
			// that section's title is shown above it; otherwise the header is hidden.
			if (Arrays.binarySearch(headerPositions, position) >= 0) {
				holder.cellHeaderLayout.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
			} else {
				holder.cellHeaderLayout.setVisibility(View.GONE);
			}
			v = convertView;
			break;
			
		case 1:	// Rating
			convertView = mInflater.inflate(R.layout.form_cell_rating, parent,
					false);

			final FormRatingHolder holderRating = new FormRatingHolder();

			holderRating.question = (TextView) convertView.findViewById(
					R.id.form_rating_question_text);
			holderRating.lowRating = (TextView) convertView.findViewById(
					R.id.form_rating_text_low);
			holderRating.highRating = (TextView) convertView.findViewById(
					R.id.form_rating_text_high);
			holderRating.noAnswer = (TextView) convertView.findViewById(
					R.id.form_rating_text_no_answer);
			holderRating.noAnswerButton = (ImageButton) convertView.findViewById(
					R.id.form_rating_button_no_answer);
			holderRating.cellHeaderLayout = (LinearLayout)convertView.findViewById(
					R.id.cell_header_layout);
			holderRating.cellHeader = (TextView) convertView.findViewById(
					R.id.cell_header);
			holderRating.starLayout = (LinearLayout) convertView.findViewById(
					R.id.form_rating_star_layout);

			convertView.setTag(holderRating);

			FormObjectRating ratingForm = (FormObjectRating) getFormAtIndex(
					formList, position);
			if(ratingForm.isRequired()){
				holderRating.question.setText(ratingForm.getTitle() + "*:");
			}else{
				holderRating.question.setText(ratingForm.getTitle() + ":");
			}
			holderRating.lowRating.setText(ratingForm.getRatingLow());
			holderRating.highRating.setText(ratingForm.getRatingHigh());
			holderRating.noAnswer.setText(R.string.cant_answer);
			if (!ratingForm.getShowNoAnswer()) {
				holderRating.noAnswer.setVisibility(View.GONE);
				holderRating.noAnswerButton.setVisibility(View.GONE);
			} else {
				holderRating.noAnswer.setVisibility(View.VISIBLE);
				holderRating.noAnswerButton.setVisibility(View.VISIBLE);
			}

			// Stars (semi tricky)
			// clear contents of starLayout
            holderRating.starLayout.removeAllViews();
            holderRating.starButtons = new ImageButton[ratingForm
                    .getNbrOfComponents()];
            // set new weight to contents
            LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17);
            layoutParameters.setMargins(5, 0, 5, 0);
            holderRating.starLayout.setLayoutParams(layoutParameters);

            FormObjectRating savedRatingForm = (FormObjectRating) getFormAtIndex(
                    savedAnswersFormList, position);
            String ratingAns = this.getAnswerFromForm(savedRatingForm);
            // An answer that does not parse as an integer, such as an empty string, leaves -1 and
            // so selects no star; the stored "-1" of a no-answer gives the same result.
            int ratingInd = -1;
            try {
                ratingInd = Integer.parseInt(ratingAns);
            } catch (Exception e) {}
            // - create a new ImageButton for each new star and:
            // -- set it's contents (image)
            // -- set it's tag
            // -- set it's width/height
            // -- set it's onclick method
            // -- add it to the starLayout
            final ArrayHolder arrayHolder = new ArrayHolder();
            for (int i = 0; i < ratingForm.getNbrOfComponents(); i++) {
            		ImageButton image = new ImageButton(this.getContext());
            		/* -------------------------------------------------- */
            		// We want to give an array of all star buttons to our onclick method
            		// but this cannot be given in the xml-file so we pack it as a tag
            		arrayHolder.buttons = holderRating.starButtons;
            		// Resource ids serve only as tag keys: starButtons carries the box, position
            		// carries the star's index within the row, and index carries the list row.
            		image.setTag(R.string.starButtons, arrayHolder);    
            		image.setTag(R.string.position, i);    
            		image.setTag(R.string.index, position);  
            		/* -------------------------------------------------- */
            		
                    image.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            starButtonOnClick(v, arrayHolder,
                                    holderRating.noAnswerButton);
                        }
                    });

                    // Only the star whose index equals the saved answer gets the selected bitmap;
                    // e.g. a saved "2" lights the third star.
                    if (i == ratingInd) {
                        image.setImageBitmap(starSelected);
                    } else {
                        image.setImageBitmap(star);
                    }

                    // Removing the button background leaves only the bitmap, and width 0 with
                    // weight 1 makes all stars share the row width equally.
                    image.setBackgroundDrawable(null);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    image.setLayoutParams(imageParams);

                    holderRating.starButtons[i] = image;
                    holderRating.starLayout.addView(image, i);
            }
            // The no-answer icon is highlighted only when no star is selected and the question
            // offers a no-answer choice.
            if (ratingInd == -1 && ratingForm.getShowNoAnswer()) {
                holderRating.noAnswerButton.setImageBitmap(questionMarkSelected);
            } else {
                holderRating.noAnswerButton.setImageBitmap(questionMark);
            }
			// The button's own tag holds the row position, which noAnswerButtonOnClick reads to
			// find the question.
			holderRating.noAnswerButton.setTag(position);
			holderRating.noAnswerButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					noAnswerButtonOnClick(v, arrayHolder, holderRating.noAnswerButton);
				}
			});

			if (Arrays.binarySearch(headerPositions, position) >= 0) {
				holderRating.cellHeaderLayout.setVisibility(View.VISIBLE);
				holderRating.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
			} else {
				holderRating.cellHeaderLayout.setVisibility(View.GONE);
			}

			v = convertView;
			break;
			
		case 2:	// Multiple choice
			convertView = mInflater.inflate(R.layout.form_cell_multiple,
					parent, false);

			final FormMultipleHolder holderMultiple = new FormMultipleHolder();

			holderMultiple.question = (TextView) convertView.findViewById(
					R.id.form_multiple_questiont_text);
			holderMultiple.cellHeaderLayout = (LinearLayout)convertView.findViewById(
					R.id.cell_header_layout);
			holderMultiple.cellHeader = (TextView) convertView.findViewById(
					R.id.cell_header);
			holderMultiple.spinner = (Spinner) convertView.findViewById(
					R.id.form_multiple_spinner);    

			convertView.setTag(holderMultiple);

			final FormObjectMultiple multipleForm = (FormObjectMultiple) getFormAtIndex(
					formList, position);
			if(multipleForm.isRequired()){
				holderMultiple.question.setText(multipleForm.getTitle() + "*:");
			}else{
				holderMultiple.question.setText(multipleForm.getTitle() + ":");
			}
			// The row position is kept on the spinner because the listener's own position
			// parameter is the chosen item's index, not the list row.
			holderMultiple.spinner.setTag(position);
			// ArrayAdapter keeps the given List as its data, so the insert and remove calls below
			// change multipleForm.getChoices() itself.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getContext(), R.layout.spinner_layout, multipleForm.getChoices());

			holderMultiple.spinner.setAdapter(adapter);

			holderMultiple.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					int rowPosition = (Integer) holderMultiple.spinner.getTag();

					// The chosen item's text, not its index, is saved as the answer.
					String ans = holderMultiple.spinner.getSelectedItem().toString();
					
					((FormObjectMultiple)getFormAtIndex(savedAnswersFormList, rowPosition)).setAnswer(ans);
					appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
					savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});


			FormObjectMultiple savedMultipleForm = (FormObjectMultiple) getFormAtIndex(
					savedAnswersFormList, position);
			String multipleAns = this.getAnswerFromForm(savedMultipleForm);
			// With no saved answer matching a choice, the placeholder "Svara" is put at index 0
			// and selected, so the spinner starts on a prompt instead of a real choice.
			int index = multipleForm.getChoices().indexOf(multipleAns);
			if(index ==-1){
				adapter.insert("Svara", 0);
				index = 0;
			}
			holderMultiple.spinner.setSelection(index);
			
			holderMultiple.spinner.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Spinner spinner = (Spinner) v;
					// On the first touch the placeholder is removed and the adapter is set again
					// so the spinner shows it. Returning false lets the touch go on to open the
					// spinner.
					if(spinner.getItemAtPosition(0).equals("Svara")){
						adapter.remove("Svara");
						spinner.setAdapter(adapter);
					}
					return false;
				}
			});



			if (Arrays.binarySearch(headerPositions, position) >= 0) {
				holderMultiple.cellHeaderLayout.setVisibility(View.VISIBLE);
				holderMultiple.cellHeader.setText(" " +  getFormHeaderForIndex(formList, position));
			} else {
				holderMultiple.cellHeaderLayout.setVisibility(View.GONE);
			}
			v = convertView;
			break;

		case 3:	// Text field
			convertView = mInflater.inflate(R.layout.form_cell_text_field, parent, false);

			final FormTextFieldHolder holderText = new FormTextFieldHolder();

			holderText.question = (TextView) convertView.findViewById(R.id.form_textfield_question);
			holderText.cellHeaderLayout = (LinearLayout)convertView.findViewById(R.id.cell_header_layout);
			holderText.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			holderText.input = (EditText) convertView.findViewById(R.id.form_textfield_input);
			holderText.input.setTag(position);
			holderText.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						int position = (Integer) v.getTag();
						focused = position;
						String ans = holderText.input.getText().toString();
						((FormObjectTextField)getFormAtIndex(savedAnswersFormList, position)).setAnswer(ans);
						appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
						savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);

					}

				}
			});

			convertView.setTag(holderText);

			FormObjectTextField textFieldForm = (FormObjectTextField) getFormAtIndex(formList, position);
			if(textFieldForm.isRequired()){
				holderText.question.setText(textFieldForm.getTitle() + "*:");
			}else{
				holderText.question.setText(textFieldForm.getTitle() + ":");
			}
			FormObjectTextField savedTextFieldForm = (FormObjectTextField) getFormAtIndex(savedAnswersFormList, position);
			String textAns = this.getAnswerFromForm(savedTextFieldForm);
			holderText.input.setText(textAns);

			if (Arrays.binarySearch(headerPositions, position) >= 0) {
				holderText.cellHeaderLayout.setVisibility(View.VISIBLE);
				holderText.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
			} else {
				holderText.cellHeaderLayout.setVisibility(View.GONE);
			}
			// Restores focus to the field that last lost focus, after the list rebuilt its cell.
			if(position == focused){
				holderText.input.requestFocus();
			}

			v = convertView;
			break;

		default:

			v = convertView;
		}

		return v;

	}



	/**
	 * Selects the star whose index tag is pos and resets every other star, then saves pos as the
	 * answer of the row in the index tag. A pos of -1 matches no star, so every star is reset and
	 * "-1" is stored. The no-answer icon is always reset afterwards.
	 */
	private void starButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton noAnswerButton) {
		ImageButton[] starButtons = arrayHolder.buttons;
		// Get index tagged to the button. This will not be the same as position.
		int pos = (Integer) v.getTag(R.string.position);
		int index = (Integer) v.getTag(R.string.index);
		
		// Updates the images directly instead of rebuilding the cell, so the change shows at once.
		for (int i = 0; i < starButtons.length; i++) {
			if (i == pos) {
				starButtons[i].setImageBitmap(starSelected);
			}
			else {
				starButtons[i].setImageBitmap(star);
			}
		}
		((FormObjectRating)getFormAtIndex(savedAnswersFormList, index)).setAnswer("" + pos);
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);

		
		noAnswerButton.setImageBitmap(questionMark);
	}

	/**
	 * Builds a throwaway View tagged with star position -1 and this row, so that starButtonOnClick
	 * clears all stars and stores "-1". The selected question mark is set only after that call,
	 * since starButtonOnClick ends by resetting it.
	 */
	private void noAnswerButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton button) {
		int index = (Integer) v.getTag();
		View view = new View(this.getContext());
		view.setTag(R.string.position, -1);
		view.setTag(R.string.index, index);
		starButtonOnClick(view, arrayHolder, button);
		button.setImageBitmap(questionMarkSelected);
		((FormObjectRating)getFormAtIndex(savedAnswersFormList, index)).setAnswer("-1");
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
	}


	@Override
	public int getCount() {
		return nbrOfQuestions;
	}

	/**
	 * Walks the sections, skipping whole sections while pos lies past them, then reads the type of
	 * the question at pos minus the skipped count. With sections of 3 and 2, pos 4 skips the first
	 * (sum 3) and reads the second section's question 1. "Rating" gives 1, "MultipleChoice" 2,
	 * "UITextField" 3, any other type 0, and a pos beyond all sections 4.
	 */
	public int getType(int pos) {
		int sum = 0;
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			if (pos >= sum + fso.getNbrOfQuestions()) {
				sum += fso.getNbrOfQuestions();
			} else {
				ArrayList<FormObject> forms = fso.getForms();
				FormObject fo = forms.get(pos - sum);
				String type = fo.getType();
				if (type.equals("Rating")) {
					return 1;
				} else if (type.equals("MultipleChoice")) {
					return 2;
				} else if (type.equals("UITextField")) {
					return 3;
				} else {
					return 0;
				}
			}

		}
		return 4;
	}

	/**
	 * Same walk as getType, but it returns the question object from the given list, or null when
	 * pos is outside every section. Passing formList gives labels, and passing
	 * savedAnswersFormList gives the answer holder.
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> list,
			int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			if (sum <= pos && pos < sum + fso.getNbrOfQuestions()) {
				return list.get(i).getForms().get(pos - sum);
			}
			sum += fso.getNbrOfQuestions();
		}
		return null;
	}

	/**
	 * Same walk again, returning the title of the section that contains pos, or null if pos is out
	 * of range.
	 */
	private String getFormHeaderForIndex(
			ArrayList<FormSectionObject> list, int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			if (sum <= pos && pos < sum + fso.getNbrOfQuestions()) {
				return list.get(i).getTitle();
			}
			sum += fso.getNbrOfQuestions();
		}
		return null;
	}

	
	/**
	 * Returns the answer of the first question in savedAnswersFormList that equals foIn. It
	 * returns "" when that list is null or nothing matches.
	 */
	public String getAnswerFromForm(FormObject foIn) {
		if(savedAnswersFormList==null){
			return "";
		}
		for (FormSectionObject fso : savedAnswersFormList) {
			for (FormObject fo : fso.getForms()) {
				if(fo.equals(foIn)){
					return fo.getAnswer();
				}
			}
		}
		return "";
	}
	
	
	/**
	 * Returns the answer list held in the field, which is replaced after each save, so callers
	 * should fetch it again to see newer answers.
	 */
	public ArrayList<FormSectionObject> getFormAnswers(){
		return savedAnswersFormList;
	}




	/**
	 * Views of a personal-info cell, found once when the cell is inflated and stored as the cell's
	 * tag.
	 */
	static class FormPersonalHolder {
		TextView title;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * Views of a rating cell; starButtons is rebuilt, sized to the question's component count,
	 * each time the cell is built.
	 */
	static class FormRatingHolder {
		TextView question;
		TextView lowRating;
		TextView highRating;
		TextView noAnswer;
		ImageButton noAnswerButton;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		LinearLayout starLayout;
		ImageButton[] starButtons;
	}

	static class FormMultipleHolder {
		TextView question;
		Spinner spinner;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	
	static class FormTextFieldHolder {
		TextView question;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	
	/**
	 * Box for the star array, so that one reference can be stored as a tag and captured by
	 * listeners before the array is filled.
	 */
	static class ArrayHolder {
		ImageButton[] buttons;
	}

}
