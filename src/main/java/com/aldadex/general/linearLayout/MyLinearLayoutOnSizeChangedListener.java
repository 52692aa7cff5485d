package com.aldadex.general.linearLayout;

/**
 * Told the new size of a MyLinearLayout.
 */
public interface MyLinearLayoutOnSizeChangedListener {
	public void onSizeChanged(int width, int height);
}
