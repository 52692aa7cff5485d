/*
 * Shows the caller's category names as a tickable list and ticks those already in the caller's
 * selection. Every tap edits that selection set in place, stores it through the application object
 * and sets it as the activity result, so leaving by the up arrow or by back returns the latest
 * choice. If nothing is tapped, no result is set and the caller gets the platform's default cancel
 * code.
 */
package com.aldadex.general.scheduleView.filterView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldadex.general.global.Global;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Multi-select list of categories. In: "list" (category names) and "selected". Each change is
 * saved with Global.writeSelectedCategories and returned as result 100 with "selected".
 */
public class FilterListView extends ActionBarActivity {
	private ArrayList<String> list;
	/**
	 * The same set object is edited, stored and returned on every tap.
	 */
	private HashSet<String> selected;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle receiveBundle = getIntent().getExtras();
		list = (ArrayList<String>) receiveBundle.get("list");
		selected = (HashSet<String>) receiveBundle.get("selected");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, list));
		// Adapter positions match indices in list, so row i is ticked only when its name is in
		// selected.
		for(int i = 0; i < list.size(); i++){
			listView.setItemChecked(i, selected.contains(list.get(i)));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryOnClick(position, ((ListView) parent).isItemChecked(position));
			}
		});
		setContentView(listView);
	}
	
	private void categoryOnClick(int position, boolean checked){
		if(checked){
			selected.add(list.get(position));
		}else{
			selected.remove(list.get(position));
		}
		((Global) getApplicationContext()).writeSelectedCategories(selected);
		
		Intent data = new Intent();
		data.putExtra("selected", selected);
		setResult(100, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
