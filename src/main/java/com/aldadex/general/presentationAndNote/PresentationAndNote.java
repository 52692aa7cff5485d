/*
 * Builds a two-pane screen in a single fragment transaction: a MuPDF viewer in one container and a
 * NoteViewFragment in the other. onPause records the pause time in Global. onResume compares the
 * time away with Global's splash time and then either shows the splash screen or starts a
 * BackgroundThread. The home button closes the activity.
 */
package com.aldadex.general.presentationAndNote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteViewFragment;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.artifex.mupdfdemo.MuPDFFragment;

/**
 * Large screens: the presentation in the intent data beside the note editor for the "pdf" extra.
 * The note pane gets the intent extras ("pdf", "type", "from") as its arguments.
 */
public class PresentationAndNote extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentation_note_view);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");

		// MuPDFFragment reads the document from this activity's intent data.
		MuPDFFragment pdfFrag = new MuPDFFragment();
		NoteViewFragment noteFrag = new NoteViewFragment();
		// NoteViewFragment calls type.equals on the "type" argument, so the intent must carry a
		// "type" extra. Any value other than "exhibitor" or "author" makes it read "pdf".
		noteFrag.setArguments(getIntent().getExtras());

		// Uses replace instead of add, so a recreated activity swaps out the fragments restored
		// into these containers instead of stacking new ones on top.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.presentation_note_presentation_layout, pdfFrag)
				.replace(R.id.presentation_note_note_layout, noteFrag)
				.commit();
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
		// For example, after a pause longer than getSplashTime() milliseconds the app refreshes. A
		// brief pause-resume, such as during a rotation, does nothing.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
