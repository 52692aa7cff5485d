package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

/**
 * Orders map rooms by the exhibitor (or room) name set on them, in lowercase.
 */
public class RoomExhibitorNameMapComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof MapRoomObject){
			MapRoomObject first = (MapRoomObject)arg0;
			MapRoomObject second = (MapRoomObject)arg1;
			
			order = StringComparatorHelper.compare(first.getExhibitorName().toLowerCase(), second.getExhibitorName().toLowerCase());
		}
		return order;
	}
}
