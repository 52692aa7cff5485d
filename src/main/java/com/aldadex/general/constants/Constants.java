/*
 * Holds two fixed, ordered arrays of click key strings: main clicks and my-event clicks.
 */
package com.aldadex.general.constants;

public class Constants {
	public static final String[] mainClicks = {"about", "posters", "author", "exhibitor", "myEvent", "schedule", "SponsorHome", "map"};
	public static final String[] myEventClicks = {"myschedule", "favorized_abstracts", "favorized_authors", "favorized_exhibitors", "mynotes"};
}
