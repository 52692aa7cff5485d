/*
 * Backs a sectioned list of people, authors or attenders, for a ListView, with SectionIndexer
 * lookups. The constructor appends favorited copies of starred people to the end of the list and
 * then builds section data; updateSectionList turns the list's current order into parallel arrays
 * of section keys and start positions. getView uses those arrays to draw a header above each
 * section's first row, and the SectionIndexer methods use them to map sections to positions and
 * back. getView picks the author or attender row layout by listType, reuses rows through view
 * holders, and writes each row's index into the star button tag and the view id for click
 * handlers.
 */
package com.aldadex.general.authorView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements SectionIndexer {
	/**
	 * The same list object passed to the constructor, so the favorite copies appended there also
	 * appear in the caller's list.
	 */
	private ArrayList<NameObject> nameList;
	/**
	 * Maps each section key to the row where its section begins; if a key recurs in a separate
	 * run, the later row wins.
	 */
	private HashMap<String, Integer> azIndexer;
	private LayoutInflater mInflater;
	private AuthorSort currentSort;
	/**
	 * sections[i] is the key of the i-th section and sectionPos[i] its first row; sectionPos is
	 * ascending because it is built by a forward scan.
	 */
	private String[] sections;
	private int[] sectionPos;
	/**
	 * May be null; getView then takes the search type from Global and keeps it.
	 */
	private ListType listType;
	private Global appState;
	private HashMap<String, Integer> attenders;
	private String filename;

	
	/**
	 * Holds a row's subviews so recycled rows skip findViewById; the attender holder has the same
	 * fields but is bound to attender_cell ids.
	 */
	static class AuthorsViewHolder {
		TextView author;
		TextView institution;
		TextView cellHeader;
		Button starButton;
		ImageView photo;
		ImageView disclosure;
	}

	static class AttenderViewHolder{
		TextView author;
		TextView institution;
		TextView cellHeader;
		Button starButton;
		ImageView photo;
		ImageView disclosure;
	}
	
	public AuthorTableAdapter(Context context, int resource,
		int textViewResourceId, List<NameObject> objects, AuthorSort sort, ListType listType, String filename) {
		super(context, resource, textViewResourceId, objects);
		this.listType = listType;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the list passed in to be an ArrayList.
		nameList = (ArrayList<NameObject>)objects;
		currentSort = sort;

		appState = ((Global)context.getApplicationContext());
		
		attenders = appState.getUnconferenceMap();
		
		this.filename = filename;
		
		if(listType == ListType.AUTHORS || listType == ListType.ATTENDERS){

			ArrayList<NameObject> favoriteList = null;
			if(listType == ListType.AUTHORS){
				favoriteList = appState.getAuthorFavoritesList();
			}else if(listType == ListType.ATTENDERS){
				// Attender favorites are cloned before the loop; author favorites are read
				// directly.
				favoriteList = (ArrayList<NameObject>)appState.getAttenderFavoritesList(filename).clone();
			}
			
			// Each favorite already in the list (by contains, so by equals) is added again as a
			// copy flagged favorited; those copies all get the "???" key and sit at the end,
			// forming one trailing section. Example: [Ann, Bob] with Bob starred becomes [Ann,
			// Bob, Bob copy].
			for(int i = 0; i < favoriteList.size(); i++){
				NameObject favNo = favoriteList.get(i);
				if(nameList.contains(favNo)){
					NameObject no = new NameObject(favNo);
					no.setFavorited(true);
					nameList.add(no);
				}
			}
		}
		
		updateSectionList(sort);
	}

	/**
	 * Returns the one-character section key: first letter of the first name (else the last name)
	 * for FIRST, the reverse for LAST, first character of the city for CITY, "???" for favorited
	 * copies, and "" when the chosen field is empty or the sort is another value.
	 */
	private String getKeyBySort(AuthorSort sort, NameObject no){
		String ret = "";
		
		if(no.isFavorited()){
			ret = "???";
		}else{
			switch(sort){
				case FIRST: // Sort by first name
					if(no.getFirstName().length()>0){
						ret = no.getFirstName().substring(0,1);
					}else{ // If no first name exists, sort by last name instead
						if(no.getLastName().length()>0)
							ret = no.getLastName().substring(0,1);
					}
					break;
				case LAST: // Sort by last name
					if(no.getLastName().length()>0){
						ret = no.getLastName().substring(0,1);
					}else{ // If no last name exists, sort by first name instead
						if(no.getFirstName().length()>0)
							ret = no.getFirstName().substring(0,1);
					}
					break;
				case CITY:
					if(no.getCity().length()>0)
						ret = no.getCity().substring(0,1);
					break;
				default:
					break;
			}
		}		
		return ret;
	}
	
	/**
	 * Scans nameList in its current order and opens a new section whenever the key differs from
	 * the previous row's, so each key forms one section only if the list is already sorted by that
	 * key. Example: keys A, A, B, ??? give sections [A, B, ???] and positions [0, 2, 3]. Because
	 * last starts as "", leading rows with an empty key open no section.
	 */
	public void updateSectionList(AuthorSort sort) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;

		String last = "";
		
		ArrayList<String> sectionList = new ArrayList<String>(); 
		ArrayList<Integer> posList = new ArrayList<Integer>(); 
		for(int i=0;i<nameList.size();i++){ // Loop through the entire list
			NameObject no = nameList.get(i);
			String comp = getKeyBySort(sort, no);
			if(!comp.equals(last)){ // A new section is found
				last = comp;
				azIndexer.put(last,i);
				sectionList.add(last);
				posList.add(i);
			}
		}
		
		sections = new String[sectionList.size()];
		for(int i=0;i<sectionList.size();i++)
			sections[i] = sectionList.get(i);
		sectionPos = new int[posList.size()];
		for(int i=0;i<posList.size();i++)
			sectionPos[i] = posList.get(i);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorsViewHolder authorsHolder;
		AttenderViewHolder attenderHolder;
		Global appState = ((Global)getContext().getApplicationContext());
		
		if(listType == null){
			listType = appState.getSearchType();
		}
				
		if(listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES){
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.author_cell, parent, false);
				authorsHolder = new AuthorsViewHolder();
				authorsHolder.author = (TextView)convertView.findViewById(R.id.author);
				authorsHolder.institution = (TextView)convertView.findViewById(R.id.author_cell_institution);
				authorsHolder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
				authorsHolder.starButton = (Button)convertView.findViewById(R.id.cell_star_button);
				authorsHolder.photo = (ImageView)convertView.findViewById(R.id.author_cell_photo);
				authorsHolder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure);
				// A LightingColorFilter with multiplier 0 and the disclosure colour as its
				// addition paints every pixel of the indicator in that colour, keeping its alpha.
				int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
				LightingColorFilter colorFilter = new LightingColorFilter(0x000000, disclosureColor);
				authorsHolder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				authorsHolder.disclosure.getDrawable().setColorFilter(colorFilter);
				convertView.setTag(authorsHolder);
			}else{
				authorsHolder = (AuthorsViewHolder)convertView.getTag();
			}
			NameObject no = nameList.get(position);
			authorsHolder.author.setText(no.getFirstLastName());
			if(no.getInstitution().length() == 0){
				authorsHolder.institution.setVisibility(View.GONE);
			}else{
				authorsHolder.institution.setVisibility(View.VISIBLE);
				authorsHolder.institution.setText(no.getInstitution());
			}

			// The plain tag gives click handlers the row index, and the R.string.selected tag (1
			// starred, 0 not) tells them which way to toggle.
			authorsHolder.starButton.setTag(position);
			if(appState.authorIsInAuthorList(no)){
				authorsHolder.starButton.setBackgroundDrawable(appState.getStarSelected());
				authorsHolder.starButton.setTag(R.string.selected, 1);
			}else{
				authorsHolder.starButton.setBackgroundDrawable(appState.getStar());
				authorsHolder.starButton.setTag(R.string.selected, 0);
			}
			
			
			if(no.getPhoto().length() == 0){
				authorsHolder.photo.setVisibility(View.GONE);
			}else{
				authorsHolder.photo.setVisibility(View.VISIBLE);
				authorsHolder.photo.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
			}
			
			
			// The row id also carries the position, for handlers that read v.getId().
			convertView.setId(position);
	
			// binarySearch finds the position only when it starts a section; with starts [0, 2,
			// 3], row 2 gives place 1 and header " B", while row 1 gives a negative result and no
			// header. Row 0 never shows a header.
			int place = Arrays.binarySearch(sectionPos, position);
			if(position>0&&place>=0){
				authorsHolder.cellHeader.setVisibility(View.VISIBLE);
				authorsHolder.cellHeader.setText(" "+sections[place]);
			}else{
				authorsHolder.cellHeader.setVisibility(View.GONE);
			}

		}else if(listType == ListType.ATTENDERS){
			
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.attender_cell, parent, false);
				attenderHolder = new AttenderViewHolder();
				attenderHolder.author = (TextView)convertView.findViewById(R.id.author);
				attenderHolder.institution = (TextView)convertView.findViewById(R.id.attender_cell_institution);
				attenderHolder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
				attenderHolder.photo = (ImageView)convertView.findViewById(R.id.attender_cell_photo);
				attenderHolder.starButton = (Button)convertView.findViewById(R.id.cell_star_button);
				attenderHolder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure);
				int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
				LightingColorFilter colorFilter = new LightingColorFilter(0x000000, disclosureColor);
				attenderHolder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				attenderHolder.disclosure.getDrawable().setColorFilter(colorFilter);
				convertView.setTag(attenderHolder);
			}else{
				attenderHolder = (AttenderViewHolder)convertView.getTag();
			}
			NameObject no = nameList.get(position);
			
			attenderHolder.author.setText(no.getFirstLastName());
			attenderHolder.institution.setText(no.getInstitution());
			attenderHolder.starButton.setTag(position);
			// Attender stars are checked against the favorites list for this adapter's filename.
			if(appState.attenderIsInAttenderList(no, filename)){
				attenderHolder.starButton.setBackgroundDrawable(appState.getStarSelected());
				attenderHolder.starButton.setTag(R.string.selected, 1);
			}else{
				attenderHolder.starButton.setBackgroundDrawable(appState.getStar());
				attenderHolder.starButton.setTag(R.string.selected, 0);
			}
			if(no.getInstitution().length() == 0){
				attenderHolder.institution.setVisibility(View.GONE);
			}else{
				attenderHolder.institution.setVisibility(View.VISIBLE);
				attenderHolder.institution.setText(no.getInstitution());
			}
			if(no.getPhoto().length() == 0){				
				attenderHolder.photo.setVisibility(View.GONE);
			}else{				
				attenderHolder.photo.setVisibility(View.VISIBLE);
				attenderHolder.photo.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
			}

			// The disclosure arrow is shown only when the attender has an email or a phone number.
			if(no.getEmail().length() == 0 && no.getPhone().length() == 0){
				attenderHolder.disclosure.setVisibility(View.GONE);				
			}else{
				attenderHolder.disclosure.setVisibility(View.VISIBLE);				
			}
			
			convertView.setId(position);
			
			int place = Arrays.binarySearch(sectionPos, position);
			if(position>0&&place>=0){
				attenderHolder.cellHeader.setVisibility(View.VISIBLE);
				attenderHolder.cellHeader.setText(" "+sections[place]);
			}else{
				attenderHolder.cellHeader.setVisibility(View.GONE);
			}
		}
		// For a listType outside both branches, the recycled or null convertView is returned
		// unchanged.
		return convertView;
	}

	@Override
	public int getCount() {
		// Includes the appended favorite copies.
		return nameList.size();
	}

	/**
	 * An out-of-range section maps to row 1; any other returns the first row stored for that
	 * section's key.
	 */
	public int getPositionForSection(int section) {
		if(section>=sections.length)
			return 1;
		String letter = sections[section];
		return azIndexer.get(letter);
	}

	/**
	 * Linear scan for the section whose range holds the position; a position not inside any
	 * earlier range falls into the last index reached. With starts [0, 2, 3], position 1 gives 0
	 * and position 5 gives 2; with no sections the result is 0.
	 */
	public int getSectionForPosition(int position) {
		int i = 0;
		for(i=0;i<sectionPos.length-1;i++)
			if(position>=sectionPos[i]&&position<sectionPos[i+1])
				break;
		return i;
	}

	public Object[] getSections() {
		return sections;
	}

	public int[] getSectionPos(){
		return sectionPos;
	}
	
	/**
	 * Only the list is replaced; sections and positions stay those of the previous list until
	 * updateSectionList runs.
	 */
	public void setData(ArrayList<NameObject> data) {
		nameList = data;
	}
	
	public void authorViewOnClick(Object sender) {
	}
}
