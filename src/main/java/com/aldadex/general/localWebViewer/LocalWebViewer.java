package com.aldadex.general.localWebViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;

/**
 * Shows a local HTML file from the app's storage folder, under a title bar. Both come from intent
 * extras.
 */
public class LocalWebViewer extends Activity {

	public static final String URL = "url";
	public static final String TITLE = "title";

	private WebView webView;
	private TextView titleText;
	private Global appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_web_viewer);
		appState = (Global) getApplicationContext();

		titleText = (TextView) findViewById(R.id.web_viewer_title_text);
		webView = (WebView) findViewById(R.id.web_viewer_web_view);

		// Get extras from intent
		String filename = "";
		String title = "";

		Bundle receiveBundle = getIntent().getExtras();

		if (receiveBundle != null && receiveBundle.containsKey(URL))
			filename = receiveBundle.getString(URL);

		if (receiveBundle != null && receiveBundle.containsKey(TITLE))
			title = receiveBundle.getString(TITLE);

		titleText.setText(title);

		// Keep only the part of the filename after the last slash
		if(filename.contains("/")) {
			filename = filename.substring(filename.lastIndexOf("/")+1);
		}
		
		// Files are looked up in the storage folder, where downloads and unzipped files go
		String dir = appState.getStoragePath();
		File file = new File(dir, filename);

		// If the file does not exist, the web view stays blank and no error is shown.
		if (file.exists()) {
			webView.loadUrl("file://" + file.getAbsolutePath());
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

		// A pause longer than the splash time counts as a fresh start. The splash screen or
		// BackgroundThread then runs again.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState
				.getSplashTime()) {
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
	}
}
