package com.aldadex.general.Comparators;

import java.text.Collator;
import java.util.Locale;

/**
 * Three-way string comparison in Swedish alphabetical order (å, ä, ö after z).
 */
public class StringComparatorHelper {
	private static final Collator collator = Collator.getInstance(new Locale("sv", "SE"));
	
	public static synchronized int compare(String a, String b){
		return collator.compare(a, b);
	}
}
