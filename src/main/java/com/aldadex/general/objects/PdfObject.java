/*
 * Holds one programme entry (a talk, session or abstract) parsed from a property-list dictionary,
 * and formats its people, categories, room, type and time for display. The NSDictionary
 * constructor reads the plist keys into fields and builds the people lists and presentations;
 * toDictionary writes most of them back under the same keys. The time string "HH.MM-HH.MM" is the
 * shared state that getDuration, getStartOffset and the start and end hour and minute getters all
 * parse, so it must keep that shape. Author, co-author and moderator lists feed the many
 * name-joining getters, and getNameObjects rewrites each person's role tag as a side effect.
 * Equality is by id when either side has one, otherwise by field contents.
 */
package com.aldadex.general.objects;

import android.content.Context;

import com.aldadex.general.global.Global;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Serializable, and also usable as a Comparator that orders entries by their first author's "Last
 * First" name.
 */
public class PdfObject extends PlistObject implements Serializable, Comparator<PdfObject> {
	
	private static final long serialVersionUID = 1L;

	private String title;
	private ArrayList<LongShortCombo> categories;
	private String abstractUrl;
	private String pdfUrl;
	private String email;
	private String homepage;
	private LongShortCombo institution;
	private LongShortCombo room;
	private String roomId;
	/**
	 * Expected as "HH.MM-HH.MM"; the time getters split it on '-' and '.', so any other shape
	 * makes them throw.
	 */
	private String time;
	/**
	 * The short string of this combo drives the approval checks, the author/moderator choice and
	 * the role tags in getNameObjects.
	 */
	private LongShortCombo type;
	private String eInfo;

	/**
	 * Day offset from the congress start date; -1 (the dictionary constructor's default) means no
	 * day is shown by getDayAndTime.
	 */
	private int schemeDetail;

	// Unique ID of the PDF entry
	private int id;

	// ID of the block this entry belongs to
	private int blockId;

	// Defines if a counter is used for this abstract
	private boolean useCount;

	// Author and co-author entries
	private ArrayList<NameObject> authorsArray;
	private ArrayList<NameObject> coAuthorsArray;
	// Moderator entries
	private ArrayList<NameObject> moderatorsArray;

	private ArrayList<LongShortCombo> urls;
	private ArrayList<Presentation> presentations;
	/**
	 * Filled from roomId and room in the dictionary constructor when a room entry is accepted.
	 */
	private MapRoomObject mapRoom;

	private boolean isBreakoutSession;

	private boolean askModerator;

	/**
	 * Starts with empty strings and lists and a default time, so no getter meets a null list;
	 * schemeDetail is 0 here, unlike -1 in the dictionary constructor.
	 */
	public PdfObject(){
		title = "";
		category = new LongShortCombo();
		abstractUrl = "";
		email = "";
		homepage = "";
		institution = new LongShortCombo();
		room = new LongShortCombo();
		roomId = "";
		time = "08.00-16.00";
		type = new LongShortCombo();
		eInfo = "";

		schemeDetail = 0;
		id = -1;
		blockId = -1;
		useCount = false;

		categories = new ArrayList<LongShortCombo>();
		urls = new ArrayList<LongShortCombo>();
		presentations = new ArrayList<Presentation>();
		mapRoom = new MapRoomObject();
		authorsArray = new ArrayList<NameObject>();
		coAuthorsArray = new ArrayList<NameObject>();
		moderatorsArray = new ArrayList<NameObject>();
	}
	
	/**
	 * Shallow copy: the lists, combos and mapRoom are shared with the source, so adding a person
	 * to one entry's list also changes the other. The title is concatenated with "", so a null
	 * title becomes the text "null". isBreakoutSession is left at its default false.
	 */
	public PdfObject(PdfObject pdf){
		this.title = ""+pdf.title;
		this.category = pdf.category;
		this.abstractUrl = pdf.abstractUrl;
		this.email = pdf.email;
		this.homepage = pdf.homepage;
		this.institution = pdf.institution;
		this.room = pdf.room;
		this.roomId = pdf.roomId;
		this.time = pdf.time;
		this.type = pdf.type;
		this.eInfo = pdf.eInfo;
		this.pdfUrl = pdf.pdfUrl;
		this.schemeDetail = pdf.schemeDetail;

		this.id = pdf.id;
		this.blockId = pdf.blockId;
		this.useCount = pdf.useCount;
		this.categories = pdf.categories;
		this.urls = pdf.urls;
		this.presentations = pdf.presentations;
		this.mapRoom = pdf.mapRoom;
		this.askModerator = pdf.askModerator;

		this.authorsArray = pdf.authorsArray;
		this.coAuthorsArray = pdf.coAuthorsArray;
		this.moderatorsArray = pdf.moderatorsArray;
	}
	
