/*
 * Lists the info entries passed in the "list" extra. A tapped row opens a screen or an outside app
 * chosen by the entry's type string, usually with the entry's room value as the target. "L"
 * entries reopen this same activity with a list parsed from a plist, so menus can nest several
 * levels deep. Every tap is counted by title before dispatch. Resume uses the shared pause time to
 * decide on a splash or background refresh, but skips it once after handing off to an outside app.
 */
package com.aldadex.general.infoView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventTableAdapter;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.rss.RSSListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.util.ArrayList;

public class InfoListView extends ActionBarActivity {

	private ArrayList<ExhibitorObject> aboutInfoList;
	/**
	 * Assigned in onResume, which runs before onPause and before any row can be tapped, so both of
	 * those can read it.
	 */
	private Global appState;
	private ClickCounter clickCounter;
	/**
	 * Cleared just before handing off to an outside app (Google Map, PDF, WWW), so the resume on
	 * return skips the splash.
	 */
	private boolean shouldShowSplash;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		Bundle receiveBundle = getIntent().getExtras();

		// The adapter and cellOnClick both index into this list by row position.
		aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list");

		String titleText = null;
		// A caller-supplied title, as set for nested lists, takes precedence over the default info
		// heading. It is shown in both the action bar and the layout's title view.
		if (receiveBundle.containsKey("title"))
			titleText = receiveBundle.getString("title");
		else
			titleText = getString(R.string.info_top);

		// Sets up the action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle(titleText);

		TextView titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText(titleText);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
		listView.setAdapter(new MyEventTableAdapter(this,
				R.id.text, ListType.INFO, aboutInfoList, null));

