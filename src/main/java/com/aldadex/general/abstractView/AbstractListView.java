/*
 * Activity that lists abstracts in a table and lets the user sort, search, filter, favorite and
 * open them. onCreate finds the sort tabs and search button, hides tabs based on the list type,
 * search state and app configuration, then selects the author sort. On the first run with
 * filtering enabled it also opens the filter screen. The row list, adapter, list type, search flag
 * and filter data are inherited from TableView, and Global holds the shared configuration,
 * favorites and resources. The filter screen's selection comes back through onActivityResult and
 * is applied with setSelectedCategories.
 */
package com.aldadex.general.abstractView;

import android.app.SearchManager;
import android.content.Context;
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.scheduleView.filterView.FilterListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;

public class AbstractListView extends TableView
{
	private Global appState;
	
	private ImageView sortButton1, sortButton2, sortButton3, sortButton4;
	private ImageButton searchButton;
	private TextView sortButton1Text, sortButton2Text, sortButton3Text, sortButton4Text;
	private LinearLayout l1, l2, l3, l4;

	/**
	 * Tab colors are read once in onCreate, and sortOnClick uses them to paint the chosen tab as
	 * selected and the rest as normal.
	 */
	private int colorImageSelected, colorImageNormal, colorButtonSelected,
	colorButtonNormal, colorTextSelected, colorTextNormal;
	
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast works only if the application class declared for the app is Global.
        appState = ((Global)getApplicationContext());
        
        //Get tab colors
        colorImageSelected = getResources().getColor(R.color.tabImageSelected);
        colorImageNormal = getResources().getColor(R.color.tabImageNormal);
        colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
        colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
        colorTextSelected = getResources().getColor(R.color.tabTextSelected);
        colorTextNormal = getResources().getColor(R.color.tabTextNormal);
        
