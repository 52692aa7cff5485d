package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders by the type code, then by title when the types are equal, both in lowercase.
 */
public class TypeComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;
			
			order = StringComparatorHelper.compare(first.getTypeShort().toLowerCase(), second.getTypeShort().toLowerCase());
			if(order == 0){
				order = StringComparatorHelper.compare(first.getTitle().toLowerCase(), second.getTitle().toLowerCase());
			}
		}
		return order;
	}
}
