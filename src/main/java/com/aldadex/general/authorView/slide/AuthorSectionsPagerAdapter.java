/*
 * Maps each tab position to a page id from the pages list, then builds that page's fragment and
 * tab title, so the list's order and length decide the tabs. The note page gets a
 * PresentationAndNoteView whose arguments carry the NameObject, the type "author" and two layout
 * ids. The general and events fragments are created without arguments.
 */
package com.aldadex.general.authorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.authorView.slideFragments.AuthorGeneralFragment;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

/**
 * Pager adapter that provides the fragments and page titles
 * for the pages of an author.
 * 
 * @see AuthorSlideView
 *
 */
public class AuthorSectionsPagerAdapter extends FragmentPagerAdapter
{

	private NameObject no;
	private ArrayList<Integer> pages;
	private Context context;

	/**
	 * The context is used only to turn string resources into tab titles.
	 */
	public AuthorSectionsPagerAdapter(FragmentManager fm, NameObject no, ArrayList<Integer> pages, Context context, AuthorSlideView slv)
	{
		super(fm);

		this.no = no;
		this.pages = pages;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position)
	{
		// A page id outside the three known constants leaves the fragment null.
		Fragment fragment = null;
		// The position indexes pages, but the stored id picks the fragment, so pages can list the
		// ids in any order or leave some out.
		int page = this.pages.get(position);
		switch (page)
		{
		case AuthorSlideView.PAGE_GENERAL:
			fragment = new AuthorGeneralFragment();
			break;

		case AuthorSlideView.PAGE_EVENTS:
			fragment = new AuthorEventsFragment();
			break;

		case AuthorSlideView.PAGE_NOTE:
			fragment = new PresentationAndNoteView();
			Bundle args = new Bundle();
			args.putSerializable("no", no);
			args.putString("type", "author");
			args.putBoolean("from", false);
			args.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			args.putInt("layoutId", R.layout.slide_abstract_documents_view);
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
		// An unknown page id leaves the title empty.
		CharSequence pageTitle = "";
		int page = this.pages.get(position);
		switch (page)
		{
		case AuthorSlideView.PAGE_GENERAL:
			pageTitle = context.getText(R.string.slide_abstract_general);
			break;
		case AuthorSlideView.PAGE_EVENTS:
			pageTitle = context.getText(R.string.slide_abstract_events);
			break;
		case AuthorSlideView.PAGE_NOTE:
			pageTitle = context.getText(R.string.slide_abstract_note);
			break;
		}
		return pageTitle;
	}
}