		// Only the click counter is taken from this local; the appState field itself is set in
		// onResume.
		Global appState = (Global) getBaseContext().getApplicationContext();
		clickCounter = appState.getClickCounter();
		shouldShowSplash = true;
	}

	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());

	}

	public void onResume() {
		super.onResume();
		appState = (Global) getApplicationContext();

		if ((System.currentTimeMillis() - appState.getLatestPause()) 
				> appState.getSplashTime() && shouldShowSplash) {
			// Check if we should use splash screen
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread backgroundThread = new BackgroundThread(
						getBaseContext(), appState);
				backgroundThread.start();
			}
		}
		// Reset after the check, so only the first resume after an outside hand-off is spared.
		shouldShowSplash = true; // Reset value for next onResume
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			// The up arrow just finishes this screen and returns to whatever opened it, including
			// a parent InfoListView for nested lists.
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void cellOnClick(View v) {
		// The row position is stored on the clicked view as a tag under this resource id, and it
		// picks the entry from aboutInfoList.
		int pos = (Integer) v.getTag(R.string.cancel);
		ExhibitorObject exh = aboutInfoList.get(pos);
		// Counted before dispatch, so taps on types with no branch below are still recorded.
		appState.getClickCounter().incInfoClicks(exh.getTitle());
		if (exh.getType().equals("M")) { // Click on map
			// With one map or none, the map screen opens directly; with two or more, the user
			// first picks one.
			if (appState.getMapList().size() <= 1) {
				Intent intent = new Intent(this, MapMain.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MapChooseListView.class);
				startActivity(intent);
			}
		} else if (exh.getType().equals("GM")) { // Google Map
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(exh.getRoom()));
			// Room holds the full map URL here, and whichever app handles that URL opens it.
			shouldShowSplash = false;
			startActivity(intent);
		} else if (exh.getType().equals("E")) {
			Intent intent = new Intent(this, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			startActivity(intent);
		} else if (exh.getType().equals("A")) {
			Intent intent = new Intent(this, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			// Same as "E", plus the fromAboutHideImageAndSlogan flag.
			intent.putExtra("fromAboutHideImageAndSlogan", true);
			startActivity(intent);
		} else if (exh.getType().equals("F") || exh.getType().equals("Quiz")) {
			Intent intent = new Intent(this, FormScrollViewActivity.class);
			// The form name is passed only for a non-empty room; form_type is 0 for "F" and 1 for
			// "Quiz".
			if (exh.getRoom() != null && exh.getRoom().length() > 0)
				intent.putExtra("form_name", exh.getRoom());
			if (exh.getType().equals("F"))
				intent.putExtra("form_type", 0);
			else if (exh.getType().equals("Quiz"))
				intent.putExtra("form_type", 1);
			intent.putExtra("form_title", exh.getTitle());
			startActivity(intent);
		} else if (exh.getType().equals("L")) {
			Intent intent = new Intent(this, InfoListView.class);
			String name = exh.getRoom();

			// A leading slash marks a downloadable file. The path is queued exactly as given and
			// the download is read under its saved name. Until it is there, every "<project>_"
			// occurrence is removed to find the bundled copy. For example, "/proj_info.plist" with
			// project "proj" is read as "proj_info.plist", or else as "info.plist".
			if (name.startsWith("/")) {
				
				appState.addDownloadJob(name); // Add this exact file to DownloadJob queue
				name = name.substring(1);
				if (!new File(appState.getStoragePath(), name).exists())
					name = name.replace(appState.getProjectName() + "_", "");
			}
			// The parsed list goes to a new InfoListView, so each "L" level stacks another
			// instance on top of this one.
			intent.putExtra("list", PlistHelper.parseAboutList(name, appState));
			intent.putExtra("title", exh.getTitle());
			startActivity(intent);
		} else if (exh.getType().equals("RSS")) {
			Intent intent = new Intent(this, RSSListView.class);
			intent.putExtra("url", exh.getRoom());
			startActivity(intent);
		} else if (exh.getType().equals("PDF")) {
			shouldShowSplash = false;
			// The first slash is dropped, so "/guide.pdf" resolves to guide.pdf in the storage
			// folder, which Global then opens.
			File pdfFile = new File(appState.getStoragePath(), exh.getRoom().replaceFirst("/", ""));
			appState.openPDF(pdfFile, this);
		} else if (exh.getType().equals("WWW")) {
			// Create intent to open url
			shouldShowSplash = false;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String page = "";
			// Check if there should be http:// added
			if (exh.getRoom().startsWith("http://")
					|| exh.getRoom().startsWith("https://")) {
				page = exh.getRoom();
			} else {
				page = "http://" + exh.getRoom();
			}
			intent.setData(Uri.parse(page));
			startActivity(intent);
		} else if (exh.getType().equals("HTML")) {
			Intent intent = new Intent(this, LocalWebViewer.class);
			intent.putExtra("url", exh.getRoom());
			intent.putExtra("title", exh.getTitle());
			startActivity(intent);
		} else if (exh.getType().equals("ABSTRACTS")) {
			Intent intent = new Intent(this, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			startActivity(intent);
		} else if (exh.getType().equals("PEOPLE")) {
			// Room names the attenders file; for example, "/people.plist" becomes "people.plist",
			// which is then the key for Global's list.
			String filename = exh.getRoom().replaceFirst("/", "");
			System.out.println("Filename: " + filename);
			// A null or empty list is treated as a missing file, and a long toast asks the user to
			// check back instead of opening an empty screen.
			if (appState.getAttendersList(filename) != null
					&& appState.getAttendersList(filename).size() != 0) {
				Intent intent = new Intent(this, AttendersListView.class);
				intent.putExtra("listType", ListType.ATTENDERS);
				intent.putExtra("title", exh.getTitle());
				intent.putExtra("Object", filename);
				startActivity(intent);
			} else {
				Toast.makeText(
						this,
						getString(R.string.file_missing) + ". "
						+ getString(R.string.check_back_later),
						Toast.LENGTH_LONG).show();
			}
		} else if (exh.getType().equals("SETTINGS")) {
			Intent intent = new Intent(this, SettingsListView.class);
			// Settings come from Global rather than from the entry's room value.
			intent.putExtra("list", appState.getSettingsList());
			intent.putExtra("title", getString(R.string.settings));
			startActivity(intent);
		} else if (exh.getType().equals("useExhibitorQuiz")) {
			Intent intent = new Intent(this, QuizListView.class);
			intent.putExtra("title", getString(R.string.quiz_walk));
			startActivity(intent);
		}
	}

}
