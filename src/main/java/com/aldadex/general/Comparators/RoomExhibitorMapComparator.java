package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

/**
 * Orders map rooms by their full room name with the same "room:floor" rule as
 * RoomExhibitorComparator.
 */
public class RoomExhibitorMapComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof MapRoomObject){
			MapRoomObject first = (MapRoomObject)arg0;
			MapRoomObject second = (MapRoomObject)arg1;
			
			order = new RoomExhibitorStringComparator().compare(first.getRoomFull(), second.getRoomFull());
		}
		return order;
	}
}
