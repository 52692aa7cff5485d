/*
 * Builds the fragment and the tab title for each position of an exhibitor's swipe pager. The list
 * of page codes passed in sets both the count and the order: position i looks up code pages.get(i)
 * and switches on the constants of ExhibitorSlideView. The general page gets only a fromMap flag,
 * while the note and HTML pages get the exhibitor object itself as a serializable argument.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorGeneralFragment;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorHtmlFragment;

import java.util.ArrayList;

/**
 * Pager adapter that provides the fragments and page titles
 * for the pages of an exhibitor.
 * 
 * @see ExhibitorSlideView
 *
 */
public class ExhibitorSectionsPagerAdapter extends FragmentPagerAdapter
{


	private static final long serialVersionUID = 1L;

	private ExhibitorObject eo;
	private ArrayList<Integer> pages;
	private Context context;
	private boolean fromMap;
	

	/**
	 * Default construct of the object
	 * 
	 * @param fm instance which is managing a fragment stacks
	 * @param eo data holder for the exhibition
	 * @param pages
	 * @param context
	 * @param slv
	 */
	public ExhibitorSectionsPagerAdapter(FragmentManager fm, ExhibitorObject eo, ArrayList<Integer> pages, Context context, ExhibitorSlideView slv)
	{
		// FragmentPagerAdapter keeps the fragments it creates in this manager and calls getItem
		// only for a position that has none yet.
		super(fm);
		
		this.eo = eo;
		this.pages = pages;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		// With pages [100, 101], position 1 yields 101, which is PAGE_NOTE.
		int page = this.pages.get(position);
		Bundle args;
		switch (page)
		{
		// General
		case ExhibitorSlideView.PAGE_GENERAL:
			fragment = new ExhibitorGeneralFragment();
			args = new Bundle();
			args.putBoolean("fromMap", fromMap);
			fragment.setArguments(args);
			break;
			
		// Note
		case ExhibitorSlideView.PAGE_NOTE:
			fragment = new PresentationAndNoteView();
			args = new Bundle();
			args.putSerializable("eo", eo);
			args.putString("type", "exhibitor");
			args.putBoolean("from", false);
			// The note fragment receives resource ids as plain ints: a layout resource and the id
			// of the view within it used for the PDF area.
			args.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			args.putInt("layoutId", R.layout.slide_abstract_documents_view);
			fragment.setArguments(args);
			break;

		// Html
		case ExhibitorSlideView.PAGE_HTML:
			fragment = new ExhibitorHtmlFragment();
			args = new Bundle();
			args.putSerializable("eo", eo);
			fragment.setArguments(args);
			break;

		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Starts empty, and PAGE_HTML or any other code leaves it empty, so that tab shows no
		// text.
		CharSequence pageTitle = "";
		int page = this.pages.get(position);
		switch (page)
		{
		case ExhibitorSlideView.PAGE_GENERAL:
			pageTitle = context.getText(R.string.slide_abstract_general);
			break;
		case ExhibitorSlideView.PAGE_NOTE:
			pageTitle = context.getText(R.string.slide_abstract_note);
			break;
		case ExhibitorSlideView.PAGE_HTML:
			break;
		}
		return pageTitle;
	}

	public int describeContents()
	{
		return 0;
	}

}
