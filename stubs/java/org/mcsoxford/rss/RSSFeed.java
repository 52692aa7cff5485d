/*
 * Stand-in for android-rss (org.mcsoxford.rss), not served by any registry. A parsed RSS 2.0
 * channel: its title and items in document order.
 */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

	String title;
	final List<RSSItem> items = new ArrayList<RSSItem>();

	public String getTitle() {
		return title;
	}

	public List<RSSItem> getItems() {
		return items;
	}
}
