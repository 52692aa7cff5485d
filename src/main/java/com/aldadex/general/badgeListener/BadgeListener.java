package com.aldadex.general.badgeListener;

/**
 * Told when the counts of updated items (the badges) have changed. It may be called from any
 * thread.
 */
public interface BadgeListener {
	public void badgeNumberChanged();
}
