/*
 * Orders RSS items newest first by comparing the second item's publication date with the first's.
 */
package com.aldadex.general.Comparators;

import java.util.Comparator;

import org.mcsoxford.rss.RSSItem;

public class RSSComparator implements Comparator<RSSItem>{

	@Override
	public int compare(RSSItem f1, RSSItem f2) {
		return f2.getPubDate().compareTo( f1.getPubDate()) ;
	}
}
