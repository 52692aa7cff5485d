/*
 * Holds the three strings of one map, either empty from the no-argument constructor or read from a
 * plist dictionary through the inherited getStringFromDic.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One map of map_config.plist: id (what MapRoomObject.mapId points to), title and image file.
 * Missing keys give "".
 */
public class MapObject extends PlistObject implements Serializable{
	/**
	 * Fixed at 1, so stored or passed copies of this class stay readable as long as the three
	 * fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;
	private String id, title, file;
	
	public MapObject(){
		id = ""; title = ""; file = "";
	}
	
	public MapObject(NSDictionary dic){
		setId(getStringFromDic("id", dic));
		setTitle(getStringFromDic("title", dic));
		setFile(getStringFromDic("file", dic));
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
}
