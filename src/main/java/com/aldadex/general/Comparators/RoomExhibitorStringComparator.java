/*
 * Sorts plain room strings by the floor-then-room rules of RoomExhibitorComparator. Each string is
 * passed as the first element of the room set on a new PdfObject.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomExhibitorStringComparator implements Comparator<String>{
	
	@Override
	public int compare(String arg0, String arg1) {

		PdfObject first = new PdfObject();
		first.setRoom(new String[]{arg0, ""});

		PdfObject second = new PdfObject();
		second.setRoom(new String[]{arg1, ""});		
		
		
		return new RoomExhibitorComparator().compare(first, second);
	}
}
