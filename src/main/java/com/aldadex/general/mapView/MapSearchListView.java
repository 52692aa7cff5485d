/*
 * Room search list opened by the map screen; it sorts its rows by room, map and exhibitor and
 * reports the chosen room id back.
 */
package com.aldadex.general.mapView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldadex.general.R;
import com.aldadex.general.enums.Sort;

public class MapSearchListView extends MapSearchTableView {

    private Intent intent;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        sortListWithKey(Sort.ROOM_MAP_EXHIBITOR, null);
	}
	
	public void seeMapOnClick(View v){
		
	}
	public void cellOnClick(View v){
        Intent in = new Intent();
        in.putExtra("id", (String) v.getTag(R.string.info));
        // RESULT_FIRST_USER marks a real choice; leaving any other way returns the RESULT_OK set
        // in onCreate, with no id.
        setResult(Activity.RESULT_FIRST_USER, in);
        finish();
	}
}
