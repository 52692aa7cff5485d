package com.aldadex.general.exhibitorView;

import com.aldadex.general.objects.LongShortCombo;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Container class for an exhibitor
 * 
 *
 */
public class ExhibitorObject implements Serializable, Comparator<ExhibitorObject>{

	
	/**
	 * Serialized instances carry this value, so changing it makes previously serialized exhibitors
	 * fail to deserialize. Every element of contact_array must also be serializable for the object
	 * to go through a Bundle.
	 */
	private static final long serialVersionUID = 1L;
	
	String title;
	String slogan;
	String eInfo;
	String room;
	String roomId;
	String type;
	String category;
	String logo;
	String miniLogo;
	String productPdf;
	String fullscreenImage;
	String movieClip;
	String email;
	String homepage;
	String exhibitorId;
	ArrayList<LongShortCombo> contact_array;// An array of longShortCombos
	
	/**
	 * Fullparameter constructor
	 * 
	 */
	public ExhibitorObject(	String title,
							String slogan,
							String e_info,
							String room,
							String type,
							String category,
							String logo,
							String mini_logo,
							String product_pdf,
							String fullscreen_image,
							String movie_clip,
							String email,
							String homepage,
							String exhibitor_id,
							String roomId)
	{
		// contact_array is not assigned here and stays null, so setContact_array must be called
		// before toDictionary or any use of the contact list.
		this.title = title;
		this.slogan = slogan;
		this.eInfo = e_info;
		this.room = room;
		this.roomId = roomId;
		this.type = type;
		this.category = category;
		this.logo = logo;
		this.miniLogo = mini_logo;
		this.productPdf = product_pdf;
		this.fullscreenImage = fullscreen_image;
		this.movieClip = movie_clip;
		this.email = email;
		this.homepage = homepage;
		this.exhibitorId = exhibitor_id;

	}

	/**
	 * Emptyparameter constructor
	 * 
	 */
	public ExhibitorObject()
	{
		// Every field starts as an empty string and the contact list as an empty list, so the
		// getters, toDictionary and otherAttributesEqual work on a fresh object without null
		// checks.
		this.title = "";
		this.slogan = "";
		this.eInfo = "";
		this.room = "";
		this.roomId = "";
		this.type = "";
		this.category = "";
		this.logo = "";
		this.miniLogo = "";
		this.productPdf = "";
		this.fullscreenImage = "";
		this.movieClip = "";
		this.email = "";
		this.homepage = "";
		this.exhibitorId = "";
		this.contact_array = new ArrayList<LongShortCombo>();
			
	}

	/**
	 * Copy constructor
	 * 
	 */
	public ExhibitorObject(ExhibitorObject eo){
		// Strings are immutable, so sharing them with the source object cannot leak changes
		// between the two.
		this.title = eo.title;
		this.slogan = eo.slogan;
		this.eInfo = eo.eInfo;
		this.room = eo.room;
		this.roomId = eo.roomId;
		this.type = eo.type;
		this.category = eo.category;
		this.logo = eo.logo;
		this.miniLogo = eo.miniLogo;
		this.productPdf = eo.productPdf;
		this.fullscreenImage = eo.fullscreenImage;
		this.movieClip = eo.movieClip;
		this.email = eo.email;
		this.homepage = eo.homepage;
		this.exhibitorId = eo.exhibitorId;
		// The contact list itself is shared, not duplicated: adding to or removing from it through
		// either object shows in both.
		this.contact_array = eo.contact_array;
	}

	/**
	 * Return the title
	 * @return the title of the exhibitor
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Return the slogan
	 * @return the slogan of the exhibitor
	 */
	public String getSlogan() {
		return slogan;
	}

	/**
	 * Set the slogan
	 * @param slogan of the exhibitor
	 */
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	/**
	 * Return the extra info
	 * @return the extra info about the exhibitor
	 */
	public String getExtraInfo() {
		return this.eInfo;
	}

	/**
	 * Set one extra information
	 * @param e_info extra information about the exhibitor
	 */
	public void setE_info(String e_info) {
		this.eInfo = e_info;
	}

	/**
	 * Return the room title
	 * @return the room title
	 */
	public String getRoom() {
		return room;
	}

	/**
	 * Set the room title
	 * @param room the rooms title
	 */
	public void setRoom(String room) {
		this.room = room;
	}

	/**
	 * Return the room id
	 * @return room id as string
	 */
	public String getRoomId() {
		return roomId;
	}

	/**
	 * Set the room id
	 * @param roomId room id as string
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Return the type
	 * @return the type e.g.: Hauptaussteller
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the type
	 * @param type e.g.: Hauptaussteller
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Return the category
	 * @return the category (e.g. WKL)
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Set the category
	 * @param category (e.g. WKL)
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Return the logo
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * Set the logo
	 * @param logo
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Return the mini logo
	 * @return the mini_logo
	 */
	public String getMiniLogo() {
		return miniLogo;
	}

	/**
	 * Set the mini logo
	 * @param mini_logo
	 */
	public void setMini_logo(String mini_logo) {
		this.miniLogo = mini_logo;
	}

	/**
	 * Return the product pdf
	 * @return product pdf
	 */
	public String getProduct_pdf() {
		return productPdf;
	}

	/**
	 * Set the product pdf
	 * @param product_pdf
	 */
	public void setProduct_pdf(String product_pdf) {
		this.productPdf = product_pdf;
	}

