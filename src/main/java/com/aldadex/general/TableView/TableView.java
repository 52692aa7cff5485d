/*
 * Shows conference entries (abstracts, schedule items, authors, exhibitors, or their favorites) in
 * a sortable list whose header follows the top visible row. onCreate reads the list type, and on a
 * search launch the query, from the starting intent, picks a layout and fills pdfList from the
 * shared Global state. sortListWithKey orders pdfList and creates the TableAdapter on its first
 * call. onCreate never calls it, so it must run before onResume or setSelectedCategories touch the
 * adapter. setSelectedCategories and changedDataForSchedule rebuild pdfList when filters or the
 * day change, and onScroll turns the current sort key into header text.
 */
package com.aldadex.general.TableView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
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

import com.aldadex.general.Comparators.AuthorComparator;
import com.aldadex.general.Comparators.AuthorSchemeComparator;
import com.aldadex.general.Comparators.CategoryComparator;
import com.aldadex.general.Comparators.InstitutionComparator;
import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.Comparators.TypeComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TableView extends ActionBarActivity implements AbsListView.OnScrollListener, Filterable {

	protected ListView listView;
	/**
	 * Null until the first sortListWithKey call, which creates it and attaches it to listView.
	 */
	protected TableAdapter adapter;
	private TextView titleTextView;
	private TextView sectionHeader;
	private CustomFastScrollView cfsv;
	/**
	 * Flipped by every resize in jiggleWidth, so resizes alternate one pixel narrower and one
	 * pixel wider.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	protected ArrayList<PdfObject> pdfList;
	protected ListType listType;
	private Global appState;
	/**
	 * Day index matched against getSchemeDetail in setSelectedCategories. It starts at 0 and
	 * nothing in this class changes it.
	 */
	protected int currentDay = 0;
	/**
	 * Last key passed to sortListWithKey. onScroll reads it to decide which field feeds the
	 * section header.
	 */
	protected Sort currentSort;
	/**
	 * Set only when the intent carries no listType extra, meaning the activity was started as a
	 * search result.
	 */
	protected boolean isSearching = false;
	protected boolean shouldShowSplash;
	private String searchStr;
	/**
	 * Distinct non-empty long category names from every abstract, in first-seen order.
	 */
	protected ArrayList<String> filterCategories;
	protected HashSet<String> filtersSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldShowSplash = true;
		
       // The extras bundle is read without a null check, so the launching intent must carry
       // extras.
       Bundle receiveBundle = getIntent().getExtras();
		
		// A null result sends onCreate into the search branch further down.
		listType =  (ListType)receiveBundle.get("listType");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		
		// An explicit title extra wins. Otherwise only the four main list types get a default
		// title, and favorites lists keep the action bar's own title.
		String title = receiveBundle.getString("title");
		if (title!=null)
			actionBar.setTitle(title);
		else{
			if (listType == ListType.ABSTRACTS)
				actionBar.setTitle(R.string.abstract_home_text);
			else if (listType == ListType.SCHEDULE)
				actionBar.setTitle(R.string.schedule_home_text);
			else if (listType == ListType.EXHIBITORS)
				actionBar.setTitle(R.string.exhibitors);
			else if (listType == ListType.AUTHORS)
				actionBar.setTitle(R.string.authors_home_text);
		}
		
		
		appState = (Global)this.getApplicationContext();
		int color1 = appState.getResources().getColor(R.color.disclosure);
		// Multiplying by zero and adding color1 discards the drawable's own colors, so it is drawn
		// flat in the disclosure color.
		LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
		Drawable disclosure = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
		disclosure.setColorFilter(lc);
		
		// Stays 0 unless a schedule search supplies daySearch.
		int daySearch = 0;

		if(listType==null){
			// Search launches carry the caller's bundle under app_data. When it is absent, the
			// plain extras are used instead.
			Bundle appData = getIntent().getBundleExtra("app_data");
			if (null == appData)
			{
				appData = receiveBundle;
			}
			
			if(appData != null && appData.containsKey("listType")){
				listType = (ListType) appData.getSerializable("listType");
			}else{
				appState = (Global)this.getApplicationContext();
				// Without a listType in either bundle, the search type last stored in Global
				// decides which list is searched.
				listType = appState.getSearchType();
			}
			
			isSearching = true;
			
			if (listType == ListType.SCHEDULE){
				daySearch = appData.getInt("daySearch");
			}
			
			Intent intent = getIntent();
			// A system search hands over the query text. Other launches supply it as searchString.
			if(Intent.ACTION_SEARCH.equals(intent.getAction())){
				searchStr = intent.getStringExtra(SearchManager.QUERY); 
			}
						
			if(searchStr==null){
				searchStr = appData.getString("searchString");
			}
		}
		
		
		// Each main type and its favorites share a layout. Any other type falls back to the map
		// search layout.
		if(listType==ListType.SCHEDULE || listType==ListType.SCHEDULE_FAVORITES){
			setContentView(R.layout.schedule_main);
		}else if(listType==ListType.ABSTRACTS || listType==ListType.ABSTRACTS_FAVORITES){
			setContentView(R.layout.abstracts_main);
		} else if (listType==ListType.AUTHORS || listType==ListType.AUTHORS_FAVORITES){
			setContentView(R.layout.authors_list);
		}else if (listType==ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES){
			setContentView(R.layout.exhibitors_list);
		}else{
			setContentView(R.layout.map_search_list);	
		}
		
		
		cfsv = (CustomFastScrollView)findViewById(R.id.fast_scroll_view);
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		sectionHeader = (TextView)findViewById(R.id.section_header);
		
		if(listType==ListType.SCHEDULE || listType==ListType.ABSTRACTS || listType==ListType.AUTHORS){
			sectionHeader.setText("");	
		}
		
		// The HashSet catches duplicates cheaply, and the list keeps the order each name was first
		// seen.
		if(appState.getCL().isUseFilter()){
			HashSet<String> set = new HashSet<String>();
			filtersSelected = appState.getSelectedCategories();
			filterCategories= new ArrayList<String>();
			for(PdfObject pdf: appState.getAbstractList()){
				for(LongShortCombo cat: pdf.getCategories()){
					if(cat.getLongStr().length()==0)
						continue;
					if(!set.contains(cat.getLongStr())){
						set.add(cat.getLongStr());
						filterCategories.add(cat.getLongStr());
					}
				}
			}
		}
		
		currentSort = Sort.AUTHOR;
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		
		// If the shared list has not been loaded yet, the scheme plist is parsed and the list is
		// read again.
		if(tempList==null){
			PlistHelper.parseFile("scheme.plist", "scheme.plist", appState);
			tempList = appState.getAbstractList();
		}
		
		
		pdfList = new ArrayList<PdfObject>();
	
			
		if(listType==ListType.AUTHORS || listType==ListType.AUTHORS_FAVORITES){


			// Keys are getAuthorLastFirst strings, so the same name from several abstracts
			// collapses into one row. For example, if "Smith, Ann" appears twice, the later
			// NameObject replaces the earlier one.
			HashMap<String, PdfObject> map = new HashMap<String, PdfObject>();
			switch (listType) {
			case AUTHORS_FAVORITES:
				Object[] list = appState.getAuthorFavoritesList().toArray();
				for(int i =0;i<list.length;i++){
					PdfObject pdf = (PdfObject)list[i];
					pdfList.add(pdf);
				}
				break;
			case AUTHORS:
				ArrayList<NameObject> nl = new ArrayList<NameObject>();
				for(PdfObject pdf: tempList){
					for(NameObject no: pdf.getNameObjects()){
						// Names with both parts empty are skipped.
						if ((no.getFirstName().length()==0) && no.getLastName().length()==0 )
							continue;
						nl.add(no);
					}
				}
				for(NameObject no: nl){
					PdfObject pdf = new PdfObject();
					pdf.addAuthorToAuthorArray(no);
					map.put(pdf.getAuthorLastFirst(),pdf);
				}			
				// HashMap iteration order is arbitrary, so the author list stays unordered until
				// sortListWithKey runs.
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) 
				{
					String author = iterator.next();
					PdfObject p = map.get(author);
					// Search matches the first-last form case-insensitively. A normal listing
					// drops the entry whose name is exactly "#".
					if (isSearching){
						if(p.getAuthorFirstLast().toLowerCase().contains(searchStr.toLowerCase()))
							pdfList.add(p);
					}else if (!p.getAuthorFirstLast().equals("#")) 
							pdfList.add(p);
						
					
				}
				break;
			default:
				break;
			}
			
		}else if(listType==ListType.ABSTRACTS_FAVORITES){
			Object[] list = appState.getFavoritesList().toArray();
			for(int i =0;i<list.length;i++){
				PdfObject pdf = (PdfObject)list[i];
				// Abstract favorites are kept only when approved. Schedule and exhibitor favorites
				// below are kept only when their scheme detail is 0.
				if(pdf.isAbstractApproved())
					pdfList.add(pdf);
			}
		} else if(listType==ListType.SCHEDULE_FAVORITES){
			Object[] list = appState.getFavoritesList().toArray();
			for(int i =0;i<list.length;i++){
				PdfObject pdf = (PdfObject)list[i];
				if(pdf.getSchemeDetail() == 0)
					pdfList.add(pdf);
			}
		}else if (listType==ListType.EXHIBITORS_FAVORITES){
			Object[] list = appState.getExhibitorFavoritesList().toArray();
			for(int i =0;i<list.length;i++){
				PdfObject pdf = (PdfObject)list[i];
				if(pdf.getSchemeDetail() == 0)
					pdfList.add(pdf);
			}
		}else{

			for(PdfObject pdf:tempList){
				switch (listType) {
				case ABSTRACTS:
					if(pdf.isAbstractApproved()){
						if(isSearching){
							if(pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
									pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase()))
								pdfList.add(pdf);
						}
						else{
							// With filtering on, an abstract is kept if any of its categories is
							// selected. The break stops the same abstract being added twice.
							if(appState.getCL().isUseFilter()){
								for(LongShortCombo cat: pdf.getCategories()){
									if(filtersSelected.contains(cat.getLongStr())){
										pdfList.add(pdf);
										break;
									}
								}
							}else
								pdfList.add(pdf);
						}
					}
					break;
				case SCHEDULE:

					// Search checks six fields case-insensitively and ignores the day and approval
					// checks used by the normal listing.
					if(isSearching){
						if(pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase())            ||
								pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getModerator().toLowerCase().contains(searchStr.toLowerCase())       ||
								pdf.getRoom().toLowerCase().contains(searchStr.toLowerCase())       ||
								pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getType().toLowerCase().contains(searchStr.toLowerCase())
								)

							pdfList.add(pdf);
					}else if(pdf.getSchemeDetail() == daySearch && pdf.isSchemeApproved()){
						// In highlight mode nothing is filtered out. The adapter receives the
						// selection later and can mark matches instead.
						if(appState.getCL().isUseFilter() && !appState.getCL().isUseFilterAsHighlight()){
							for(LongShortCombo cat: pdf.getCategories()){
								if(filtersSelected.contains(cat.getLongStr())){
									pdfList.add(pdf);
									break;
								}
							}
						}else
							pdfList.add(pdf);
					}
					
					break;
				case EXHIBITORS:
					if(isSearching){
						// Exhibitor search reads the first entry of the authors array, so each
						// exhibitor needs at least one author.
						if(pdf.getAuthorsArray().get(0).getFirstLastCity().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getRoom().toLowerCase().contains(searchStr.toLowerCase())){	
							pdfList.add(pdf);
						}
					}
					else{
						pdfList.add(pdf);
					}
					break;

				default:
					pdfList.add(pdf);
					break;
				}
			}
		}
				
		// Adds the leading space that onScroll also puts before header text.
		sectionHeader.setText(" "+sectionHeader.getText());
		if(isSearching){
			actionBar.setTitle(searchStr);
			// An empty search result replaces the header with the no-match message.
			if(pdfList.size()==0){
				sectionHeader.setText(" "+getResources().getString(R.string.search_no_match));
			}
				
		}
	
		
		
		listView = (ListView)findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);
		// This activity receives scroll events and passes them on to the fast-scroll view in
		// onScroll.
		listView.setOnScrollListener(this);
	}
	
	
	
	/**
	 * Rebuilds pdfList from the full abstract list for a new category selection, then re-sorts
	 * with the current key. In highlight mode every approved entry for currentDay is kept whatever
	 * the list type. Otherwise only schedule and abstract lists are filtered by selected
	 * categories.
	 */
	public void setSelectedCategories(HashSet<String> filterSelected  ){
		
		filtersSelected = filterSelected;
		adapter.setSelectedCategories(filterSelected);
		Global appState = (Global)this.getApplicationContext();
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		pdfList = new ArrayList<PdfObject>();
		if(!appState.getCL().isUseFilterAsHighlight()){
			if(listType==ListType.SCHEDULE){

				for(int i=0;i<tempList.size();i++){
					
					PdfObject pdf = tempList.get(i);
					if(pdf.getSchemeDetail() == currentDay && pdf.isSchemeApproved()){
						for (LongShortCombo cat: pdf.getCategories())
						{
							if(filtersSelected.contains(cat.getLongStr())){
								pdfList.add(pdf);
								break;
							}
						}
					}
				}
			}else if(listType==ListType.ABSTRACTS){
				for(int i=0;i<tempList.size();i++){
					
					PdfObject pdf = tempList.get(i);
					if(pdf.isAbstractApproved()){
						for (LongShortCombo cat: pdf.getCategories())
						{
							if(filtersSelected.contains(cat.getLongStr())){
								pdfList.add(pdf);
								break;
							}
						}
					}
				}
			}
		}else{
			for(int i=0;i<tempList.size();i++){
				
				PdfObject pdf = tempList.get(i);
				if(pdf.getSchemeDetail() == currentDay && pdf.isSchemeApproved()){
					pdfList.add(pdf);
				}
			}
		}

		// sortListWithKey also pushes pdfList into the adapter and scrolls back to the top.
		sortListWithKey(currentSort, null);
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)this.getApplicationContext();
		// Stores the pause time that onResume compares against the splash interval.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();

		Global appState = (Global)this.getApplicationContext();
		// The splash step runs only after an absence longer than getSplashTime. For example, with
		// a 60000 ms interval, resuming 90000 ms after the pause triggers it.
		if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()){
			
			if (shouldShowSplash){
				if (appState.getCL().isUseSplash()){
					Intent intent = new Intent(TableView.this, SplashScreen.class);
					intent.putExtra("", "");
		            startActivity(intent);

				} 
				else{
					// When splash screens are turned off, the background thread runs instead of
					// showing a screen.
					BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			} 
		}
		
		// Reset after every check, so setting shouldShowSplash to false suppresses only the next
		// resume's check.
		shouldShowSplash = true;
	}
	
	/**
	 * Returns whichever code ranks first in the order L, M, A. For example, "A" and "M" give
	 * indexes 2 and 1, the minimum is 1, and "M" is returned. Both codes must be in the list: an
	 * unknown code yields index -1, and get(-1) throws.
	 */
	private String getTypeFromPriority(String lhs, String rhs)
	{
		ArrayList<String> types = new ArrayList<String>();
		types.add("L");
		types.add("M");
		types.add("A");
		int indexLhs = types.indexOf(lhs);
		int indexRhs = types.indexOf(rhs);
		
		int ret = Math.min(indexLhs, indexRhs);
		return types.get(ret);
	}
	
	protected void sortListWithKey(Sort key, View v){


		currentSort = key;
		Comparator<Object> c = null;
		
		switch (currentSort) {
		case AUTHOR:
			c = new AuthorComparator();
			break;
		case TITLE:
			c = new TitleComparator();
			break;
		case CATEGORY:
			c = new CategoryComparator();
			break;
		case INSTITUTION:
			c = new InstitutionComparator();
			break;
		case TIME:
			c = new TimeComparator();
			break;
		case ROOM:
			c = new RoomComparator();
			break;
		case AUTHOR_TYPE:
		// AUTHOR_TYPE and TYPE share the same comparator. onScroll still reads different fields
		// for them.
		case TYPE:
			c = new TypeComparator();
			break;
		case AUTHOR_SCHEME:
			c = new AuthorSchemeComparator();
			break;
		default:
			break;
		}
		
		Collections.sort(pdfList, c);
		
		// The adapter is built once with the first key. Later calls reuse it and only refresh its
		// data and sections.
		if(adapter==null){
			adapter = new TableAdapter(this,
					R.layout.custom_row_view,
					R.id.title,pdfList, key, listType);

			listView.setAdapter(adapter);
			

		}
			
		adapter.setData(pdfList);
		adapter.setSelectedCategories(filtersSelected);
		adapter.notifyDataSetChanged();
		adapter.updateSectionList(key);
		// Lets the fast-scroll view rebuild its index after the sections change.
		cfsv.listItemsChanged();

		// Posted so the jump to row 0 runs after the list has processed the data change.
		listView.post(new Runnable() {
		    @Override
		    public void run() {
		    	listView.setSelection(0);
		    }
		});

	}
	
	// Alternately shrinks and grows the list by one pixel to force a relayout
	protected void jiggleWidth(){
		// A width of 0 means the list has not been laid out yet, so it is left alone. A laid-out
		// width of 500 goes to 499, then back to 500.
		if(listView.getWidth() > 0){
			int newWidth = FLAG_THUMB_PLUS ? (listView.getWidth()- 1) : (listView.getWidth()+1);
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	@Override
	public Filter getFilter() {
		return null;
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The fast-scroll view gets the event first, whatever the state of pdfList.
		if(cfsv != null) {
		        cfsv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		if ((pdfList.size() == 0) || (pdfList == null))
			return;
		
		String s = "";
		

		switch (currentSort) {
		case AUTHOR:
			
			// firstVisibleItem is used as an index into pdfList, which relies on adapter rows
			// matching pdfList positions.
			s = pdfList.get(firstVisibleItem).getAuthorLastFirst();
			break;
		case TITLE:
			s = pdfList.get(firstVisibleItem).getTitle();
			break;
		case CATEGORY:
			s = pdfList.get(firstVisibleItem).getCategoriesLongText();
			break;
		case INSTITUTION:
			s = pdfList.get(firstVisibleItem).getInstitution();
			break;		
		case TIME:
			s = pdfList.get(firstVisibleItem).getTime();
			break;
		case ROOM:
			s = pdfList.get(firstVisibleItem).getRoom();
			break;
		case AUTHOR_TYPE:
			s = pdfList.get(firstVisibleItem).getAuthorType();
			break;
        case AUTHOR_SCHEME:
            s = pdfList.get(firstVisibleItem).getPeopleToShowInCellLastFirst();
            break;
		case TYPE:
			s = pdfList.get(firstVisibleItem).getAbstractType();
			break;
		default:
			break;
		}
		
		
		if(s.length() > 0){
			switch (currentSort)
			{
			// These keys show the whole field text as the header.
			case AUTHOR_TYPE:
			case CATEGORY:
			case TYPE:
				
				break;
			
			case TIME:
				// Keeps the text before the first hyphen, so "09:00-10:30" becomes "09:00". The
				// time text must contain a hyphen, or substring receives -1 and throws.
				s =  s.substring(0,s.indexOf("-"));
				break;
			case TITLE:
				// Titles group by first character. A digit turns into "#", so "3D imaging" shows
				// "#".
				s = s.substring(0,1).toUpperCase();
				try {
					Integer.parseInt(s);
					s = "#";
					
				} catch (NumberFormatException e) {
					
				}
				
				break;	
			case ROOM:
				if ((listType == ListType.ABSTRACTS) || (listType == ListType.ABSTRACTS_FAVORITES ))
				{
					// Colons are stripped from room names only for abstract lists. Other lists
					// show the room unchanged.
					s = s.replace(":", "");
				} 
				break;
			default:
				// Author, institution and author-scheme sorts show the uppercased first letter, so
				// "smith, ann" shows "S".
				s = s.substring(0,1).toUpperCase();
			}
		}
		
		sectionHeader.setText(" " + s);
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(cfsv != null) {
		    cfsv.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Replaces pdfList with the entries for one day. The adapter is not updated here;
	 * sortListWithKey or setData must follow before the list shows the new day.
	 */
	protected void changedDataForSchedule(int day){
		sectionHeader.setText("");
		if(listType==ListType.SCHEDULE){
			Global appState = (Global)this.getApplicationContext();
			
			ArrayList<PdfObject> tempList = appState.getAbstractList();
			pdfList = new ArrayList<PdfObject>();
			for(PdfObject pdf:tempList){
				if(pdf.getSchemeDetail() == day && pdf.isSchemeApproved()){
					if(appState.getCL().isUseFilter()){
						for(LongShortCombo cat: pdf.getCategories()){
							// With filtering on, "B-" types are skipped and an entry is kept when
							// any of its categories is chosen. Entries without categories are dropped.
							if(pdf.getTypeShort().startsWith("B-")){
								continue;
							}
							// Highlight mode keeps any non-"B-" entry with a category, without
							// checking the selection.
							if(appState.getCL().isUseFilterAsHighlight()){
								pdfList.add(pdf);
								break;
							}
							if(filtersSelected.contains(cat.getLongStr())){
								pdfList.add(pdf);
								break;
							}
							
						}
					}else
						pdfList.add(pdf);
				}
			}
		}else if(listType==ListType.SCHEDULE_FAVORITES){
			Global appState = (Global)this.getApplicationContext();
			ArrayList<PdfObject> favoritesList;
			favoritesList = appState.getFavoritesList();
			pdfList = new ArrayList<PdfObject>();
			
			for(PdfObject pdf:favoritesList){
				// Schedule favorites are matched on day only, with no approval check.
				if(pdf.getSchemeDetail() == day){
					pdfList.add(pdf);
				}
			}
		}
		

	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		// startSearch hands this bundle to the searchable activity under app_data, which the
		// search branch of onCreate reads to restore listType.
		appData.putSerializable("listType", listType);
		// No initial query, no preselected text and no global search; returning true marks the
		// request as handled.
		startSearch(null, false, appData, false);
		return true;
	}

}
