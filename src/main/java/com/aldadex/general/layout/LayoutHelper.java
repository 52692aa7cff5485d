package com.aldadex.general.layout;

import android.content.Context;

public class LayoutHelper {
	
	/**
	 * dp to pixels, rounded. Example: 40 dp at density 2 gives 80.
	 */
	public static int convertFromDpToPixels(int dp, Context c){
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
