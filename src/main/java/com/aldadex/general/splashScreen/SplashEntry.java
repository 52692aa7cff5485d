/*
 * Holds one splash image choice read from configuration: its sponsor, optional date, weight ratio
 * and clickable areas. Setting the sponsor derives the default flag and the file name, and setting
 * the date derives whether it is today.
 */
package com.aldadex.general.splashScreen;

import com.aldadex.general.global.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SplashEntry {
	private int ratio;
	private int intervalStart, intervalEnd;
	private String sponsor, date, filename;
	private ArrayList<SplashClick> splashClicks;
	private Global appState;
	private boolean containsTodaysDate, containsDefault;
	
	public SplashEntry(Global appState) {
		this.appState = appState;
		splashClicks = new ArrayList<SplashClick>();
	}
	
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getRatio() {
		return ratio;
	}

	public int getIntervalStart() {
		return intervalStart;
	}

	public void setIntervalStart(int intervalStart) {
		this.intervalStart = intervalStart;
	}

	public int getIntervalEnd() {
		return intervalEnd;
	}

	public void setIntervalEnd(int intervalEnd) {
		this.intervalEnd = intervalEnd;
	}

	public String getSponsor() {
		return sponsor;
	}

	/**
	 * sponsor must be non-null, since both derived values call methods on it.
	 */
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
		
		setContainsDefault();
		setFilename();
	}

	public void setFilename() {
		
		// The sponsor "splash" gives "/splash_<iOS name>.png"; any other sponsor, say "x", gives
		// "/x_splash_<iOS name>.png".
		if(sponsor.equals("splash")){
			this.filename = "/splash_" + appState.getIOSName() + ".png";
			
		} else {
			this.filename = "/" + sponsor + "_splash_" + appState.getIOSName() + ".png";
		}
		
		System.out.println("Filename: " + filename);
	}
	
	public String getFilename() {
		return this.filename;
	}

	public void setDate(String date) {
		this.date = date;
		setContainsTodaysDate();
	}

	public String getDate() {
		return date;
	}

	public void addClick(SplashClick sc) {
		splashClicks.add(sc);
	}
	
	public ArrayList<SplashClick> getSplashClicks() {
		return splashClicks;
	}

	/**
	 * True only when date is exactly today in yyyy-MM-dd form in the device's default time zone;
	 * it is computed when the date is set and does not change if the day rolls over later.
	 */
	public void setContainsTodaysDate() {
		Date dateNow = new Date ();
		SimpleDateFormat dateformatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder nowyyyyMMdd = new StringBuilder( dateformatyyyyMMdd.format( dateNow ) );
		
		this.containsTodaysDate = nowyyyyMMdd.toString().equals(date);
	}
	
	public Boolean getContainsTodaysDate() {
		return containsTodaysDate;
	}
    public void setContainsDefault() {
        // Any letter case of "default" counts.
        this.containsDefault = sponsor.equalsIgnoreCase("default");
    }
	
	public Boolean getContainsDefault() {
		return containsDefault;
	}
	
	@Override
	public String toString() {
		return "" + sponsor + " " + date + " " + " " + ratio + " " + containsTodaysDate + " " + containsDefault + " " + filename;
	}

    /**
     * Stores the name as given, adding no leading slash or sponsor part, unlike the no-argument
     * version.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }
}
