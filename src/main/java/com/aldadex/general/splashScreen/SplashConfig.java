package com.aldadex.general.splashScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Holds the parsed splash entries and chooses one of them by weighted random draw.
 */
public class SplashConfig {
	ArrayList<SplashEntry> splashEntries;
	int maxRand;
    boolean containsDefault;
	boolean containsTodaysDate;
	
	public SplashConfig() {
		splashEntries = new ArrayList<SplashEntry>();
		maxRand = 0;
	}
	
	public void addSplashEntry(SplashEntry se) {
		System.out.println("addSplashEntry(): " + se.getFilename() + ", ratio: " + se.getRatio());
		
		splashEntries.add(se);
		// Both flags are sticky: once any entry sets one true, later entries cannot clear it.
		containsDefault = containsDefault ? containsDefault : se.getContainsDefault();
		containsTodaysDate = containsTodaysDate ? containsTodaysDate : se.getContainsTodaysDate();
		
		// Add newest entries to the Random-length if it is default or has todays' date
		if(se.getDate() == null || se.getDate().length() <= 0 || se.getContainsTodaysDate()) {
			maxRand += se.getRatio();
		}
	}
	
	public SplashEntry getSplash() {
		Random r = new Random();
		// When today's entries exist, the draw stays in 0–99 and maxRand is ignored.
		int randInt = r.nextInt(100);
		
		// Get new random integer inside maxRand if there are no splashEntry with the current date
		if(!containsTodaysDate == true && maxRand > 0) {
			randInt = r.nextInt(maxRand);
		}
		
		
		
		SplashEntry se = null;
		
		/*
		 *  Algorithm investigating which is the current splash entry we should show
		 *  The ones which have today's date should be checked for, if there are any
		 *  If not check for any default image without any set date
		 *  
		 *  The splash that apperars depends on the randInt, which in its turn is within the maximum of maxRand.
		 *  For instance if the random string between 1-100, with a 50,30 and 20 chance of appearing
		 *  A number 1 to 50 would give splash 1
		 *  A number 51 to 80 would give splash 2
		 *  A number 81 to 100 whould give splash 3
		 *  
		 *  The total (tot) is incremented by the ratio of the specific splash
		 *  and the randInt will be compared to the specific tot interval.
		 *  
		 *  If none of the tests turn out true the next item in the loop will be tested
		 *  in an additional round
		 *  
		 */
						
		int tot = 0;
		
        System.out.println("randInt: " + randInt);
		for (Iterator<SplashEntry> iterator = splashEntries.iterator(); iterator.hasNext();) {
			se = iterator.next();
            System.out.println("se: " + se.getFilename() + ", ratio: " + se.getRatio() + ", tot: " + tot);
			// If any entry is dated today, only those entries compete. Otherwise only undated
			// entries do. An entry with any other date is never picked.
			if(containsTodaysDate == true ? se.getContainsTodaysDate() == true : se.getDate() == null || se.getDate().length() <= 0) {
                System.out.println("Splash date: " + se.getDate());
                tot += se.getRatio();
                System.out.println("randInt <= tot: " + randInt + " <= " + tot + ": " + (randInt <= tot) 
                                    + ", maxRand: " + maxRand);
                // Because the test is <=, ratios 50, 30, 20 with randInt 50 still pick the first
                // entry (tot 50). randInt 51 picks the second (tot 80).
                if(randInt <= tot) {
                    System.out.println("return splash: " + se);
                    return se;
				}
			}
		}
		System.out.println("return splash: " + "null");
		se = null;
	
        // This is reached with an empty list, or when the eligible ratios sum below randInt. For
        // example, today's ratios totalling 40 with randInt 73.
        return null;
		
	}
}
