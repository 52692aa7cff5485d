package com.aldadex.general.TableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps the list and gives it a fast-scroll thumb with section letters, taken from the list
 * adapter's SectionIndexer. The list must be a direct child.
 */
public class CustomFastScrollView extends FrameLayout {
	
	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		AbsListView list = getList();
		if(list != null) {
			list.setFastScrollEnabled(true);
		}
	}
	
	/**
	 * Turning fast scroll off and on makes the list read the adapter's new sections.
	 */
	public void listItemsChanged() {
		AbsListView list = getList();
		if(list != null) {
			list.setFastScrollEnabled(false);
			list.setFastScrollEnabled(true);
		}
	}
	
	/**
	 * The list's own fast scroller follows the scrolling, so nothing is needed here.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private AbsListView getList() {
		for(int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i) instanceof AbsListView) {
				return (AbsListView) getChildAt(i);
			}
		}
		return null;
	}
}
