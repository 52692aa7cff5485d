/*
 * Room marker on a map, with string ids, a category, x/y coordinates kept as text, and a room name
 * in long and short forms held in a LongShortCombo. The dictionary constructor reads id and mapId
 * as well, while toDictionary and mapRoomObjectFromDictionary round-trip only category, point and
 * Room. exhibitorName is set and read only through its accessors, never through a dictionary.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class MapRoomObject extends PlistObject implements Serializable{
	
	private String x, y, category, id, mapId, exhibitorName;
	/**
	 * Created up front so setRoomLong and setRoomShort always have an object to write into.
	 */
	private LongShortCombo room = new LongShortCombo();
	
	public MapRoomObject(){
		// An empty id lets equals run on objects built here, including those returned by
		// mapRoomObjectFromDictionary.
		id = "";
	}
	public MapRoomObject(NSDictionary dic){
		setId(getStringFromDic("id", dic));
		setMapId(getStringFromDic("mapId", dic));
		setCategory(getStringFromDic("category", dic));
		
		// The point and Room sub-dictionaries and their four keys must be present; toString on a
		// missing entry throws a NullPointerException.
		NSDictionary pointDic = (NSDictionary)dic.objectForKey("point");
		setX(pointDic.objectForKey("xCoord").toString());
		setY(pointDic.objectForKey("yCoord").toString());
		
		NSDictionary roomDic = (NSDictionary)dic.objectForKey("Room");
		setRoomLong(roomDic.objectForKey("longStr").toString());
		setRoomShort(roomDic.objectForKey("shortStr").toString());
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	
	public String getRoomFull(){
		return room.getLongStr();
	}
	
	public String getRoomShort(){
		return room.getShortStr();
	}
	
	public void setRoomLong(String full){
		room.setLongStr(full);
	}
	public void setRoomShort(String shortStr){
		room.setShortStr(shortStr);
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMapId() {
		return mapId;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public LongShortCombo getRoom() {
		return room;
	}

	public void setRoom(LongShortCombo room) {
		this.room = room;
	}
	
	public String getExhibitorName() {
		return exhibitorName;
	}

	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	/**
	 * Writes only category, Room and point, so id, mapId and exhibitorName are not stored.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("category", category); 
				
		NSDictionary roomDic = new NSDictionary();
		roomDic.put("longStr", room.getLongStr());
		roomDic.put("shortStr", room.getShortStr());
		dic.put("Room", roomDic);
		
		NSDictionary pointDic = new NSDictionary();
		pointDic.put("xCoord", x);
		pointDic.put("yCoord", y);
		dic.put("point", pointDic);
		
		return dic;
	}
	
	public static MapRoomObject mapRoomObjectFromDictionary(NSDictionary dic){
		MapRoomObject mo = new MapRoomObject();
		// Unlike the constructor, category is read without a default and must be present.
		mo.setCategory(dic.objectForKey("category").toString());
		
		NSDictionary pointDic = (NSDictionary) dic.objectForKey("point");
		mo.setX(pointDic.objectForKey("xCoord").toString());
		mo.setY(pointDic.objectForKey("yCoord").toString());
		
		NSDictionary roomDic = (NSDictionary) dic.objectForKey("Room");
		mo.setRoomLong(roomDic.objectForKey("longStr").toString());
		mo.setRoomShort(roomDic.objectForKey("shortStr").toString());
		
		return mo;
	}
	
	@Override
	public boolean equals(Object o){
		// The argument must be a MapRoomObject; objects are equal when their id strings match.
		MapRoomObject mro = (MapRoomObject) o;
		return id.equals(mro.id);
	}
}
