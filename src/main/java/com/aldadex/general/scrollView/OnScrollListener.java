package com.aldadex.general.scrollView;

/**
 * Told the new scroll offsets of a TwoDScrollView.
 */
public interface OnScrollListener {
	public void onScrollChanged(int x, int y);
}
