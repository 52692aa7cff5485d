/*
 * Shows a list of contact strings taken from the starting intent. Its pause and resume hooks share
 * a pause timestamp on the application object, so returning after longer than the splash time
 * starts the splash screen or a background thread.
 */
package com.aldadex.general.exhibitorView.contactAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class ExhibitorContactTableView extends Activity{

	protected ExhibitorContactAdapter adapter;
	protected ArrayList<String> contactList;
	protected ListView listView;
	private boolean FLAG_THUMB_PLUS = true;
	protected boolean isSearching = false;	
	protected ListType listType;
	
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_search_list);
		
		// Retrieve the contactList from the Extra Tag
		contactList = (ArrayList<String>) getIntent().getExtras().get("contactArray");
		// Retrieve the listView
		listView = (ListView)findViewById(R.id.slide_abstract_list);
		// A cache color hint of 0 (transparent) stops the list from painting a solid background
		// while it scrolls.
		listView.setCacheColorHint(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		// The same Global instance is read back in onResume by this screen and by other screens
		// such as ExhibitorSlideView.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Global appState = ((Global)getApplicationContext());
	
		// The difference is in milliseconds, and the branch runs only when the gap since the last
		// recorded pause is larger than the configured splash time.
		if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()){
			//App recreates after splashTime seconds 
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("","");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}
	
	
	
	/**
	 * Alternately shrinks and grows the width by one pixel, so two calls restore it: a 300-wide
	 * list goes to 299, then back to 300. Nothing happens while the list is not yet laid out and
	 * its width is still 0.
	 */
	protected void jiggleWidth() {
		if (listView.getWidth() > 0) {
			// Jiggle the width in order to force the listview to redo its
			// thumb calculation
			if (FLAG_THUMB_PLUS) {
				int currWidth = listView.getWidth();
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.width = currWidth - 1;
				listView.setLayoutParams(params);
			} else {
				int currWidth = listView.getWidth();
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.width = currWidth + 1;
				listView.setLayoutParams(params);
			}
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}
	
}
