package com.aldadex.general.formView.scrollView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Main view for mail form, other form modules
 * Contains header-image and a list view with questions.
 * 
 * Subclass this for views with images.
 * Use FormTableView for views with titles and sections.
 */
public class FormScrollViewActivity extends ActionBarActivity {

	private LinearLayout formLayout;

	/** The global. */
	private Global appState;

	/** LatestPause should be set to false if this view is not the entrance */
	private boolean shouldShowSplash = true;

	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);


		Bundle receiveBundle = getIntent().getExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");
		
		Fragment frag = new FormScrollViewFragmentNew();
		// The fragment receives the same extras this activity was started with.
		frag.setArguments(receiveBundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.formcontent, frag);
		ft.commit();
		// Runs the add now rather than later, so the fragment is attached when onCreate returns.
		getSupportFragmentManager().executePendingTransactions();

		//Set globals
		appState = (Global) getApplicationContext();
	}


	/** (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());		
		
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {

		super.onResume();
		
		// Triggers only when the time since the last pause exceeds the splash time. Example:
		// paused 3000 ms against a splash time of 2000 ms triggers it. It shows SplashScreen when
		// splash is enabled, otherwise it starts a BackgroundThread.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash){
			shouldShowSplash = true;

			if (appState.getCL().isUseSplash()) {

				Intent intent = new Intent(this,SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);

			} else {

				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();

			}
		}		

	}

}