	/**
	 * Return the fullscreen image
	 * @return fullscreen image as string
	 */
	public String getFullscreen_image() {
		return fullscreenImage;
	}

	/**
	 * Set the fullscreen image
	 * @param fullscreen_image
	 */
	public void setFullscreen_image(String fullscreen_image) {
		this.fullscreenImage = fullscreen_image;
	}

	/**
	 * Return the movie clip
	 * @return the movie clip as string
	 */
	public String getMovie_clip() {
		return movieClip;
	}

	/**
	 * Set the movie clip
	 * @param movie_clip
	 */
	public void setMovie_clip(String movie_clip) {
		this.movieClip = movie_clip;
	}

	/**
	 * Return the email
	 * @return the email as string
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Set the email
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Return the homepage
	 * @return the homepage as string
	 */
	public String getHomepage() {
		return homepage;
	}

	/**
	 * Set the homepage
	 * @param homepage
	 */
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	/**
	 * Return the exhibitor id
	 * @return the exhibitor id as string
	 */
	public String getId() {
		return exhibitorId;
	}

	/**
	 * Set the exhibitor id
	 * @param exhibitor_id
	 */
	public void setExhibitor_id(String exhibitor_id) {
		this.exhibitorId = exhibitor_id;
	}

	/**
	 * Return the contact_array
	 * @return the contact_array as ArrayList<LongShortCombo>
	 */
	public ArrayList<LongShortCombo> getContactArray() {
		return contact_array;
	}

	/**
	 * Set the contact_array
	 * @param contact_array list of LongShortCombos
	 */
	public void setContact_array(ArrayList<LongShortCombo> contact_array) {
		this.contact_array = contact_array;
	}
	
	@Override
	public boolean equals(Object o) {
		// o must be an ExhibitorObject; any other type fails this cast with a ClassCastException.
		// A null o passes the cast and then yields false.
		ExhibitorObject eoIn = (ExhibitorObject)o;
		if (this.exhibitorId.equals("") && this.exhibitorId.equals("")) {
			return false;
		} else {
			return eoIn != null && this.exhibitorId.equals(eoIn.exhibitorId);
		}
	}

	@Override
	public int hashCode() {
		// Exhibitors that equals matches share their id, so they hash alike.
		return exhibitorId.hashCode();
	}
	
	@Override
	public int compare(ExhibitorObject eo0, ExhibitorObject eo1) {
		// Orders by title: equal titles give 0, other pairs the titles' own order, so swapping the
		// arguments flips the sign. Both titles must be non-null.
		if(eo0.getTitle().equals(eo1.getTitle())){
			return 0;
		}
		else{
			return eo0.getTitle().compareTo(eo1.getTitle());
		}
	}

	@Override
	public String toString() {
		// Concatenating with an empty literal turns a null title into the text "null" instead of
		// throwing.
		return ""+this.title;
	}	
	
	/**
	 * Builds a property-list dictionary with one entry per field. The keys follow the snake_case
	 * constructor parameter names, except "roomID".
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("title", this.title);
		dic.put("slogan", this.slogan);
		dic.put("e_info", this.eInfo);
		dic.put("room", this.room);
		dic.put("roomID", this.roomId);
		
		dic.put("type", this.type);
		dic.put("category", this.category);
		dic.put("logo", this.logo);
		dic.put("mini_logo", this.miniLogo);
		dic.put("product_pdf", this.productPdf);
		
		dic.put("fullscreen_image", this.fullscreenImage);
		dic.put("movie_clip", this.movieClip);
		dic.put("email", this.email);
		dic.put("homepage", this.homepage);
		dic.put("exhibitor_id", this.exhibitorId);
		
		// The array is sized to the contact list and every slot is filled below, so an empty list
		// gives an empty array. Each contact becomes a dictionary holding "longStr" and
		// "shortStr".
		NSArray contacts = new NSArray(this.contact_array.size());
		for (int i = 0; i < contacts.count(); i++) {
			NSDictionary conDic = new NSDictionary();
			LongShortCombo ls = this.contact_array.get(i);
			conDic.put("longStr", ls.getLongStr());
			conDic.put("shortStr", ls.getShortStr());
			contacts.setValue(i, conDic);
		}
		dic.put("contact_array", contacts);
		
		return dic;
	}
	
	/**
	 * Compares every field except exhibitorId, roomId, email and homepage. Fields on this object
	 * must be non-null. The contact lists compare element by element, in order.
	 */
	public boolean otherAttributesEqual(ExhibitorObject rhs) {
		return (getTitle().equals(rhs.getTitle())
				&& getSlogan().equals(rhs.getSlogan())
				&& getLogo().equals(rhs.getLogo())
				&& getMiniLogo().equals(rhs.getMiniLogo())
				&& getRoom().equals(rhs.getRoom())
				&& getCategory().equals(rhs.getCategory())
				&& getProduct_pdf().equals(rhs.getProduct_pdf())
				&& getFullscreen_image().equals(rhs.getFullscreen_image())
				&& getType().equals(rhs.getType())
				&& getMovie_clip().equals(rhs.getMovie_clip())
				&& getContactArray().equals(rhs.getContactArray())
				&& getExtraInfo().equals(rhs.getExtraInfo()));
	}
}
