/*
 * Lists the three keys an author list can be sorted by.
 */
package com.aldadex.general.enums;

public enum AuthorSort {
	FIRST,
	LAST,
	CITY
}
