/*
 * Binds a list of PdfObject entries to rows of an Android list and supplies the section index used
 * for fast scrolling and for in-row headers. The constructor and updateSectionList derive two
 * arrays from the list's current order: sections holds the keys, and the parallel sectionPos holds
 * each section's first row. getView reads both to decide which rows show a header, and the
 * SectionIndexer methods map between sections and rows. Rows are built only for the abstract and
 * schedule list types, reusing recycled views through a holder. Colors, favorites, map, badge and
 * attendance counts are read from the shared Global application object.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableAdapter extends ArrayAdapter<PdfObject> implements SectionIndexer{

	private LayoutInflater mInflater;
	/**
	 * This is the same list object the adapter was built with, until setData replaces it. getCount
	 * and getView read only this field.
	 */
	private ArrayList<PdfObject> pdfList;
	/**
	 * sections and sectionPos are parallel arrays: sections[i] is a section key and sectionPos[i]
	 * is the index of its first row, in ascending order.
	 */
	private String[] sections;
	private int[] sectionPos;
	private HashMap<String, Integer> sectionIndexer;
	/**
	 * The sort the current sections were built for; getView chooses the header text by it.
	 */
	private Sort currentSort;
	/**
	 * Attendance counts keyed by entry id as a string, read once from Global in the constructor.
	 */
	private HashMap<String, Integer> attenders;
	private Global appState;
	/**
	 * The categories chosen as filters; this stays null until setSelectedCategories is called.
	 */
	protected HashSet<String> filtersSelected;
	/**
	 * When null, getView fills it from the app's search type on first use.
	 */
	private ListType listType;

		
	public TableAdapter(Context context, int resource, int textViewResourceId, List<PdfObject> objects, Sort sort, ListType listType) {
		super(context, resource, textViewResourceId, objects);
		this.listType = listType;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList, or this cast throws ClassCastException.
		pdfList = (ArrayList<PdfObject>) objects;
		currentSort = sort;
		appState = (Global) context.getApplicationContext();
		
		attenders = appState.getUnconferenceMap();

		// Sections are built here so that getView and the indexer methods have arrays before the
		// first row is drawn.
		updateSectionList(sort);
	}
	
	/**
	 * Returns the section key of one entry for a sort, or "" for a sort not listed. For TITLE, "3D
	 * scans" gives "#" because its first character parses as a number, while "Ageing" gives "A".
	 * Case is kept except for AUTHOR.
	 */
	private String getKeyBySort(Sort sort, PdfObject pdfObject){
		String key = "";
		
		switch (sort) {
		case AUTHOR:
			if(pdfObject.getAuthorLastFirst().length() > 0){
				key = pdfObject.getAuthorLastFirst().substring(0, 1).toUpperCase();
			}
			break;
		case TITLE:
			// Expects a non-empty title, because substring(0, 1) throws on an empty one.
			key = pdfObject.getTitle().substring(0, 1); 
			try{
				// check if first letter in title is a number, if true then set key == #
				Integer.parseInt(key);
				key = "#";
			}catch(NumberFormatException e){}
			break;
		case CATEGORY:
			key = pdfObject.getCategoriesShortText();
			break;
		case INSTITUTION:
			key = pdfObject.getInstitution().substring(0, 1);
			break;
		case TIME:
			// The key is the start time before the dash, so "09:00-10:00" gives "09:00". A time
			// with no dash makes indexOf return -1, and substring then throws.
			key = pdfObject.getTime().substring(0, pdfObject.getTime().indexOf("-"));
			break;
		case ROOM:
			key = pdfObject.getRoomShort();
			break;
		case AUTHOR_TYPE:
			key = pdfObject.getTypeShort();
			break;
		case AUTHOR_SCHEME:
			if(pdfObject.getPeopleToShowInCellLastFirst().length() > 0){
				key = pdfObject.getPeopleToShowInCellLastFirst().substring(0, 1);
			}
			break;
		case TYPE:
			key = pdfObject.getTypeShort();
			break;
		default:
			break;
		}
		return key;
	}

	/**
	 * A new section starts wherever a row's key differs from the previous row's, so the list must
	 * already be sorted by the same key. Keys A,A,B,A give sections [A,B,A] at positions [0,2,3].
	 */
	public void updateSectionList(Sort sort){
		currentSort = sort;
		// Starting from "" means a first row whose key is empty opens no section. With keys "",
		// "A", sectionPos is then [1], not [0].
		String lastLetter = "";
		String temp;
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();
		
		for(int i = 0; i < pdfList.size(); i++){
			
			PdfObject pdfObject = pdfList.get(i);
			
			temp = getKeyBySort(sort, pdfObject);
			
			if(!temp.equals(lastLetter)){
				lastLetter = temp;
				sectionList.add(lastLetter);
				posList.add(i);
			}
		}
		sections = new String[sectionList.size()];
		for(int i = 0; i < sectionList.size(); i++){
			sections[i] = sectionList.get(i);
		}
		sectionPos = new int[posList.size()];
		for(int i = 0; i < posList.size(); i++){
			sectionPos[i] = posList.get(i);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	
		Global appState = (Global) getContext().getApplicationContext();
		
		// The type found here is kept in the field, so later calls reuse it even if the app's
		// search type changes.
		if(listType == null){
			listType = appState.getSearchType();
		}
		
		// Only these four list types get a row; for any other type the view passed in is returned
		// unchanged.
		if(listType == ListType.ABSTRACTS || 
		   listType == ListType.ABSTRACTS_FAVORITES || 
		   listType == ListType.SCHEDULE || 
		   listType == ListType.SCHEDULE_FAVORITES ){
			
			AbstractsViewHolder holder;
			// Inflating and looking up child views happen once per new row. The holder stored in
			// the tag saves the findViewById calls when the row is reused.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.custom_row_view, parent,false);
				
				holder = new AbstractsViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.author = (TextView)convertView.findViewById(R.id.author);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.category = (TextView)convertView.findViewById(R.id.category);
				holder.room = (TextView)convertView.findViewById(R.id.room);
				holder.type = (TextView)convertView.findViewById(R.id.type);
				holder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
				holder.seeMapButton = (Button)convertView.findViewById(R.id.cell_see_map_button);
				holder.badge = (Button)convertView.findViewById(R.id.cell_badge);
				holder.starButton = (Button)convertView.findViewById(R.id.abstract_cell_star_button);
				holder.starText = (TextView)convertView.findViewById(R.id.abstract_cell_star_text);
				holder.starLayout = (RelativeLayout)convertView.findViewById(R.id.abstract_cell_star_layout);
				holder.moderatorLayout = (LinearLayout)convertView.findViewById(R.id.moderator_layout);
				holder.colorBar = (LinearLayout)convertView.findViewById(R.id.cell_left_bar_layout);
				holder.categoryAndRoom = (LinearLayout)convertView.findViewById(R.id.categoryAndRoomLinearLayout);
				holder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure_arrow);
				
				// disclosure arrow
				int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
				// LightingColorFilter multiplies each colour channel by 0 and adds the disclosure
				// colour, so every pixel of the arrow takes that colour.
				LightingColorFilter lc = new LightingColorFilter(0, disclosureColor);  
				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(lc);
				
				// increase padding for give bigger clicking area
				holder.starButton.setPadding(2, 10, 2, 2);
				holder.starText.setPadding(2, 10, 2, 2);
				
				
				convertView.setTag(holder);
			}else{
				holder = (AbstractsViewHolder)convertView.getTag();
			}
			
			
			
			final PdfObject pdf = pdfList.get(position); 
			
			holder.title.setText(pdf.getTitle());
			
			holder.author.setText(pdf.getPeopleToShowInCell());
					
			/**
			 *  Set Color on bar on left side for every cell depending on selected category
			 */
			if(appState.getCL().isUseCategoryColors()){
				// A colour of 0 is treated as no colour for the category. In highlight mode, a
				// selected category gives a full bar, an unselected first category gives a faint
				// 0.2 bar, and no colour gives a transparent bar.
				holder.colorBar.setVisibility(View.VISIBLE);
				
				// filter is used as highlight, change alpha value
				if(appState.getCL().isUseFilterAsHighlight()){
					
					// check if category for this pdf is in the selected categories (filtersSelected)
					int color = appState.getCL().getCategoryColor(pdf.getCategoryFirstLongTextWithSelected(filtersSelected));
					
					// no color in selected filter, choose first category color
					if(color == 0){
						
						color = appState.getCL().getCategoryColor(pdf.getCategoryFirstLongText());
						
						// faint bar for first category color, hidden if there is none
						if (color != 0) {
							holder.colorBar.setBackgroundColor(color);
							holder.colorBar.setAlpha(0.2f);
						}else{
							holder.colorBar.setAlpha(0f);
						}
						
					}else{
						holder.colorBar.setBackgroundColor(color);
						holder.colorBar.setAlpha(1f);
					}
					
				}else{
					// filter is not used as highlight, no need to change alpha value
					holder.colorBar.setBackgroundColor(appState.getCL().getCategoryColor(pdf.getCategoryFirstLongTextWithSelected(filtersSelected)));
					holder.colorBar.setAlpha(0.8f);
				}
			}else{
				holder.colorBar.setVisibility(View.GONE);
			}
			
	
			// This reads back the text just set from getPeopleToShowInCell. Both states are set
			// every time because a recycled row keeps the previous row's visibility.
			if(holder.author.getText().length() == 0){
				holder.author.setVisibility(TextView.GONE);
				// moderator layout view
				holder.moderatorLayout.setVisibility(View.GONE);
			}else{
				holder.author.setVisibility(TextView.VISIBLE);
				holder.moderatorLayout.setVisibility(View.VISIBLE);
			}
			
			// "BLOCK" entries get no favourite star or counter.
			if(pdf.getType().equals("BLOCK")){
				holder.starButton.setVisibility(View.GONE);
				holder.starText.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
				
			}else{
				holder.starButton.setVisibility(View.VISIBLE);
				holder.starText.setVisibility(View.VISIBLE);
				holder.starLayout.setVisibility(View.VISIBLE);
			}
			
			// "Annat" entries get no disclosure arrow.
			if(pdf.getType().equals("Annat")){
				holder.disclosure.setVisibility(View.GONE);
			}else{
				holder.disclosure.setVisibility(View.VISIBLE );
			}
			
			holder.time.setText(pdf.getDayAndTime(getContext()));
			holder.room.setText(pdf.getRoom() + " ");
			// Each clickable view carries the row position as its tag, so the row can be found
			// from the view that was clicked.
			holder.seeMapButton.setTag(Integer.valueOf(position));
			holder.starButton.setTag(Integer.valueOf(position));
			holder.starText.setTag(Integer.valueOf(position));
			holder.starLayout.setTag(Integer.valueOf(position));
	
			// In highlight mode all categories are listed. Otherwise only the text for the
			// categories selected in the app state is shown, which is appState's selection, not
			// filtersSelected.
			if(appState.getCL().isUseCategoryColors()){
				// filter is used as highlight
				if (appState.getCL().isUseFilterAsHighlight()) {
					
					holder.category.setText(pdf.getCategoriesLongText());
				}else{
					holder.category.setText(pdf.getCategoriesLongTextWithSelected(appState.getSelectedCategories()));
				}
			}else{
				holder.category.setText(pdf.getCategoriesLongText());
			}
		
	        if (holder.category.getText().length() == 0) {	
				  holder.category.setVisibility(TextView.GONE);
			}else{
				  holder.category.setVisibility(TextView.VISIBLE);
			}
			
			// hide room if "#"
			if(pdf.getRoom().equals("#")){
				holder.room.setVisibility(TextView.GONE);
			}else{
				holder.room.setVisibility(TextView.VISIBLE);
			}
			
			// hide categoryAndRoom if no categories and "#" as room
			if(pdf.getCategories().size() == 0 && pdf.getRoom().equals("#")){
				holder.categoryAndRoom.setVisibility(LinearLayout.GONE);
			}else{
				holder.categoryAndRoom.setVisibility(LinearLayout.VISIBLE);
			}
				
			
			/**
			 * Favorites
			 */
			if(appState.pdfIsInFavorites(pdf)){
				holder.starButton.setBackgroundDrawable(appState.getStarSelected());
				// A second tag, under the key R.string.selected, stores the favourite state (1 or
				// 0) beside the position tag.
				holder.starButton.setTag(R.string.selected, Integer.valueOf(1));
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
			}else{
				holder.starButton.setBackgroundDrawable(appState.getStar());
				holder.starButton.setTag(R.string.selected, Integer.valueOf(0));
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
			}
			
			/**
			 * Map view
			 */
			if(appState.getMapRoomIds().contains(pdf.getRoomId())){
				holder.seeMapButton.setVisibility(Button.VISIBLE);
			}else{
				holder.seeMapButton.setVisibility(Button.GONE);
			}
			
			/**
			 * Badge
			 */
			if(appState.getCL().isUseUpdatedNotification() && appState.getUpdatedSchemeIDs().contains(pdf.getId())){
				holder.badge.setVisibility(Button.VISIBLE);
			}else{
				holder.badge.setVisibility(Button.GONE);
			}
			
			/**
			 * Set headers in list view when changing sections
			 */
			convertView.setId(position);
			
			// sectionPos ascends, so binarySearch returns a non-negative index only when this row
			// starts a section. With sectionPos [0,2,3], row 2 gives 1 and shows a header, while
			// row 1 gives a negative value and hides it. Row 0 never shows a header.
			int place = Arrays.binarySearch(this.getSectionPos(), position);
			
			if(position > 0 && place >= 0){
				holder.cellHeader.setVisibility(TextView.VISIBLE);
				
				// For time, category, type and room sorts, the header text is rebuilt from the
				// entry rather than the section key. For category, type and room the keys are
				// short forms, and the time header is only built when a dash exists. Other sorts
				// show the key itself.
				if(currentSort == Sort.TIME && pdf.getTime().contains("-")){
					holder.cellHeader.setText(" " + pdf.getTime().substring(0, pdf.getTime().indexOf("-")));
				}else if(currentSort == Sort.CATEGORY){
					holder.cellHeader.setText(" " + pdf.getCategoriesLongText());
				}else if(currentSort == Sort.TYPE){
					holder.cellHeader.setText(" " + pdf.getAbstractType());
				}else if (currentSort == Sort.ROOM) {
					holder.cellHeader.setText(" " + pdf.getRoom().replace(":", ""));
				}else{
					holder.cellHeader.setText(" " + sections[place]);
				}
				
			}else{
				holder.cellHeader.setVisibility(TextView.GONE);
			}
			
			/**
			 * Set counting attenders
			 */
			if(pdf.getUseCount()){
				// The count map is keyed by the id as a string. When no count exists, the star
				// text shows "0".
				if(attenders.get(pdf.getId() + "") != null){
					holder.starText.setText(attenders.get(pdf.getId() + "") + "");
				}else{
					holder.starText.setText("0");
				}
			}else{
				holder.starText.setText("");
			}
		}

		return convertView;
	}
	
	/**
	 * Counts pdfList, so the row count follows whatever setData last supplied.
	 */
	public int getCount(){
		return pdfList.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section index past the end gives row 1 rather than throwing.
		if(section >= sections.length){
			return 1;
		}else{
	        // sectionPos runs parallel to sections, so a key that starts more than one section
	        // (the same time on two days) still gives this section's own first row.
	        return sectionPos[section];
		}
	}

	@Override
	public int getSectionForPosition(int position) {
	
    	// Scans consecutive section starts in order. A position at or past the last start falls
    	// through the loop and returns the last index. With sectionPos [0,2,3], position 1 gives 0
    	// and position 7 gives 2. With no sections the result is 0.
    	int i = 0;
        for(i = 0; i < sectionPos.length - 1; i++){
        	if(position >= sectionPos[i] && position < sectionPos[i+1]){
        		return i;
        	}
        }
		return i;
	}

	@Override
	public Object[] getSections() {
		// Returns the internal array itself, which updateSectionList replaces rather than
		// modifies.
		return sections;
	}
	
	
	public int[] getSectionPos(){
		return sectionPos;
	}
	
	/**
	 * Set the choosen categories, using for (if needed) to mark the first category with up to date color
	 * The category color is updated when used as a filter, not when used as highlights in listView
	 * @param filterSelected
	 */
	public void setSelectedCategories(HashSet<String> filterSelected){
		// Stores the set as given; only rows drawn after this call use it for their colour bars.
		filtersSelected = filterSelected;
	}
	
	public void setData(ArrayList<PdfObject> data){
		// Replaces only the list. updateSectionList must be called afterwards, or the sections and
		// headers still describe the old rows and the positions in sectionPos may exceed the new
		// size.
		pdfList = data;
	}
	
	
	/**
	 * Caches a row's child views in the row's tag, so getView looks them up only when inflating.
	 */
	static class AbstractsViewHolder{
		TextView title;
		TextView author;
		TextView time;
		TextView category;
		TextView room;
		Button authorViewButton;
		TextView type;
		TextView cellHeader;
		Button seeMapButton;
		Button badge;
		Button starButton;
		TextView starText;
		RelativeLayout starLayout;
		ImageView disclosure;
		LinearLayout moderatorLayout;
		LinearLayout colorBar;
		LinearLayout categoryAndRoom;
	}

	static class AuthorsViewHolder{
		TextView author;
		TextView category;
		TextView institution;
		TextView cellHeader;
		Button starButton;
		ImageView disclosure;
	}

	static class ExhibitorsViewHolder{
		TextView title;
		TextView category;
		TextView room;
		Button seeMapButton;
		TextView cellHeader;
		ImageView exhibitorLogo;
		Button badge;
		Button starButton;
		ImageView disclosure;
	}
	
	public void authorViewOnClick(Object sender){
		
	}
}
