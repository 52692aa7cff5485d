/*
 * Holds a person's name, location, contact and description strings plus showInCell and favorited
 * flags, with identity given by an integer id. Objects are built empty, copied from another, or
 * parsed from a plist dictionary. The getters build display strings in several name orders, and
 * toDictionary writes back a subset of the fields.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class NameObject extends PlistObject implements Serializable{
	private static final long serialVersionUID = -5779180278661786641L;
	private String title, firstName, lastName, city, subject, abstract_url, institution, 
	phone, type, email, homepage, eInfo, photo;
	private boolean showInCell, favorited;
	/**
	 * The no-arg constructor uses -1 for an unset id.
	 */
	int id;
	
	public NameObject(){
		title = ""; firstName = ""; lastName = ""; city = "";
		subject = ""; abstract_url = ""; institution = ""; phone = ""; type = "";	      
		email = ""; homepage = ""; eInfo = ""; photo = ""; id = -1;
	}
	
	/**
	 * Copies every field, including favorited; the strings are immutable, so sharing them is
	 * harmless.
	 */
	public NameObject(NameObject no){
		title = no.title; firstName = no.firstName; lastName = no.lastName; city = no.city; 
		subject = no.subject; abstract_url = no.abstract_url; institution = no.institution; 
		phone = no.phone; type = no.type; email = no.email; homepage = no.homepage; 
		eInfo = no.eInfo; photo = no.photo; id = no.id; showInCell = no.showInCell; 
		favorited = no.favorited;
	}
	
	/**
	 * title and photo are not preset, but getStringFromDic returns "" for missing keys, so every
	 * string ends up non-null.
	 */
	public NameObject(NSDictionary dic){
		firstName = ""; lastName = ""; city = ""; subject = ""; abstract_url = ""; 
		institution = ""; phone = ""; type = ""; email = ""; homepage = ""; eInfo = ""; 
		setTitle( getStringFromDic( "title", dic ) );
		setFirstName( getStringFromDic( "first", dic ) );
		setLastName( getStringFromDic( "last", dic ) );
		setCity( getStringFromDic( "city", dic ) );
		setSubject( getStringFromDic( "subject", dic ) );
		setAbstract_url( getStringFromDic( "abstract_url", dic ) );
		setType( getStringFromDic( "type", dic ) );
		setEmail( getStringFromDic( "email", dic ) );
		setInstitution( getStringFromDic( "institution", dic ) );
		setPhone( getStringFromDic( "phone", dic ) );
		setHomepage( getStringFromDic( "homepage", dic ) );
		seteInfo( getStringFromDic( "e_info", dic ) );
		// no_id is required and must be numeric, since Integer.parseInt("") throws
		// NumberFormatException.
		setId( Integer.parseInt( getStringFromDic( "no_id", dic ) ) );
		// Boolean.parseBoolean yields true only when the text is "true" in any letter case.
		setShowInCell( Boolean.parseBoolean( getStringFromDic( "showInCell", dic ) ) );
		setPhoto( getStringFromDic( "photo", dic ) );
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	/**
	 * Example: last "Smith", first "Ann" gives "Smith, Ann"; an empty last name gives just "Ann".
	 */
	public String getLastFirstName(){
		if(this.getLastName().length() == 0)
			return getFirstName();
		return getLastName() + ", " + getFirstName();
	}
	
	/**
	 * Trims each part, so first " Ann " and last "Smith" give "Ann Smith"; with no first name only
	 * the trimmed last name is returned.
	 */
	public String getFirstLastName(){
		if(getFirstName().length() > 0)
			return getFirstName().trim() + " " + getLastName().trim();
		return getLastName().trim();
	}
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * No trimming; first "Ann", last "Smith", city "Oslo" gives "Ann Smith, Oslo", and an empty
	 * first name leaves a leading space.
	 */
	public String getFirstLastCity(){
		String s = firstName + " " + lastName; 
		if(city != null && !city.equals("")) 
			s= s + ", " + city;
		return s;
	}
	
	/**
	 * The institution follows after a plain space rather than a comma, giving "Ann Smith, Oslo
	 * Uni".
	 */
	public String getFirstLastCityInstitution(){
		String s = getFirstLastCity();
		if(institution != null && !institution.equals("")){
			s = s + " " + institution;
		}
		return s;
	}
	
	public String getAbstract_url() {
		return abstract_url;
	}
	public void setAbstract_url(String abstract_url) {
		this.abstract_url = abstract_url;
	}
	public String getInstitution() {
		return institution;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHomepage() {
		return homepage;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public String geteInfo() {
		return eInfo;
	}
	public void seteInfo(String eInfo) {
		this.eInfo = eInfo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean getShowInCell() {
		return showInCell;
	}
	public void setShowInCell(boolean showInCell) {
		this.showInCell = showInCell;
	}
	public boolean isFavorited() {
		return favorited;
	}
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Empty strings are left out, and showInCell is written only when true. title, abstract_url,
	 * type, email, phone and homepage are never written. no_id is always written, even when it is
	 * -1.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();

		if(addToDictionary(firstName)) dic.put("first", firstName);
		if(addToDictionary(lastName)) dic.put("last", lastName);
		if(addToDictionary(city)) dic.put("city", city);
		if(addToDictionary(subject)) dic.put("subject", subject);
		if(addToDictionary(showInCell)) dic.put("showInCell", showInCell);
		if(addToDictionary(institution)) dic.put("institution", institution);
		if(addToDictionary(photo)) dic.put("photo", photo);
		if(addToDictionary(eInfo)) dic.put("e_info", eInfo);

		dic.put("no_id", id);

		return dic;
	}
	
	@Override
	public boolean equals(Object o){
		// The argument must be a NameObject, and only the ids are compared.
		NameObject no = (NameObject) o;
		return id == no.id;
	}
	
	/**
	 * Compares all fields except id, photo and favorited; this object's strings must be non-null.
	 */
	public boolean otherAttributesEqual(NameObject no){
		boolean eq= title.equals(no.title) && firstName.equals(no.firstName) && lastName.equals(no.lastName) && 
	      city.equals(no.city) && subject.equals(no.subject) && abstract_url.equals(no.abstract_url) &&
	      institution.equals(no.institution) && phone.equals(no.phone) && type.equals(no.type) && 	      
	      email.equals(no.email) && homepage.equals(no.homepage) && eInfo.equals(no.eInfo) &&
	      showInCell == no.showInCell;
		return eq;
	}
	
	@Override
	public String toString(){
		String s = firstName + " " + lastName; 
		if(city != null && !city.equals("")) s= s + ", " + city;
		return s;
	}

	/**
	 * Joins eight fields with single spaces, so empty fields leave runs of spaces.
	 */
	public String fullString(){
		return title + " " + firstName + " " + lastName + " " + city + " " + 
		subject + " " + institution + " " + type + " " + eInfo;
	}
}