	/**
	 * All fields get defaults first, so keys missing from the dictionary leave empty strings,
	 * empty lists, -1 ids and the "08.00-16.00" time.
	 */
	public PdfObject(NSDictionary dic){		
		title = "";                 	
		category = new LongShortCombo();            	
		abstractUrl = "";
		email = "";
		homepage = "";
		institution = new LongShortCombo();
		room = new LongShortCombo();
		roomId = "";
		time = "08.00-16.00";
		type = new LongShortCombo();
		eInfo = "";

		schemeDetail = -1;
		id = -1;
		blockId = -1;
		useCount = false;
		isBreakoutSession = false;

		askModerator = false;
		authorsArray = new ArrayList<NameObject>();
		coAuthorsArray = new ArrayList<NameObject>();
		moderatorsArray = new ArrayList<NameObject>();

		categories = new ArrayList<LongShortCombo>();
		urls = new ArrayList<LongShortCombo>();
		presentations = new ArrayList<Presentation>();
		mapRoom = new MapRoomObject();

		setId(getIntegerFromDic("pdfId",dic));
		setBlockId(getIntegerFromDic("blockID",dic));
		setAbstractUrl(getStringFromDic("abstract_URL",dic));
		setPdfUrl(getStringFromDic("pdfURL",dic));

		// Each optional value is read once for the addToDictionary check and read again for the
		// setter; the field changes only when that check passes.
		if(addToDictionary(getStringFromDic("art_title",dic))) setTitle(getStringFromDic("art_title",dic));

	    if(addToDictionary(getStringFromDic("e_info",dic)))seteInfo(getStringFromDic("e_info",dic));
	    if(addToDictionary(getStringFromDic("email",dic))) setEmail(getStringFromDic("email",dic));
	    if(addToDictionary(getStringFromDic("homepage",dic))) setHomepage(getStringFromDic("homepage",dic));

		if(addToDictionary(getStringFromDic("time",dic)))setTime(getStringFromDic("time",dic));
	    // roomID is read before the room entry so that mapRoom below receives the parsed room id,
	    // not the empty default.
	    if(addToDictionary(getStringFromDic("roomID",dic))) setRoomId(getStringFromDic("roomID",dic));
	    if(addToDictionary(getIntegerFromDic("scheme_detail",dic))) setSchemeDetail(getIntegerFromDic("scheme_detail",dic));

	    if(addToDictionary(getLongShortFromDic("room",dic))){
	    	setRoom(getLongShortFromDic("room",dic));
	    	mapRoom.setId(roomId);
	    	mapRoom.setRoom(room);
		}

	    if(addToDictionary(getLongShortFromDic("type",dic))) setType(getLongShortFromDic("type",dic));

	    // Category and URL arrays are taken whenever the key exists, with no addToDictionary
	    // check.
	    if(dic.objectForKey("category")!=null) setCategories(getLongShortsFromArray("category",dic));
	    if(dic.objectForKey("url_array")!=null) setUrls(getLongShortsFromArray("url_array",dic));

	    if(addToDictionary(getBooleanFromDic("showCounter",dic))) setUseCount(getBooleanFromDic("showCounter",dic));
	    if(addToDictionary(getBooleanFromDic("useAskModerator",dic))) setAskModerator(getBooleanFromDic("useAskModerator",dic));

		// Each element must be a dictionary; another plist type makes the cast throw
		// ClassCastException.
		if(dic.objectForKey("presentations")!=null){
			NSArray array = (NSArray)dic.objectForKey("presentations");
			for(int i = 0; i<array.count(); i++){
				addPresentation(new Presentation((NSDictionary)array.objectAtIndex(i)));
			}
		}

	    // The array index selects the setter in the switch below, so this order must stay in step
	    // with the case numbers.
	    String[] arrayNames = {"co_authors_array", "authors_array", "moderators_array"};

		for(int i=0; i<arrayNames.length; i++){
			
			// A missing key skips that list, leaving the empty list set above rather than null.
			if(dic.objectForKey(arrayNames[i])==null) continue;
			
			ArrayList<NameObject> list = new ArrayList<NameObject>();
			
			NSObject[] a1 = ((NSArray)dic.objectForKey(arrayNames[i])).getArray();
	    	for(int j = 0; j<a1.length; j++){
	    		
	    		NSDictionary dic1 = (NSDictionary)a1[j];
	    		list.add(new NameObject(dic1));
	    		
	    	}	
			
	    	switch(i){
	    	case 0:
	    		setCoAuthorsArray(list);
	    		break;
	    	case 1:
	    		setAuthorsArray(list);
	    		break;
	    	case 2:
	    		setModeratorsArray(list);
	    		break;
	    	}
	    	
		}
				
	}
	
