/*
 * Shows authors on the shared author table with two tabs, where tab 1 sorts by last name and tab 2
 * by first name, and tab 2 is selected at start. onCreate caches the tab colours and wires the
 * tabs and the search button. It hides search for favorite and inner lists and during a search.
 * sortOnClick repaints the tabs while sortListWithKey reorders the rows. Tapping a row opens
 * AuthorSlideView for that author, and the star toggles the author in the app-wide author
 * favorites.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;

public class AuthorListView extends AuthorTableView {
	
	//buttons
	private LinearLayout l1;
	private LinearLayout l2;
	private ImageButton searchButton;
	private ImageView sortButton1;
	private TextView sortButton1Text;
	private ImageView sortButton2;
	private TextView sortButton2Text;
	/**
	 * Tab colours read once in onCreate; sortOnClick paints the chosen tab with the Selected
	 * values and the other tab with the Normal ones.
	 */
	private int colorImageSelected;
	private	int colorImageNormal;
	private	int colorButtonSelected;
	private	int colorButtonNormal;
	private	int colorTextSelected;
	private	int colorTextNormal;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		colorImageSelected = this.getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = this.getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = this.getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = this.getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = this.getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = this.getResources().getColor(R.color.tabTextNormal);
		
		sortButton1 = (ImageView)findViewById(R.id.sortButton1);
		sortButton2 = (ImageView)findViewById(R.id.sortButton2);
		sortButton1Text = (TextView)findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView)findViewById(R.id.sortButton2_text);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		
		l1 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_2);
		
	    Global appState = ((Global)this.getApplicationContext());
	    appState.setSearchType(ListType.AUTHORS);
		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.abstract_icon));
	
		int color = Color.WHITE;
		// Zero multiply plus white turns the magnifier flat white while its alpha keeps the shape.
		LightingColorFilter lc = new LightingColorFilter(0x00000000, color);
		Drawable draw = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lc);
		searchButton.setImageDrawable(draw);
		
		//set search button invisible
		if(listType == ListType.AUTHORS_FAVORITES || listType == ListType.AUTHORS_INNER){
			// INVISIBLE keeps the button's space, so the tabs do not shift; favorite and inner
			// lists offer no search.
			searchButton.setVisibility(View.INVISIBLE);
		}

		// Both the tab layouts and their icons get listeners, so a tap anywhere on a tab selects
		// it.
		l1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton1OnClick(arg0);			
			}
		});
		l2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton2OnClick(arg0);			
			}
		});
		
		sortButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton1OnClick(arg0);			
			}
		});
		sortButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton2OnClick(arg0);			
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchButtonOnClick(arg0);			
			}
		});		

		if(isSearching){
			// Search is hidden during a search as well, again without freeing its space.
			searchButton.setVisibility(View.INVISIBLE);
		}
		
		//select initial sort
		sortButton2OnClick(l1);

	}
    

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list each time the screen returns to the front.
		adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.authors_list_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		MenuItem searchItem = menu.findItem(R.id.action_search);
	
		// The action-bar search follows the same rule as the search button; otherwise its
		// SearchView is bound to this activity's searchable configuration and shown expanded.
		if(listType == ListType.AUTHORS_FAVORITES || listType == ListType.AUTHORS_INNER || isSearching){
			searchItem.setVisible(false);
		}else{
			searchItem.setVisible(true);
			// Associate searchable configuration with the SearchView
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
	    if (item.getItemId() == android.R.id.home) {
	    	finish();
	        return true;
	    }
		// The sort menu items reorder the list, then still fall through to the superclass handler.
		if(item.getItemId() == R.id.action_sort_first_name){
			sortListWithKey(AuthorSort.FIRST);
		}else if (item.getItemId() == R.id.action_sort_last_name){
			sortListWithKey(AuthorSort.LAST);
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	//for use with tabs
	private void sortButton1OnClick(View v){
		// In this screen tab 1 sorts by LAST and tab 2 by FIRST.
		sortOnClick(sortButton1, new ImageView[]{sortButton2}, sortButton1Text, new TextView[]{sortButton2Text}, l1, new LinearLayout[]{l2});
		sortListWithKey(AuthorSort.LAST);
	}
	private void sortButton2OnClick(View v){
		sortOnClick(sortButton2, new ImageView[]{sortButton1}, sortButton2Text, new TextView[]{sortButton1Text}, l2, new LinearLayout[]{l1});
		sortListWithKey(AuthorSort.FIRST);
	}
	/**
	 * The three notSelected arrays are indexed together and must be the same length. The chosen
	 * icon is tinted with SRC_ATOP; the others drop their colour for flat colorImageNormal.
	 */
	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText, LinearLayout selectedLayout, LinearLayout[] notSelectedLayout){
		Drawable draw = selectedButton.getDrawable();
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		selectedText.setTextColor(colorTextSelected);
		selectedText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
		selectedLayout.setBackgroundColor(colorButtonSelected);
		
		LightingColorFilter lc = new LightingColorFilter(0x00000000, colorImageNormal);
		for(int i=0; i< notSelected.length;i++){
			notSelected[i].getDrawable().setColorFilter(lc);
			notSelectedText[i].setTextColor(colorTextNormal); 
			notSelectedText[i].setShadowLayer(0, 0, 0, 0xFFFFFFFF);    
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
		}
	}
	
	
	private void searchButtonOnClick(View v){
		onSearchRequested();
	}	
		
	
	public void favoriteOnClick(View v){
		Global appState = ((Global)this.getApplicationContext());
		// Requires the plain tag to hold the row index as an Integer and the R.string.selected tag
		// to hold 0 or 1. Unlike attenders, these favorites are not keyed by a filename.
		appState.addOrDeleteNameObjectToAuthorFavorites(nameList.get((Integer)v.getTag()));

		Object tag = v.getTag(R.string.selected);
		int selected = (Integer) tag;
		// Toggles the flag and the star image together, so the next tap reverses this one.
		if(selected==0){
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		}else{
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
		adapter.notifyDataSetChanged();
	}
	
	public void cellOnClick(View cell){          
		// The cell's view id indexes nameList. Passing the NameObject as an extra requires it to
		// be Serializable or Parcelable.
		Intent intent = new Intent(this, AuthorSlideView.class);
		NameObject no = nameList.get(cell.getId());
		intent.putExtra("no", no);
		startActivity(intent);
		
	}
	
	/**
	 * Toggles the sort: FIRST switches to tab 1 (LAST), anything else to tab 2 (FIRST). The label
	 * names the sort that was active before the tap.
	 */
	public void sortButtonOnClick(View v){
		if(currentSort == AuthorSort.FIRST){
			sortButton.setText(getString(R.string.first_name));
			sortButton1OnClick(v);
		}else{
			sortButton.setText(getString(R.string.last_name));
			sortButton2OnClick(v);
		}
	}



}
