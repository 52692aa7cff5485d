package com.aldadex.general.scheduleView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.layout.LayoutHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The day picker of the schedule list: one cell per conference day, from the start date to the
 * end date inclusive, each with the weekday and the day-month. All cells are built at once, so
 * views[i] and textViews[2i], textViews[2i+1] exist for every day.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	public View[] views;
	public TextView[] textViews;
	
	public ImageAdapter(Context c){
		context = c;
		Global appState = (Global) c.getApplicationContext();
		int days = 1;
		Date start = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			start = dateFormat.parse(appState.getCL().getStartDate());
			Date end = dateFormat.parse(appState.getCL().getEndDate());
			// Rounded, so a day shortened by a clock change still counts.
			days = (int) Math.round((end.getTime() - start.getTime()) / 86400000.0) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		views = new View[days];
		textViews = new TextView[days*2];
		for(int i = 0; i < days; i++){
			String dayName = "";
			String month = "";
			if(start != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(start);
				calendar.add(Calendar.DATE, i);
				dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
				dayName = Character.toUpperCase(dayName.charAt(0)) + (dayName.length() > 1 ? dayName.substring(1) : "");
				month = new SimpleDateFormat("d MMM", Locale.getDefault()).format(calendar.getTime());
			}
			
			LinearLayout ll = new LinearLayout(c);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(new Gallery.LayoutParams(LayoutHelper.convertFromDpToPixels(100, c), ViewGroup.LayoutParams.MATCH_PARENT));
			textViews[i*2] = new TextView(c);
			textViews[i*2].setText(dayName);
			textViews[i*2+1] = new TextView(c);
			textViews[i*2+1].setText(month);
			ll.addView(textViews[i*2]);
			ll.addView(textViews[i*2+1]);
			views[i] = ll;
		}
		setCurrentSelected(0);
	}
	
	public int getNbrOfDays(){
		return views.length;
	}
	
	/**
	 * Styles the given day as selected and every other day as unselected.
	 */
	public void setCurrentSelected(int day){
		for(int i = 0; i < views.length; i++){
			boolean selected = i == day;
			for(int j = i*2; j <= i*2+1; j++){
				textViews[j].setTextAppearance(context, selected ? R.style.spinner_text_style : R.style.spinner_text_style_unselected);
				textViews[j].setTextColor(context.getResources().getColor(selected ? R.color.scheduleDayTextSelected : R.color.scheduleDayTextNormal));
			}
			views[i].setBackgroundColor(context.getResources().getColor(selected ? R.color.scheduleDayBackSelected : R.color.scheduleDayBackNormal));
		}
	}
	
	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object getItem(int position) {
		return views[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views[position];
	}
}
