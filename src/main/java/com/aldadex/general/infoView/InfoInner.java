/*
 * Shows one entry passed in the "exh" intent extra: its title, its extra text rendered as HTML,
 * and homepage and email rows that are hidden when empty. Tapping those rows opens a browser or a
 * mail chooser, and records a click against the entry's title in the app-wide click counter.
 * Pausing stamps a shared pause time on Global. Resuming after more than the splash interval
 * reruns the splash screen or a background refresh.
 */
package com.aldadex.general.infoView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class InfoInner extends Activity {

	private ExhibitorObject exh;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_inner);

		exh = (ExhibitorObject) getIntent().getExtras().get("exh");

		TextView titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText(exh.getTitle());

		TextView aboutView = (TextView) findViewById(R.id.info_about_conference2);
		// Html.fromHtml collapses plain newlines like any other whitespace, so each one is turned
		// into a <br/> to keep the line breaks.
		aboutView.setText(Html.fromHtml(exh.getExtraInfo().replace("\n", "<br/>")));
		
		TextView homepageView = (TextView) findViewById(R.id.info_homepage_link);
		homepageView.setText(exh.getHomepage());
		
		// An empty homepage hides its whole row, label included, and the email check below works
		// the same way.
		if(exh.getHomepage().length()==0) {
			LinearLayout homepageLayout = (LinearLayout) findViewById(R.id.homepage_layout);
			homepageLayout.setVisibility(View.GONE);
		}
		
		TextView emailView = (TextView) findViewById(R.id.info_email_address);
		emailView.setText(exh.getEmail());
		
		if(exh.getEmail().length()==0) {
			LinearLayout emailLayout = (LinearLayout) findViewById(R.id.email_layout);
			emailLayout.setVisibility(View.GONE);
		}
	}
	
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();

		// Latest pause lives on Global and is set by each screen's onPause. For example, paused at
		// 10,000 ms with a splash time of 5,000 ms, a resume at 15,001 ms starts the splash or
		// refresh, while a resume at 14,000 ms does nothing.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			// Check if we should use splash screen
			if(appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread backgroundThread = new BackgroundThread(
						getBaseContext(), appState);
				backgroundThread.start();
			}
		}
	}

	public void openBrowser(View v) {
		// Create intent to open url
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String page = "";
		// Check if there should be http:// added
		if(exh.getHomepage().startsWith("http://")
				|| exh.getHomepage().startsWith("https://")) {
			page = exh.getHomepage();
		} else {
			page = "http://" + exh.getHomepage();
		}
		intent.setData(Uri.parse(page));
		startActivity(intent);
		
		// Increase clickcounter for specific exhibitor homepage
		Global appState = (Global) getApplicationContext();
		appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 1); // 1 is homepage
	}

	public void sendMail(View v) {
		// Uri.fromParts puts the address in the mailto part, so only mail apps answer
		// ACTION_SENDTO.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", exh.getEmail(), null));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
		mailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
		
		try {
			startActivity(Intent.createChooser(mailIntent, "Send mail..."));
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.no_installed_email_client),
					Toast.LENGTH_SHORT).show();
		}
		
		// Increase clickcounter for specific exhibitor email
		Global appState = (Global) getApplicationContext();
		appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 2); // 2 is email
	}
}