        //Get buttons
        sortButton1 = (ImageView) findViewById(R.id.sortButton1);
        sortButton2 = (ImageView) findViewById(R.id.sortButton2);
        sortButton3 = (ImageView) findViewById(R.id.sortButton3);
        sortButton4 = (ImageView) findViewById(R.id.sortButton4);
        sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
        sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);
        sortButton3Text = (TextView) findViewById(R.id.sortButton3_text);
        sortButton4Text = (TextView) findViewById(R.id.sortButton4_text);
        l1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
        l2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);
        l3 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_3);
        l4 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_4);
        
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        
        int color = Color.WHITE;
        // A multiply of 0 plus an add of white turns the color of every pixel white, so the
        // magnifier icon is drawn as a white silhouette.
        LightingColorFilter lc = new LightingColorFilter(0x0, color);
        
    	//Button Images
    	Drawable draw1 = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        
    	draw1.setColorFilter(lc);
    	searchButton.setImageDrawable(draw1);
        
        // Sets the search type in the app state to abstracts, so a search started from this screen
        // is tagged with this list type.
        appState.setSearchType(ListType.ABSTRACTS);
        
        sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
        sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.az_icon));
        sortButton3.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.category_icon));
        sortButton4.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));
        
        // In the favorites list search is hidden, and when filtering is in use the category tab is
        // hidden as well.
        if(listType == ListType.ABSTRACTS_FAVORITES)
        {
        	searchButton.setVisibility(View.INVISIBLE);
        	if(appState.getCL().isUseFilter())
        	{
        		l3.setVisibility(View.GONE);
        	}
        }
        // This check applies to every list type, so a configuration without a category button
        // always hides the third tab.
        if(!appState.getCL().isUseCategoryButton())
        {
        	l3.setVisibility(View.GONE);
        }
   
        // set on click listener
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
        // The surrounding layouts get the same handlers as the icons, so tapping anywhere in a tab
        // selects that sort.
        l1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});
        
        l2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});
        
        l3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v);
			}
		});
        
        l4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v);
			}
		});
        
        // The room tab is hidden after its listeners are attached, so it never shows on this
        // screen.
        l4.setVisibility(View.GONE);
        
        searchButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				searchButtonOnClick(v);
			}
		});
        
        // A list showing search results hides search and, with filtering on, the category tab,
        // just as the favorites list does.
        if(isSearching)
        {
	        searchButton.setVisibility(View.INVISIBLE);
	        if(appState.getCL().isUseFilter())
	        {
	    		l3.setVisibility(View.GONE);
	    	}
        }
        // Selects the author tab and sorts by author as the starting state; this is also what
        // first paints the tab colors.
        sortButton1OnClick(sortButton1);
        
        /* filter button clicked on first run */
		String firstStartName = ScheduleListView.FIRST_START;
	    // The preference key joins FIRST_START with the project name, so each project name keeps
	    // its own first-start flag.
	    firstStartName += getString(R.string.project_name);
		
        SharedPreferences preferences = appState.getSharedPreferences();
        boolean firstStart = preferences.getBoolean(firstStartName, true);
        // The flag is set to false after the filter screen opens, so this happens once; commit
        // writes it synchronously.
        if(firstStart && appState.getCL().isUseFilter())
        {
        	filterButtonOnClick();
        	SharedPreferences.Editor editor = preferences.edit();
        	editor.putBoolean(firstStartName, false);
        	editor.commit();
        }
    }
    /**
     * Sends all filter categories and the current selection to FilterListView with request code 1;
     * its answer arrives in onActivityResult.
     */
    public void filterButtonOnClick()
	{
		Intent intent = new Intent(this, FilterListView.class);			
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		this.startActivityForResult(intent, 1);
	}
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Redraws the rows on resume so changes made to the backing data while another screen was
    	// open are shown.
    	adapter.notifyDataSetChanged();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_abstract_list, menu);
	    
	    // set color of the filter image in the action bar
	    ActionBarHelper.setImageFilter(menu, this);
	    
	    MenuItem searchItem = menu.findItem(R.id.action_search);
        
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The menu's search item must use the support SearchView as its action view, or this cast
        // fails.
        SearchView  searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded in the action bar instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        
        return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{   
        // The home (up) button behaves like the back button.
        if (item.getItemId() == android.R.id.home) 
        {
            
            onBackPressed();
            super.onOptionsItemSelected(item);
        } 
        
        
        return super.onOptionsItemSelected(item);
	}
    
    
    
    /*
     * onActivityResult with new selected categories
     */
    @Override
    protected void onActivityResult(int requestCode, 
    		            int resultCode, 
    		            Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data); 
    	

    	// Only result code 100 applies a new selection; any other code, including a cancel, keeps
    	// the current filters. The data must then carry the HashSet under "selected".
    	if (resultCode == 100) 
    	{
    		HashSet<String> selected = (HashSet<String>) data.getExtras().get("selected");
    		
    		setSelectedCategories(selected);
    	}
	}
    
    /*
     * Button to sort abstracts by author
     */
    private void sortButton1OnClick(View v)
    {	
    	ImageView sA[] = new ImageView[]{sortButton2,sortButton3,sortButton4}; 
    	TextView tA[] = new TextView[] {sortButton2Text,sortButton3Text,sortButton4Text};
    	LinearLayout lA[] = new LinearLayout[] {l2,l3,l4};
    	
    	sortOnClick(sortButton1, sA, sortButton1Text,tA, l1,lA);
    	sortListWithKey(Sort.AUTHOR_SCHEME, v);
    }
    
    private void sortButton2OnClick(View v)
    {	 	
    	
    	ImageView sA[] = new ImageView[]{sortButton1,sortButton3,sortButton4}; 
    	TextView tA[] = new TextView[] {sortButton1Text,sortButton3Text,sortButton4Text};
    	LinearLayout lA[] = new LinearLayout[] {l1,l3,l4};
    	
    	sortOnClick(sortButton2, sA, sortButton2Text,tA, l2,lA);
    	sortListWithKey(Sort.TITLE, v);
    }
    
    private void sortButton3OnClick(View v)
    {	    	
    	ImageView sA[] = new ImageView[]{sortButton1,sortButton2,sortButton4}; 
    	TextView tA[] = new TextView[] {sortButton1Text,sortButton2Text,sortButton4Text};
    	LinearLayout lA[] = new LinearLayout[] {l1,l2,l4};
    	
    	sortOnClick(sortButton3, sA, sortButton3Text,tA,l3,lA);
    	sortListWithKey(Sort.CATEGORY, v);
    }
    
    private void sortButton4OnClick(View v)
    {	 
    	ImageView sA[] = new ImageView[]{sortButton1,sortButton2,sortButton3}; 
    	TextView tA[] = new TextView[] {sortButton1Text,sortButton2Text,sortButton3Text};
    	LinearLayout lA[] = new LinearLayout[] {l1,l2,l3};
    	
    	sortOnClick(sortButton4, sA, sortButton4Text,tA,l4,lA);
    	sortListWithKey(Sort.ROOM, v);
    }
    
    /**
     * The three arrays must have the same length and share an index per tab. The chosen icon is
     * tinted with SRC_ATOP, which colors only its opaque pixels, and the other icons get a
     * lighting filter that flattens them to the normal color. A zero shadow radius removes any
     * text shadow. The l1 parameter hides the field of the same name.
     */
    private void sortOnClick(ImageView s1, ImageView[] sA,TextView t1, TextView[] tA,LinearLayout l1,LinearLayout[] lA )
    {
    	// Set Text and color on own button
    	Drawable draw = s1.getDrawable();
    	draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
    	t1.setTextColor(colorTextSelected);
    	t1.setShadowLayer(0, 0, 0, Color.WHITE);
    	l1.setBackgroundColor(colorButtonSelected);
		
		//Set color on the other buttons
		LightingColorFilter lc = new LightingColorFilter(0x0, colorImageNormal);
		for( int i = 0; i < sA.length; ++i)
		{
			sA[i].getDrawable().setColorFilter(lc);
			tA[i].setTextColor(colorTextNormal);
			tA[i].setShadowLayer(0, 0, 0, Color.WHITE);
			lA[i].setBackgroundColor(colorButtonNormal);
		}
    }
    
    private void searchButtonOnClick(View v)
    {
    	// Opens the platform search UI, which uses the searchable configuration of this activity.
    	this.onSearchRequested();
    }
    
    /**
     * The view tag must be an Integer index into pdfList. AuthorMain opens on that row's first
     * author.
     */
    public void authorOnClick(View v)
    {
    	// The view tag must be an Integer index into pdfList, and that row must have at least one
    	// author, or get(0) throws.
    	Intent i = new Intent(this, AuthorMain.class);
    	i.putExtra("no", pdfList.get((Integer)v.getTag()).getAuthorsArray().get(0));
         startActivity(i); 
    }
    
    public void seeMapOnClick(View v)
    {
    	PdfObject pdf = pdfList.get((Integer)v.getTag());
    	
		Intent intent = new Intent(this, MapMain.class);
		// Turns the row's room id into a map room object and then into the map object to show; the
		// room id is also passed so the map can find that room.
		MapObject mo =  appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
	 	intent.putExtra("map_object", mo );
	 	intent.putExtra("room", pdf.getRoomId() );
	     startActivity(intent); 
    }
    
    /*
     * Usage:
     * -the selection state is stored in the tag R.string.selected of the button
     * -every click toggles the tag and the star image
     *  - 1 means selected, 0 means not selected
     * */
    public void favoritesOnClick(View v)
    {
		// The favorite is toggled in the app state first, then the button's tag and star image are
		// flipped. The tag under R.string.selected must already hold an Integer, or the unboxing
		// fails.
		appState.addOrDeletePdfToFavorites(pdfList.get((Integer) v.getTag()));
		
		Object o = v.getTag(R.string.selected);
		int j = (Integer)o;
		if (j == 0) {
		v.setTag(R.string.selected,   1);
		v.setBackgroundDrawable(appState.getStarSelected());
		} else {
		v.setTag(R.string.selected, 0);
		v.setBackgroundDrawable(appState.getStar());
		}
    }
    
    
    
    
    /**
     * Writes the selected categories with Java serialization into "selectedCategories.txt", using
     * the output stream the app state opens for that name.
     */
    private boolean writeSelectedCategories(HashSet<String> selected)
	{	
		try
		{
			String fileName = "selectedCategories.txt";
			FileOutputStream fos;
			try 
			{
				fos = appState.getFileOutputStream(fileName);
				try 
				{
					ObjectOutputStream out;
					out = new ObjectOutputStream(fos);
					try
					{
						out.writeObject(selected);
						out.flush();
						out.close();
						return true;
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						return true;
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					return true;
				}
				
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
    
    
    /**
     * Does the same as the no-argument filterButtonOnClick, in a form that a layout onClick
     * attribute can call.
     */
    public void filterButtonOnClick(View v)
	{
		Intent intent = new Intent(this, FilterListView.class);			
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		this.startActivityForResult(intent, 1);
	}
    
    public void cellOnClick(View v)
    {
    	
    	// Unlike the other handlers, the row index here comes from the view's id, not its tag.
    	PdfObject document = pdfList.get(v.getId());
    	
    	
		// Clears the updated mark for this document in the schedule before it is opened.
		appState.removeUpdatedFromSchedule(document.getId());
		String type = document.getType();
		// Documents of type "Annat" do nothing when tapped and are not counted.
		if (!type.equals("Annat")) {
			
			// "BLOCK" documents open OralMain; every other type opens AbstractSlideView, flagged
			// as coming from the abstract list.
			if(type.equals("BLOCK"))
			{
				Intent i = new Intent(this, OralMain.class);
		         i.putExtra("pdf", document);
		         startActivity(i);  
			}
			else
			{
				Intent i = new Intent(this, AbstractSlideView.class);
				i.putExtra("pdf", document);
				i.putExtra("from_abstract", true);
				startActivity(i);

			}
			// The click counter goes up only when a detail screen was actually opened.
			appState.getClickCounter().incSchemeCellClicks();
		}
    	
    }
}
