/*
 * Binds a list of exhibitors to list rows and acts as a SectionIndexer for fast scrolling. Each
 * row's title, category, room, logo, favorite star, map button, quiz button and update badge come
 * from the shared Global application object. updateSectionList walks the list once and starts a
 * section wherever the sort key differs from the previous row, filling sections, sectionPos and
 * azIndexer. getView, getPositionForSection and getSectionForPosition all read these three, so
 * updateSectionList must run again whenever the list order or sort changes. Rows are built only
 * for exhibitor list types; any other type gets convertView back untouched.
 */
package com.aldadex.general.exhibitorTableView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorTableAdapter extends ArrayAdapter<ExhibitorObject> implements SectionIndexer {
	/**
	 * The same list handed to the ArrayAdapter superclass, cast to ArrayList, so passing another
	 * List type throws ClassCastException.
	 */
	private ArrayList<ExhibitorObject> exhList;
	private LayoutInflater mInflater;
	private Global appState;
	/**
	 * Section keys in order of first appearance; sectionPos holds each section's starting row, in
	 * ascending order.
	 */
	private String[] sections;
	private int[] sectionPos;
	/**
	 * Maps a key to its start row; a key recurring in a later run overwrites the earlier entry.
	 * Example: TITLE keys A, B, A give sections [A,B,A], sectionPos [0,1,2], azIndexer {A:2, B:1}.
	 */
	private HashMap<String, Integer> azIndexer;
	private Sort currentSort;
	private DrawableManager dm;
	/**
	 * When null, getView fills it from Global's search type on first use and keeps it.
	 */
	private ListType listType;


	public ExhibitorTableAdapter(Context context, int resource, int textViewResourceId, List<ExhibitorObject> objects, Sort sort, ListType type) {
		super(context, resource, textViewResourceId, objects);
		
		listType = type;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		exhList = (ArrayList<ExhibitorObject>) objects;
		currentSort = sort;

		appState = ((Global)context.getApplicationContext());	

		dm = new DrawableManager();
		// Sections must exist before the first getView or index call.
		updateSectionList(sort);
	}

	/**
	 * TITLE gives the first character of the title, ROOM the whole room string, and every other
	 * sort gives "", as do an empty title or room.
	 */
	private String getKeyBySort(Sort sort, ExhibitorObject exh) {
		String ret = "";

		switch(sort) {
		case TITLE:
			if(exh.getTitle().length() != 0)
				ret = exh.getTitle().substring(0, 1);
			break;
		case ROOM:
			if(exh.getRoom().length() != 0)
				ret = exh.getRoom();
			break;
		default:
			break;
		}
		return ret;
	}


	public void updateSectionList(Sort sort) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;

		// Because last starts as "", a leading run of empty keys opens no section; with a
		// non-title, non-room sort every key is "", so sections ends up empty.
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();

		String comp;
		Integer i;
		ExhibitorObject exh;

		for(i = 0; i < exhList.size(); ++i) {
			exh = exhList.get(i);

			comp = getKeyBySort(sort, exh);

			// Compares only with the previous row, so the key changes are sections only if rows
			// are grouped by key.
			if(comp.equals(last) == false) {
				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
			}		
		}

		sections = new String[sectionList.size()];

		for(i=0; i < sectionList.size(); ++i) {
			sections[i] = sectionList.get(i);
		}

		sectionPos = new int[posList.size()];

		for(i=0; i < posList.size(); ++i) {
			sectionPos[i] = posList.get(i);
		}

		// set sectionPos (pos index in exh array at section changes)
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Global global = ((Global)getContext().getApplicationContext());

		// Resolved lazily because the constructor may receive a null type.
		if(listType == null) {
			listType = global.getSearchType();
		}

		if(listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			ExhibitorsViewHolder holder;


			// Views and holder are created once per recycled row and then reused through the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.exhibitor_cell, parent, false);

				holder = new ExhibitorsViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.category=(TextView)convertView.findViewById(R.id.category);
				holder.room=(TextView)convertView.findViewById(R.id.room);
				holder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
				holder.badge = (TextView)convertView.findViewById(R.id.cell_badge);
				holder.seeMapButton = (Button)convertView.findViewById(R.id.cell_see_map_button);
				holder.quizButton = (Button)convertView.findViewById(R.id.cell_quiz_button);


				holder.starButton=(Button)convertView.findViewById(R.id.cell_star_button);
				holder.exhibitorLogo = (ImageView)convertView.findViewById(R.id.exhibitor_logo);
				holder.roomLayout = (LinearLayout)convertView.findViewById(R.id.exhibitor_cell_room_layout);
				holder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure_arrow);
				holder.cellLayout = (LinearLayout)convertView.findViewById(R.id.exhibitor_cell_layout);

				// This local dm shadows the DrawableManager field. The logo box is fixed at 10% of
				// screen height and 25% of width, e.g. 192 by 270 pixels on a 1920x1080 screen,
				// matching the ratios passed when scaling the bitmap below.
				DisplayMetrics dm = global.getResources().getDisplayMetrics();

				holder.exhibitorLogo.setMaxHeight((int)(dm.heightPixels*0.1));
				holder.exhibitorLogo.setMinimumHeight((int)(dm.heightPixels*0.1));

				holder.exhibitorLogo.setMaxWidth((int)(dm.widthPixels*0.25));
				holder.exhibitorLogo.setMinimumWidth((int)(dm.widthPixels*0.25));


				convertView.setTag(holder);
			}
			else{
				holder = (ExhibitorsViewHolder)convertView.getTag();
			}
			Global appState = ((Global)convertView.getContext().getApplicationContext());

			ExhibitorObject eo = exhList.get(position);


			// Removes soft hyphens (U+00AD) before display.
			holder.title.setText(eo.getTitle().replace("\u00ad", ""));
			holder.category.setText(eo.getCategory());


			// Recycled views change rows, so the buttons' position tags are rewritten on every
			// bind.
			holder.seeMapButton.setTag(position);
			holder.quizButton.setTag(position);
			holder.starButton.setTag(position);


			String logo = eo.getLogo();

			// The disclosure arrow shows only when the exhibitor has a logo.
			if(logo.equals("") == true) {
				holder.disclosure.setVisibility(View.GONE);
			}
			else {
				holder.disclosure.setVisibility(View.VISIBLE);
			}


			if(eo.getRoom().length() > 0) {
				holder.roomLayout.setVisibility(View.VISIBLE);
				holder.room.setText(eo.getRoom());
			}
			else {
				holder.roomLayout.setVisibility(View.GONE);
			}

			if(logo.length() > 0) {
				holder.exhibitorLogo.setVisibility(View.VISIBLE);
				Bitmap bm = appState.getExhibitorOuterBitmapFromExhibitor(eo);

				holder.exhibitorLogo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bm, (float)0.25, (float)0.1));
			}
			else {	
				holder.exhibitorLogo.setVisibility(View.GONE);
			}

			if(appState.exhibitorIsInFavorites(eo) == true) {
				holder.starButton.setBackgroundDrawable(appState.getStarSelected());
				// The tag under key R.string.selected records the favorite state as 1 or 0,
				// alongside the star image.
				holder.starButton.setTag(R.string.selected, 1);
			}
			else { 
				holder.starButton.setBackgroundDrawable(appState.getStar());
				holder.starButton.setTag(R.string.selected, 0);
			}


			if(appState.getMapObjectFromExhibitor(eo) == null) {
				holder.seeMapButton.setVisibility(View.GONE);
			}
			else {
				holder.seeMapButton.setVisibility(View.VISIBLE);
			}

			
			// The quiz button needs both the quiz feature enabled and this exhibitor's id in the
			// quiz company list.
			if(appState.getCL().isUseExhibitorQuiz() == true && appState.getExhibitorQuizCompanyIds().contains(eo.getId())) {
				holder.quizButton.setVisibility(View.VISIBLE);
			}
			else {
				holder.quizButton.setVisibility(View.GONE);
			}
			
			
			// check for new and updated objects
			if(appState.getCL().isUseUpdatedNotification() == true && (appState.getUpdatedExhibitorIDs().contains(eo.getId()) || appState.getUpdatedExhibitorIDsWithLogo().contains(eo.getId()))) {
				holder.badge.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the badge's space, so row layout does not
				// shift.
				holder.badge.setVisibility(View.INVISIBLE);
			}


			convertView.setId(position);


			// binarySearch needs sectionPos ascending, which updateSectionList ensures; a negative
			// result means position starts no section. Row 0 gets no header, as the section header
			// above the list shows its key; a first section after rows with an empty key gets one.
			int place = Arrays.binarySearch(sectionPos, position);

			if(position > 0 && place >= 0) {
				holder.cellHeader.setVisibility(View.VISIBLE);

				if(currentSort == Sort.ROOM) {
					holder.cellHeader.setText(" " + eo.getRoom()); 				
				}

				else {
					holder.cellHeader.setText(" " + sections[place]);
				}
			}
			else {
				holder.cellHeader.setVisibility(View.GONE); 
			}
		}

		// For non-exhibitor list types this is the convertView passed in, possibly null.
		return convertView;
	}

	public void authorViewOnClick(Object sender) {

	}

	/**
	 * Caches drawables keyed by file name: the mini logo if it is non-empty, otherwise the full
	 * logo.
	 */
	public class DrawableManager {
		private final Map<String, Drawable> drawableMap;
		private final Map<Integer, Drawable> drawableIntMap;


		public DrawableManager() {
			drawableMap = new HashMap<String, Drawable>();
			drawableIntMap = new HashMap<Integer, Drawable>();
		}

		/**
		 * Returns the cached drawable for the file when present; otherwise builds one by scaling
		 * the exhibitor bitmap from Global to the same 25% by 10% screen box.
		 */
		public Drawable fetchDrawable(ExhibitorObject exh) {
			String file = "";

			if(exh.getMiniLogo().length() == 0) {
				file = exh.getLogo();
			}
			else {
				file = exh.getMiniLogo();
			}

			if (drawableMap.containsKey(file)) {
				return drawableMap.get(file);
			}

			Drawable drawable = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(exh), (float)0.25, (float)0.1));

			return drawable;
		}

		/**
		 * Shows a cached drawable right away if one exists, then loads on a new thread and hands
		 * the result back through a Handler.
		 */
		public void fetchDrawableOnThread(final ExhibitorObject exh, final ImageView imageView) {

			String file = "";

			if(exh.getMiniLogo().length() == 0) {
				file = exh.getLogo();
			}
			else {
				file = exh.getMiniLogo();
			}

			if (drawableMap.containsKey(file)) {
				imageView.setImageDrawable(drawableMap.get(file));
			}

			// create Handler to update UI
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageView.setImageDrawable((Drawable) message.obj);
				}
			};

			// fetch drawable inside thread
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Stores a scaled placeholder under "empty.png" the first time; later runs
					// reuse it.
					if(drawableMap.containsKey("empty.png")) {
						imageView.setImageDrawable(drawableMap.get("empty.png"));
					}
					else {
						BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(R.drawable.empty, (float)0.25, (float)0.1));

						drawableMap.put("empty.png", bd);
					}


					Drawable d = fetchDrawable(exh);

					// Sends the drawable as message obj with what = 1; handleMessage reads only
					// obj.
					Message message = handler.obtainMessage(1, d);
					handler.sendMessage(message);
				}
			};

			thread.start();
		}
	}

	/**
	 * Counts exhList, not the superclass list, so after setData the count follows the new list.
	 */
	@Override
	public int getCount() {

		return exhList.size();
	}




	//Called by the section indexer to find the position of a section
	@Override

	/**
	* Get the position in the list for the first item in the section passed as a parameter
	 */

	public int getPositionForSection(int section) {
		
		// Any section index past the end yields row 1.
		if (section >= sections.length) {
			return 1;
		}
		String letter = sections[section];
		// For a key that recurs, both sections map to the later start row, as in the azIndexer
		// example.
		return azIndexer.get(letter);
	}


	//Called by the listview to find the section when the listview is scrolled
	@Override
	public int getSectionForPosition(int position) {
		// Linear scan for i with sectionPos[i] <= position < sectionPos[i+1]; if none matches, the
		// loop ends at length - 1. Example: sectionPos [0,3,7] gives 1 for position 5 and 2 for
		// position 9. With no sections it returns 0.
		int i;
		for(i = 0; i < (sectionPos.length - 1); ++i) {
			if(position >= sectionPos[i] && position < sectionPos[i+1]) {
				break;
			}
		}
		return i;	
	}

	@Override
    public Object[] getSections() {
    	// Returns the internal array itself, not a copy.
    	return sections;
    }
	
	public int[] getSectionPos() {
    	return sectionPos;
    }

	/**
	 * Replaces only this adapter's list; sections stay stale until updateSectionList is called.
	 */
	public void setData(ArrayList<ExhibitorObject> data) {
		exhList = data;
	}

	/**
	 * Caches a row's child views so getView looks them up only when a row is first inflated.
	 */
	static class ExhibitorsViewHolder{
		TextView title, category, room, cellHeader, badge;
		Button seeMapButton, starButton, quizButton;
		ImageView exhibitorLogo, disclosure;

		LinearLayout roomLayout, cellLayout;
	}

	/**
	 * Expects params[0] as a file path and params[1] as an ImageView. The file is decoded in the
	 * background, then the view and drawable are published so onProgressUpdate sets the image on
	 * the UI thread. A failed decode publishes null, which clears the image.
	 */
	static class MyAsyncTask extends AsyncTask<Object, Object, Long> {

		@Override
		protected void onProgressUpdate(Object... params) {
			ImageView iv = (ImageView)params[0];
			Drawable d = (Drawable)params[1];

			iv.setImageDrawable(d);
		}

		@Override
		protected void onPreExecute() {
		}

		protected void onPostExecute() {
		}

		@Override
		protected void onCancelled() {
		}
		@Override
		public  Long doInBackground(Object... params) {

			String path = (String)params[0];
			ImageView iv = (ImageView)params[1];

			Drawable d = null;

			Bitmap bm = BitmapFactory.decodeFile(path);
			if(bm != null)
				d = new BitmapDrawable(iv.getResources(), bm);

			publishProgress(iv, d);

			// The result is always 1 and carries no information.
			return (long)1;
		}
	}

}
