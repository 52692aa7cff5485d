/*
 * Runs the schedule list screen: a table of talks with a day gallery, sort tabs and buttons for
 * search, the graphical schedule and a programme PDF. onCreate loads colours and views, wires
 * every listener, hides controls that the configuration, the favorites list or a search does not
 * use, picks the starting day from the configured start date, and then applies the time sort.
 * Choosing a day in the gallery reloads that day's data and re-sorts it with the current sort.
 * Each sort tab recolours the tab bar and then re-sorts. The category tab can instead open the
 * filter screen, whose selection comes back through onActivityResult. The graphical schedule also
 * reports its chosen day back there. The list data and state (pdfList, listType, isSearching,
 * currentDay, currentSort, filter sets) are not declared here and are used as inherited.
 */
package com.aldadex.general.scheduleView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.TableView.TableView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Activity for the schedule table; it also acts as the touch listener that gives the three
 * navigation buttons their pressed look.
 */
public class ScheduleListView extends TableView implements View.OnTouchListener {
	/**
	 * Index of the gallery day now shown; it starts at 0, reselecting the same index is ignored,
	 * and search requests on the plain schedule carry it.
	 */
	private int daySelected;
	
	/**
	 * Tab colours read once in onCreate; sortOnClick uses them to mark one tab as active and the
	 * rest as normal.
	 */
	private int colorImageSelected;
	private int colorImageNormal;
	private int colorButtonSelected;
	private int colorButtonNormal;
	private int colorTextSelected;
	private int colorTextNormal;
	
	private ImageView sortButton1;
	private ImageView sortButton2;
	private ImageView sortButton3;
	private ImageView sortButton4;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private TextView sortButton3Text;
	private TextView sortButton4Text;
	private LinearLayout sortLayout1;
	private LinearLayout sortLayout2;
	private LinearLayout sortLayout3;
	private LinearLayout sortLayout4;
	private ImageButton graphicalScheduleButton;
	private ImageButton searchButton;
	private ImageButton pdfOverviewButton;
	
	/**
	 * With a multiply of 0 and an add of white, every visible pixel becomes white; navigation
	 * icons use it at rest and get it back when a touch is released.
	 */
	private LightingColorFilter lightingFilter;
	private Global appState;
	
	private ImageAdapter imageAdapter;
	
	/**
	 * FIRST_START is a prefix that gets the project name appended, so each project keeps its own
	 * first-start flag; GRAPHICAL_FIRST is an intent extra key read in onCreate.
	 */
	public static String FIRST_START = "first_start_schedule";
	public static String FIRST_SCHEDULE_FAVORITE = "schedule_first_favorite";
	public static String GRAPHICAL_FIRST = "graphical_first";
	
	private Gallery gallery;
	
