package com.aldadex.general.abstractView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.aldadex.general.R;

import java.util.ArrayList;

/**
 * 
 * This class extends ViewPager from android lib
 * 
 *
 */
public class CustomViewPager extends ViewPager
{
	/**
	 * Records whether the last intercepted event was outside the document layouts. onTouchEvent
	 * passes the event to the pager only in that case.
	 */
	private boolean forwardOnTouch;
	/**
	 * Ids of document layouts whose touches are kept from the pager.
	 */
	private ArrayList<Integer> pdfFragments;
	
	public CustomViewPager(Context context)
	{
		super(context);
		pdfFragments = new ArrayList<Integer>();	
		pdfFragments.add(R.id.slide_documents_presentation_layout);
		pdfFragments.add(R.id.slide_documents_presentation_layout_2);
	}
	/**
	 * Fills the same id list as the one-argument constructor.
	 */
	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		pdfFragments = new ArrayList<Integer>();
		pdfFragments.add(R.id.slide_documents_presentation_layout);
		pdfFragments.add(R.id.slide_documents_presentation_layout_2);
	}

	/**
	 * Touches over a document layout are never intercepted, so swiping pages only works outside
	 * those layouts. This is decided again for every event that reaches this method.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean val = false;
		
		// Raw coordinates are on the screen, as getLocationOnScreen gives the layouts' bounds.
		View v = findViewByCoord(event.getRawX(),event.getRawY());
		if(v != null)
		{
			forwardOnTouch = false;
		}
		else
		{
			forwardOnTouch = true;
			val = super.onInterceptTouchEvent(event);
		}
		return val;
		
		
	}
	@Override
    public boolean onTouchEvent(MotionEvent event)
	{
		boolean val = false;
		if(forwardOnTouch)
		{
			val = super.onTouchEvent(event);
		}
		return val;
	}
	
	/**
	 * Find view by coordinates
	 * 
	 * @param x
	 * @param y
	 * @return the document layout under the coordinates, or null if there is none
	 */
	private View findViewByCoord(float x, float y)
	{
		// The first listed layout containing the point wins. Ids not found are skipped.
		View val = null;
		int[] location = new int[2];
		LinearLayout	ll;
		
		 for(int reference : pdfFragments) 
				{
					ll = (LinearLayout ) findViewById( reference );
					if(ll == null)
					{
						continue;
					}
					// current position of the viewer
					ll.getLocationOnScreen(location);

					//have width and height of the view
					int width = ll.getWidth();
					int height = ll.getHeight();
					
					// Bounds are inclusive on all four edges.
					if (( x >= location[0] && x <=  location[0] + width)
							&&
						( y >= location[1] && y <=  location[1] + height)
					)
					{
						val = ll;
						break;
					}
					
					
				}
		
		return val;
	}
}
