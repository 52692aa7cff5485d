/*
 * Shows the app's list of maps, taken from the shared Global application object, and opens the map
 * screen for the tapped row. onCreate sets the title from an optional "title" extra and binds
 * MapChooseTableAdapter to the list. The adapter tags each row with its position, and cellOnClick
 * reads that tag back to pick the MapObject. onPause records the pause time on Global, and
 * onResume compares against it to decide whether to show the splash screen or start a background
 * thread.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class MapChooseListView extends ActionBarActivity{
	/**
	 * Same list the adapter renders, so a row's position tag indexes into it directly.
	 */
	private ArrayList<MapObject> mapList;
	/**
	 * Set in onResume, which Android always calls before onPause, so onPause can use it; onCreate
	 * works with its own local variable instead.
	 */
	private Global appState;
	private boolean shouldShowSplash;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		Global appState = (Global)getApplicationContext();
		
		// Get bundle
		Bundle receiveBundle = this.getIntent().getExtras();
		mapList = appState.getMapList();
		String titleText;
		
		// With no extras or no "title" key, the default map heading string is used; the chosen
		// text goes to both the action bar and the title view in the layout.
		if(null != receiveBundle && receiveBundle.containsKey("title"))
			titleText = receiveBundle.getString("title");
		else{
			titleText = getString(R.string.map_home_text);
		}
		
		ActionBar actionBar = getSupportActionBar();
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ActionBarHelper.setDropMenu(this);
        
        actionBar.setTitle(titleText);
		
		TextView t = (TextView)findViewById(R.id.titleTextView);
		t.setText(titleText);
		ListView listView = (ListView)this.findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
	
		listView.setAdapter(new MapChooseTableAdapter(this, R.id.settings_cell_title, mapList));
		
		shouldShowSplash = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause( System.currentTimeMillis() );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		appState = (Global)this.getApplicationContext();
		
		// The elapsed time since the last pause is in milliseconds. For example, a pause at 10,000
		// and a resume at 70,000 with a splash time of 30,000 gives 60,000 > 30,000, so the
		// refresh path runs.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() &&
				shouldShowSplash)
		{
			// Configuration decides between showing SplashScreen and refreshing silently on a
			// BackgroundThread.
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class); 
				intent.putExtra("","");
				startActivity(intent);
			}
			else{
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		
		shouldShowSplash = true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow closes this screen, returning to whatever started it.
	    case android.R.id.home:
	    	finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void cellOnClick(View v){
		// The position tag is written by MapChooseTableAdapter.getView under the same
		// R.string.cancel key; a view without that tag fails when the null Integer is unboxed.
		int pos = (Integer) v.getTag(R.string.cancel);
		MapObject mo = mapList.get(pos);
		Intent intent = new Intent(this, MapMain.class); 
		// The map is passed as an intent extra, so MapObject must be a type that putExtra accepts.
		intent.putExtra("map_object", mo);
		startActivity(intent);
	}
}
