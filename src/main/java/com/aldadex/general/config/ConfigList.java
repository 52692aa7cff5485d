/*
 * Holds one loaded app configuration: theme colors looked up by name, event start and end dates
 * kept both as text and as Joda DateTime values, category-to-color strings, feature switches,
 * account fields and a font. Setters only store values, except the two date setters, which also
 * parse the text, and the category map, which addCategoryColor fills and getCategoryColor reads
 * back as a packed color int. setStartDate also resets the end DateTime, so it must be called
 * before setEndDate for a separate end date to hold. All booleans start false and all object
 * fields null, except the three collections built in the constructor.
 */
package com.aldadex.general.config;

import android.graphics.Color;
import android.graphics.Typeface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ConfigList {
	/**
	 * Theme colors, each reachable by its exact field name through getColorWithName.
	 */
	private Color homeButtonBack, homeButtonFront, 
	homeButtonText, navigationButtonBack,
	navigationButtonFront, navigationBarBack,
	navigationBarFront, backgroundLight,
	backgroundDark, tableHeaderBack,
	tableHeaderFront, cellLight,
	cellDark, cellLabelMain,
	cellLabelDefault, cellButtonBack,
	cellButtonFront, starNormal,
	starSelected, disclosure,
	tabButtonNormal, tabButtonSelected,
	tabImageNormal, tabImageSelected,
	tabTextNormal, tabTextSelected,
	scheduleDayBackNormal, scheduleDayBackSelected,
	scheduleDayTextNormal, scheduleDayTextSelected,
	border, defaultIcon; 
	
	/**
	 * Both download lists are package-private with no accessors here, so code in this package uses
	 * them directly; the constructor creates them empty.
	 */
	ArrayList<String> filesToDownload;
	ArrayList<String> filesToDownloadWithoutModifying;
	/**
	 * Maps a category key to a color string in a form Color.parseColor accepts; getCategoryColor
	 * turns it into an int.
	 */
	HashMap<String, String> categoryColors;
	private String startDate;
	private String endDate;
	/**
	 * Parsed copies of startDate and endDate, at midnight of that day in the default time zone;
	 * they stay null until a date setter parses its text successfully.
	 */
	private DateTime startDateD;
	private DateTime endDateD;
	private String title;
	private String zipFileUrl;
	private String id;
	private String defaultEmailText;
	private String serverCreds;
	
	private String username;
	private String password;
	
	
	/**
	 * Feature switches, all false until their setters run.
	 */
	private boolean useFilter;
	private boolean useFilterAsHighlight;
	private boolean useCategoryButton;
	private boolean useFormInsteadOfAbstract;
	private boolean useGraphicalSchedule;
	private boolean useSplash;
	private boolean useInternalPushForEvent;
	private boolean useInternalPushForEventForm;
	private boolean useUpdatedNotification;
	private boolean useProgramme;
	private boolean useExhibitorQuiz;
	private boolean useCategoryColors;
	private boolean useAskModerator;
	private boolean useFormPerEvent;
	private boolean useSkipNotes;
	
	/* Fonts */
	private Typeface font;
	
	
	/**
	 * Compares the name against each color field name in turn and returns the first match; an
	 * unknown name, for example "footer", falls through to defaultIcon. A null name throws
	 * NullPointerException at the first equals call.
	 */
	public Color getColorWithName(String name){

		return name.equals("homeButtonBack")?    	this.homeButtonBack:
			   name.equals("homeButtonFront")?   	this.homeButtonFront:
			   name.equals("homeButtonText")?    	this.homeButtonText:
			   name.equals("navigationButtonBack")? this.navigationButtonBack:
			   name.equals("navigationButtonFront")?this.navigationButtonFront:
			   name.equals("navigationBarBack")?	this.navigationBarBack:
			   name.equals("navigationBarFront")?	this.navigationBarFront:
			   name.equals("backgroundLight")?   	this.backgroundLight:
			   name.equals("backgroundDark")?    	this.backgroundDark:
			   name.equals("tableHeaderBack")?   	this.tableHeaderBack:
			   name.equals("tableHeaderFront")?  	this.tableHeaderFront:
			   name.equals("cellLight")?  		this.cellLight:
			   name.equals("cellDark")?  		this.cellDark:
			   name.equals("cellLabelMain")?    	this.cellLabelMain:
			   name.equals("cellLabelDefault")?  this.cellLabelDefault:
			   name.equals("cellButtonBack")?    this.cellButtonBack:
			   name.equals("cellButtonFront")?	this.cellButtonFront:
			   name.equals("starNormal")? 		this.starNormal:
			   name.equals("starSelected")?  	this.starSelected:
			   name.equals("disclosure")? 		this.disclosure:
			   name.equals("tabButtonNormal")?  	this.tabButtonNormal:
			   name.equals("tabButtonSelected")? this.tabButtonSelected:
			   name.equals("tabImageNormal")?    this.tabImageNormal:
			   name.equals("tabImageSelected")?	this.tabImageSelected:
			   name.equals("tabTextNormal")? 	this.tabTextNormal:
			   name.equals("tabTextSelected")?  	this.tabTextSelected:
			   name.equals("scheduleDayBackNormal")?  	this.scheduleDayBackNormal:
			   name.equals("scheduleDayBackSelected")?  this.scheduleDayBackSelected:
			   name.equals("scheduleDayTextNormal")? 	this.scheduleDayTextNormal:
			   name.equals("scheduleDayTextSelected")?  this.scheduleDayTextSelected:
			   name.equals("border")?				this.border:
			   name.equals("defaultIcon")?			this.defaultIcon:
				   
			   
														this.defaultIcon;
		
	}
	
	
	/**
	 * Builds the collections up front so the add and get methods never see null lists or maps.
	 */
	public ConfigList(){
		this.filesToDownload = new ArrayList<String>();
		this.filesToDownloadWithoutModifying = new ArrayList<String>();
		this.categoryColors	= new HashMap<String, String>();
	}
	
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Stores the text first, so a string that fails to parse is still kept and returned by
	 * getStartDate while the DateTime fields keep their earlier values.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
		try {
			// SimpleDateFormat is lenient by default, so "2020-13-01" rolls over to 1 January 2021
			// instead of failing.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = format.parse(startDate);
			this.startDateD = new DateTime(d);
			// Sets the end DateTime to the same day, so a one-day event needs no setEndDate call,
			// and a later setEndDate overrides it.
			this.endDateD = new DateTime(d);
		} catch (ParseException e) {
			// Parse errors are only printed; callers get no exception and no sign of failure.
			e.printStackTrace();
		}
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Replaces only endDateD, so call it after setStartDate, which would reset the end to the
	 * start day.
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
		try {
			this.endDateD = new DateTime(new SimpleDateFormat("yyyy-MM-dd").parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public DateTime getStartDateDate() {
		return startDateD;
	}
	
	public DateTime getEndDateDate() {
		return endDateD;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getZipFileUrl() {
		return zipFileUrl;
	}

	public void setZipFileUrl(String zipFileUrl) {
		this.zipFileUrl = zipFileUrl;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}
	
	public String getDefaultEmailText() {
		return defaultEmailText;
	}


	public void setDefaultEmailText(String defaultEmailText) {
		this.defaultEmailText = defaultEmailText;
	}

	public String getServerCreds() {
		return serverCreds;
	}


	public void setServerCreds(String serverCreds) {
		this.serverCreds = serverCreds;
	}
	
	/**
	 * A repeated key replaces the earlier color. Each call prints the pair to standard output.
	 */
	public void addCategoryColor(String key, String color){
		System.out.println("addCategoryColor(): "+color+", for: "+key);
		this.categoryColors.put(key, color);
	}
	
	/**
	 * Returns 0 for a null or empty key or a key with no entry; otherwise parses the stored
	 * string, so "#FF0000" gives 0xFFFF0000. A stored string Color.parseColor cannot read throws
	 * IllegalArgumentException.
	 */
	public int getCategoryColor(String key){
		// HashMap accepts a null key, so this logging line runs safely before the null check
		// below.
		System.out.println("getCategoryColor(): "+key+", "+this.categoryColors.get(key));
		return key==null || key.length()==0 || this.categoryColors.get(key)==null?
				0: Color.parseColor(this.categoryColors.get(key));
	}


	/**
	 * Lists only the text fields startDate, endDate, title, zipFileUrl, id and serverCreds, one
	 * per line; colors, flags, collections and account fields are left out.
	 */
	@Override
	public String toString() {
		String ret = "";
		
		ret += "startDate: " + this.startDate+"\n";
		ret += "endDate "+this.endDate+"\n";
		ret += "title: "+this.title+"\n";
		ret += "zipFileUrl: "+this.zipFileUrl+"\n";
		ret += "id: "+this.id+"\n";
		ret += "serverCreds: "+this.serverCreds+"\n";
		
		return ret;
	}


	public boolean isUseFilter() {
		return useFilter;
	}


	public void setUseFilter(boolean useFilter) {
		this.useFilter = useFilter;
	}


	public boolean isUseFilterAsHighlight() {
		return useFilterAsHighlight;
	}


	public void setUseFilterAsHighlight(boolean useFilterAsHighlight) {
		this.useFilterAsHighlight = useFilterAsHighlight;
	}


	public boolean isUseCategoryButton() {
		return useCategoryButton;
	}


	public void setUseCategoryButton(boolean useCategoryButton) {
		this.useCategoryButton = useCategoryButton;
	}


	public boolean isUseFormInsteadOfAbstract() {
		return useFormInsteadOfAbstract;
	}


	public void setUseFormInsteadOfAbstract(boolean useFormInsteadOfAbstract) {
		this.useFormInsteadOfAbstract = useFormInsteadOfAbstract;
	}


	public boolean isUseGraphicalSchedule() {
		return useGraphicalSchedule;
	}


	public void setUseGraphicalSchedule(boolean useGraphicalSchedule) {
		this.useGraphicalSchedule = useGraphicalSchedule;
	}


	public boolean isUseSplash() {
		return useSplash;
	}


	public void setUseSplash(boolean useSplash) {
		this.useSplash = useSplash;
	}


	public boolean isUseInternalPushForEvent() {
		return useInternalPushForEvent;
	}


	public void setUseInternalPushForEvent(boolean useInternalPushForEvent) {
		this.useInternalPushForEvent = useInternalPushForEvent;
	}


	public boolean isUseInternalPushForEventForm() {
		return useInternalPushForEventForm;
	}


	public void setUseInternalPushForEventForm(boolean useInternalPushForEventForm) {
		this.useInternalPushForEventForm = useInternalPushForEventForm;
	}


	public boolean isUseUpdatedNotification() {
		return useUpdatedNotification;
	}


	public void setUseUpdatedNotification(boolean useUpdatedNotification) {
		this.useUpdatedNotification = useUpdatedNotification;
	}


	public boolean isUseProgramme() {
		return useProgramme;
	}


	public void setUseProgramme(boolean useProgramme) {
		this.useProgramme = useProgramme;
	}


	public boolean isUseExhibitorQuiz() {
		return useExhibitorQuiz;
	}


	public void setUseExhibitorQuiz(boolean useExhibitorQuiz) {
		this.useExhibitorQuiz = useExhibitorQuiz;
	}


	public boolean isUseCategoryColors() {
		return useCategoryColors;
	}


	public void setUseCategoryColors(boolean useCategoryColors) {
		this.useCategoryColors = useCategoryColors;
	}


	public boolean isUseAskModerator() {
		return useAskModerator;
	}


	public void setUseAskModerator(boolean useAskModerator) {
		this.useAskModerator = useAskModerator;
	}


	public boolean isUseFormPerEvent() {
		return useFormPerEvent;
	}


	public void setUseFormPerEvent(boolean useFormPerEvent) {
		this.useFormPerEvent = useFormPerEvent;
	}


	public boolean isUseSkipNotes() {
		return useSkipNotes;
	}


	public void setUseSkipNotes(boolean useSkipNotes) {
		this.useSkipNotes = useSkipNotes;
	}


	/**
	 * Null until setFont is called.
	 */
	public Typeface getFont() {
		return font;
	}


	public void setFont(Typeface font) {
		this.font = font;
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}
	
	
}
