package com.aldadex.general.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A collapsible panel. show() and hide() expand and collapse it with a short fade, and isVisible()
 * reports the state they set.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	private static final int DURATION = 300;

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(VISIBLE);
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(DURATION);
		startAnimation(fadeIn);
	}

	public void hide() {
		// A view that still has an animation is drawn by its parent after it is set GONE, so the
		// fade runs while the layout already collapses.
		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(DURATION);
		startAnimation(fadeOut);
		setVisibility(GONE);
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}
}
