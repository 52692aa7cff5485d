/*
 * Shows the notes for the item in the activity's intent and, above them, its presentation
 * documents when there are any. A NoteViewFragment is always placed in the note area. A
 * DocumentsFragment is added only when the intent holds a "pdf" with at least one presentation;
 * otherwise the presentation area is hidden. Both child fragments receive this fragment's own
 * arguments.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

public class PresentationAndNoteView extends Fragment {

    private Global appState;
    public  DocumentsFragment pdfFrag;
    private NoteViewFragment noteFrag;
    private LinearLayout pdfLayout, noteLayout;
    private PdfObject pdf;
    private NameObject no;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        //DONT DO NOTHING
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.presentation_note_view, container, false);

        this.setHasOptionsMenu(true);

        appState = (Global) getActivity().getApplicationContext();


        pdfLayout = (LinearLayout) rootView.findViewById(R.id.presentation_note_presentation_layout);
        noteLayout = (LinearLayout) rootView.findViewById(R.id.presentation_note_note_layout);

        // The "pdf" extra takes precedence; "no" is read only when "pdf" is absent.
        if(getActivity().getIntent().getExtras().get("pdf") != null) {
            pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");
        } else if(getActivity().getIntent().getExtras().get("no") != null) {
            no = (NameObject) getActivity().getIntent().getExtras().get("no");
        }

        noteFrag = new NoteViewFragment();

        noteFrag.setArguments(getArguments());

        // commitAllowingStateLoss lets the replacement go ahead even if the activity has already
        // saved its state, at the cost of that change not being kept in the saved state.
        getFragmentManager().beginTransaction().replace(
                R.id.presentation_note_note_layout, noteFrag).commitAllowingStateLoss();
        // A NameObject-only launch leaves pdf null, so it takes the hiding branch.
        if(pdf != null && pdf.getPresentations().size() > 0) {

            pdfFrag = new DocumentsFragment();
            pdfFrag.setArguments(getArguments());

            getActivity().getSupportFragmentManager().beginTransaction().replace(
                    R.id.presentation_note_presentation_layout, pdfFrag).commitAllowingStateLoss();
        } else {

            pdfLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        // The home button finishes the activity; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
