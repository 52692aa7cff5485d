/*
 * Adapter that draws each note as a row and marks where a new category of notes begins.
 * updateSectionList scans the list once and records, for each run of notes whose id prefix maps to
 * the same label, the label and the index of the run's first note. getView looks up the row
 * position in those indexes with a binary search to decide whether the row shows a header. Both
 * setData and updateSectionList must run before the list draws, since getCount and getView read
 * noteList and sectionPos. Each row view and edit button gets the row position as its id, which
 * the activity's click handlers use as an index.
 */
package com.aldadex.general.noteView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Note;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteNotesTableAdapter extends ArrayAdapter<Note>{

	private ArrayList<Note> noteList;
	private HashMap<String,Integer> azIndexer;
	/**
	 * Parallel to sectionPos: sections[k] is the label of the run that starts at row
	 * sectionPos[k].
	 */
	private String[] sections;
	/**
	 * Ascending start indexes, as Arrays.binarySearch in getView requires. They are ascending
	 * because they are added in scan order.
	 */
	private int[] sectionPos;
	private boolean firstSchedule = true;
	private boolean firstAuthor = true;
	private boolean firstExhibitor;
	private LayoutInflater mInflater;
	private HashMap<String,Integer> sectionIndexer;	
	private Global appState;
	
	public FavoriteNotesTableAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = (Global) context.getApplicationContext();	
	}

	public void updateSectionList() {
		azIndexer = new HashMap<String, Integer>();
		String last = "";
		ArrayList <String> sectionList = new ArrayList <String> ();
		ArrayList <Integer> posList = new ArrayList <Integer> ();
		int i;
		for (i = 0; i < noteList.size(); i++) {
			Note note = noteList.get(i);
			String comp;
			if (note.getNoteId().startsWith("scheme_")) {
				comp = getContext().getString(R.string.note_from_schedule);
			}else if (note.getNoteId().startsWith("author_")) {
				comp = getContext().getString(R.string.note_from_authors);
			} else if (note.getNoteId().startsWith("exhibitor_")) {
				comp = getContext().getString(R.string.note_from_exhibitors);
			} else
				comp = getContext().getString(R.string.note_general);
			
			// A section starts only where the label differs from the previous row's, so each
			// category must be contiguous, as sorting makes it. Labels General, General, Authors
			// give sectionPos {0, 2}. Unsorted notes would repeat a label as several runs.
			if (!comp.equals(last)) { 
				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
				
			}
		}
		sections = new String[sectionList.size()];
		for (i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}
		
		sectionPos = new int[posList.size()];
		for (i = 0; i < posList.size(); i++) {
			sectionPos[i] = posList.get(i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CellHolder holder;
		
		Global appState = (Global) getContext().getApplicationContext();

		//first, try to reuse the holder value
		if (convertView == null) {

			//there is no recycled view, we need to create it and its holder now
			convertView = mInflater.inflate(R.layout.note_cell, parent, false);
			holder = new CellHolder();

			//put the note view components into the holder
			holder.noteText = (TextView) convertView.findViewById (R.id.notecell_text);					
			holder.typeName = (TextView) convertView.findViewById (R.id.notecell_category);					
			holder.type = (TextView) convertView.findViewById (R.id.notecell_type);					
			holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			holder.editButton = (Button) convertView.findViewById (R.id.notecell_edit_button);
			holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
			int color1 = convertView.getResources().getColor(R.color.disclosure);
			// A multiply of 0 plus an add of color1 turns every pixel's RGB into the disclosure
			// colour and leaves alpha alone, so the arrow's shape keeps only that colour.
			LightingColorFilter lc = new LightingColorFilter (0, color1);
			holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
			holder.disclosure.getDrawable().setColorFilter(lc);

			// The holder is stored on the row, so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			//the view is recycled so we can reuse the holder stored in it
			holder = (CellHolder) convertView.getTag();
		}

		//put the object-specific data into the holder view
		Note note = noteList.get(position);		

		holder.noteText.setText(note.getNoteText());
		holder.typeName.setText(note.getTypeName());
		if (note.getNoteId().equals("-1")) {
			holder.disclosure.setVisibility(View.INVISIBLE);
		} else {
			holder.disclosure.setVisibility(View.VISIBLE);
		}
		// The position stored as the id is the index the activity's editNoteOnClick and
		// cellOnClick read back.
		holder.editButton.setId(position);
		convertView.setId(position);
		// Returns the section index when position starts a section, otherwise a negative value.
		// With sectionPos {0, 2}, position 2 gives 1 and shows sections[1], while position 1 gives
		// a negative value and hides the header.
		int place = Arrays.binarySearch(sectionPos, position);
		System.out.println ("getView: " + place + ", position: " + position);
		for (int i = 0; i < sectionPos.length; i++) {
			System.out.println ("array: " + sectionPos[i]);
		}
		if (place > 0) {
			holder.cellHeader.setVisibility(View.VISIBLE);
			holder.cellHeader.setText(" " + sections[place]);
		} else {
			// GONE instead of INVISIBLE, so a recycled row leaves no empty header space.
			holder.cellHeader.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount()	{return noteList.size();}
	
	/**
	 * Keeps the caller's list itself rather than a copy. Section positions follow later changes
	 * only after updateSectionList runs again.
	 */
	public void setData(ArrayList<Note> data) {
		noteList = data;
	}

	//caches the cell's child views so they are not looked up again on every getView.
	static class CellHolder {
		TextView noteText, typeName, type, cellHeader;
		Button editButton;
		ImageView disclosure;
	}
}
