package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders by the first author, last name first ("#" when there is none), in lowercase.
 */
public class AuthorComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;
			
			order = StringComparatorHelper.compare(first.getAuthorLastFirst().toLowerCase(), second.getAuthorLastFirst().toLowerCase());
		}
		return order;
	}
}
