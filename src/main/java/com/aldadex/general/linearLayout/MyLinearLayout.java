/*
 * Passes each size change from layout to at most one listener, giving it only the new width and
 * height.
 */
package com.aldadex.general.linearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes to a listener.
 */
public class MyLinearLayout extends LinearLayout {
	private MyLinearLayoutOnSizeChangedListener listener;
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnSizeChangedListener(MyLinearLayoutOnSizeChangedListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is handled by LinearLayout alone; setting a new
		// listener replaces the old one.
		if(listener != null) {
			listener.onSizeChanged(w, h);
		}
	}
}
