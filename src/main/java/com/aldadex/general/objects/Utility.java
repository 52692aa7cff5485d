package com.aldadex.general.objects;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {
	
	/**
	 * Sets the ListView's height to the sum of its rows and dividers, so a list inside a
	 * ScrollView shows all rows. Call it after setAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null) return;
		
		// Before the first layout the width is 0, so the rows are then measured unbounded.
		int widthSpec = MeasureSpec.makeMeasureSpec(listView.getWidth(), 
				listView.getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for(int i = 0; i < listAdapter.getCount(); i++){
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
