/*
 * Stand-in for android-rss (org.mcsoxford.rss), not served by any registry. One <item> of a
 * feed. Unlike the library, a missing or unreadable pubDate gives new Date(0), not null, so
 * items can always be sorted by date.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

public class RSSItem {

	String title;
	Uri link;
	Date pubDate = new Date(0);

	public String getTitle() {
		return title;
	}

	public Uri getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