	/**
	 * Any string containing "00.00-00.00" is replaced as a whole by "08.00-17.00"; other input is
	 * returned unchanged.
	 */
	private String modifyTime(String in){
		String ret = in;
		if(in.contains("00.00-00.00")){
			ret = "08.00-17.00";
		}
		return ret;
	}

	public String geteInfo() {
		return eInfo;
	}

	public void seteInfo(String eInfo) {
		this.eInfo = eInfo;
	}

	/**
	 * Joins every moderator as "First Last" separated by ", "; an empty list gives "".
	 */
	public String getModerator(){
		if(moderatorsArray!=null){
			String s = "";
			for(int i = 0; i<moderatorsArray.size(); i++){
				NameObject no = moderatorsArray.get(i);
				s+=no.getFirstName()+" "+no.getLastName();
				if(i!=moderatorsArray.size()-1){
					s+=", ";
				}
			}
			
			return s;
		}else{
			return "";
		}
	}

	public String getModeratorFirstLast(){
		if(moderatorsArray!=null){
			String s = "";
			for(int i = 0; i<moderatorsArray.size(); i++){
				NameObject no = moderatorsArray.get(i);
				s+=no.getFirstName()+" "+no.getLastName();
				if(i!=moderatorsArray.size()-1){
					s+=", ";
				}
			}

			return s;
		}else{
			return "";
		}
	}

	/**
	 * Like getModeratorFirstLast but appends the city after a space when it is non-empty, e.g.
	 * "Ann Lee Oslo, Bo Ek".
	 */
	public String getModeratorFirstLastCity(){
		if(moderatorsArray!=null){
			String s = "";
			for(int i = 0; i<moderatorsArray.size(); i++){
				NameObject no = moderatorsArray.get(i);
				s+=no.getFirstName()+" "+no.getLastName();
				if(no.getCity().length()!=0){
					s+=" "+no.getCity();
				}
				if(i!=moderatorsArray.size()-1){
					s+=", ";
				}
			}

			return s;
		}else{
			return "";
		}
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Uses only the first author; "#" is returned when there are none, which also makes such
	 * entries sort together in compare.
	 */
	public String getAuthorLastFirst() {
		String s = "#";
		if(authorsArray!=null && authorsArray.size()>0){
			NameObject no = authorsArray.get(0);
			s = no.getLastName()+" "+no.getFirstName();	
		}

		return s;
	}

	public String getAuthorFirstLast() {
		String s = "#";
		if(authorsArray!=null && authorsArray.size()>0){
			NameObject no = authorsArray.get(0);
			s = no.getFirstName()+" "+no.getLastName();
		}

		return s;
	}

	/**
	 * Returns "" rather than "#" when there is no author, and always adds a space before the city
	 * even if it is empty.
	 */
	public String getAuthorFirstLastCity() {
		String s = "";
		if(authorsArray!=null && authorsArray.size()>0){
			NameObject no = authorsArray.get(0);
			s = no.getFirstName()+" "+no.getLastName() + " " + no.getCity();
		}

		return s;
	}

	/**
	 * Entries of type "FF" show their first author; every other type shows the joined moderator
	 * names.
	 */
	public String getAuthorModerator() {
		if(type.getShortStr().equals("FF")){
			return getAuthorFirstLast();
		}else{
			return getModerator();
		}
	}
	
	/**
	 * Walks authors, then co-authors, then moderators, keeping only people flagged to show in the
	 * cell. The last two characters (the trailing ", ") are cut off, so "A, B, " becomes "A, B";
	 * with nobody selected the result is "".
	 */
	public String getPeopleToShowInCell() {
		
		ArrayList<ArrayList<NameObject>> lists = new ArrayList<ArrayList<NameObject>>();
		lists.add(authorsArray);
		lists.add(coAuthorsArray);
		lists.add(moderatorsArray);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i<lists.size(); i++){
			ArrayList<NameObject> currList = lists.get(i);
			for(int j = 0; j<currList.size(); j++){
				NameObject no = currList.get(j);
				if(no.getShowInCell()){
					sb.append(no.getFirstLastName() + ", ");
				}
			}
		}
		String ret = sb.toString();
		if(ret.length()>1){
			ret = ret.substring(0,ret.length()-2);
		}
		if(ret.length()==0){
			ret = "";
		}
		return ret;		
	}

