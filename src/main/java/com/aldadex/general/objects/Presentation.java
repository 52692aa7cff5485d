/*
 * Presentation file entry with a name, a file path, a string id and password-protection and
 * printable flags. It is built from explicit values or from a plist dictionary, where missing keys
 * give "" or false.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class Presentation extends PlistObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private String name, filePath, id;
	private boolean passwordProtected, printable;
	public Presentation(String name, String filename, String id, boolean passwordProtected, boolean printable){
		this.name = name;
		this.filePath = filename;
		this.id = id;
		this.passwordProtected = passwordProtected;
		this.printable = printable;
	}
	public Presentation(NSDictionary dic){
		// Reads the name from "title" and the path from "filepath".
		name = getStringFromDic("title", dic);
		filePath = getStringFromDic("filepath", dic);
		id = getStringFromDic("id", dic);
		passwordProtected = getBooleanFromDic("passwordProtected", dic);
		printable = getBooleanFromDic("printable", dic);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The getter and setter work on filePath, under the name filename.
	 */
	public String getFilename() {
		return filePath;
	}
	public void setFilename(String filename) {
		this.filePath = filename;
	}
	public boolean isPasswordProtected() {
		return passwordProtected;
	}
	public void setPasswordProtected(boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}
	public boolean isPrintable() {
		return printable;
	}
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}	
	
	/**
	 * Writes under "name", "filename" and "id" and leaves out both flags, so its keys differ from
	 * those the dictionary constructor reads.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		
		dic.put("name", name);
		dic.put("filename", filePath);
		dic.put("id", id);
		
		return dic;
	}
}
