package com.aldadex.general.Comparators;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomExhibitorComparator implements Comparator<Object>{

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		
		if(arg0 instanceof PdfObject || arg0 instanceof ExhibitorObject){
			String room1 = room(arg0);
			String room2 = room(arg1);
			
			String[] room1Parts = room1.split(":");
			String[] room2Parts = room2.split(":");

			// Rooms shaped "room:floor" sort by floor, then by room number, so "12:2" comes after
			// "30:1". Both parts must parse as ints or NumberFormatException is thrown. "12:"
			// splits into one part and counts as a room without a floor part.
			if(room1Parts.length > 1 && room2Parts.length > 1){
				// sort first by floor
				int floor1 = Integer.parseInt(room1Parts[1]);
				int floor2 = Integer.parseInt(room2Parts[1]);
				
				if(floor1 != floor2){
					order = floor1 - floor2;
				}else{
					// same floor
					int r1 = Integer.parseInt(room1Parts[0]);
					int r2 = Integer.parseInt(room2Parts[0]);
					order = r1 - r2;
				}
			}else if(room1Parts.length > 1 || room2Parts.length > 1){
				// A room with a floor part sorts before one without, so the two orderings never mix.
				order = room2Parts.length - room1Parts.length;
			}else{
				// If neither room has a part after a colon, the whole room text is compared in
				// lowercase.
				order = StringComparatorHelper.compare(room1.toLowerCase(), room2.toLowerCase());
			}
			
			
			
		}
		
		return order;
	}

	/** The room of a schedule entry or of an exhibitor. */
	private static String room(Object o) {
		return o instanceof PdfObject ? ((PdfObject)o).getRoom() : ((ExhibitorObject)o).getRoom();
	}

}