	/**
	 * programme.pdf in the app storage path; it is set in onCreate and again in
	 * onCreateOptionsMenu, and pdfOverviewButtonOnClick opens it.
	 */
	private File overviewFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Extras can be null when the activity was started without any, so the GRAPHICAL_FIRST
		// check below tests for null first.
		Bundle receiveBundle = getIntent().getExtras();
		appState = ((Global) getApplicationContext());
		appState.loadFavoriteStarsAndDisclosure();
		
		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);
		daySelected = 0;
	    
		sortButton1 = (ImageView) findViewById(R.id.sortButton1);
		sortButton2 = (ImageView) findViewById(R.id.sortButton2);
		sortButton3 = (ImageView) findViewById(R.id.sortButton3);
		sortButton4 = (ImageView) findViewById(R.id.sortButton4);
		
		sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);
		sortButton3Text = (TextView) findViewById(R.id.sortButton3_text);
		sortButton4Text = (TextView) findViewById(R.id.sortButton4_text);
		
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);
		pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);
		
		sortLayout1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
		sortLayout2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);
		sortLayout3 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_3);
		sortLayout4 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_4);
		
		// The author tab's layout is hidden from the start, and nothing in this class makes it
		// visible again.
		sortLayout3.setVisibility(View.GONE);
		
		appState.setSearchType(ListType.SCHEDULE);
		
		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.time_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));
		sortButton3.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton4.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.category_icon));
		
		// Multiply 0, add white: icons drawn through this filter appear solid white.
		lightingFilter = new LightingColorFilter(0, Color.WHITE);
		
		Drawable draw = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lightingFilter);
		searchButton.setImageDrawable(draw);
		
		draw = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
		draw.setColorFilter(lightingFilter);
		graphicalScheduleButton.setImageDrawable(draw);	
		
		draw = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
		draw.setColorFilter(lightingFilter);
		pdfOverviewButton.setImageDrawable(draw);
		
		// The programme check further down sets pdfOverviewButton's visibility again; it runs
		// later, so it decides the final state.
		if(listType == ListType.SCHEDULE_FAVORITES) {
			searchButton.setVisibility(View.GONE);
			pdfOverviewButton.setVisibility(View.GONE);
		}
		
		// Each tab's icon and its surrounding layout both call the same handler, so a tap anywhere
		// on the tab acts the same way.
		sortButton1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
				
			}
		});
		
		sortButton2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
				
			}
		});
		
		sortButton3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v);
				
			}
		});
		
		sortButton4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v);
				
			}
		});
		
		sortLayout1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
				
			}
		});
		
		sortLayout2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
				
			}
		});
		
		sortLayout3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v);
				
			}
		});
		
		sortLayout4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v);
				
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButtonOnClick();
				
			}
		});
		
		graphicalScheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				graphicalScheduleButtonOnClick();
				
			}
		});
		
		pdfOverviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pdfOverviewButtonOnClick();
				
			}
		});
		
		// onTouch only recolours the icon and returns false, so the click listeners above still
		// fire.
		searchButton.setOnTouchListener(this);
		graphicalScheduleButton.setOnTouchListener(this);
		pdfOverviewButton.setOnTouchListener(this);
		
		//Hide graphical schedule button if not used; the programme button takes its icon
		if(!appState.getCL().isUseGraphicalSchedule()) {
			graphicalScheduleButton.setVisibility(View.GONE);
			
			draw = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
			draw.setColorFilter(lightingFilter);
			pdfOverviewButton.setImageDrawable(draw);
		}
		if(!appState.getCL().isUseCategoryButton()) {
			sortLayout4.setVisibility(View.GONE);
		}
		// Same path rule as in onCreateOptionsMenu; the button and the menu item follow the same
		// existence check.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		//Show programme button only if the programme is used and its pdf exists
		if(appState.getCL().isUseProgramme() && overviewFile.exists()) {
			pdfOverviewButton.setVisibility(View.VISIBLE);
		} else {
			pdfOverviewButton.setVisibility(View.INVISIBLE);
		}
		//Hide Category button for favorite schedule
		if(listType == ListType.SCHEDULE_FAVORITES) {
			sortLayout4.setVisibility(View.GONE);
		}
		
		// With callbacks during fling turned off, onItemSelected fires only once a fling settles,
		// so the list is not reloaded for each day passed over.
		gallery = (Gallery) findViewById(R.id.gallerySpinner);
		// Set the adapter to the custom day adapter
		imageAdapter = new ImageAdapter(this); 
		gallery.setAdapter(imageAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
			        View view, int position, long id) {
				daySpinnerOnClick(view, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}			
		});
		
		// Search results span all days, so the day gallery and the navigation buttons go away. The
		// category tab is hidden only when filtering is on, because in that mode it would open the
		// filter screen.
		if(isSearching) {
			gallery.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			pdfOverviewButton.setVisibility(View.GONE);
			graphicalScheduleButton.setVisibility(View.GONE);
			if(appState.getCL().isUseFilter()) {
				sortLayout4.setVisibility(View.GONE);
			}
		}
		
		// Starting day = whole days since the configured start date, truncated. Example: 36 hours
		// after the start gives 36/24 = 1, so the second day is chosen. Times before the start
		// clamp to 0, times after the last day clamp to nbrOfDays - 1, and a parse failure leaves
		// 0.
		int startDay = 0;
		int nbrOfDays = imageAdapter.getNbrOfDays();
		
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = dateFormatter.parse(appState.getCL().getStartDate());
			long days = Calendar.getInstance().getTime().getTime() - startDate.getTime();
			startDay = (int) (days / (24*60*60*1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(startDay < 0) {
			startDay = 0;
		} else if (startDay > nbrOfDays - 1) {
			startDay = nbrOfDays - 1;
		}
		
		// When startDay is 0 it equals the initial daySelected, so daySpinnerOnClick returns early
		// for that index.
		gallery.setSelection(startDay);
		
		// Starts with the time sort: tab 1 is highlighted and the list is sorted by Sort.TIME.
		sortButton1OnClick(sortButton1);
		
		// The per-project first-start flag defaults to true. For the one project name tested here,
		// the star notice is shown and the flag is committed as false. The local first_start stays
		// true, so the filter branch below can still run in the same onCreate.
		String firstStartName = FIRST_START + getString(R.string.project_name);
		SharedPreferences prefs = appState.getSharedPreferences();
		boolean first_start = prefs.getBoolean(firstStartName, true);
		if(first_start) {
			first_start = prefs.getBoolean(firstStartName, true);
			prefs.edit().putBoolean(firstStartName, first_start);
			if(appState.getProjectName().equals("iim")) {
				showModalInfo();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(firstStartName, false);
				editor.commit();
			}
		}
		
		// A GRAPHICAL_FIRST extra skips the list and opens the graphical schedule, which also
		// finishes this activity.
		if(receiveBundle != null && receiveBundle.getBoolean(GRAPHICAL_FIRST, false)) {
			// This also finishes the current activity, so nothing after this call matters for this
			// instance.
			onlyGraphicalScheduleButtonOnClick();
		} else if(first_start && appState.getCL().isUseFilter() && listType == ListType.SCHEDULE) {
			filterButtonOnClick();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(firstStartName, false);
			editor.commit();
		}
    }

	@Override
    public void onPause() {
    	// Stores the pause time in the shared Global state.
    	super.onPause();
    	Global appState = (Global)getApplicationContext();
    	appState.setLatestPause(System.currentTimeMillis());
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_schedule_list, menu);
	    
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	    searchView.setSearchableInfo(searchManager.
	    		    getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
	    
	    if(listType == ListType.SCHEDULE_FAVORITES) {
	    	menu.findItem(R.id.action_search).setVisible(false);
	    	menu.findItem(R.id.action_programme).setVisible(false);
	    }
	    if(isSearching) {
	    	gallery.setVisibility(View.GONE);
	    	menu.findItem(R.id.action_search).setVisible(false);
	    	menu.findItem(R.id.action_programme).setVisible(false);
	    	menu.findItem(R.id.action_graphical_schedule).setVisible(false);
	    }
	    if(!appState.getCL().isUseGraphicalSchedule()) {
	    	menu.findItem(R.id.action_graphical_schedule).setVisible(false);
	    }
		// Rebuilt here so the programme item reflects whether the PDF exists at the time the menu
		// is created.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		//Show programme item only if the programme is used and its pdf exists
		if(appState.getCL().isUseProgramme() && overviewFile.exists()) {
			menu.findItem(R.id.action_programme).setVisible(true);
		} else {
			menu.findItem(R.id.action_programme).setVisible(false);
		}
	    
	    ActionBarHelper.setImageFilter(menu,  this);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal;
	    // Handle item selection
	    if(item.getItemId() == android.R.id.home) {
	    	finish();
	    	returnVal = true;
	    }
	    else
	    {
		    if (item.getItemId() == R.id.action_programme) {
		    	pdfOverviewButtonOnClick();
		    }
		    else if (item.getItemId() == R.id.action_graphical_schedule) {
		    	graphicalScheduleButtonOnClick();
		    }
	    	returnVal = super.onOptionsItemSelected(item);
	    }
	    return returnVal;
	}
	
	private void sortButton1OnClick(View v) {
		// Each sortButtonNOnClick passes its own tab as selected and the other three, in matching
		// order, as not selected, then re-sorts with its key, forwarding the clicked view.
		sortOnClick(sortButton1, new ImageView[]{sortButton2, sortButton3, sortButton4}, sortButton1Text, new TextView[]{sortButton2Text, sortButton3Text, sortButton4Text}, sortLayout1, new LinearLayout[]{sortLayout2, sortLayout3, sortLayout4});
		sortListWithKey(Sort.TIME, v);
	}
	
	private void sortButton2OnClick(View v) {
		sortOnClick(sortButton2, new ImageView[]{sortButton1, sortButton3, sortButton4}, sortButton2Text, new TextView[]{sortButton1Text, sortButton3Text, sortButton4Text}, sortLayout2, new LinearLayout[]{sortLayout1, sortLayout3, sortLayout4});
		sortListWithKey(Sort.ROOM, v);
	}

	private void sortButton3OnClick(View v) {
		sortOnClick(sortButton3, new ImageView[]{sortButton1, sortButton2, sortButton4}, sortButton3Text, new TextView[]{sortButton1Text, sortButton2Text, sortButton4Text}, sortLayout3, new LinearLayout[]{sortLayout1, sortLayout2, sortLayout4});
		sortListWithKey(Sort.AUTHOR_SCHEME, v);
	}
	
	private void sortButton4OnClick(View v) {
		// With filtering on, the category tab opens FilterListView instead of sorting, and the tab
		// highlight stays unchanged.
		if(appState.getCL().isUseFilter()) {
			filterButtonOnClick();
		} else {
			sortOnClick(sortButton4, new ImageView[]{sortButton1, sortButton2, sortButton3}, sortButton4Text, new TextView[]{sortButton1Text, sortButton2Text, sortButton3Text}, sortLayout4, new LinearLayout[]{sortLayout1, sortLayout2, sortLayout3});
			sortListWithKey(Sort.CATEGORY, v);
		}
	}
	
	/**
	 * The three arrays are parallel: index i of notSelected, notSelectedText and notSelectedLayout
	 * must describe the same tab, and the loop runs over notSelected.length, so the other two
	 * arrays need at least that many entries. The selected icon is tinted with SRC_ATOP; every
	 * other icon is flattened to colorImageNormal by a lighting filter with a multiply of 0.
	 */
	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText, LinearLayout selectedLayout, LinearLayout[] notSelectedLayout) {
		Drawable draw = selectedButton.getDrawable();
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		selectedText.setTextColor(colorTextSelected);
		// A shadow radius of 0 removes any text shadow.
		selectedText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
		selectedLayout.setBackgroundColor(colorButtonSelected);

		LightingColorFilter normalFilter = new LightingColorFilter(0, colorImageNormal);
		for(int i = 0; i< notSelected.length; i++) {
			notSelected[i].getDrawable().setColorFilter(normalFilter);
			notSelectedText[i].setTextColor(colorTextNormal);
			notSelectedText[i].setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
		}
	}
	
	private void searchButtonOnClick() {
		onSearchRequested();
	}
	
	/**
	 * Unlike graphicalScheduleButtonOnClick, this asks for no back animation and finishes right
	 * away, so this activity is gone before any result for request 101 could arrive.
	 */
	private void onlyGraphicalScheduleButtonOnClick() {
		Intent intent = new Intent(this, GraphicalSchedule.class);
		intent.putExtra("listType", listType);
		intent.putExtra("noAnimationOnBack", true);
		intent.putExtra("currentDay", currentDay);
		startActivityForResult(intent ,101);
		finish();
	}

	/**
	 * Request 101: when the graphical schedule returns GRAPHICAL_SCHEDULE_RESULT, onActivityResult
	 * selects the day it reports.
	 */
	private void graphicalScheduleButtonOnClick() {
		Intent intent = new Intent(this, GraphicalSchedule.class);
		intent.putExtra("listType", listType);
		intent.putExtra("currentDay", currentDay);
		startActivityForResult(intent ,101);
		overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
	}

	private void pdfOverviewButtonOnClick() {
		// shouldShowSplash is cleared before leaving for the PDF viewer.
		shouldShowSplash = false;
		appState.openPDF(overviewFile, this);
	}
	
	/**
	 * Reselecting the current index does nothing. Otherwise the adapter, daySelected and
	 * currentDay are updated, the day's data is reloaded, and currentSort is applied again so the
	 * chosen sort carries over across days. Each day owns two text views, at 2i and 2i+1; for
	 * example, day 2 uses indices 4 and 5. Text appearance is set before text colour so the
	 * explicit colour is the one that stays.
	 */
	private void daySpinnerOnClick(View v, int position) {
		if (gallery == null||position == daySelected) {
			return;
		} else {
			daySelected = position;
		}
		if(imageAdapter != null) {
			imageAdapter.setCurrentSelected(daySelected);
		}
		
		currentDay = position;
		changedDataForSchedule(position);
		sortListWithKey(currentSort, v);
		for(int i = 0; i < imageAdapter.views.length; i++) {
			if(i == position) { // it is selected:
				imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style);
				imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style);
				imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
				imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
				imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackSelected));
			} else {
				imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style_unselected);
				imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style_unselected);
				imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
				imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
				imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackNormal));
			}
		}
	}

	 /*Listener methods, decide what the buttons do*/
	 
	public void favoritesOnClick(View star) {
		// The star's plain tag is the row index into pdfList. Its R.string.selected tag must
		// already be set: 0 means not a favorite, and any other value counts as a favorite.
		this.appState.checkIfFirstTimeFavourising(this);
		PdfObject pdf = pdfList.get((Integer)star.getTag());
		Global appState = ((Global) getApplicationContext());
		appState.addOrDeletePdfToFavorites(pdf);
		
		Object tag = star.getTag(R.string.selected);
		
		RelativeLayout relLay = (RelativeLayout)star.getParent();
		TextView starText = (TextView) relLay.findViewById(R.id.abstract_cell_star_text);
		boolean increaseCount = false;
		
		// Local attendance counts are keyed by the item id as a string. A new favorite adds 1,
		// creating the entry when missing. Unfavoriting subtracts 1 only when the entry exists.
		// Each toggle also starts an upload thread that carries the new state as true or false.
		HashMap<String, Integer> attenders = appState.getUnconferenceMap();
		if((Integer)tag == 0) {
			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));
			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "",appState, true);
			uut.start();
			if(attenders.containsKey(""+pdf.getId())) {
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId())+1);
			} else {
				attenders.put(""+pdf.getId(), 1);
			}
		} else {
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "",appState, false);
			uut.start();
			if(attenders.containsKey(""+pdf.getId())) {
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId())-1);
			}
		}
		
		// Only items that use a counter update the number beside the star. Text that does not
		// parse counts as 0, and a decrement never goes below 0. For example, "3" becomes 4 on
		// favoriting, and "0" stays 0 on unfavoriting.
		if(pdf.getUseCount()) {
			int num = 0;
			try {
				num = Integer.parseInt(starText.getText().toString());
			} catch (Exception e) {}
			
			if(increaseCount) {
				num++;
			} else if (num > 0){
				num--;
			}
			
			starText.setText(num + "");
			
			// The scale animation is reset and the previous one cleared, so rapid taps restart the
			// effect.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
			anim.reset();
			starText.clearAnimation();
			starText.startAnimation(anim);
		}
	}

	public void seeMapOnClick(View v) {
		// The tag holds the row index. The room id is turned into a map room object and then a map
		// object; both the map object and the room id are sent to the map screen.
		PdfObject pdf = pdfList.get((Integer)v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		
		System.out.println("seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " +pdf.getRoomId());
		startActivity(intent);
	}
	
	public void authorOnClick(View v) {
		Intent intent = new Intent(this, AuthorMain.class);
		// Opens the first author of the tapped row, so the row needs at least one author.
		intent.putExtra("no", pdfList.get((Integer)(v.getTag())).getAuthorsArray().get(0));
		startActivity(intent);
	}

	public void cellOnClick(View v) {
		// Here the row index comes from the view's id, not its tag. The updated mark is cleared
		// first; items of type "Annat" then open nothing.
		PdfObject pdf = pdfList.get(v.getId());
		appState.removeUpdatedFromSchedule(pdf.getId());
		if (!pdf.getType().equals("Annat")) {										
			Intent intent = new Intent(this, AbstractSlideView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
			appState.getClickCounter().incSchemeCellClicks();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult checks result codes, not request codes. 100 carries a HashSet of
		// selected categories under "selected". The graphical-schedule result gives a day index.
		// That index is stored in a local variable that shadows the field; the field changes only
		// when the gallery selection reaches daySpinnerOnClick.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == 100){
			HashSet<String> selected = (HashSet<String>) data.getExtras().get("selected");
			setSelectedCategories(selected);
		} else if(resultCode == GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT) { //Graphical schedule finished
			int daySelected = data.getExtras().getInt("currentDay");
			gallery.setSelection(daySelected);
		}
	}
	
	public void filterButtonOnClick() {
		// Sends the full category list and the current selection; the reply is handled under
		// result code 100 in onActivityResult.
		Intent intent = new Intent(this, FilterListView.class);
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		startActivityForResult(intent ,1);
	}
	
	@Override
	public boolean onSearchRequested() {
	    Bundle appData = new Bundle();
	    appData.putSerializable("listType", listType);
	    if(listType == ListType.SCHEDULE) {
	    	appData.putSerializable("daySearch", daySelected);
	    }
	    startSearch(null, false, appData, false);
	    return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView img = (ImageView)v;
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            img.getDrawable().setColorFilter(getResources().getColor(R.color.starNormal), PorterDuff.Mode.SRC_ATOP);
	            img.invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	            img.getDrawable().setColorFilter(lightingFilter);
	            img.invalidate();
	            break;
	    }
	    return false;
	}
	
	/**
	 * Notice dialog shown once for one project on first start; its OK listener is empty, so
	 * pressing OK only closes the dialog.
	 */
	private void showModalInfo(){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(getString(R.string.notice));
		alert.setMessage(getString(R.string.notice_star));

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		
		alert.show();
	}
}
