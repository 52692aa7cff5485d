/*
 * Shows the user's personal section entries, held in the shared Global object, and opens the
 * matching favorites list for the tapped entry. onCreate binds MyEventTableAdapter in MY_EVENT
 * mode to that list. onPause stores the pause time, and onResume uses it to choose between a
 * splash screen and a background refresh, then redraws the rows. cellOnClick maps each entry's
 * controller string to a fallback title, a click-counter slot and a target activity.
 */
package com.aldadex.general.myEventView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.constants.Constants;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * My event view, including all user favorites and other things that the user may want 
 * to keep track of.
 *
 */
public class MyEventListView extends ActionBarActivity{
	/**
	 * Kept as a field so onResume can redraw the rows.
	 */
	private MyEventTableAdapter adapter;
	/**
	 * Same list the adapter renders, so a row's position tag indexes it directly.
	 */
	private ArrayList<MyEventObject> myEventList;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		Global appState = (Global)getApplicationContext();
		
		ActionBar actionBar = getSupportActionBar();
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ActionBarHelper.setDropMenu(this);
		
		// Get bundle
		Bundle receiveBundle = this.getIntent().getExtras();
		
		// A "title" extra overrides the default my_event heading.
		if(null != receiveBundle && receiveBundle.containsKey("title"))
			actionBar.setTitle(receiveBundle.getString("title"));
		else
			actionBar.setTitle(R.string.my_event);
        
		// Get myEventList from appState
		myEventList = appState.getMyEventList();
		
		// Setup adapter
		adapter = new MyEventTableAdapter(this, 
				R.id.text, ListType.MY_EVENT, null, myEventList);
		 
		// Setup list view
		final ListView listView = (ListView)this.findViewById(R.id.list);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)getApplicationContext();
		appState.setLatestPause( System.currentTimeMillis() );
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global)getApplicationContext();
		// Same timeout check as the map list, but with no extra flag: any resume after a pause
		// longer than the splash time, in milliseconds, triggers the splash screen or a background
		// refresh.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime())
		{
			if(appState.getCL().isUseSplash())
			{
				Intent intent = new Intent(this, SplashScreen.class); 
				intent.putExtra("","");
				startActivity(intent);
			}
			else
			{
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		// Redraws the rows from myEventList on every resume, whether or not a refresh was started.
		adapter.notifyDataSetChanged();
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		System.out.println("onOptionsItemSelected()");
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void cellOnClick(View v)
	{
		Global appState = (Global)getApplicationContext();
		
		// The position tag is written by the adapter under the R.string.cancel key; a view without
		// it fails when the null Integer is unboxed.
		int pos = (Integer) v.getTag(R.string.cancel);
		MyEventObject meo = myEventList.get(pos);
		
		String title = meo.getTitle();
		
		// An empty title gets a default for each controller, e.g. "favorized_authors" becomes
		// my_authors; an unknown controller keeps the empty title. Neither getTitle nor
		// getController may return null, since both are dereferenced here.
		if(title.length() == 0){
			if(	meo.getController().equals("myschedule") ){
				title = appState.getString(R.string.my_program);
			}
			else if( meo.getController().equals("favorized_exhibitors") ){
				title = appState.getString(R.string.my_exhibitors);
			}
			else if( meo.getController().equals("favorized_abstracts") ){
				title = appState.getString(R.string.my_abstracts);
			}
			else if( meo.getController().equals("favorized_authors") ){
				title = appState.getString(R.string.my_authors);
			}
			else if( meo.getController().equals("mynotes") ){
				title = appState.getString(R.string.my_notes);
			}
		}
		
		// Click-counter slots follow their own order, not the branch order: myschedule 0,
		// favorized_abstracts 1, favorized_authors 2, favorized_exhibitors 3, mynotes 4. A
		// controller that matches none of the five starts nothing and counts nothing.
		if( meo.getController().equals("myschedule") )
		{
			appState.getClickCounter().incMyEventClick(Constants.myEventClicks[0]);
			Intent intent = new Intent(this, ScheduleListView.class); 
			intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		else if( meo.getController().equals("favorized_exhibitors") )
		{
			appState.getClickCounter().incMyEventClick(Constants.myEventClicks[3]);
			Intent intent = new Intent(this, ExhibitorListView.class); 
			intent.putExtra("listType", ListType.EXHIBITORS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		else if( meo.getController().equals("favorized_abstracts") )
		{
			appState.getClickCounter().incMyEventClick(Constants.myEventClicks[1]);
			Intent intent = new Intent(this, AbstractListView.class); 
			intent.putExtra("listType", ListType.ABSTRACTS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		else if( meo.getController().equals("favorized_authors") )
		{
			// For example, an authors entry counts in slot 2 and opens AuthorListView filtered to
			// favorites, using the resolved title.
			appState.getClickCounter().incMyEventClick(Constants.myEventClicks[2]);
			Intent intent = new Intent(this, AuthorListView.class); 
			intent.putExtra("listType", ListType.AUTHORS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		else if( meo.getController().equals("mynotes") )
		{
			// Notes get only a title extra; FavoriteNotesListView receives no listType.
			appState.getClickCounter().incMyEventClick(Constants.myEventClicks[4]);
			Intent intent = new Intent(this, FavoriteNotesListView.class); 
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}
}
