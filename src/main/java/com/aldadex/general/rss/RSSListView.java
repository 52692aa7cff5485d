/*
 * Shows an RSS feed as a list. onCreate gives ItemAdapter the empty items list and starts
 * LoadFeed. LoadFeed's onPostExecute fills that same list, sorts it with RSSComparator and
 * refreshes the adapter. Because both share one ArrayList, the adapter sees the loaded items
 * without being handed them again. The shouldShowSplash flag lets onResume skip the splash or
 * background refresh once, when the user comes back from a link that cellOnClick opened.
 */
package com.aldadex.general.rss;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.RSSComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

/**
 * Lists the items of the RSS feed at the "url" extra, newest first. Tapping an item opens its
 * link in the browser.
 */
public class RSSListView extends ActionBarActivity {

	private Global appState;
	private boolean shouldShowSplash;
	/**
	 * Backing list of ItemAdapter, filled only on the UI thread in onPostExecute.
	 */
	private ArrayList<RSSItem> items = new ArrayList<RSSItem>();
	private ItemAdapter adapter;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		adapter = new ItemAdapter();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		// The extra is passed as given; doInBackground reads only urls[0].
		new LoadFeed().execute(getIntent().getStringExtra("url"));
		shouldShowSplash = true;
	}

	/** Fetches and parses the feed off the UI thread. A feed that cannot be read shows no items. */
	private class LoadFeed extends AsyncTask<String, Void, RSSFeed> {
		@Override
		protected RSSFeed doInBackground(String... urls) {
			try {
				// Runs on a worker thread. Only RSSReaderException is caught here.
				return new RSSReader().load(urls[0]);
			} catch (RSSReaderException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(RSSFeed feed) {
			if (feed != null) {
				getSupportActionBar().setTitle(feed.getTitle());
				titleTextView.setText(feed.getTitle());
				// addAll appends; the list holds a single feed because LoadFeed is started only
				// from onCreate.
				items.addAll(feed.getItems());
				// Sorted before notifyDataSetChanged, so the first rows drawn are already in
				// RSSComparator's order.
				Collections.sort(items, new RSSComparator());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both conditions must hold: a return from the browser skips this however long it took,
		// because cellOnClick cleared the flag.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()
				&& shouldShowSplash) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		// Reset after the check, so only that one return from a link is exempt and later long
		// absences refresh again.
		shouldShowSplash = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void cellOnClick(View v) {
		// The row's id holds its position, set in getView, so it indexes items directly.
		RSSItem item = items.get(v.getId());
		shouldShowSplash = false;
		startActivity(new Intent(Intent.ACTION_VIEW, item.getLink()));
	}

	/** Rows show the title and the publication date; the row id is the position. */
	private class ItemAdapter extends ArrayAdapter<RSSItem> {

		ItemAdapter() {
			// Passing items makes ArrayAdapter's count follow that list. The layout id is not used
			// for rows, because getView inflates its own.
			super(RSSListView.this, R.layout.map_search_cell, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RSSListView.this).inflate(R.layout.map_search_cell, parent, false);
				convertView.findViewById(R.id.cell_header).setVisibility(View.GONE);
				ImageView disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
				disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				// A multiply of 0 and an add of the colour turns every pixel's RGB into the
				// disclosure colour while keeping its alpha. This happens once per inflated row,
				// and recycled rows keep the tint.
				disclosure.getDrawable().setColorFilter(new LightingColorFilter(0, getResources().getColor(R.color.disclosure)));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cellOnClick(v);
					}
				});
			}
			RSSItem item = items.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			// Formatted with the device's default locale and time zone.
			text.setText(item.getTitle() + "\n" + DateFormat.getDateTimeInstance().format(item.getPubDate()));
			convertView.setId(position);
			return convertView;
		}
	}
}
