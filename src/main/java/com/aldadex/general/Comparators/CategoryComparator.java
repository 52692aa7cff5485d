/*
 * Orders PdfObject entries by the long name of their first category, compared in lowercase through
 * StringComparatorHelper. An entry with no categories sorts before one that has any, and two
 * entries with none tie.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		// Only arg0's type is checked, so arg1 must then be a PdfObject as well, since it is cast
		// without a check. If arg0 is not a PdfObject, the result is 0.
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;	
			
			if(first.getCategories().size() == 0 && second.getCategories().size() == 0){
				order = 0;
			}else if(first.getCategories().size() == 0){
				// first have no category, put first
				order = -1;
			}else if(second.getCategories().size() == 0){
				// second have no category, put second first
				order = 1;
			}else if(first.getCategories().size() > 1 && second.getCategories().size() > 1){
				// compare first category
				order = StringComparatorHelper.compare(first.getCategories().get(0).getLongStr().toLowerCase(), second.getCategories().get(0).getLongStr().toLowerCase());
			}else{
				// compare first category
				order = StringComparatorHelper.compare(first.getCategories().get(0).getLongStr().toLowerCase(), second.getCategories().get(0).getLongStr().toLowerCase());
			}
		}
		return order;
	}
}
