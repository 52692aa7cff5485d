/*
 * Edits the text of one note and saves it through the Global application object. The "from" extra
 * picks the mode. True passes an existing Note to edit. False passes a PdfObject: any note already
 * stored for it fills the field, and each save builds a new Note for it. A label reads not saved
 * after any text change and saved after a save. Pausing and resuming run the same splash-timing
 * check as the notes list, without its share exception.
 */
package com.aldadex.general.noteView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class NoteView extends Activity {

	private EditText textView;
	private Button saveButton;
	private Button cancelButton;
	private Note note; 
	private PdfObject pdf;
	private boolean withNote;
	private TextView saveText;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note);
		Bundle receiveBundle = getIntent().getExtras();
		type = (String) receiveBundle.get("type");
		withNote = (Boolean) receiveBundle.get("from");
		if(withNote) {
			note = (Note) receiveBundle.get("note");
		} else {
			pdf = (PdfObject) receiveBundle.get("pdf");
		}
		
		saveButton = (Button) findViewById(R.id.note_save_button);
		saveButton.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				saveButtonOnClick(v);
			}
		});


		cancelButton = (Button) findViewById(R.id.note_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				cancelButtonOnClick(v);
			}
		});

		saveText = (TextView) findViewById(R.id.note_save_text);
		textView = (EditText) findViewById(R.id.editable_text_field);
		if (withNote) {
			textView.setText(note.getNoteText());
			// Text loaded from a stored note starts out marked as saved.
			updateSaveLabel(false);
		} else {
			Global appState = (Global) getApplicationContext();
			Note localNote = appState.getNoteFromNoteListWithPdf(pdf);
			if(localNote != null) {
				textView.setText(localNote.getNoteText());
				updateSaveLabel(false);
			} else updateSaveLabel(true);
		}

		// The listener is added after the field is filled, so loading the stored text does not
		// mark the note as not saved.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSaveLabel(true);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();			
		if ( ( System.currentTimeMillis() - appState.getLatestPause() ) > appState.getSplashTime() ) {
			if ( appState.getCL().isUseSplash() ) {
				Intent intent = new Intent (this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread (getBaseContext(), appState);
				t.start();
			}
		}
	}


	public void saveButtonOnClick(View v) {
		if(!withNote) {
			// In PDF mode a new Note is built on every save, from the PDF and the current text.
			note = new Note(pdf,textView.getText().toString());
		} else {
			note.setNoteText(textView.getText().toString());
		}
		Global appState = (Global) getApplicationContext();		
		appState.addOrDeleteNoteToNoteList(note);
		// The label goes back to saved until the text changes again.
		updateSaveLabel(false);
	}
	public void cancelButtonOnClick (View v) {
		// Leaves without saving. Text typed since the last save is dropped.
		finish();
	}

	public void updateSaveLabel (boolean isEdit) {
		if(isEdit) {
			saveText.setTextColor(getResources().getColor(R.color.red));
			saveText.setText (R.string.not_saved);
		} else {
			saveText.setTextColor(getResources().getColor(R.color.green_dark));
			saveText.setText (R.string.saved);
		}
	}
}
