/*
 * Base for plist-backed objects. The get helpers read typed values from an NSDictionary and fall
 * back to a default when the key is missing: "" for strings, false, -1, null for a LongShortCombo,
 * and an empty list for arrays. The addToDictionary overloads decide whether a value is worth
 * writing.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.ArrayList;

public abstract class PlistObject{
	protected boolean addToDictionary(String test){
		return test != null && test.length() != 0;
	}
	
	protected boolean addToDictionary(LongShortCombo test){
		return test != null && addToDictionary(test.getLongStr()) && addToDictionary(test.getShortStr());
	}
	
	protected boolean addToDictionary(int test){
		return test != -1;
	}
	
	protected boolean addToDictionary(boolean test){
		return test;
	}
	
	/**
	 * Expects at least two non-null elements and tests only the first two.
	 */
	protected boolean addToDictionary(String[] longShortFromDic){
		return longShortFromDic[0].length() != 0 && longShortFromDic[1].length() != 0;
	}
	
	protected String getStringFromDic(String key, NSDictionary dic){		
		return dic.objectForKey(key) != null ? dic.objectForKey(key).toString() : "";
	}
	
	protected boolean getBooleanFromDic(String key, NSDictionary dic){
		// A present value must be an NSNumber, or the cast throws ClassCastException.
		return dic.objectForKey(key) != null ? ( (NSNumber)dic.objectForKey(key) ).boolValue() : false;
	}
	
	protected int getIntegerFromDic(String key, NSDictionary dic){
		return dic.objectForKey(key) != null ? ( (NSNumber)dic.objectForKey(key) ).intValue() : -1;
	}
	
	protected LongShortCombo getLongShortFromDic(String key, NSDictionary dic){
		NSDictionary currDic = (NSDictionary) dic.objectForKey(key);
		// When the sub-dictionary exists, both longStr and shortStr must be present.
		return currDic != null ? new LongShortCombo(currDic.objectForKey("longStr").toString(), currDic.objectForKey("shortStr").toString()) : null;
	}
	
	protected ArrayList< LongShortCombo > getLongShortsFromArray(String key, NSDictionary dic){
		NSArray array = (NSArray) dic.objectForKey(key);
		ArrayList< LongShortCombo > list = new ArrayList<LongShortCombo>();
		NSDictionary currDic;
		if( array != null){
			// Each array element must be a dictionary holding longStr and shortStr.
			for(int i = 0; i < array.count(); i++){
				currDic = (NSDictionary) array.objectAtIndex(i);
				list.add(new LongShortCombo(currDic.objectForKey("longStr").toString(), currDic.objectForKey("shortStr").toString()));
			}
			return list;
		}else return list;			
	}
}
