package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Favourite copies sort first, as they form their own section. Then by last name and first name,
 * in lowercase; an empty last name falls back to the first name.
 */
public class NameObjectLastComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof NameObject){
			NameObject first = (NameObject)arg0;
			NameObject second = (NameObject)arg1;
			
			if(first.isFavorited() != second.isFavorited()){
				order = first.isFavorited() ? -1 : 1;
			}else{
				order = StringComparatorHelper.compare(getKey(first), getKey(second));
			}
		}
		return order;
	}
	
	protected String getKey(NameObject no){
		if(no.getLastName().length() == 0) return no.getFirstName().toLowerCase();
		return (no.getLastName() + " " + no.getFirstName()).toLowerCase();
	}
}
