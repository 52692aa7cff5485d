package com.aldadex.general.authorView.slide;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * Hosts the author pages in a ViewPager with one action bar tab per page. The order of pages sets
 * both tab and page positions, so tab index and pager index always match.
 */
public class AuthorSlideView extends ActionBarActivity implements ActionBar.TabListener{

	public static final int PAGE_GENERAL=100;
	public static final int PAGE_NOTE=101;
	public static final int PAGE_EVENTS=102;
    private AuthorSectionsPagerAdapter mAppSectionsPagerAdapter;
    private Global appState;
    private ArrayList<Integer> pages;
    private boolean shouldShowSplash=true;
    private CustomViewPager mViewPager;
    private NameObject no;

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstract_slide);
        appState = (Global)getApplicationContext();
        // Requires a "no" extra holding a NameObject. If the intent has no extras, getExtras()
        // returns null and this line throws.
        no=(NameObject)getIntent().getExtras().get("no");

        // Sets the page order: general, events, note. The fragments find a page with pages.indexOf
        // rather than a fixed index, so reordering here is safe for those lookups.
        pages=new ArrayList<Integer>();
        pages.add(PAGE_GENERAL);
        pages.add(PAGE_EVENTS);
		pages.add(PAGE_NOTE);

        // Create the adapter that will return a fragment for each of the primary sections
        // of the app.
        mAppSectionsPagerAdapter = new AuthorSectionsPagerAdapter(getSupportFragmentManager(),no,pages,getBaseContext(),this);
        // Set up the action bar to show tabs.
        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        
        actionBar.setTitle("");
        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Keeps the selected tab in step with swipes. Selecting the tab calls onTabSelected, which
        // sets the pager to the page it is already on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the corresponding tab.
            	supportInvalidateOptionsMenu();
            	actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // callback (listener) for when this tab is selected.
            actionBar.addTab(actionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i)) .setTabListener(this));
        }
	}
	
	   @Override
	   public void onPause() {
	        super.onPause();  // Always call the superclass method first
	      // Saved here so onResume can measure how long the app was in the background.
	      appState.setLatestPause(System.currentTimeMillis());
	   }
	   
	   @Override
	   public void onResume() {
		   super.onResume();
		   Global appState = (Global)getApplicationContext();
		   // The splash screen or background refresh runs only when the time away is longer than
		   // getSplashTime(). For example, with a splash time of 60000 ms, a pause of 90000 ms
		   // triggers it and 30000 ms does not.
		   if(System.currentTimeMillis()-appState.getLatestPause()>appState.getSplashTime()&& shouldShowSplash){
			   shouldShowSplash=true;
			   if(appState.getCL().isUseSplash()){
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				}else{
					BackgroundThread t  = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
		   }
	   }
	   
	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	   }


    public ArrayList<Integer> getPages() {
		return pages;
	}


	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}


	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}



	/**
	 * Tabs were added in adapter order, so the tab position can be used directly as the pager
	 * item.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		supportInvalidateOptionsMenu();
		System.out.println("onTabSelected(): "+tab.getPosition());
		 mViewPager.setCurrentItem(tab.getPosition());
	}



	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	/**
	 * Forwards the click to the events page. If that fragment has not been created yet, the lookup
	 * returns null, the instanceof check fails and the click is ignored.
	 */
	public void cellOnClick(View v) {
		Fragment frag=findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
        if(frag instanceof AuthorEventsFragment){
        	((AuthorEventsFragment)frag).cellOnClick(v);
        }
	}

	public void seeMapOnClick(View v) {
		Fragment frag=findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
        if(frag instanceof AuthorEventsFragment){
        	((AuthorEventsFragment)frag).seeMapOnClick(v);
        }
	}

	public void favoritesOnClick(View v) {
		Fragment frag=findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
        if(frag instanceof AuthorEventsFragment){
        	((AuthorEventsFragment)frag).favoritesOnClick(v);
        }
	}



    /**
     * Finds only fragments the adapter has already added under this tag. For a page that has not
     * been created, findFragmentByTag returns null.
     */
    public Fragment findFragmentByPosition(int position) {
        // Tag format used by FragmentPagerAdapter for its fragments
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPager.getId() + ":"
                        + mAppSectionsPagerAdapter.getItemId(position));
    }
}
