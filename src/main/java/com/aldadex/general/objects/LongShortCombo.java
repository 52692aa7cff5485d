package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A long and a short text, e.g. a room's full and short name, a type's name and code, a
 * category's name and colour, or a link and its label. Plist shape: {longStr, shortStr}.
 */
public class LongShortCombo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String longStr, shortStr;
	
	public LongShortCombo(){
		longStr = "";
		shortStr = "";
	}
	
	public LongShortCombo(String longStr, String shortStr){
		this.longStr = longStr;
		this.shortStr = shortStr;
	}
	
	public String getLongStr() {
		return longStr;
	}
	public void setLongStr(String longStr) {
		this.longStr = longStr;
	}
	public String getShortStr() {
		return shortStr;
	}
	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}
	
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("longStr", longStr);
		dic.put("shortStr", shortStr);
		return dic;
	}
	
	/**
	 * Equal when both texts are equal.
	 */
	@Override
	public boolean equals(Object o){
		if(!(o instanceof LongShortCombo)) return false;
		LongShortCombo ls = (LongShortCombo) o;
		return longStr.equals(ls.longStr) && shortStr.equals(ls.shortStr);
	}
	
	@Override
	public int hashCode(){
		return longStr.hashCode() * 31 + shortStr.hashCode();
	}
	
	@Override
	public String toString(){
		return longStr;
	}
}
