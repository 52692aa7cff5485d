/*
 * Shows the rooms of one map as a list with a single header that tracks the first visible row.
 * onCreate loads the map's room list from Global, relabels each entry's exhibitor name with its
 * room name (or the full room string when the name is empty) and wires the scroll listener, but
 * attaches no adapter. sortListWithKey sorts that shared mapList in place, creates the adapter on
 * its first call and rebuilds the adapter's sections. onScroll reads the same list and currentSort
 * to set the header text, while onPause and onResume record the pause time and restart the splash
 * screen or a background thread after a long absence.
 */
package com.aldadex.general.mapView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomExhibitorMapComparator;
import com.aldadex.general.Comparators.RoomExhibitorNameMapComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The list screen of the application for searching
 * 
 */
public class MapSearchTableView extends ActionBarActivity implements AbsListView.OnScrollListener, Filterable {

	/** The adapter attached to the list */
	protected MapSearchTableAdapter adapter;

	protected ArrayList<MapRoomObject> mapList;

	protected ListView listView;
	private TextView sectionHeader;

	protected Sort currentSort;
	protected ListType listType;
	/**
	 * Flips on every resize in jiggleWidth, so widths alternate between one pixel narrower and
	 * back, returning to the start after two calls.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	protected boolean isSearching = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_list);

		// set up the actionbar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ActionBarHelper.setDropMenu(this);

		actionBar.setTitle(R.string.search_map_text);

		// load the extra info given by the intent
		Bundle bundle = getIntent().getExtras();
		/** The current map */
		MapObject mo = (MapObject) bundle.get("map_object");
		
		// The header key for this sort is the first letter of the exhibitor name, which the loop
		// below replaces with room names.
		currentSort = Sort.ROOM_MAP_EXHIBITOR;

		// bind the local list
		Global appState = (Global) this.getApplicationContext();
		mapList = appState.getMapRoomList(mo.getId());	
		
		
		for(MapRoomObject mro: mapList){
			String room = appState.getNameFromRoomId(mro.getId());
			// An empty room name falls back to getRoomFull, so every row ends up labelled with
			// some room text.
			if(room.length() > 0){
				mro.setExhibitorName(room);
			}else{
				mro.setExhibitorName(mro.getRoomFull());
			}
			System.out.println("RoomId: " + mro.getId() + ", Room: " + room);
		}
		
		
		sectionHeader = (TextView) findViewById(R.id.section_header);
		
		listView = (ListView) findViewById(R.id.slide_abstract_list);

		listView.setCacheColorHint(0); // Use transparent by default
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(false);
	}




	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) this.getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) this.getApplicationContext();
		long timeNow = System.currentTimeMillis();
		// With a splash time of 60000 ms, pausing at time t and resuming at t + 90000 exceeds it
		// and triggers a reload; resuming at t + 30000 does nothing.
		if((timeNow - appState.getLatestPause()) > appState.getSplashTime()){
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
				
			}
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		boolean ret = false;

		// The Up button closes this screen; other items go to the superclass.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(menuItem);
		}
		return ret;
	}

	/**
	 * Sort the list adapter with a given key
	 * 
	 * @param key
	 *            the sort key
	 * @param v
	 *            the view which was clicked
	 */
	protected void sortListWithKey(Sort key, View v) {
			listView.setFastScrollEnabled(false);
		currentSort = key;
		Comparator<Object> c = null;
		switch (currentSort) {
		case ROOM:
			c = new RoomExhibitorMapComparator();
			break;
		case ROOM_MAP_EXHIBITOR:
			c = new RoomExhibitorNameMapComparator();
			break;
		default:
			break;
		}

		// Sorting changes row order in the list the adapter holds, so the adapter's section start
		// positions must be rebuilt afterwards, as done below.
		Collections.sort(mapList, c);
		jiggleWidth();
		// The adapter is created lazily on the first sort; its constructor already computes
		// sections for the given key.
		if (adapter == null) {	
			// create new adapter;
			adapter = new MapSearchTableAdapter(this, R.layout.custom_row_view, R.id.title, mapList, key, this.listType);
			listView.setAdapter(adapter);
		}

		// setData passes the same list reference; updateSectionList then recomputes section names
		// and start positions for the new key.
		adapter.setData(mapList);
		adapter.notifyDataSetChanged();
		adapter.updateSectionList(key);
		// set the section list
		listView.setFastScrollEnabled(false);
		// Posting defers setSelection(0) until pending layout runs, so the list returns to its
		// first row after relayout.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
			}
		});
	}


	protected void jiggleWidth() {

		// change the list width by one pixel back and forth to force a relayout
		if (listView.getWidth() > 0) {
			int newWidth = FLAG_THUMB_PLUS ? listView.getWidth() - 1 : listView.getWidth() + 1;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	/**
	 * Scroll method to implement the section headers.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Returns early on an empty list, since reading firstVisibleItem needs at least one row.
		if (mapList.size() == 0 || mapList == null) {
			return;
		} else {
			String s = "";
			switch (currentSort) {
			case ROOM:
				s = mapList.get(firstVisibleItem).getRoomFull();
				break;
			case ROOM_MAP_EXHIBITOR:
				// An exhibitor name of "Hall B" gives the header " H", matching the adapter's
				// section key for this sort.
				s = mapList.get(firstVisibleItem).getExhibitorName().substring(0, 1);
				break;
			default:
				break;
			}
			sectionHeader.setText(" " + s);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public Filter getFilter() {
		return null;
	}

}
