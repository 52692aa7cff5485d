/*
 * Maps each position of a ViewPager to one section of an event's detail screen. The pages list
 * holds one AbstractSlideView PAGE_ constant per position, and both getItem and getPageTitle
 * switch on the constant found at that position. getItem builds that section's fragment and passes
 * the shared PdfObject to it through an arguments Bundle. It then reports the new fragment back to
 * the owning AbstractSlideView via setFragment, so the activity can reach it later by position.
 * The page count is the list's size, so the list's order fixes both the pager order and the tab
 * order.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.AbstractFragment;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

public class AbstractSectionsPagerAdapter extends FragmentPagerAdapter {

	private static final long serialVersionUID = 1L;
	private PdfObject pdf;
	private Context context;
	/**
	 * This is the same list object the activity built and passed in. Entry i is the PAGE_ constant
	 * shown at pager position i.
	 */
	private ArrayList<Integer> pages;
	private AbstractSlideView slideView;
	
	public AbstractSectionsPagerAdapter(FragmentManager fm, PdfObject pdf, ArrayList<Integer> pages, Context context, AbstractSlideView slideView) {
		super(fm);
		this.pdf = pdf;
		this.pages = pages;
		this.context = context;
		this.slideView = slideView;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		int page = pages.get(i);
		switch(page){
		case AbstractSlideView.PAGE_GENERAL:
			fragment = new GeneralFragment();
			slideView.setFragment(0, fragment);
			break;
		case AbstractSlideView.PAGE_NOTE:
			// The note and documents pages build the same kind of argument Bundle. They differ
			// only in the fragment class and the two layout ids passed.
			PresentationAndNoteView pres = new PresentationAndNoteView();
			Bundle argsPres = new Bundle();
			argsPres.putSerializable("pdf", pdf);
			argsPres.putString("type", "abstract");
			argsPres.putBoolean("from", false);
			argsPres.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			argsPres.putInt("layoutId", R.layout.slide_abstract_documents_view);
			pres.setArguments(argsPres);
			slideView.setFragment(i, pres);
			fragment = pres;
			break;
		case AbstractSlideView.PAGE_DOCUMENTS:
			DocumentsFragment docFrag = new DocumentsFragment();
			Bundle argsDoc = new Bundle();
			argsDoc.putSerializable("pdf", pdf);
			argsDoc.putString("type", "abstract");
			argsDoc.putBoolean("from", false);
			argsDoc.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			argsDoc.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			docFrag.setArguments(argsDoc);
			slideView.setFragment(i, docFrag);
			fragment = docFrag;
			break;
		case AbstractSlideView.PAGE_FORM:
			FormScrollViewFragmentNew formFrag = new FormScrollViewFragmentNew();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pdf", pdf);
			bundle.putString("form_name", "form_event.plist");
			bundle.putString("form_from", "form_from_schedule");
			formFrag.setArguments(bundle);
			slideView.setFragment(i, formFrag);
			fragment = formFrag;
			break;
		case AbstractSlideView.PAGE_ABSTRACT:
			AbstractFragment absFrag = new AbstractFragment();
			Bundle absBundle = new Bundle();
			absBundle.putSerializable("pdf", pdf);
			absFrag.setArguments(absBundle);
			slideView.setFragment(i, absFrag);
			fragment = absFrag;
			break;
		case AbstractSlideView.PAGE_EVENTS:
			EventsFragment eventsFrag = new EventsFragment();
			Bundle eventsBundle = new Bundle();
			eventsBundle.putSerializable("pdf", pdf);
			eventsFrag.setArguments(eventsBundle);
			slideView.setFragment(i, eventsFrag);
			fragment = eventsFrag;
			break;
		}		
		return fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int page = pages.get(position);
		CharSequence ret = "";
		switch(page){
		case AbstractSlideView.PAGE_GENERAL:
			ret = context.getText(R.string.slide_abstract_general);
			break;
		case AbstractSlideView.PAGE_NOTE:
			ret = context.getText(R.string.slide_abstract_note);
			break;
		case AbstractSlideView.PAGE_DOCUMENTS:
			ret = context.getText(R.string.slide_abstract_documents);
			break;
		case AbstractSlideView.PAGE_FORM:
			ret = context.getText(R.string.slide_abstract_form);
			break;
		case AbstractSlideView.PAGE_ABSTRACT:
			ret = context.getText(R.string.slide_abstract_abstract);
			break;
		case AbstractSlideView.PAGE_EVENTS:
			ret = context.getText(R.string.slide_abstract_events);
			break;
		}
		return ret;
	}

	public int describeContents() {
		return 0;
	}

}
