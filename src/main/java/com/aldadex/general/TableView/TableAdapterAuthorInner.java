/*
 * Builds each row of a list of PdfObject entries and reuses inflated row views through a
 * ViewHolder kept in each view's tag. The constructor stores the application's Global state, a
 * layout inflater and a count map taken from Global. getView then reads favorites, selected
 * categories, room map entries and counts from that state to set each row's text and visibility.
 * The list given to the constructor must be an ArrayList, because it is cast and kept as pdfList,
 * which getCount and getView read. setData swaps in a new list.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject>
{
	private LayoutInflater mInflater;
	private ArrayList<PdfObject> pdfList;
	private ListType listType;
	private Global appState;
	
	/**
	 * Counts keyed by the decimal string of a PdfObject id. The map is fetched once from Global at
	 * construction, so later reads see whatever map Global returned then.
	 */
	private HashMap<String,Integer> attenders;
	
	public TableAdapterAuthorInner(Context context, int resource, int textViewResourceId, List<PdfObject> objects) 
	{
	    super(context, resource, textViewResourceId, objects);
	    appState = (Global) context.getApplicationContext();
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A List that is not an ArrayList makes this cast throw ClassCastException.
	    pdfList	= (ArrayList<PdfObject>) objects;
	    this.attenders = appState.getUnconferenceMap();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		//Standard row
		System.out.println("getView() - pos: " + position);
		
			ViewHolder holder;
			// Only a freshly inflated row looks up its child views. A recycled row gets them from
			// its tag, so every row's tag must hold a ViewHolder.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);    
		    	holder                = new ViewHolder();
		    	holder.title          = (TextView) convertView.findViewById(R.id.title);
		    	holder.author         = (TextView) convertView.findViewById(R.id.author);
		    	holder.time           = (TextView) convertView.findViewById(R.id.time);
		    	holder.category 	  = (TextView) convertView.findViewById(R.id.category);
		    	holder.room    	      = (TextView) convertView.findViewById(R.id.room);	
		    	holder.type    	      = (TextView) convertView.findViewById(R.id.type);
		    	holder.cellHeader     = (TextView) convertView.findViewById(R.id.cell_header);
		    	// The header is hidden once, at inflation. Nothing below shows it again, so
		    	// recycled rows keep it hidden too.
		    	holder.cellHeader.setVisibility(View.GONE);
		    	holder.seeMapButton   = (Button) convertView.findViewById(R.id.cell_see_map_button);
		    	holder.starButton     = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
		    	holder.starText   	  = (TextView) convertView.findViewById(R.id.abstract_cell_star_text);
		    	holder.starLayout     = (RelativeLayout) convertView.findViewById(R.id.abstract_cell_star_layout);
		    	holder.moderatorLayout = (LinearLayout) convertView.findViewById(R.id.moderator_layout);
		    	holder.colorBar        = (LinearLayout) convertView.findViewById(R.id.cell_left_bar_layout);
		    	holder.categoryAndRoom = (LinearLayout) convertView.findViewById(R.id.categoryAndRoomLinearLayout);
		    	holder.badge           = (Button) convertView.findViewById(R.id.cell_badge);
		    	convertView.setTag(holder);
			}
			else
			{
			    holder = (ViewHolder) convertView.getTag();	
			}
	    			
	    	// The position indexes pdfList, which is the same list getCount sizes.
	    	final PdfObject pdf 	= pdfList.get(position);
	    	final Global appState = (Global) convertView.getContext().getApplicationContext();
                    
            //Mark favorites with the selected star
            if(appState.pdfIsInFavorites(pdf))
        	{
    	        holder.starButton.setBackgroundDrawable(appState.getStarSelected());    	
    	        // The keyed tag under R.string.selected holds 1 for a favorite and 0 otherwise. It
    	        // is separate from the plain tag that is later set to the position.
    	        holder.starButton.setTag(R.string.selected, 1);
    	        holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
        	}
        	else
        	{
    	        holder.starButton.setBackgroundDrawable(appState.getStar());
    	        holder.starButton.setTag(R.string.selected, 0);
    	        holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
        	}   
	    	
	    	holder.title.setText(pdf.getTitle());

                 //Hide moderator text
            TextView moderatorText = (TextView) convertView.findViewById(R.id.moderator_text);
            moderatorText.setVisibility(View.GONE);

            // A people value of "#" means nobody is shown, so the whole moderator layout is
            // hidden.
            if(pdf.getPeopleToShowInCell().equals(new String("#")))
            {
            	holder.moderatorLayout.setVisibility(View.GONE);
            }
            else
            {
		    	holder.moderatorLayout.setVisibility(View.VISIBLE);
		    	holder.author.setText(pdf.getPeopleToShowInCell());
            }
            
            
            //Hide badge in table
            holder.badge.setVisibility(View.GONE);
            
            //Add color bar
            if(appState.getString(R.string.project_name).contains("sof"))
            {
		    	holder.colorBar.setVisibility(View.VISIBLE);
		    	// The bar takes the color of the first category that is among the selected
		    	// categories. The bar is shown only when project_name contains "sof".
		    	holder.colorBar.setBackgroundColor(appState.getCL().getCategoryColor(pdf.getFirstCategoryWithSelected(appState.getSelectedCategories())));
            }
            else
            	holder.colorBar.setVisibility(View.GONE);
	    	

	        //Hide upon request
            if(pdf.getTitle().toLowerCase().contains("fria f??redrag"))
            {
            	// The star is hidden when the lowercased title contains the fixed phrase. Both
            	// branches set visibility, so a recycled row never keeps the previous row's state.
            	holder.starButton.setVisibility(View.GONE);
            }
            else
            {
            	holder.starButton.setVisibility(View.VISIBLE);
            }
	        
		    	holder.time.setText(pdf.getDayAndTime(this.getContext()));
		    	
		    	holder.room.setText(pdf.getRoom());
		    	
		        	// Both buttons carry the row position as their plain tag, so their click
		        	// handlers can find this row's object.
		        	holder.seeMapButton.setTag(position);
		        	holder.starButton.setTag(position);
	        
	        //Add an id
	        convertView.setId(position);
	            	
	    	//Hide category if empty
	    	if(appState.getString(R.string.project_name).contains("sof"))
	    	{
		    	// If no category matches the selection, this falls back to all categories. For
		    	// example, categories A and B with only C selected give an empty string, so the
		    	// long text of A and B is shown.
		    	String cat = pdf.getCategoriesLongTextWithSelected(appState.getSelectedCategories());
		    	if(cat.length()==0)
		    		cat = pdf.getCategoriesLongText();
		    	holder.category.setText(cat);	
	    	}
	    	else
	    	{
	    		holder.category.setText(pdf.getCategoriesLongText());
	    	}
	    	
	    	// The category view is hidden when the resulting text is empty, whichever branch
	    	// filled it.
	    	if(holder.category.getText().length()==0)
	    		holder.category.setVisibility(View.GONE);
	    	else
	    		holder.category.setVisibility(View.VISIBLE);
	    	
	        if(pdf.getRoom().equals("#"))
	        {
	    		holder.room.setVisibility(View.GONE);
	        }
	        else
	        {
	    		holder.room.setVisibility(View.VISIBLE);
	        }
	    	
	    	
	        // The shared layout is hidden only when there are no categories and the room is also
	        // "#".
	        if((pdf.getCategories().size()==0) && pdf.getRoom().equals("#"))
	        {
	    		holder.categoryAndRoom.setVisibility(View.GONE);
	        }
	        else
	        {
	    		holder.categoryAndRoom.setVisibility(View.VISIBLE);
	        }
	    	
	        // The map button appears only when Global has a map room entry for this room name.
	        if(appState.getMapRoomObjectFromRoom(pdf.getRoom())==null)
	        	holder.seeMapButton.setVisibility(View.GONE);
	        else
	        	holder.seeMapButton.setVisibility(View.VISIBLE);
	
	        // For counted objects, id 42 looks up key "42", and a missing key shows "0". Objects
	        // that are not counted show empty text.
	        if(pdf.getUseCount())
	        {
		        if(attenders.get(pdf.getId() + "")!=null)
		        {
		        	holder.starText.setText((""+String.valueOf(attenders.get(pdf.getId() + ""))));
		        }
		        else
		        {
		        	holder.starText.setText("0");
		        }
	        }
	        else
	        {
	        	holder.starText.setText("");
	        }
	        	
			return convertView;	
	}

	@Override
	public int getCount()
	{
		// The row count comes from pdfList, so the list given to setData decides how many rows are
		// shown.
		return pdfList.size();
	}

	public void setData(ArrayList<PdfObject> data)
	{
		// Only the reference is replaced. The shown rows are not redrawn by this call.
		pdfList = data;
	}
	
	public void authorViewOnClick(Object sender)
	{
	
	}
	/**
	 * Holds the child views of one inflated row, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder
	{
	    TextView title;
	    TextView author;
	    TextView time;
	    TextView category;
	    TextView room;	
	    TextView type;
	    TextView cellHeader;
	    Button   seeMapButton;
	    Button   starButton;
	    TextView starText;
	    RelativeLayout starLayout;
	    LinearLayout moderatorLayout;
	    LinearLayout colorBar;
	    LinearLayout categoryAndRoom;
	    Button badge;
	}
}
