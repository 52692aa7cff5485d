package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders by day (scheme detail), then by start time in minutes, so "9.00" comes before "10.00".
 */
public class TimeComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		int order = 0;
		if(arg0 instanceof PdfObject){
			PdfObject first = (PdfObject)arg0;
			PdfObject second = (PdfObject)arg1;
			
			order = first.getSchemeDetail() - second.getSchemeDetail();
			if(order == 0){
				order = (first.getStartHour()*60 + first.getStartMinute()) - (second.getStartHour()*60 + second.getStartMinute());
			}
		}
		return order;
	}
}