	public String getPeopleToShowInCellLastFirst() {

		ArrayList<ArrayList<NameObject>> lists = new ArrayList<ArrayList<NameObject>>();
		lists.add(authorsArray);
		lists.add(coAuthorsArray);
		lists.add(moderatorsArray);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i<lists.size(); i++){
			ArrayList<NameObject> currList = lists.get(i);
			for(int j = 0; j<currList.size(); j++){
				NameObject no = currList.get(j);
				if(no.getShowInCell()){
					sb.append(no.getLastFirstName() + ", ");
				}
			}
		}
		String ret = sb.toString();
		if(ret.length()>1){
			ret = ret.substring(0,ret.length()-2);
		}
		// Unlike getPeopleToShowInCell, an empty result here becomes "#".
		if(ret.length()==0){
			ret = "#";
		}
		return ret;
	}
	
	
	/**
	 * Returns fresh combos rather than the stored ones, with "#" put in place of an empty long or
	 * short string; changing the result does not touch the entry.
	 */
	public ArrayList<LongShortCombo> getCategories() {
		ArrayList<LongShortCombo> ret = new ArrayList<LongShortCombo>();
		for(LongShortCombo ls : categories){
			LongShortCombo newLs = new LongShortCombo();
			if(ls.getLongStr().length()==0){
				newLs.setLongStr("#");
			}else{
				newLs.setLongStr(ls.getLongStr());
			}
			if(ls.getShortStr().length()==0){
				newLs.setShortStr("#");
			}else{
				newLs.setShortStr(ls.getShortStr());
			}
			ret.add(newLs);
		}
		return ret;
	}
	
	public void setCategories(ArrayList<LongShortCombo> list) {
		categories = list;
	}

	/**
	 * Skips categories with an empty long string, so ["Cardio", "", "Neuro"] gives "Cardio,
	 * Neuro"; the trailing ", " is cut off.
	 */
	public String getCategoriesLongText() {
		StringBuilder ret = new StringBuilder();
		for(LongShortCombo ls : categories){
			if(ls.getLongStr().length()!=0){
				ret.append(ls.getLongStr());
				ret.append(", ");
			}
		}
		String str = ret.toString();
		if(str.length()>1){
			str = str.substring(0,str.length()-2);
		}

		return str;
	}

	public String getCategoryFirstLongText() {

		for(LongShortCombo ls : categories){
			if(ls.getLongStr().length()!=0){
				return ls.getLongStr();
			}
		}

		return "";
	}

	/**
	 * Keeps only long names contained in the set; a null set yields "".
	 */
	public String getCategoriesLongTextWithSelected(HashSet<String> set) {
		StringBuilder ret = new StringBuilder();
		for(LongShortCombo ls : categories){
			if(ls.getLongStr().length()!=0){
				if(set!=null && set.contains(ls.getLongStr())){
					ret.append(ls.getLongStr());
					ret.append(", ");
				}
			}
		}
		String str = ret.toString();
		if(str.length()>1){
			str = str.substring(0,str.length()-2);
		}

		System.out.println("getCategoriesLongTextWithSelected(): "+str);

		return str;
	}

	public String getCategoryFirstLongTextWithSelected(HashSet<String> set) {

		for(LongShortCombo ls : categories){
			if(ls.getLongStr().length()!=0){
				if(set!=null && set.contains(ls.getLongStr())){
					return ls.getLongStr();
				}
			}
		}

		return "";
	}


	public String getCategoriesShortText() {
		StringBuilder ret = new StringBuilder();
		for(LongShortCombo ls : categories){
			if(ls.getShortStr().length()!=0){
				ret.append(ls.getShortStr());
				ret.append(", ");
			}
		}
		String str = ret.toString();
		if(str.length()>1){
			str = str.substring(0,str.length()-2);
		}

		return str;
	}
	
	/**
	 * Unlike getCategoryFirstLongTextWithSelected, this does not skip empty long strings, so a set
	 * containing "" can match one.
	 */
	public String getFirstCategoryWithSelected(HashSet<String> set){
		for(LongShortCombo ls : categories){
			if(set!=null && set.contains(ls.getLongStr())){
				return ls.getLongStr();
			}
		}
		
		return "";
	}
	
	/**
	 * Order-sensitive: the same categories in a different order compare unequal.
	 */
	public boolean compareCategories(PdfObject pdf){
		if(categories.size()==pdf.categories.size()){
			for(int i = 0; i<categories.size(); i++){
				if(!categories.get(i).equals(pdf.categories.get(i))) return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Single category combo, compared in equals and printed in fullString but not written by
	 * toDictionary.
	 */
	private LongShortCombo category;
	
	public ArrayList<LongShortCombo> getUrls() {
		return urls;
	}
	
	public void setUrls(ArrayList<LongShortCombo> urls) {
		this.urls = urls;
	}
	
	public String getAbstractUrl() {
		return abstractUrl;
	}
	
	public void setAbstractUrl(String abstractUrl) {
		this.abstractUrl = abstractUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}
	
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getHomepage() {
		return homepage;
	}
	
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	
	public String getInstitution() {
		return institution.getLongStr();
	}
	
	/**
	 * The array must hold at least two elements, long string first and short second.
	 */
	public void setInstitution(String[] longShort) {
		this.institution = new LongShortCombo(longShort[0],longShort[1]);
	}

	/**
	 * An empty long room name is shown as "#".
	 */
	public String getRoom() {
		return (room.getLongStr().length()==0)?"#":room.getLongStr();
	}

	public String getRoomShort() {
		return (room.getShortStr().length()==0)?"#":room.getShortStr();
	}

	public void setRoom(String[] longShort) {
		this.room = new LongShortCombo(longShort[0],longShort[1]);
	}
	
	public void setRoom(LongShortCombo longShort) {
		this.room = longShort;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Returns the raw short type, possibly "", unlike getTypeShort which substitutes "#".
	 */
	public String getType() {
		return type.getShortStr();
	}

	public String getAuthorType() {
		return type.getLongStr();
	}

	public String getSingleAuthorType() {
		return (type.getLongStr().length()==0)?"#":type.getLongStr();
	}

	public String getAbstractType() {
		return (type.getLongStr().length()==0)?"#":type.getLongStr();
	}

	public String getTypeShort() {
		return (type.getShortStr().length()==0)?"#":type.getShortStr();
	}
	
	public void setType(String[] longShort) {
		this.type = new LongShortCombo(longShort[0],longShort[1]);
	}

	public void setType(LongShortCombo longShort) {
		this.type = longShort;
	}
	
	public int getSchemeDetail() {
		return schemeDetail;
	}
	
	public void setSchemeDetail(int schemeDetail) {
		this.schemeDetail = schemeDetail;
	}
	
	// Date of the congress start day plus schemeDetail days, formatted as "d MMMM"
	private String getDayFromSchemeDetail(Context c){
		String s;
		if(schemeDetail==-1){
			s = "";
		}else{
			// Requires the application context to be the Global class; the start date must parse
			// as "yyyy-MM-dd", and a ParseException leaves s as "".
			Global appState = (Global) c.getApplicationContext();
			String dateString =  appState.getCL().getStartDate();
			s = "";
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Adds schemeDetail days to the start date, so an offset of 2 names the third
				// congress day.
				cal.add(Calendar.DAY_OF_MONTH, schemeDetail);
				Date newDate = cal.getTime();
				SimpleDateFormat parserSDF = new SimpleDateFormat("EEEE", Locale.getDefault());
				String dayName = parserSDF.format(newDate);
				dayName = (Character.toUpperCase(dayName.charAt(0)) + ((dayName.length() > 1) ? dayName.substring(1) : ""));

				parserSDF = new SimpleDateFormat("d MMMM", Locale.getDefault());
				s = parserSDF.format(newDate);
	  		} catch (ParseException e) {
				e.printStackTrace();
			}	
		}
		return s;
	}
	
	/**
	 * Without a resolvable day only the time is returned; otherwise the day and time are joined by
	 * a space.
	 */
	public String getDayAndTime(Context c) {
		String day = getDayFromSchemeDetail(c);
		if(day.length()==0){
			return getTime();
		}else{
			return getDayFromSchemeDetail(c)+" "+getTime();
		}
	}
	
	public ArrayList<NameObject> getCoAuthorsArray() {
		return coAuthorsArray;
	}
	
	public void setCoAuthorsArray(ArrayList<NameObject> coAuthorsArray) {
		this.coAuthorsArray = coAuthorsArray;
	}
	
	public void addCoAuthorToCoAuthorArray(NameObject no){
		coAuthorsArray.add(no);
	}
	
	public ArrayList<NameObject> getAuthorsArray() {
		return authorsArray;
	}
	
	public void setAuthorsArray(ArrayList<NameObject> authorsArray) {
		this.authorsArray = authorsArray;
	}
	
	public void addAuthorToAuthorArray(NameObject no){
		authorsArray.add(no);
	}
	
	public ArrayList<NameObject> getModeratorsArray() {
		return moderatorsArray;
	}
	
	public void setModeratorsArray(ArrayList<NameObject> moderatorsArray) {
		this.moderatorsArray = moderatorsArray;
	}
	
	public void addModeratorToModeratorArray(NameObject no){
		moderatorsArray.add(no);
	}

	public boolean isAskModerator() {
		return askModerator;
	}

	public void setAskModerator(boolean askModerator) {
		this.askModerator = askModerator;
	}

	/**
	 * Searches authors, then co-authors, then moderators and returns the first person with that
	 * id, or null if none matches.
	 */
	public NameObject getPersonWithId(int id){
		
		for(NameObject no : authorsArray){
			if(no.getId()==id){
				return no;
			}
		}
		
		for(NameObject no : coAuthorsArray){
			if(no.getId()==id){
				return no;
			}
		}
		
		for(NameObject no : moderatorsArray){
			if(no.getId()==id){
				return no;
			}
		}
		
		return null;
		
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public boolean getUseCount() {
        return useCount;
    }

    public void setUseCount(boolean useCount) {
        this.useCount = useCount;
    }

	/**
	 * Includes only people with an empty subject and both names present, so subject-holding
	 * session people from getSessionInfo are left out here.
	 */
	public String getAuthorsAndCoAuthors(){

		StringBuilder sb = new StringBuilder();

		System.out.println("authorsArray: " + authorsArray);

		if(authorsArray!=null && authorsArray.size() > 0){
			for(int i = 0; i < authorsArray.size(); i++){
				NameObject no = authorsArray.get(i);
				if(no.getSubject().length()==0 && no.getFirstName().length() != 0 && no.getLastName().length() != 0) {
					sb.append(no.getFirstName() + " " + no.getLastName());
					if(no.getCity().length()!=0){
						sb.append(" " + no.getCity());
					}
					sb.append(", ");
				}
			}
		}

		System.out.println("curr: " + sb.toString());

		System.out.println("coAuthorsArray: " + coAuthorsArray);

		if(coAuthorsArray!=null && coAuthorsArray.size() > 0) {
			for (int i = 0; i < coAuthorsArray.size(); i++) {
				NameObject no = coAuthorsArray.get(i);
				if (no.getSubject().length()==0 && no.getFirstName().length() != 0 && no.getLastName().length() != 0) {
					sb.append(no.getFirstName() + " " + no.getLastName());
					if(no.getCity().length()!=0){
						sb.append(" " + no.getCity());
					}
					sb.append(", ");
				}
			}
		}

		// The text ends in ", "; trim removes the space and the substring removes the comma, so
		// "Ann Lee Oslo, " becomes "Ann Lee Oslo". An empty builder stays "".
		String ret = sb.toString().trim();


		if(ret.length() > 1) ret = ret.substring(0, ret.length()-1);

		return ret;
	}

	/**
	 * Sets the role tag on the stored NameObject instances, not on copies: co-authors get "C",
	 * authors get "L" when the entry type is "S" or "FS" and "A" otherwise, and moderators get
	 * "M". The returned order is co-authors, authors, moderators.
	 */
	public ArrayList<NameObject> getNameObjects(){
		ArrayList<NameObject> nl = new ArrayList<NameObject>();
		if(coAuthorsArray!=null) {
			for (NameObject no : coAuthorsArray) {
				no.setType("C");
				nl.add(no);
			}
		}
		if(authorsArray!=null) {
			for (NameObject no : authorsArray) {
				if(getType().equals("S")||getType().equals("FS")){
					no.setType("L");
				}else{
					no.setType("A");
				}
				nl.add(no);
			}
		}
		if(moderatorsArray!=null) {
			for (NameObject no : moderatorsArray) {
				no.setType("M");
				nl.add(no);
			}
		}
		return nl;
	}

	/**
	 * Groups authors that carry a subject under a heading per subject; consecutive people with the
	 * same subject are joined by "; ". Subjects X, X, Y give "X\nA; B\n\nY\nC" in plain mode, with
	 * <br> tags in HTML mode. Authors without a subject are skipped and do not end a group.
	 */
	public String getSessionInfo(boolean html){
		String ret = "";

		String lastSubject = "";

		for(int i = 0; i<authorsArray.size(); i++){
			NameObject no = authorsArray.get(i);
			if(no.getSubject().length()!=0) {
				if (no.getSubject().equals(lastSubject)) {
					ret += "; " + no.getFirstLastCityInstitution();
				} else {
					if (lastSubject.length() > 0) {
						if(html) {
							ret += "<br><br>";
						}else{
							ret += "\n\n";
						}
					}
					if(html){
						ret += no.getSubject()+"<br>";
					}else {
						ret += no.getSubject()+"\n";
					}
					ret += no.getFirstLastCityInstitution();
				}
				lastSubject = no.getSubject();
			}
		}

		if(ret.endsWith("; ")){
			ret = ret.substring(0,ret.length()-2);
		}

		return ret;
	}
	
	public int getDuration(){
		
		// A time with no '-' or no '.' throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		String[] split = time.split("-");
		String[] split1 = split[0].split(Pattern.quote("."));
		String[] split2 = split[1].split(Pattern.quote("."));
		int startH = Integer.parseInt(split1[0]);
		int endH = Integer.parseInt(split2[0]);
		// An end hour before the start hour is taken as past midnight: "22.30-01.15" gives
		// (25-22)*60 - 30 + 15 = 165 minutes, and the default "08.00-16.00" gives 480.
		if(endH<startH) endH+=24;
		int startM = Integer.parseInt(split1[1]);
		int endM = Integer.parseInt(split2[1]);		
		int diffM = (endH - startH)*60 - startM + endM;
		
		return diffM;
	}
	
	public int getStartOffset(double zoom){
		
		String[] split = time.split("-");
		String[] split1 = split[0].split(Pattern.quote("."));		
		int startH = Integer.parseInt(split1[0]);		
		int startM = Integer.parseInt(split1[1]);		
		int startMin = startH*60 + startM;
		
		// Start minutes since midnight scaled by zoom and truncated: "09.30" is 570 minutes, and
		// zoom 2.0 gives 1140.
		int offset = (int)(startMin * zoom);
		
		return offset;
	}

	public int getStartHour(){
		String[] split = time.split("-");
		String[] split1 = split[0].split(Pattern.quote("."));		
		return Integer.parseInt(split1[0]);
	}

	public int getStartMinute(){
		String[] split = time.split("-");
		String[] split1 = split[0].split(Pattern.quote("."));		
		return Integer.parseInt(split1[1]);
	}

	public int getEndHour(){
		String[] split = time.split("-");
		String[] split1 = split[1].split(Pattern.quote("."));		
		int temp = Integer.parseInt(split1[0]);
		// Same past-midnight rule as getDuration, so an end hour of 1 after a start hour of 22 is
		// returned as 25.
		if(temp <  getStartHour()){
			temp += 24;
		}
		return temp;
	}

	public int getEndMinute(){
		String[] split = time.split("-");
		String[] split1 = split[1].split(Pattern.quote("."));		
		return Integer.parseInt(split1[1]);
	}

	public MapRoomObject getMapRoom() {
		return mapRoom;
	}

	public void setMapRoom(MapRoomObject mapRoom) {
		this.mapRoom = mapRoom;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	public void addPresentation(Presentation pres){
		presentations.add(pres);
	}
	
	/**
	 * Uses getTypeShort, so an empty type counts as "#" and is approved; types starting "B-" or
	 * equal to FF, P, PU or AVH are not.
	 */
	public boolean isSchemeApproved(){
		
		return !(getTypeShort().startsWith("B-") ||
				getTypeShort().equals("FF") ||
				getTypeShort().equals("P") ||
				getTypeShort().equals("PU") || 
				getTypeShort().equals("AVH"));	
	}
	
	/**
	 * True when an abstract URL exists or the raw short type is one of the listed types, whose
	 * entries count as approved without an abstract.
	 */
	public boolean isAbstractApproved(){
		
		return getAbstractUrl().length() != 0 || 
				getType().equals("FF") || 
                getType().equals("P") ||
				getType().equals("PU") || 
				getType().equals("AVH") || 
				getType().equals("B-MED");
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof PdfObject){
			PdfObject pdfIn = (PdfObject)o;
			// If either side has an id, only the ids are compared, so id 5 never equals an entry
			// with id -1; field contents are compared only when both ids are -1.
			if(id != -1 || pdfIn.id != -1){
				return id == pdfIn.id;
			}else{
				return title.equals(pdfIn.title) &&
				abstractUrl.equals(pdfIn.abstractUrl) &&
				authorsArray.equals(pdfIn.authorsArray) &&
				category.equals(pdfIn.category) &&
				coAuthorsArray.equals(pdfIn.coAuthorsArray) &&
				eInfo.equals(pdfIn.eInfo) &&
				email.equals(pdfIn.email) &&
				homepage.equals(pdfIn.homepage) &&
				institution.equals(pdfIn.institution) &&
				moderatorsArray.equals(pdfIn.moderatorsArray) &&
				room.equals(pdfIn.room) &&
				schemeDetail == pdfIn.schemeDetail &&
				time.equals(pdfIn.time) &&
				type.equals(pdfIn.type); 		
			}	
		}else if(o instanceof Holder){
			Holder holder = (Holder)o;
			// An entry also equals a Holder whose event id matches this id.
			return this.id == holder.getEventId();
		}else{
			return false;
		}
	}

	@Override
	public int compare(PdfObject pdf1, PdfObject pdf2) {
		if(pdf1.getAuthorLastFirst().equals(pdf2.getAuthorLastFirst())){
			return 0;
		}else{
			return pdf1.getAuthorLastFirst().compareTo(pdf2.getAuthorLastFirst());
		}
	}
	
	@Override
	public String toString(){
		return ""+title;
	}
	
	/**
	 * Joins the main fields and every person's fullString into one lowercased string. It calls
	 * getNameObjects, so the people's role tags are rewritten each time. Room, type and the
	 * preceding fields are appended with no separator between them.
	 */
	public String fullString(){
		
		StringBuilder sb=new StringBuilder();
		    	
    	sb.append(title+" "+category+" "+email+" "+homepage+" "+institution+" "+time+" "+eInfo);
    	sb.append(getRoom());
    	sb.append(getType());
    	ArrayList<NameObject> nameObjects = getNameObjects();
    	
    	for(NameObject no : nameObjects){
    		sb.append(no.fullString());
    	}
	
		return sb.toString().toLowerCase();
	}
	
	/* toDictionary()
	 * creates the NSDictionary object with the values of this entry.
	 * return NSDictionary dic: A dictionary with all values in it.
	 */
	public NSDictionary toDictionary(){

		NSDictionary dic = new NSDictionary();

		dic.put("abstract_URL", abstractUrl);
		dic.put("pdfURL",pdfUrl);
		dic.put("art_title",title);
		// NSArray is sized first and filled by index, so counts match the lists exactly.
		NSArray categoryArray = new NSArray(categories.size());
		for(int i=0; i<categoryArray.count(); i++){
			categoryArray.setValue(i, categories.get(i).toDictionary());
		}
		dic.put("category", categoryArray);
		dic.put("e_info", eInfo);
		dic.put("email", email);
		dic.put("homepage", homepage);
		dic.put("institution", institution.toDictionary());
		// Keys match those the NSDictionary constructor reads, so those fields survive a round
		// trip; blockId, roomId, urls, the counter and ask-moderator flags and presentations are
		// not written, and institution is written though the constructor does not read it.
		dic.put("pdfId", id);
		dic.put("room", room.toDictionary());
		dic.put("scheme_detail", schemeDetail);
		dic.put("time", time);
		dic.put("type", type.toDictionary());

		NSArray authors = new NSArray(authorsArray.size());

		for(int i=0; i<authors.count(); i++){
			NameObject no = authorsArray.get(i);
			authors.setValue(i, no.toDictionary());
		}

		dic.put("authors_array", authors);

		NSArray coAuthors = new NSArray(coAuthorsArray.size());
		for(int i=0; i<coAuthors.count(); i++){
			NameObject no = coAuthorsArray.get(i);
			coAuthors.setValue(i, no.toDictionary());
		}

		dic.put("co_authors_array", coAuthors);

		NSArray moderators = new NSArray(moderatorsArray.size());
		for(int i=0; i<moderators.count(); i++){
			NameObject no = moderatorsArray.get(i);
			moderators.setValue(i, no.toDictionary());
		}

		dic.put("moderators_array", moderators);

		return dic;

	}

	/**
	 * Compares content while ignoring id, blockId, email and homepage; room is compared via
	 * getRoom, so an empty room name and "#" match, and categories are compared in order.
	 */
	public boolean otherAttributesEqual(PdfObject rhs){

		return this.getAuthorsArray().equals(rhs.getAuthorsArray()) &&
				this.getCoAuthorsArray().equals(rhs.getCoAuthorsArray()) &&
				this.getModeratorsArray().equals(rhs.getModeratorsArray()) &&
				this.getTime().equals(rhs.getTime()) &&
				this.getRoom().equals(rhs.getRoom()) &&
				this.compareCategories(rhs) &&
				this.getAbstractUrl().equals(rhs.getAbstractUrl()) &&
				this.getInstitution().equals(rhs.getInstitution()) &&
				this.getType().equals(rhs.getType()) &&
				this.getTitle().equals(rhs.getTitle()) &&
				this.getSchemeDetail() == rhs.getSchemeDetail() &&
				this.geteInfo().equals(rhs.geteInfo());

	}

}
