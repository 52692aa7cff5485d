package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders by the people shown in the cell, last name first ("#" when nobody is shown), in lowercase.
 */
public class AuthorSchemeComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;
			
			order = StringComparatorHelper.compare(first.getPeopleToShowInCellLastFirst().toLowerCase(), second.getPeopleToShowInCellLastFirst().toLowerCase());
		}
		return order;
	}
}
