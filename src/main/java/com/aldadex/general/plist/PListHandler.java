/*
 * Parses property-list files into the app's configuration and content objects, and hands the file
 * paths they reference to the shared Global state as download jobs. A constructor parses the whole
 * file or stream once into rootNode. Each parse method then casts that root to the shape it
 * expects and walks it into model objects: a dictionary for settings and home config, an array for
 * the rest. On a fresh handler, a parse method whose expected shape does not match the root
 * returns null instead of throwing. Besides returning a result, most methods call
 * appState.addDownloadJob, and some store further results in appState. getDownloads reads rootDic,
 * so parseSettings or parseHomeConfigList must run before it.
 */
package com.aldadex.general.plist;

import android.graphics.Typeface;

import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashClick;
import com.aldadex.general.splashScreen.SplashConfig;
import com.aldadex.general.splashScreen.SplashEntry;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PListHandler {
		
	/**
	 * The parsed plist tree, or null when parsing failed; every parse method starts from it.
	 */
	private NSObject rootNode;
	/**
	 * Array view of rootNode, set by the array-based parse methods; a failed cast leaves its
	 * earlier value in place.
	 */
	private NSArray rootArray;
	/**
	 * Dictionary view of rootNode, set by parseSettings and parseHomeConfigList and later reread
	 * by getDownloads.
	 */
	private NSDictionary rootDic;
	/**
	 * Receives download jobs and side results such as map room ids, and supplies the assets for
	 * font loading.
	 */
	private Global appState;
	
	/**
	 * Any parse failure is caught and printed, leaving rootNode null, so every parse method later
	 * returns null instead of throwing.
	 */
	public PListHandler(File plistFile, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(plistFile);
		} catch (IOException e) {
			rootNode = null;
			e.printStackTrace();
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads from a stream instead of a file; on failure rootNode keeps its default null, with the
	 * same outcome as the file constructor.
	 */
	public PListHandler(InputStream is, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public NSObject getRootNode() {
		return rootNode;
	}
	
	/**
	 * Builds a ConfigList from the root dictionary's Booleans, Conference, DownloadThis,
	 * CategoryColors, iosFonts and Credentials sections and the top-level DefaultEmailText,
	 * queuing DownloadThis entries as it goes; returns null when no dictionary root is available.
	 */
	public ConfigList parseSettings() {
		System.out.println("-------- parseSettings()");
		try {
			// If the root is an array, the ClassCastException is caught and rootDic keeps its
			// earlier value, which is null on a fresh handler.
			rootDic = (NSDictionary) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootDic == null) {
			return null;
		} else {
			ConfigList cl = new ConfigList();
			
			// Without a Booleans section the setters are skipped and ConfigList keeps its own
			// starting values; a missing key inside the section reads as false.
			NSDictionary boolDic = (NSDictionary)rootDic.objectForKey("Booleans");
			if (boolDic != null) {
				cl.setUseFilter(getBooleanFromDic("useFilter",boolDic));
				cl.setUseFilterAsHighlight(getBooleanFromDic("useFilterAsHighlight",boolDic));
				cl.setUseCategoryButton(getBooleanFromDic("useCategoryButton",boolDic));
				cl.setUseFormInsteadOfAbstract(getBooleanFromDic("useFormInsteadOfAbstracts",boolDic));
				cl.setUseGraphicalSchedule(getBooleanFromDic("useGraphicalSchedule",boolDic));
				cl.setUseSplash(getBooleanFromDic("useSplash",boolDic));
				cl.setUseInternalPushForEvent(getBooleanFromDic("useInternalPushForEvent",boolDic));
				cl.setUseInternalPushForEventForm(getBooleanFromDic("useInternalPushForEventForm",boolDic));
				cl.setUseUpdatedNotification(getBooleanFromDic("useUpdatedNotifications",boolDic));
				cl.setUseProgramme(getBooleanFromDic("useProgramme",boolDic));
				cl.setUseExhibitorQuiz(getBooleanFromDic("useExhibitorQuiz",boolDic));
				cl.setUseCategoryColors(getBooleanFromDic("useCategoryColors",boolDic));
				cl.setUseAskModerator(getBooleanFromDic("useAskModerator",boolDic));
				cl.setUseFormPerEvent(getBooleanFromDic("useFormPerEvent",boolDic));
				cl.setUseSkipNotes(getBooleanFromDic("useSkipNotes",boolDic));
			}
			
			// The Conference section, with its StartDate and EndDate keys, must be present,
			// because they are read without null checks; ID, ServerCreds and Title fall back to
			// "".
			NSDictionary confDic = (NSDictionary) rootDic.objectForKey("Conference");
			cl.setStartDate(confDic.objectForKey("StartDate").toString());
			cl.setEndDate(confDic.objectForKey("EndDate").toString());
			cl.setId(getStringFromDic("ID", confDic));
			cl.setServerCreds(getStringFromDic("ServerCreds", confDic));
			cl.setTitle(getStringFromDic("Title", confDic));
			
			// DownloadThis is required as well, and each entry's text is queued unchanged as a
			// download job.
			NSArray down = (NSArray) rootDic.objectForKey("DownloadThis");
			for (int i=0; i < down.count();i++) {
				appState.addDownloadJob(down.objectAtIndex(i).toString());
			}
			
			// Optional; each entry is a dictionary whose longStr is the category name and whose
			// shortStr is its color string.
			NSArray ccArray = (NSArray) rootDic.objectForKey("CategoryColors");
			if (ccArray != null) {
				for (int i=0; i < ccArray.count();i++) {
					NSDictionary dic = (NSDictionary) ccArray.objectAtIndex(i);
					String name = dic.objectForKey("longStr").toString();
					String color = dic.objectForKey("shortStr").toString();
					
					cl.addCategoryColor(name, color);
				}
			}
			
			// Only the Default key is used; an empty or missing value leaves the ConfigList font
			// unset.
			NSDictionary fontDic = (NSDictionary) rootDic.objectForKey("iosFonts");
			if (fontDic != null) {
				if (getStringFromDic("Default",fontDic).length() > 0) {
					String name = getStringFromDic("Default",fontDic);
					// The name may be given with or without the extension: "MyFont" becomes
					// "MyFont.ttf", and "MyFont.ttf" is used unchanged.
					if (!name.endsWith(".ttf")) {
						name+=".ttf";
					}
					Typeface tf = Typeface.createFromAsset(appState.getAssets(),name);
					if (tf != null) {
						cl.setFont(tf);
					}
				}
			}
			
			NSDictionary credentials = (NSDictionary) rootDic.objectForKey("Credentials");
			if (credentials != null) {
				cl.setUsername(getStringFromDic("conf_username",credentials));
				cl.setPassword(getStringFromDic("conf_password",credentials));
				System.out.println("cl_user: " + cl.getUsername());
			}
			// Read from the root dictionary itself rather than from a section, so a missing key
			// gives "".
			cl.setDefaultEmailText(getStringFromDic("DefaultEmailText",rootDic));
			return cl;
		}
	}
	
	/**
	 * Rereads DownloadThis without calling appState, giving the same paths that parseSettings
	 * queued; rootDic must already be set by parseSettings or parseHomeConfigList.
	 */
	public ArrayList<String> getDownloads() {
		ArrayList<String> ret = new ArrayList<String>();
		NSArray down = (NSArray) rootDic.objectForKey("DownloadThis");
		for (int i=0; i < down.count();i++) {
			ret.add(down.objectAtIndex(i).toString());
		}
		return ret;
	}

	/**
	 * Turns each dictionary of the root array into a PdfObject and queues the non-empty photo of
	 * each of its authors.
	 */
	public ArrayList<PdfObject> parseAbstractList() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<PdfObject> scheme = new ArrayList<PdfObject>();
			for (int i=0;i<rootArray.count();i++) {
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				PdfObject pdf = new PdfObject(dic);
				// A new set is made for each abstract, so a photo is dropped only when it repeats
				// among one abstract's authors; a photo shared by two abstracts is passed to
				// addDownloadJob once for each of them.
				HashSet<String> started = new HashSet<String>();
				for (NameObject no:pdf.getAuthorsArray()) {
					if (no.getPhoto().length() > 0 && !started.contains(no.getPhoto())) {
						started.add(no.getPhoto());
						appState.addDownloadJob(no.getPhoto());
					}
				}
				scheme.add(pdf);
			}
			
			return scheme;
		}
	}
	
	/**
	 * A missing key gives "", so callers can use length() or startsWith without null checks; a
	 * present value of any type is turned into text through toString.
	 */
	protected String getStringFromDic(String key, NSDictionary dic){
		if (dic.objectForKey(key) != null) {
			return dic.objectForKey(key).toString();
		} else {
			return "";
		}
	}
	
	/**
	 * A null dictionary or a missing key gives false; a present value must be an NSNumber, or the
	 * cast throws ClassCastException.
	 */
	protected boolean getBooleanFromDic(String key, NSDictionary dic){
		if ((dic == null) || (dic.objectForKey(key) == null)) {
			return false;
		} else {
			return((NSNumber)dic.objectForKey(key)).boolValue();
		}
	}
	
	/**
	 * -1 marks a missing key; for example, parseUnconferenceList stores -1 for an entry without
	 * attenders.
	 */
	protected int getIntegerFromDic(String key, NSDictionary dic){
		if (dic.objectForKey(key) == null) {
			return -1;
		} else {
			return((NSNumber)dic.objectForKey(key)).intValue();
		}
	}
	
	/**
	 * A missing key gives 0, which parseHomeConfigList uses as a zero button offset.
	 */
	protected double getDoubleFromDic(String key, NSDictionary dic) {
		if (dic.objectForKey(key) == null) {
			return 0;
		} else {
			return((NSNumber)dic.objectForKey(key)).doubleValue();
		}
	}
	
	/**
	 * Returns null for a missing key, so a caller can tell absence apart from a stored zero.
	 */
	protected NSNumber getNumberFromDic(String key, NSDictionary dic) {
		if (dic.objectForKey(key) == null) {
			return null;
		} else {
			return((NSNumber)dic.objectForKey(key));
		}
	}
	
	/**
	 * Parses the root array into map rooms and replaces the app's set of map room ids with the
	 * non-empty ids seen; repeated ids collapse in the set, while the list keeps every entry.
	 */
	public ArrayList<MapRoomObject> parseMapRoomList() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray != null) {
			ArrayList<MapRoomObject> mapList = new ArrayList<MapRoomObject>();
			HashSet<String> mapRoomIds = new HashSet<String>();
			for (int i=0; i < rootArray.count();i++) {
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				MapRoomObject mo = new MapRoomObject(dic);
				mapList.add(mo);
				if (mo.getId().length()>0) {
					mapRoomIds.add(mo.getId());
				}
			}
			appState.setMapRoomIds(mapRoomIds);
			return mapList;
		} else {
			return null;
		}
	}
	
	/**
	 * Each map with a non-empty file path has that path queued for download.
	 */
	public ArrayList<MapObject> parseMapList() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<MapObject> mapList = new ArrayList<MapObject>();
			
			for (int i=0; i < rootArray.count();i++) {
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				MapObject mo = new MapObject(dic);
				mapList.add(mo);
				if (mo.getFile().length()>0) {
					appState.addDownloadJob(mo.getFile());
				}
			}
			
			return mapList;
		}
	}
	
	/**
	 * Builds each ExhibitorObject key by key, with "" for any missing key, and queues non-empty
	 * logos and mini logos after the object is added.
	 */
	public ArrayList<ExhibitorObject> parseExhibitorList() {
		
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<ExhibitorObject> exhList = new ArrayList<ExhibitorObject>();
			for (int i=0;i<rootArray.count();i++) {
				ExhibitorObject exh = new ExhibitorObject();
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				exh.setTitle(getStringFromDic("title",dic));
				exh.setSlogan(getStringFromDic("slogan",dic));
				exh.setE_info(getStringFromDic("e_info",dic));
				exh.setRoom(getStringFromDic("room",dic));
				exh.setRoomId(getStringFromDic("roomID",dic));
				exh.setType(getStringFromDic("type",dic));
				exh.setCategory(getStringFromDic("category",dic));
				exh.setLogo(getStringFromDic("logo",dic));
				exh.setMini_logo(getStringFromDic("mini_logo",dic));
				exh.setProduct_pdf(getStringFromDic("product_pdf",dic));
				exh.setFullscreen_image(getStringFromDic("fullscreen_image",dic));
				exh.setMovie_clip(getStringFromDic("movie_clip",dic));
				exh.setEmail(getStringFromDic("email",dic));
				exh.setHomepage(getStringFromDic("homepage",dic));
				exh.setExhibitor_id(getStringFromDic("exhibitor_id",dic));
				
				// contact_array is optional; without it the exhibitor still gets an empty list
				// rather than null.
				NSArray contactArray = (NSArray) dic.objectForKey("contact_array");
				ArrayList<LongShortCombo> conArray = new ArrayList<LongShortCombo>();
				if (contactArray != null) {
					for (int j = 0; j < contactArray.count(); j++) {
						NSDictionary conDic = ((NSDictionary)contactArray.objectAtIndex(j));
						LongShortCombo ls = new LongShortCombo();
						ls.setLongStr(getStringFromDic("longStr",conDic));
						ls.setShortStr(getStringFromDic("shortStr",conDic));
						conArray.add(ls);
					}
				}
				exh.setContact_array(conArray);
				
				exhList.add(exh);
				if (exh.getLogo().length()!=0) {appState.addDownloadJob(exh.getLogo());}
				if (exh.getMiniLogo().length()!=0) {appState.addDownloadJob(exh.getMiniLogo());}
			}
			
			return exhList;
		}
	}
	
	/**
	 * Reads the same exhibitor-shaped dictionaries for about pages, without roomID; for some types
	 * the room key carries a path instead of a room name.
	 */
	public ArrayList<ExhibitorObject> parseAboutInfoList() {
		
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<ExhibitorObject> aboutList = new ArrayList<ExhibitorObject>();
			for (int i=0;i<rootArray.count();i++) {
				ExhibitorObject exh = new ExhibitorObject();
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				exh.setTitle(getStringFromDic("title",dic));
				exh.setSlogan(getStringFromDic("slogan",dic));
				exh.setE_info(getStringFromDic("e_info",dic));
				exh.setRoom(getStringFromDic("room",dic));
				exh.setType(getStringFromDic("type",dic));
				exh.setCategory(getStringFromDic("category",dic));
				exh.setLogo(getStringFromDic("logo",dic));
				exh.setMini_logo(getStringFromDic("mini_logo",dic));
				exh.setProduct_pdf(getStringFromDic("product_pdf",dic));
				exh.setFullscreen_image(getStringFromDic("fullscreen_image",dic));
				exh.setMovie_clip(getStringFromDic("movie_clip",dic));
				exh.setEmail(getStringFromDic("email",dic));
				exh.setHomepage(getStringFromDic("homepage",dic));
				exh.setExhibitor_id(getStringFromDic("exhibitor_id",dic));
				if (exh.getLogo().length()!=0) {appState.addDownloadJob(exh.getLogo());}
				if (exh.getMiniLogo().length()!=0) {appState.addDownloadJob(exh.getMiniLogo());}
				// For types L, HTML, PDF, F and PEOPLE the room value is queued as a download job;
				// for other types it is only kept as text.
				if ((exh.getType().equals("L")) || (exh.getType().equals("HTML")) || (exh.getType().equals("PDF")) || (exh.getType().equals("F")) || (exh.getType().equals("PEOPLE"))) {
					appState.addDownloadJob(exh.getRoom());
				}
				
				NSArray contactArray = (NSArray) dic.objectForKey("contact_array");
				ArrayList<LongShortCombo> conArray = new ArrayList<LongShortCombo>();
				if (contactArray != null) {
					for (int j = 0; j < contactArray.count(); j++) {
						NSDictionary conDic = ((NSDictionary)contactArray.objectAtIndex(j));
						LongShortCombo ls = new LongShortCombo();
						ls.setLongStr(getStringFromDic("longStr",conDic));
						ls.setShortStr(getStringFromDic("shortStr",conDic));
						conArray.add(ls);
					}
				}
				exh.setContact_array(conArray);
				
				// This one exact room value is not added to the list. Its first "/" is stripped,
				// so "/humor_outer.plist" becomes "humor_outer.plist", that plist is parsed
				// through PlistHelper.parseAboutList, and the result is stored with
				// appState.setHumorFoodList.
				if (exh.getRoom().equals("/humor_outer.plist")) {
					ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(exh.getRoom().replaceFirst("/",""),appState);
					appState.setHumorFoodList(list);
				} else {
					aboutList.add(exh);
				}
			}
			
			return aboutList;
		}
	}
	
	/**
	 * Each dictionary gives one MyEventObject from its Controller, ImageName and Title keys, each
	 * "" when missing.
	 */
	public ArrayList<MyEventObject> parseMyEventList() {
		
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<MyEventObject> list = new ArrayList<MyEventObject>();
			for (int i=0;i<rootArray.count();i++) {
				MyEventObject meo = new MyEventObject();
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				meo.setController(getStringFromDic("Controller",dic));
				meo.setImage(getStringFromDic("ImageName",dic));
				meo.setTitle(getStringFromDic("Title",dic));
				list.add(meo);
			}
			return list;
		}
	}
	
	/**
	 * Maps each entry's id to its attenders count; a missing id becomes the key "", a missing
	 * count becomes -1, and a repeated id keeps the last entry's count.
	 */
	public HashMap<String,Integer> parseUnconferenceList() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			HashMap<String,Integer> list = new HashMap<String,Integer>();
			for (int i=0; i < rootArray.count(); i++) {
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				
				String id = getStringFromDic("id",dic);
				int count = getIntegerFromDic("attenders",dic);
				list.put(id,count);
			}
			return list;
		}
	}
	
	/**
	 * The element parsing is done entirely by the NameObject constructor; this method only
	 * collects the results in order.
	 */
	public ArrayList<NameObject> parseAttendersList(){
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<NameObject> list = new ArrayList<NameObject>();
			for (int i=0; i < rootArray.count(); i++) {
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				NameObject no = new NameObject(dic);
				list.add(no);
			}
			return list;
		}
	}
	
	// clearBackground, useButtons, skipColorOverlay, versal, nbrOfRows, nbrOfColoumns
	public HomeConfig parseHomeConfigList() {
		// Needs a dictionary root: a non-dictionary root on a fresh handler leaves rootDic null,
		// and the method returns null.
		try {
			rootDic = (NSDictionary) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootDic == null) {
			return null;
		} else {
			HomeConfig homeConfig = new HomeConfig();
			NSDictionary othersDic = ((NSDictionary)rootDic.objectForKey("Others"));
			if (othersDic == null) { // "old" style of plist
				// In this branch nbrOfRows and nbrOfColoumns are never set, so HomeConfig keeps
				// its own values for them.
				homeConfig.setButtonXOffset(0.0);
				homeConfig.setButtonYOffset(0.0);
				homeConfig.setUseButtons(true);
				homeConfig.setClearBackground(false);
				homeConfig.setSkipColorOverlay(false);
				homeConfig.setVersal(false);
			} else { // new style
				// Missing offsets read as 0.0, missing row and column counts as -1, and missing
				// flags as false; a missing Buttons key therefore turns buttons off, while the old
				// style turns them on.
				homeConfig.setButtonXOffset(getDoubleFromDic("buttonXOffset",othersDic));
				homeConfig.setButtonYOffset(getDoubleFromDic("buttonYOffset",othersDic));
				homeConfig.setUseButtons(getBooleanFromDic("Buttons",othersDic));
				homeConfig.setClearBackground(getBooleanFromDic("clearBackground",othersDic));
				homeConfig.setSkipColorOverlay(getBooleanFromDic("skipColorOverlay",othersDic));
				homeConfig.setVersal(getBooleanFromDic("VERSAL",othersDic));
				homeConfig.setNbrOfRows(getIntegerFromDic("nbrOfRows",othersDic));
				homeConfig.setNbrOfColoumns(getIntegerFromDic("nbrOfColoumns",othersDic));

				// Optional powered-by button; its image and object are queued only when they start
				// with "/", and any other value is stored untouched.
				NSDictionary poweredBy = ((NSDictionary)othersDic.objectForKey("poweredBy"));
				if (poweredBy != null) {
					HomeButton powerButton = new HomeButton();
					powerButton.setImageName(getStringFromDic("ImageName",poweredBy));
					powerButton.setMethod(getStringFromDic("Selector",poweredBy));
					powerButton.setObject(getStringFromDic("Object",poweredBy));
					powerButton.setColor(getStringFromDic("Color",poweredBy));
					homeConfig.setPoweredBy(powerButton);
					if (powerButton.getImageName().startsWith("/")) {
						appState.addDownloadJob(powerButton.getImageName());
					}
					if (powerButton.getObject().startsWith("/")) {
						appState.addDownloadJob(powerButton.getObject());
					}
				}
				System.out.println("----------- useButtons: " + homeConfig.isUseButtons());
			}
			
			// Without a Config array no button list is set, and the config is returned with only
			// the Others values applied.
			NSArray configArray = (NSArray)rootDic.objectForKey("Config");
			if (configArray == null) {
				return homeConfig;
			} else {
				ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
				for (int i=0;i<configArray.count();i++) {
					NSDictionary configDic = ((NSDictionary)configArray.objectAtIndex(i));
					HomeButton button = new HomeButton();
					// The Controller key supplies the button's localized text.
					button.setLocalizedText(getStringFromDic("Controller",configDic));
					button.setImageName(getStringFromDic("ImageName",configDic));
					button.setMethod(getStringFromDic("Selector",configDic));
					button.setObject(getStringFromDic("Object",configDic));
					button.setColor(getStringFromDic("Color",configDic));
					button.setBackgroundImage(getStringFromDic("BackgroundImage",configDic));
					// The same "/" rule applies to the object, the image and the background image,
					// and each passing value is queued separately.
					if (button.getObject().startsWith("/")) {
						appState.addDownloadJob(button.getObject());
					}
					if (button.getImageName().startsWith("/")) {
						appState.addDownloadJob(button.getImageName());
					}
					if (button.getBackgroundImage().startsWith("/")) {
						appState.addDownloadJob(button.getBackgroundImage());
					}
					buttons.add(button);
				}
				homeConfig.setButtons(buttons);
				return homeConfig;
			}
		}
	}
	
	/**
	 * Parses form sections, each with a header_title and a form_fields array; a field whose type
	 * matches none of the handled branches is skipped without error.
	 */
	public ArrayList<FormSectionObject> parseFormList() {
		
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			ArrayList<FormSectionObject> list = new ArrayList<FormSectionObject>();
			for (int i=0; i < rootArray.count();i++) {
				FormSectionObject fso = new FormSectionObject();
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				// header_title, form_fields and each field's type are required, as are the keys
				// read with objectForKey(...).toString(); keys read through getStringFromDic
				// default to "".
				fso.setTitle(dic.objectForKey("header_title").toString());
				NSArray formFields = (NSArray) dic.objectForKey("form_fields");
				for (int j = 0; j< formFields.count();j++) {
					NSDictionary formDic = (NSDictionary) formFields.objectAtIndex(j);
					String type = formDic.objectForKey("type").toString();
					if (type.equals("Rating")) {
						FormObjectRating fo = new FormObjectRating();
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id",formDic));
						fo.setQuestionId(getStringFromDic("_id",formDic));
						// rating_low and rating_high must both be present, because they are read
						// through toString without a check.
						fo.setRatingLow(formDic.objectForKey("rating_low").toString());
						fo.setRatingHigh(formDic.objectForKey("rating_high").toString());
						if (formDic.objectForKey("rating_high") != null) {
							fo.setShowNoAnswer(true);
						} else {
							fo.setShowNoAnswer(false);
						}
						// rating_components must be present and numeric, or this cast or the
						// intValue call fails.
						NSNumber components = (NSNumber) formDic.objectForKey("rating_components");
						fo.setNbrOfComponents(components.intValue());
						
						// required is set only when the key exists; otherwise the form object
						// keeps its own default.
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber) formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject(fo);
						
					} else if (type.equals("MultipleChoice")) {
						FormObjectMultiple fo = new FormObjectMultiple();
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id",formDic));
						fo.setQuestionId(getStringFromDic("_id",formDic));
						NSArray choiceArray = (NSArray) formDic.objectForKey("multiple_choice");
						for (int k=0; k<choiceArray.count();k++) {
							fo.addChoice(choiceArray.objectAtIndex(k).toString());
						}
						
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber) formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject(fo);
					} else if (type.equals("UITextField")) {
						FormObjectTextField fo = new FormObjectTextField();
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id",formDic));
						fo.setQuestionId(getStringFromDic("_id",formDic));
						
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber) formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject(fo);
					} else if (type.equals("UITextFieldSimple") || type.equals("UITextFieldEmail")) {
						FormObjectPersonal fo = new FormObjectPersonal();
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id",formDic));
						fo.setQuestionId(getStringFromDic("_id",formDic));
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber) formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject(fo);
					} else if (type.equals("Image")) {
						// Image fields carry no title; a non-empty image path is queued for
						// download.
						FormObjectImage fo = new FormObjectImage();
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id",formDic));
						fo.setQuestionId(getStringFromDic("_id",formDic));
						fo.setImage(getStringFromDic("image",formDic));
						
						if (fo.getImage().length()>0) {
							appState.addDownloadJob(fo.getImage());
						}
						
						fso.addFormObject(fo);
					}
				}
				
				list.add(fso);
			}
			
			return list;
		}
	}
	
	/**
	 * Builds the splash config, giving each sponsor entry a slice of one running range sized by
	 * its ratio, and parses its clickable areas.
	 */
	public SplashConfig parseSplashConfigList() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			// Running total of the ratios: ratios 3, 5 and 2 give the intervals [0,3], [3,8] and
			// [8,10], each starting where the previous one ended.
			int currentRatio = 0;
			SplashConfig splashConfig = new SplashConfig();
			for (int i=0; i < rootArray.count();i++) {
				SplashEntry se = new SplashEntry(appState);
				NSDictionary dic = (NSDictionary) rootArray.objectAtIndex(i);
				// sponsor, ratio and clicks are required in every entry, while date is optional.
				String sponsor = dic.objectForKey("sponsor").toString();
				int ratio = ((NSNumber) dic.objectForKey("ratio")).intValue();
				se.setRatio(ratio);
				se.setSponsor(sponsor);
				se.setIntervalStart(currentRatio);
				se.setIntervalEnd(currentRatio+ratio);
				currentRatio = currentRatio+ratio;
				
				if (dic.objectForKey("date") != null) {
					se.setDate(dic.objectForKey("date").toString());
				}
				NSArray clickArray = (NSArray) dic.objectForKey("clicks");
				for (int j = 0;j<clickArray.count();j++) {
					SplashClick sc = new SplashClick();
					NSDictionary clickDic = (NSDictionary) clickArray.objectAtIndex(j);
					sc.setType(clickDic.objectForKey("type").toString());
					// A missing link is stored as "" rather than null.
					if (clickDic.objectForKey("link") != null) {
						sc.setLink(clickDic.objectForKey("link").toString());
					} else {
						sc.setLink("");
					}
					
					// A spinner needs only y; any other click type must supply x, y, w and h as
					// numbers.
					if (!sc.getType().equals("spinner")) {
						sc.setX(((NSNumber)clickDic.objectForKey("x")).floatValue());
						sc.setY(((NSNumber)clickDic.objectForKey("y")).floatValue());
						sc.setWidth(((NSNumber)clickDic.objectForKey("w")).floatValue());
						sc.setHeight(((NSNumber)clickDic.objectForKey("h")).floatValue());	
					} else {
						sc.setY(((NSNumber)clickDic.objectForKey("y")).floatValue());
					}
					
					
					se.addClick(sc);
				}
				
				splashConfig.addSplashEntry(se);
				// Each entry's filename, as SplashEntry reports it, is queued after the entry is
				// added.
				appState.addDownloadJob(se.getFilename());
			}
			
			return splashConfig;
		}
	}
	
	/**
	 * The root array holds plain values; each is turned into text, and repeated ids collapse in
	 * the set.
	 */
	public HashSet<String> parseExhibitorQuizCompanyIDs() {
		try {
			rootArray = (NSArray) rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootArray == null) {
			return null;
		} else {
			HashSet<String> ids = new HashSet<String>();
			for (int i=0; i<rootArray.count();i++) {
				ids.add(rootArray.objectAtIndex(i).toString());
			}
			return ids;
		}
	}

}
