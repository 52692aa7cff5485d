package com.aldadex.general.noteView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

/**
 * The note page of the slide views: NoteView as a fragment. The "type" argument says what the
 * note belongs to: "abstract" (argument "pdf"), "exhibitor" ("eo") or "author" ("no").
 */
public class NoteViewFragment extends Fragment {

	private EditText textView;
	private TextView saveText;
	private String type;
	private PdfObject pdf;
	private ExhibitorObject eo;
	private NameObject no;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.note, container, false);
		Global appState = (Global) getActivity().getApplicationContext();

		Bundle args = getArguments();
		type = args.getString("type");
		Note note;
		if (type.equals("exhibitor")) {
			eo = (ExhibitorObject) args.getSerializable("eo");
			note = appState.getNoteFromNoteListWithExhibitor(eo);
		} else if (type.equals("author")) {
			no = (NameObject) args.getSerializable("no");
			note = appState.getNoteFromNoteListWithNO(no);
		} else {
			pdf = (PdfObject) args.getSerializable("pdf");
			note = appState.getNoteFromNoteListWithPdf(pdf);
		}

		Button saveButton = (Button) rootView.findViewById(R.id.note_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveButtonOnClick(v);
			}
		});

		Button cancelButton = (Button) rootView.findViewById(R.id.note_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		saveText = (TextView) rootView.findViewById(R.id.note_save_text);
		textView = (EditText) rootView.findViewById(R.id.editable_text_field);
		// Starts from the stored note, if any. Without one the label shows unsaved.
		if (note != null) {
			textView.setText(note.getNoteText());
			updateSaveLabel(false);
		} else {
			updateSaveLabel(true);
		}

		// Added after the initial setText, so loading the text does not mark the note as unsaved.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSaveLabel(true);
			}
		});

		return rootView;
	}

	public void saveButtonOnClick(View v) {
		String text = textView.getText().toString();
		Note note;
		if (type.equals("exhibitor")) {
			note = new Note(eo, text);
		} else if (type.equals("author")) {
			note = new Note(no, text);
		} else {
			note = new Note(pdf, text);
		}
		Global appState = (Global) getActivity().getApplicationContext();
		// Global decides whether this adds or deletes the note. The label shows saved either way.
		appState.addOrDeleteNoteToNoteList(note);
		updateSaveLabel(false);
	}

	public void updateSaveLabel(boolean isEdit) {
		if (isEdit) {
			saveText.setTextColor(getResources().getColor(R.color.red));
			saveText.setText(R.string.not_saved);
		} else {
			saveText.setTextColor(getResources().getColor(R.color.green_dark));
			saveText.setText(R.string.saved);
		}
	}
}
