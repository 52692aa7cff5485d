package com.aldadex.general.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapRoomObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for map rooms that also supplies row headers and a section index. Sections are runs of
 * consecutive rows with the same key, so the list must already be sorted by the same Sort before
 * updateSectionList runs.
 */
public class MapSearchTableAdapter extends ArrayAdapter<MapRoomObject> implements SectionIndexer {

	private LayoutInflater mInflater;

	private ArrayList<MapRoomObject> mapList;

	private Sort currentSort;
	private HashMap<String, Integer> azIndexer;
	private int[] sectionPos;
	private String[] sections;
	private Global appState;

	private HashMap<String, Integer> sectionIndexer;

	public MapSearchTableAdapter(final Context context, final int resource, final int textViewResourceId,
			final List<MapRoomObject> objects, final Sort s, ListType listType) {
		super(context, resource, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires callers to pass an ArrayList. The adapter keeps that same list, so
		// sorting it elsewhere changes what the rows show.
		mapList = (ArrayList<MapRoomObject>) objects;
		currentSort = s;
		appState = (Global) context.getApplicationContext();
		updateSectionList(s);
	}

	private String getKeyBySort(Sort s, MapRoomObject mro) {
		String ret = "";
		switch (s) {
		case ROOM:
			ret = mro.getRoomFull();
			break;
		case ROOM_MAP_EXHIBITOR:
			ret = mro.getExhibitorName().substring(0, 1);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Rebuilds the sections from the current list. For example, keys A, A, B, C, C give sections
	 * [A, B, C] and sectionPos [0, 2, 3]. A key that comes back after a different key adds a
	 * second section, and its azIndexer entry is overwritten with the later position.
	 */
	public void updateSectionList(Sort s) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = s;

		MapRoomObject mo;
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();

		String comp = "";

		for (int i = 0; i < mapList.size(); i++) {
			mo = mapList.get(i);
			comp = getKeyBySort(s, mo);
			// A section starts only where the key differs from the previous row's key.
			if (!comp.equals(last)) {
				last = comp;
				azIndexer.put(last, i);

				sectionList.add(last);
				posList.add(i);
			}
		}
		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}
		sectionPos = new int[posList.size()];
		for (int i = 0; i < posList.size(); i++) {
			sectionPos[i] = posList.get(i);
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		MapViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no need
		// to reinflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.map_search_cell, parent, false);
			// Creates a ViewHolder and store references to the child views.
			holder = new MapViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			// header cell
			holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			// disclosure arrow
			holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);

			// tint the disclosure arrow
						int color = convertView.getResources().getColor(R.color.disclosure);
						// A multiply of 0 plus an add of the colour turns every pixel's RGB into
						// the disclosure colour and leaves alpha unchanged.
						LightingColorFilter lc = new LightingColorFilter(0, color);
			
						holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));					
						// The tint is applied once, when the row is inflated. Recycled rows keep
						// it.
						holder.disclosure.getDrawable().setColorFilter(lc);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (MapViewHolder) convertView.getTag();
		}

		// Get the current data object
		MapRoomObject mro = mapList.get(position);

		// bind the data efficiently with the holder
		holder.text.setText(mro.getExhibitorName());
		// Stores the room id under a resource-id key, separate from the holder kept by
		// setTag(Object).
		convertView.setTag(R.string.info, mro.getId());

		// check the sections where still cells with headers should be present
		int place = Arrays.binarySearch(sectionPos, position);
		if (place > 0) {

			// a header would be necessary
			holder.cellHeader.setVisibility(View.VISIBLE);
			if (currentSort == Sort.ROOM) {
				// In ROOM sort the header shows getRoom(), not the section key getRoomFull().
				holder.cellHeader.setText(" " + mro.getRoom());
			} else {
				holder.cellHeader.setText(" " + sections[place]);
			}
		} else {
			holder.cellHeader.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class MapViewHolder {
		TextView text;
		TextView cellHeader;
		ImageView disclosure;
	}

	public void authorViewOnClick(Object object) {
	}

	/**
	 * doInBackground expects params[0] to be a file path and params[1] an ImageView. The drawable
	 * is handed to onProgressUpdate, which sets it on the UI thread. A failed decode publishes
	 * null.
	 */
	static class MyAsyncTask extends AsyncTask<Object, Object, Long> {

		@Override
		protected void onProgressUpdate(Object... values) {
			ImageView iv = (ImageView) values[0];
			Drawable d = (Drawable) values[1];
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

		// Do The Background Task
		@Override
		public Long doInBackground(Object... params) {
			String path = (String) params[0];
			ImageView iv = (ImageView) params[1];
			Drawable d = null;
			Bitmap bm = BitmapFactory.decodeFile(path);
			if (bm != null) {
				d = new BitmapDrawable(iv.getResources(), bm);
			}
			publishProgress(iv, d);
			return (long) 1;
		}
	}

	/* Adapter functions
    * 
    */

	@Override
	public int getCount() {
		return mapList.size();
	}

	public int getPositionForSection(int section) {
		int position = 1;
		if (section >= sections.length) {
			position = 1;
		} else {
			String letter = sections[section];
			position = azIndexer.get(letter);
		}
		return position;
	}

	/**
	 * Returns the section whose start is at or before position and whose next start is strictly
	 * after it. With sectionPos [0, 2, 5], positions 2 and 3 give 1. Otherwise it returns
	 * sectionPos.length - 1, or 0 when there are fewer than two sections.
	 */
	public int getSectionForPosition(int position) {

		int i = 0;

		for (i = 0; i < sectionPos.length - 1; i++) {
			if ((position >= sectionPos[i]) && (position < sectionPos[i + 1])) {
				break;
			}
		}
		return i;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public int[] getSectionPos() {
		return sectionPos;
	}

	/**
	 * Only swaps the list. Sections are not rebuilt until updateSectionList is called.
	 */
	public void setData(ArrayList<MapRoomObject> data) {
		this.mapList = data;
	}
}
