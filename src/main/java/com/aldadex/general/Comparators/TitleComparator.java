/*
 * Orders schedule entries or exhibitors by title, compared in lowercase through
 * StringComparatorHelper.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class TitleComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		// The branch is chosen by arg0's type alone, so both arguments must be the same kind. An
		// arg1 of the other type fails its cast.
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;	
			
			order = StringComparatorHelper.compare(first.getTitle().toLowerCase(), second.getTitle().toLowerCase());
		}else if(arg0 instanceof ExhibitorObject){
			ExhibitorObject first = (ExhibitorObject)arg0;
			ExhibitorObject second = (ExhibitorObject)arg1;
			
			order = StringComparatorHelper.compare(first.getTitle().toLowerCase(), second.getTitle().toLowerCase());
		}else{
			// unsupported object type
			order = StringComparatorHelper.compare("", "");
		}

		return order;
	}
}
