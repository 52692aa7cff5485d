/*
 * Adapter that draws one row per MapObject in a supplied list, showing the title and a tinted
 * disclosure arrow. Rows are recycled through a view holder, so the arrow bitmap is loaded and
 * tinted only when a row is first inflated. Each row is tagged with its position under the
 * R.string.cancel key, and the list activity's click handler reads that tag to find the chosen
 * map.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;

import java.util.ArrayList;

public class MapChooseTableAdapter extends ArrayAdapter<MapObject >{	
	
	/**
	 * View holder cached as each row's plain tag, so findViewById runs once per inflated row
	 * rather than on every bind.
	 */
	static class MapHolder {
		TextView cellHeader;
		TextView title;
		ImageView disclosure;
	}
	
	private ArrayList<MapObject > mapList;
	private Context context;
	private LayoutInflater mInflater;
	private Global appState;
	
    public MapChooseTableAdapter(Context cont, int resource, ArrayList<MapObject > mapList)
    {
    	// The superclass gets no items; getCount and getView work from mapList instead.
    	super(cont, resource);
    	appState = (Global)cont.getApplicationContext();
    	this.mapList = mapList;
    	context = cont;
    	
    	mInflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inPurgeable = true;
    	MapHolder holder;
        MapObject  mo = mapList.get(position);
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.map_search_cell, parent, false);
            holder = new MapHolder();
            holder.title = (TextView)convertView.findViewById(R.id.text);
            holder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
            holder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure_arrow);
            
            int color1 = convertView.getResources().getColor(R.color.disclosure);
            // A multiply of 0 plus an add of color1 turns every pixel's RGB into the disclosure
            // color, e.g. a black arrow becomes entirely that color while its alpha is kept.
            LightingColorFilter lc = new LightingColorFilter(0, color1);
            
            holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
            holder.disclosure.getDrawable().setColorFilter(lc);
            convertView.setTag(holder);
        }
        else {
            holder = (MapHolder) convertView.getTag();
        }
        // Title and header visibility are reset on every bind, because a recycled row still
        // carries the previous item's values.
        holder.title.setText(mo.getTitle());
        holder.cellHeader.setVisibility(View.GONE);
        // The keyed tag holds the position alongside the holder in the plain tag; setTag with a
        // key needs an app resource id, which R.string.cancel provides.
        convertView.setTag(R.string.cancel, position );
        convertView.setId(position);

        return convertView;
    }

	@Override
	public int getCount() {
		return mapList.size();
	}
}
