/*
 * Shows a titled list of settings rows passed in the launching intent's "list" extra, drawn by
 * SettingsTableAdapter. After a long enough absence it sends the user back through the splash
 * screen or, when splash is off, restarts the background work.
 */
package com.aldadex.general.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class SettingsListView extends Activity {
	
	private ArrayList<ExhibitorObject> aboutInfoList;
	private Global appState;
	private boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_list_view);
		
		//Retrieve passed ArrayList
		Bundle receiveBundle = getIntent().getExtras();
		aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list");
		
		String titleText;
		// The "title" extra is optional; without it the info_top string is used.
		if(receiveBundle.containsKey("title") == true){
			titleText = receiveBundle.getString("title");
		} else {
			titleText = getString(R.string.info_top);
		}
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(titleText);
		
		
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
		
		listView.setAdapter(new SettingsTableAdapter(getBaseContext(), R.id.settings_cell_title, aboutInfoList));
		shouldShowSplash = true;
	}
	
	@Override public void onPause() {
		super.onPause();
		// appState is first assigned in onResume, which the lifecycle always runs before onPause,
		// so it is set by this point.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override public void onResume() {
		super.onResume();
		appState = (Global) getApplicationContext();
		
		// Acts only when the time since the last recorded pause exceeds the splash time;
		// SplashScreen records a fresh pause time as it leaves, so coming back from it does not
		// trigger this again.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			//see if we should return to Splash screen
			if(appState.getCL().isUseSplash()) {
				
				Intent intent = new Intent(this, SplashScreen.class);
				// The empty extra makes SplashScreen receive a non-null extras bundle, which it
				// reads without a null check; the missing "projectName" key marks this as a return
				// rather than a first launch.
				intent.putExtra("", "");
				startActivity(intent);

			} else {
				// Thread for Background thread
				BackgroundThread backgroundThread = new BackgroundThread(
						getBaseContext(), appState);
				backgroundThread.start();
			}
		}
		shouldShowSplash = true;
	}

	public void switchOnClick(View v) {}
}
