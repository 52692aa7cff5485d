/*
 * Shows exhibitor-style lists in an activity: the full exhibitor list, saved favorites, or the
 * results of a text search. onCreate picks the list type, layout and title from the launching
 * intent. It then copies rows from the application-wide exhibitor list held by Global, parsing
 * exhibitors.plist first if that list is still null. sortListWithKey orders the rows, creates the
 * adapter on its first call and refreshes the list, and onResume relies on that adapter already
 * existing. While scrolling, the section header shows a label taken from the first visible row for
 * the current sort.
 */
package com.aldadex.general.exhibitorTableView;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomExhibitorComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExhibitorTableView extends ActionBarActivity implements AbsListView.OnScrollListener, Filterable {

	protected ArrayList<ExhibitorObject> pdfList;
	protected ListType listType;
	protected ExhibitorTableAdapter adapter;
	protected ListView listView;
	/**
	 * Sets the direction of jiggleWidth's one-pixel change, so successive calls alternate between
	 * shrinking and growing the list.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	private TextView sectionHeader;
	protected Sort currentSort;
	protected boolean isSearching = false;
	private String searchStr;
	private TextView titleTextView;
	protected boolean shouldShowSplash;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldShowSplash = true;
		Bundle receiveBundle = getIntent().getExtras();
		// A null listType here means the activity was launched as a search result rather than from
		// a menu.
		listType = (ListType)receiveBundle.get("listType");
		if (listType == null) {
			// onSearchRequested stores the listType in APP_DATA, so search results reopen with the
			// same list type; without it the type falls back to Global's search type.
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData != null && appData.containsKey("listType")) {
				listType = (ListType) appData.getSerializable("listType");
			} else {
				Global appState = (Global)getApplicationContext();
				listType = appState.getSearchType();
			}
			
			isSearching = true;
			
			if (listType == ListType.SCHEDULE && appData != null) {
				appData.getInt("daySearch");
			}

			Intent intent = getIntent();
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				searchStr = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		if (listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES) {
			setContentView(R.layout.schedule_main);
		} else if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES){
			setContentView(R.layout.abstracts_main);
		} else if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			setContentView(R.layout.authors_list);
		} else if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			setContentView(R.layout.exhibitors_list);
		} else {
			setContentView(R.layout.map_search_list);
		}

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		// An explicit title extra wins over the type-based titles, though a search later replaces
		// it with the query text.
		String title = receiveBundle.getString("title");
		if (title != null) {
			actionBar.setTitle(title);
		} else if (listType == ListType.EXHIBITORS_FAVORITES){
			actionBar.setTitle(R.string.my_exhibitors);
		} else if (listType == ListType.EXHIBITORS) {
			actionBar.setTitle(R.string.exhibitors);
		}
		currentSort = Sort.AUTHOR;
		Global appState = (Global)getApplicationContext();
		ArrayList<ExhibitorObject> tempList = appState.getExhibitorList();
		if (tempList == null) {
			PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", appState);
			tempList = appState.getExhibitorList();
		}
		pdfList = new ArrayList<ExhibitorObject>();
		if (listType == ListType.EXHIBITORS_FAVORITES) {
			// Rows are added to a new ArrayList, so sorting pdfList later does not reorder
			// Global's favorites collection.
			Object[] list = appState.getExhibitorFavoritesList().toArray();
			for (int i = 0; i < list.length; i++) {
				ExhibitorObject pdf = (ExhibitorObject)list[i];
				pdfList.add(pdf);
			}
		} else {

			if (listType == ListType.EXHIBITORS) {
				titleTextView.setText(getResources().getString(R.string.exhibitors));
			}

			// When fewer than half the exhibitors have a logo, those with a logo are listed a second time with a leading space
			boolean showUpper = false;
			int nbrOfLogos = 0;
			for (ExhibitorObject pdf : tempList) {
				if (pdf.getLogo().length() > 0) {
					nbrOfLogos++;
				}
			}
			// Integer division: with 7 exhibitors the limit is 3, so the duplicate rows appear
			// only when 0 to 2 exhibitors have a logo.
			if (nbrOfLogos <  tempList.size()/2) {
				showUpper = true;
			}

			for (ExhibitorObject pdf : tempList) {

				switch (listType) {
				case EXHIBITORS:
					if (isSearching) {
						// The match is case-insensitive on title, category or room; one hit in any
						// field includes the exhibitor once.
						if (pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getCategory().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getRoom().toLowerCase().contains(searchStr.toLowerCase())) {
							pdfList.add(pdf);
						}
					} else {
						pdfList.add(pdf);
						if (showUpper && pdf.getLogo().length() > 0 ) {
							// The added entry is a separate object whose title gets a leading
							// space, so the list holds both the original and this entry.
							ExhibitorObject newEo = new ExhibitorObject(pdf);
							newEo.setTitle(" " + newEo.getTitle());
							pdfList.add(newEo);
						}
					}
					break;
				default:
					pdfList.add(pdf);
					break;
				}
			}
		}
		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setText(" " + sectionHeader.getText());

		// The header shows the no-match text for an empty search, the empty-list text for an empty
		// favorites list, and is cleared otherwise.
		if (isSearching) {
			actionBar.setTitle(searchStr);
			if (pdfList.size() == 0) {
				sectionHeader.setText(" " + getResources().getString(R.string.search_no_match));
			}

		} else if (pdfList.size() == 0 && (listType == ListType.EXHIBITORS_FAVORITES)){
			sectionHeader.setText(R.string.empty_list);
		} else {
			sectionHeader.setText("");
		}


		listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);

		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);
	}

	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		Global appState = ((Global)getApplicationContext());
		// The splash or refresh runs only after a long pause: paused at 1000 ms and resumed at
		// 5000 ms with a splash time of 3000 ms gives 4000 > 3000, so it runs.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("","");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();

			}
		}
		// Restored on every resume, so a subclass that clears the flag suppresses the splash for
		// one resume only.
		shouldShowSplash = true;
	}


	protected void sortListWithKey(Sort key, View v) {
		// Fast scroll is turned off while the rows are reordered and turned back on once the
		// adapter has the new order and sections.
		listView.setFastScrollEnabled(false);
		currentSort = key;
		Comparator c = null;
		switch(currentSort) {

		// AUTHOR and TITLE both sort by title; any other key leaves c null, and Collections.sort
		// then uses the elements' natural ordering.
		case AUTHOR:
		case TITLE:
			c = new TitleComparator();
			break;
		case ROOM:
			c = new RoomExhibitorComparator();
			break;
		default:
			break;

		}
		Collections.sort(pdfList, c);
		jiggleWidth();
		// The adapter is built only on the first call; later calls reuse it and pass it the
		// re-sorted list through setData.
		if (adapter == null) {
			adapter = new ExhibitorTableAdapter(this,R.layout.custom_row_view,R.id.title, pdfList,key, listType);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
		adapter.updateSectionList(key);
		listView.setFastScrollEnabled(true);
		// Posted so the jump to the first row happens after the list has processed the data
		// change.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
			}
		});
	}
	/**
	 * Changes the list width by one pixel, alternating direction: 480 becomes 479, and the next
	 * call sets it back to 480. Before the first layout the width is 0, so nothing changes and the
	 * flag is not toggled.
	 */
	protected void jiggleWidth() {
		if (listView.getWidth() > 0) {
			int newWidth;
			if (FLAG_THUMB_PLUS) {
				newWidth = listView.getWidth() - 1;
			} else { newWidth = listView.getWidth() + 1; }
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// The label comes only from the title, category or room; other sort keys leave it empty,
		// so the header shows just a space.
		if (pdfList.size() != 0 && pdfList != null) {
			String s = "";
			switch (currentSort) {
			case TITLE:
				s = pdfList.get(firstVisibleItem).getTitle();
				break;
			case CATEGORY:
				s = pdfList.get(firstVisibleItem).getCategory();
				break;
			case ROOM:
				s = pdfList.get(firstVisibleItem).getRoom();
				break;
			default:
				break;
			}
			
			if (s.length() > 0) {
				switch(currentSort){
				case CATEGORY:
				case AUTHOR_TYPE:
				case TYPE:
					break;
				// For TIME the label is the text before the first dash, for example "09:00-10:00"
				// gives "09:00".
				case TIME:
					s = s.substring(0,s.indexOf("-"));
					break;
				case ROOM:
					// Colons are removed from room labels only in abstracts lists.
					if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {
						s = s.replace(":", "");
					}	
					break;
				default:
					// Title labels reduce to their first letter in upper case, for example "acme"
					// gives "A".
					s = s.substring(0, 1).toUpperCase();
					break;
				}
			}
			sectionHeader.setText(" " + s);
		}
        
    }

	

	/**
	 * Passes the current listType with the search so the results activity can restore it in
	 * onCreate.
	 */
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		startSearch(null, false, appData, false);
		return true;
	}


	@Override
	public Filter getFilter() {
		return null;
	}


}
