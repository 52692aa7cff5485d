package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

/**
 * Favourite copies sort first, as they form their own section. Then by first name and last name,
 * in lowercase; an empty first name falls back to the last name.
 */
public class NameObjectFirstComparator extends NameObjectLastComparator {

	@Override
	protected String getKey(NameObject no){
		if(no.getFirstName().length() == 0) return no.getLastName().toLowerCase();
		return (no.getFirstName() + " " + no.getLastName()).toLowerCase();
	}
}
