package com.aldadex.general.formView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Main view for most modules. 
 * Displays a table view with titles and sections.
 * 
 * Subclass this for views with titles and sections.
 * Use FormScrollView for views with only one section and a header-image.
 */
public class FormTableView extends Activity {

	/** The list view. */
	protected ListView listView;
	
	/** The adapter for this list view. Set in the sub-class. */
	protected FormTableAdapter adapter;

	/** The main title of this view. */
	private TextView titleTextView;
	private TextView sectionHeader;
	
	private boolean FLAG_THUMB_PLUS = true;

	/** LatestPause should be set to false if this view is not the entrance */
	protected boolean shouldShowSplash;


	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		shouldShowSplash = true;

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setText(" "+sectionHeader.getText());
		listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);

	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		super.onPause();

		Global appState = ((Global)getApplicationContext());

		// Stores the pause time that onResume compares against the splash time.
		appState.setLatestPause(System.currentTimeMillis());	

	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {

		super.onResume();

		// The adapter must be set by the subclass before the first onResume, or this throws. It
		// redraws rows whose data changed while paused.
		adapter.notifyDataSetChanged();

		Global appState = (Global) getApplicationContext();

		// Triggers only after a long enough pause. Example: pause at 10000 ms, resume at 12500 ms,
		// splash time 2000 ms; 2500 > 2000, so it triggers. A subclass can clear shouldShowSplash
		// to skip one resume.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash){

			if (appState.getCL().isUseSplash()) {

				Intent intent = new Intent(this,SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);

			} else {

				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();

			}
		}

		// Reset so that clearing the flag skips only a single resume.
		shouldShowSplash = true;
		
	}

	/**
	 * Jiggles the width of the list view.
	 * Used to resize the list.
	 */
	protected void jiggleWidth(){

		// Width is 0 before layout, so nothing is changed then.
		if(listView.getWidth()>0){

			int newWidth;

			// Alternates -1 and +1 so repeated calls force a relayout without drifting. Example:
			// 480, then 479, then 480.
			if (FLAG_THUMB_PLUS)
				newWidth = listView.getWidth()-1;
			else
				newWidth = listView.getWidth()+1;

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}


}
