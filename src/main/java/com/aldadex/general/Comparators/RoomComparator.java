/*
 * Orders PdfObject entries by room. Rooms that parse as integers once colons are removed come
 * first, in numeric order. The rest follow by lowercase room text and, for equal rooms, by
 * lowercase time.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		// When arg0 is not a PdfObject, the result is 0.
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;
			
			int firstRoom = 0;
			int secondRoom = 0;
			boolean firstIsNumber = true;
			boolean secondIsNumber = true;
			
			String room1 = first.getRoom().toLowerCase().trim();
			// remove the ":" before parsing the room as a number
			room1 = room1.replace(":", "");
			
			
			String room2 = second.getRoom().toLowerCase().trim();
			// remove the ":" before parsing the room as a number
			room2 = room2.replace(":", "");
			
			try{
				firstRoom = Integer.parseInt(room1);
			}catch(NumberFormatException e){
				firstIsNumber = false;
			}
			
			try{
				secondRoom = Integer.parseInt(room2);
			}catch(NumberFormatException e){
				secondIsNumber = false;
			}
			
			if(firstIsNumber && secondIsNumber){
				// The order is numeric rather than textual, so room "5" comes before "12" because
				// 5 - 12 = -7.
				order = firstRoom - secondRoom;
			}else if(firstIsNumber && !secondIsNumber){
				order = -1;
			}else if(!firstIsNumber && secondIsNumber){
				order = 1;
			}else{
				
				// This compares the original room strings, with colons kept and no trimming, not
				// room1 and room2.
				order = StringComparatorHelper.compare(first.getRoom().toLowerCase(), second.getRoom().toLowerCase());
			
				// sort by time as well if same room
				if(order == 0){
					order = StringComparatorHelper.compare(first.getTime().toLowerCase(), second.getTime().toLowerCase());
				}
			}
			
		}
		return order;
	}
}
