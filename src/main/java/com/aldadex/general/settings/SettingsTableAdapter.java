/*
 * Binds each settings object to a row with a title, description and toggle, reusing row views
 * through a holder kept in the view's tag, and writes toggle changes back to the application
 * state. Only the "useLocalPush" type is read from and written to Global; for other types the
 * toggle's state is neither set nor saved here.
 */
package com.aldadex.general.settings;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

public class SettingsTableAdapter extends ArrayAdapter<ExhibitorObject>{

	private ArrayList<ExhibitorObject> settingsList;
	
	private Context context;
	
	private LayoutInflater mInflater;
	
		private Global appState;
	
	public SettingsTableAdapter(Context context, int textViewResourceId,
			ArrayList<ExhibitorObject> settingsList) {
		// The base adapter is given no items, so getCount below supplies the row count from
		// settingsList instead.
		super(context, textViewResourceId);
		
			appState = (Global) context.getApplicationContext();
			
		this.settingsList  = settingsList;
		this.context = context;
		
		 mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public View getView(int position, View convertView, ViewGroup parent){
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	
    	eventHolder holder = null;
    	
    	ExhibitorObject eo = settingsList.get(position);
    	
    	if (convertView == null) {
			convertView = mInflater.inflate(R.layout.settings_cell, parent, false);
			holder = new eventHolder();
			holder.title = (TextView) convertView.findViewById(R.id.settings_cell_title);
			holder.description = (TextView) convertView.findViewById(R.id.settings_cell_description);
			holder.toggle = (ToggleButton) convertView.findViewById(R.id.settings_cell_toggle);
			convertView.setTag(holder);
		} else {
			holder = (eventHolder)convertView.getTag();
		}

		holder.title.setText(eo.getTitle());
		holder.description.setText(eo.getExtraInfo());
		// The toggle carries its row's object because onToggleChanged sees only the button; it is
		// set again on every bind because recycled rows move between positions.
		holder.toggle.setTag(eo);
		
		if (eo.getType().equals("useLocalPush")){
			holder.toggle.setChecked(appState.getUseLocalPush());
		}
		
		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onToggleChanged(buttonView, isChecked);
			}
		});

		// Stores the position under a keyed tag, using a resource id as the key, alongside the
		// holder tag.
		convertView.setTag(R.string.cancel, Integer.valueOf(position));
		convertView.setId(position);
		
		return convertView;
    }
    
    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class eventHolder {
        TextView title;
        TextView description;
        ToggleButton toggle;
    }

	@Override
	public int getCount() {
		return settingsList.size();
	}
	
	public void onToggleChanged(CompoundButton button, boolean isChecked) {

		ExhibitorObject eo = (ExhibitorObject) button.getTag();
		if (eo.getType().equals("useLocalPush")){
			appState.setUseLocalPush(isChecked);
		}
	}

}
