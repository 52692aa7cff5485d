/*
 * Activity that shows one PdfObject's sections as action-bar tabs backed by a swipeable pager.
 * onCreate reads the object from the intent extras and decides which PAGE_ sections apply and in
 * what order. It hands that list to AbstractSectionsPagerAdapter, adds one tab per pager position,
 * and keeps tab and pager selection in step. Fragments the adapter creates are recorded in the
 * fragments list by position; the On...ButtonClick handlers use it to find the PDF viewer on the
 * visible page and forward the click. onPause and onResume together decide whether to show a
 * splash screen or start a background thread after a long absence.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.artifex.mupdfdemo.MuPDFFragment;

import java.util.ArrayList;

public class AbstractSlideView extends ActionBarActivity implements ActionBar.TabListener {

	public static final String PRE_SELECT_PAGE = "pre_select_page";
	public static final String FROM_ABSTRACT = "from_abstract";

	/**
	 * These are page identifiers stored in pages, not positions. pages.indexOf converts one into
	 * its tab position.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_DOCUMENTS = 102;
	public static final int PAGE_FORM = 103;
	public static final int PAGE_ABSTRACT = 104;
	public static final int PAGE_EVENTS = 105;

	private AbstractSectionsPagerAdapter mAppSectionsPagerAdapter;
	public CustomViewPager mViewPager;
	/**
	 * Indexed by pager position. It is pre-filled in onCreate so that set(i, ...) in setFragment
	 * stays in range.
	 */
	private ArrayList<Fragment> fragments;
	private PdfObject pdf;
	private ArrayList<Integer> pages;
	private Global appState;
	private MuPDFFragment currPdfFrag;
	public boolean shouldShowSplash = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstract_slide);

		appState = (Global) getApplicationContext();

		Bundle receiveBundle = this.getIntent().getExtras();
		System.out.println("Pdf: " + receiveBundle.containsKey("pdf") + ", "
				+ receiveBundle.get("pdf"));
		pdf = (PdfObject) receiveBundle.get("pdf");

		// ArrayList.set throws for an index not below size, so 20 null slots are added up front.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < 20; i++) {
				fragments.add(null);
			}
		}

		// The order of the adds is the tab order. With FROM_ABSTRACT set, a non-empty abstract
		// URL, type BLOCK, notes not skipped and no presentations, pages is [ABSTRACT, GENERAL,
		// EVENTS, NOTE]. Without FROM_ABSTRACT it becomes [GENERAL, EVENTS, ABSTRACT, NOTE].
		pages = new ArrayList<Integer>();
		if (receiveBundle.getBoolean(FROM_ABSTRACT)
				&& pdf.getAbstractUrl().length() > 0) {
			pages.add(PAGE_ABSTRACT);
		}
		pages.add(PAGE_GENERAL);
		if (pdf.getType().equals("BLOCK")) {
			pages.add(PAGE_EVENTS);
		}
		// The contains check stops the abstract page from being added twice when FROM_ABSTRACT
		// already put it first.
		if (!pages.contains(PAGE_ABSTRACT) && pdf.getAbstractUrl().length() > 0) {
			pages.add(PAGE_ABSTRACT);
		}
		if (!appState.getCL().isUseSkipNotes()) {
			pages.add(PAGE_NOTE);
		}
		if (pdf.getPresentations().size() > 0) {
			pages.add(PAGE_DOCUMENTS);
		}
		if (appState.getCL().isUseFormPerEvent()) {
			pages.add(PAGE_FORM);
		}

		// Create the adapter that will return a fragment for each of the
		// sections of the app.
		mAppSectionsPagerAdapter = new AbstractSectionsPagerAdapter(
				getSupportFragmentManager(), pdf, pages, getBaseContext(),
				this);

		// Specify that we will be displaying tabs in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		getIntent().setAction("android.intent.action.VIEW");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Pairs with onTabSelected: a swipe selects the matching tab here, and a tab tap moves the
		// pager there. Both paths refresh the options menu.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						supportInvalidateOptionsMenu();
						// When swiping between different app sections, select
						// the corresponding tab.
						// We can also use ActionBar.Tab#select() to do this if
						// we have a reference to the
						// Tab.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		System.out.println("PDF: " + receiveBundle.get("pdf"));
		System.out.println("pre_select_page: "
				+ receiveBundle.getInt("pre_select_page", 0));
		System.out.println("form: " + receiveBundle.getBoolean("form"));

		// PRE_SELECT_PAGE carries a PAGE_ constant, not a position, and indexOf turns it into one.
		// For example, 103 with pages [GENERAL, NOTE, FORM] selects tab 2, which reaches
		// onTabSelected and moves the pager. A value absent from pages is ignored.
		if (receiveBundle.containsKey(PRE_SELECT_PAGE)) {
			int preSelect = receiveBundle.getInt(PRE_SELECT_PAGE);
			System.out.println("pre_select_page: " + preSelect + ", contains: "
					+ pages.contains(preSelect));
			if (pages.contains(preSelect)) {
				System.out.println("--- Should select Form");
				actionBar.setSelectedNavigationItem(pages.indexOf(preSelect));
			}
		}

	}
	
	@Override
	public void onPause(){
		super.onPause();
		// onResume reads this timestamp to measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}	

	@Override
	public void onResume() {
		super.onResume();

		Global appState = (Global) getApplicationContext();
		// Acts only when the time since the last recorded pause exceeds the configured splash time
		// and shouldShowSplash is set.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			shouldShowSplash = true;
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(AbstractSlideView.this,
						SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread thread = new BackgroundThread(
						getBaseContext(), appState);
				thread.start();
			}
		}
	}
	
	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Replaces only this activity's field. The adapter keeps the list it received in its
	 * constructor.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		supportInvalidateOptionsMenu();
		System.out.println("onTabSelected(): " + tab.getPosition());
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Called by the adapter from getItem. i is a pager position and must be below the 20
	 * pre-filled slots.
	 */
	public void setFragment(int i, Fragment frag) {
		fragments.set(i, frag);
	}

	/**
	 * Looks up the events page's position in pages. If that page is absent, indexOf gives -1, no
	 * fragment carries that tag, and the click is ignored. seeMapOnClick and favoritesOnClick work
	 * the same way.
	 */
	public void cellOnClick(View v) {
		Fragment frag = this.findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment fragNew = (EventsFragment) frag;
			fragNew.cellOnClick(v);
		}
	}

	public void seeMapOnClick(View v) {
		Fragment frag = this.findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment fragNew = (EventsFragment) frag;
			fragNew.seeMapOnClick(v);
		}
	}

	public void favoritesOnClick(View v) {
		Fragment frag = this.findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment fragNew = (EventsFragment) frag;
			fragNew.favoritesOnClick(v);
		}
	}

	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its fragments, android:switcher:<pager view
	 * id>:<item id>. The adapter does not override getItemId, so the item id equals the position.
	 */
	public Fragment findFragmentByPosition(int position) {
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":"
						+ mAppSectionsPagerAdapter.getItemId(position));
	}

	/**
	 * Reads the fragments list filled by setFragment, not the FragmentManager. A note page holds
	 * the viewer two levels deep and a documents page one level deep. On any other page,
	 * currPdfFrag keeps whatever it held before.
	 */
	private void updateCurrentPdfFrag() {
		Fragment frag = fragments.get(mViewPager.getCurrentItem());
		if (frag instanceof PresentationAndNoteView) {
			PresentationAndNoteView fragNew = (PresentationAndNoteView) frag;
			currPdfFrag = fragNew.pdfFrag.pdfFrag;
		} else if (frag instanceof DocumentsFragment) {
			DocumentsFragment fragNew = (DocumentsFragment) frag;
			currPdfFrag = fragNew.pdfFrag;
		}
		System.out.println("frag: " + frag + ", currPdfFrag: " + currPdfFrag
				+ ", pos: " + mViewPager.getCurrentItem() + ", ");
	}

	// actionbar methods from pdfFragment that needs to be done in activity
	
	public void OnMoreButtonClick(View v) {
		// Each handler refreshes currPdfFrag first, so the click reaches the viewer of the tab now
		// showing rather than one from an earlier tab.
		updateCurrentPdfFrag();
		currPdfFrag.OnMoreButtonClick(v);
	}

	public void OnCancelSearchButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCancelSearchButtonClick(v);
	}

	public void OnCancelAnnotButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCancelAnnotButtonClick(v);
	}

	public void OnHighlightButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnHighlightButtonClick(v);
	}

	public void OnUnderlineButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnUnderlineButtonClick(v);
	}

	public void OnStrikeOutButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnStrikeOutButtonClick(v);
	}

	public void OnInkButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnInkButtonClick(v);
	}

	public void OnCancelDeleteButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCancelDeleteButtonClick(v);
	}

	public void OnDeleteButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnDeleteButtonClick(v);
	}

	public void OnCancelMoreButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCancelMoreButtonClick(v);
	}

	public void OnPrintButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnPrintButtonClick(v);
	}

	public void OnCopyTextButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCopyTextButtonClick(v);
	}

	public void OnEditAnnotButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnEditAnnotButtonClick(v);
	}

	public void OnCancelAcceptButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnCancelAcceptButtonClick(v);
	}

	public void OnAcceptButtonClick(View v) {
		updateCurrentPdfFrag();
		currPdfFrag.OnAcceptButtonClick(v);
	}

}
