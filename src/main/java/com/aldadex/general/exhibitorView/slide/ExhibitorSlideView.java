package com.aldadex.general.exhibitorView.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * This class provides the delegate for the action bar item and
 * provides the delegate for fragment pager which provides multiple
 * fragments via swiping.
 * 
 * It will be defined which fragment should be shown next.
 * 
 * @see ExhibitorSectionsPagerAdapter
 * 
 */

public class ExhibitorSlideView extends ActionBarActivity implements ActionBar.TabListener {
	/**
	 * These values only identify pages within the pages list and the adapter switch; they must
	 * stay distinct.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_HTML = 102;
	public boolean shouldShowSplash = true;
	
	private ExhibitorSectionsPagerAdapter mAppSectionsPagerAdapter;
	private ArrayList<Integer> pages;
	private CustomViewPager mViewPager;
	private Global appState;
	private ExhibitorObject eo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstract_slide);
		appState = (Global) getApplicationContext();
		
		// Get the ExhibitorObject from the given Intent
		// and create the new pages list
		eo = (ExhibitorObject) getIntent().getExtras().get("eo");
		// Pages appear as tabs in this order. PAGE_HTML is never added here, so the HTML page is
		// not shown.
		pages = new ArrayList<Integer>();
		pages.add(PAGE_GENERAL);
		pages.add(PAGE_NOTE);

		// Create an instance which is managing fragment stacks.
		// And supply this manager to a new pager adapter.
		// The adapter is ready to be used by the ViewPager
		mAppSectionsPagerAdapter = new ExhibitorSectionsPagerAdapter(getSupportFragmentManager(), eo, pages, getBaseContext(), this);
		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();

		// Notify the system which menu item should be active.
		getIntent().setAction(Intent.ACTION_VIEW);

		// Specify that we will be displaying tabs in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Show the back logo icon.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Set the drop down menu to the action bar.
		ActionBarHelper.setDropMenu(this);

		// Clear the title.
		actionBar.setTitle("");

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		// The pager is set up before the tabs are added, because adding the first tab can call
		// onTabSelected, which uses mViewPager.
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding
						// tab. We can also use ActionBar.Tab#select() to do
						// this if we have a
						// reference to the Tab.

						supportInvalidateOptionsMenu();
						// Keeps the selected tab in step with a swipe; tab index and page index
						// match because tabs were added in adapter order.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar with
		// the
		// titles of the fragments
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined
			// by the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			actionBar.addTab(actionBar.newTab().setText(
					mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// onResume compares against this timestamp to decide whether to reload.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		Global appState = ((Global)getApplicationContext());
	
		// Same reload rule as the other screens: once the pause has outlasted the splash time,
		// data is reloaded through the splash screen or a background thread.
		if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash){
			//App recreates after splashTime seconds
			shouldShowSplash = true;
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

	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Only replaces this field. The adapter keeps the list it was given in onCreate, so this does
	 * not change the pages that are shown.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		supportInvalidateOptionsMenu();
		System.out.println("onTabSelected(): " + tab.getPosition());
		// Tab positions equal page positions, so the tab index can be used directly as the pager
		// item.
		mViewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
