/*
 * Loads plist configuration and content files and hands the parsed results to the shared
 * application state. parseFile reads the named file from the app's storage directory, or falls
 * back to a raw resource of the same name. It then picks a parse method by the type string and
 * stores the result through a matching setter on the Global object. A null parse result instead
 * queues a download of that file. parseAboutList uses the same file-then-resource lookup but
 * returns the parsed about entries to the caller rather than storing them.
 */
package com.aldadex.general.plist;

import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PlistHelper {
	
	/**
	 * Only names containing ".plist" are handled, and the branch is chosen by type, not by
	 * filename, so a caller can parse a differently named file as a known kind. A type that
	 * matches no branch still builds a handler, but nothing is parsed or stored.
	 */
	public static void parseFile(String filename, String type, Global appState){
		File file = new File(appState.getStoragePath(), filename);
				
		if(filename.contains(".plist")){
			System.gc();
			PListHandler pHandler = null;
			if(file.exists()){
				pHandler = new PListHandler(file, appState);
			}
			
			// Fall back to the bundled raw resource when the stored file is missing or unreadable
			if(pHandler == null || pHandler.getRootNode() == null){
				int id = appState.getResourceIDFromRaw(filename);
				// A resource id of 0 means there is no raw resource by that name, so the method
				// returns without parsing and without queuing a download. The handler built from
				// the resource is used without checking its root node.
				if(id == 0) return;
				InputStream inputStream = appState.getResources().openRawResource(id);
				pHandler = new PListHandler(inputStream, appState);
			}
			
			if(type.equals("splash.plist")){
				// The splash result is not checked here, so no download is queued when this parse
				// fails.
				pHandler.parseSplashConfigList();
			}
			else if(type.equals("settings.plist")){
				ConfigList cl = pHandler.parseSettings();
				if(cl != null){
					appState.setConfigList(cl);
				}
				else{
					// The leading slash and the true flag are passed the same way in the fallbacks
					// below. A null result leaves the config list already held by appState
					// untouched.
					appState.addDownloadJob("/" + filename, true);
				}
			}		
			else if(type.equals("scheme.plist")){
				ArrayList<PdfObject> scheme = pHandler.parseAbstractList();
				if(scheme != null){					
					appState.setAbstractList(scheme);
					// Favorites are rechecked only after a new abstract list has been stored, and
					// not when parsing fails.
					appState.checkScheduleFavorites();
				}else{
					appState.addDownloadJob("/" + filename, true);
				}
			}
			else if(type.equals("map_config.plist")){
				ArrayList<MapObject> mapList = pHandler.parseMapList();
				if(mapList != null){
					appState.setMapList(mapList);					
				}else{
					appState.addDownloadJob("/" + filename, true);									
				}
			}
			else if(type.equals("map_info.plist")){
				ArrayList<MapRoomObject> mapList = pHandler.parseMapRoomList();
				if(mapList != null){
					appState.setMapRoomList(mapList);
				}else{
					appState.addDownloadJob("/" + filename, true);					
				}
			}
			else if(type.equals("exhibitors.plist")){
				ArrayList<ExhibitorObject> exhList = pHandler.parseExhibitorList();
				if(exhList != null){					
					appState.setExhibitorList(exhList);
					appState.checkExhibitorFavorites();
				}else{
					// Unlike the other branches, this download path is fixed rather than built
					// from filename.
					appState.addDownloadJob("/exhibitors.plist", true);					
				}
			}
			else if(type.equals("about.plist")){
				ArrayList<ExhibitorObject> aboutInfoList = pHandler.parseAboutInfoList();
				if(aboutInfoList != null){
					appState.setAboutInfoList(aboutInfoList);
				}else{
					appState.addDownloadJob("/" + filename, true);	
				}
			}
			else if(type.equals("home_config.plist")){
				HomeConfig hc = pHandler.parseHomeConfigList();
				if(hc != null){
					appState.setHomeConfig(hc);
				}else{
					appState.addDownloadJob("/" + filename, true);	
				}
				
			}
			else if(type.equals("form.plist")){
				ArrayList<FormSectionObject> formList = pHandler.parseFormList();
				if(formList != null){
					appState.setFormList(formList);				
				}else{
					appState.addDownloadJob("/" + filename, true);	
				}
			}
			else if(type.equals("my_event_config.plist")){
				ArrayList<MyEventObject> myEventList = pHandler.parseMyEventList();
				if(myEventList != null){
					appState.setMyEventList(myEventList);
				}else{
					appState.addDownloadJob("/" + filename, true);
				}
			}
			else if(type.equals("unconference.plist")){
				HashMap<String, Integer> unconference = pHandler.parseUnconferenceList();
				if(unconference != null){
					appState.setUnconferenceMap(unconference);
				}else{
					appState.addDownloadJob("/" + filename, true);
				}
			}
			else if(type.equals("deltagare.plist")){
				ArrayList<NameObject> list = pHandler.parseAttendersList();
				if(list != null){
					// The filename is handed to appState together with the list.
					appState.setAttendersList(filename, list);
				}else{
					appState.addDownloadJob("/" + filename, true);
				}
			}
			else if(type.equals("exhibitor_quiz_company_ids.plist")){
				HashSet<String> ids = pHandler.parseExhibitorQuizCompanyIDs();
				if(ids != null){
					appState.setExhibitorQuizCompanyIds(ids);
				}else{
					appState.addDownloadJob("/" + filename, true);
				}
			}
		}
	}
	
	/**
	 * Unlike parseFile, this uses an existing stored file even if its parse yields no root node. A
	 * missing resource gives an empty list instead of an early void return, and nothing is stored
	 * in appState or queued for download.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String filename, Global global){
		System.out.println("fileName: " + filename);
		PListHandler pHandler = null;
		File file = new File(global.getStoragePath(), filename);
		if(file.exists()){
			pHandler = new PListHandler(file,global);
		}
		else{
			int id = global.getResourceIDFromRaw(filename);
			System.out.println("id: " + id);
			if(id == 0) return new ArrayList<ExhibitorObject>();
			InputStream inputStream = global.getResources().openRawResource(id);
			pHandler = new PListHandler(inputStream, global);
		}
		// The result of parseAboutInfoList is passed to the caller unchanged.
		ArrayList<ExhibitorObject> aboutList = pHandler.parseAboutInfoList();
		return aboutList;
	}
	
}
