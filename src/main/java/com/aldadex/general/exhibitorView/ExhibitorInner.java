/*
 * Shows the detail screen for one ExhibitorObject, which is passed in the launching intent's
 * extras. The screen holds the title, slogan, room, an HTML description, the logo, a favourite
 * star and a list of tappable contact rows. The boolean extras fromAbout,
 * fromAboutHideImageAndSlogan and fromMap hide parts of the screen depending on where it was
 * opened from. contactOnClick sends contact taps to the mail, dial or browser handlers, and the
 * mail and browser handlers clear shouldShowSplash before leaving the app. onPause stores a
 * timestamp in the shared Global object, and onResume compares against it to decide whether to
 * show the splash screen or start a background reload.
 */
package com.aldadex.general.exhibitorView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.contactAdapter.ExhibitorContactAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.IOException;
import java.io.InputStream;

public class ExhibitorInner extends ActionBarActivity {

	private Button seeMapButton;
	private Button starButton;
	protected ExhibitorContactAdapter adapter;
	private ListView listView;
	/**
	 * The exhibitor on show. Every view set-up step and every click handler reads it.
	 */
	private ExhibitorObject exh;
	/**
	 * The application-wide Global object. It holds the favourites, the click counter, shared
	 * drawables and bitmaps, and the last pause time.
	 */
	private Global appState;
	private boolean fromAbout;
	private boolean fromAboutHideImageAndSlogan;
	private boolean fromMap;
	private boolean shouldShowSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_inner);
		appState = (Global) getApplicationContext();
		shouldShowSplash = true;

		Bundle receiveBundle = this.getIntent().getExtras();
		// The launching intent must carry extras with an ExhibitorObject under "exh", because
		// every later step dereferences exh.
		exh = (ExhibitorObject) receiveBundle.get("exh");

		fromAbout = receiveBundle.getBoolean("fromAbout");
		fromAboutHideImageAndSlogan = receiveBundle
				.getBoolean("fromAboutHideImageAndSlogan");

		// When the key is absent, fromMap keeps its default of false.
		if (receiveBundle.containsKey("fromMap")) {
			fromMap = receiveBundle.getBoolean("fromMap");
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		actionBar.setTitle(exh.getTitle());

		TextView t = (TextView) findViewById(R.id.titleText2);

		if (exh.getTitle().length() != 0) {
			t.setText(exh.getTitle());
			t.setVisibility(View.VISIBLE);
		} else
			t.setVisibility(View.GONE);

		t = (TextView) findViewById(R.id.company_slogan);

		// The slogan shows only when it is non-empty and the About flag has not asked to hide it.
		if (exh.getSlogan().length() != 0 && !fromAboutHideImageAndSlogan) {
			t.setText(exh.getSlogan());
			t.setVisibility(View.VISIBLE);
		} else
			t.setVisibility(View.GONE);

		t = (TextView) findViewById(R.id.company_place);
		LinearLayout roomLayout = (LinearLayout) findViewById(R.id.info_layout_institution);
		// Visibility depends on the room id, but the text shown is the room name from getRoom.
		if (exh.getRoomId().length() != 0) {
			t.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.VISIBLE);
			t.setText(exh.getRoom());
		} else {
			roomLayout.setVisibility(View.GONE);
			t.setVisibility(View.GONE);
		}
		WebView webView = (WebView) findViewById(R.id.company_description_web_view);
		System.out.println("exh.getExtraInfo().length(): "
				+ exh.getExtraInfo().length());
		// The description is loaded as HTML with a null base URL. When it is empty, both its
		// header layout and the web view are hidden.
		if (exh.getExtraInfo().length() > 0)
			webView.loadDataWithBaseURL(null, exh.getExtraInfo(), "text/html",
					"utf-8", "about:blank");
		else {
			findViewById(R.id.form_scroll_header_layout).setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}

		seeMapButton = (Button) findViewById(R.id.see_map_button);
		starButton = (Button) findViewById(R.id.star_button);

		// The star's state is kept as an Integer tag, 1 or 0, under the R.string.selected key.
		// starButtonOnClick reads this tag to decide which way to toggle.
		if (appState.exhibitorIsInFavorites(exh)) {
			starButton.setBackgroundDrawable(appState.getStarSelected());
			starButton.setTag(R.string.selected, 1);
		} else {
			starButton.setBackgroundDrawable(appState.getStar());
			starButton.setTag(R.string.selected, 0);
		}

		// Opening from About hides the place label, the place text and both buttons. Opening from
		// the map hides only the map button, since the user just came from there.
		if (fromAbout) {
			TextView t1 = (TextView) findViewById(R.id.TextView04);
			t1.setVisibility(View.GONE);

			t = (TextView) findViewById(R.id.company_place);
			t.setVisibility(View.GONE);

			seeMapButton.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
		} else if (fromMap) {
			seeMapButton.setVisibility(View.GONE);
		}

		// This check runs after the flags. If the exhibitor has no map object, the map button is
		// hidden in every case.
		if (appState.getMapObjectFromExhibitor(exh) == null) {
			seeMapButton.setVisibility(View.GONE);
		}

		seeMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seeMapButtonOnClick(v);
			}
		});
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starButtonOnClick(v);
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout list = (LinearLayout) findViewById(R.id.linearContactLayout);

		int color1 = 0;
		TextView t1;
		// Each contact becomes one inflated row. The row shows the short string, and the long
		// string is stored as the row's tag for contactOnClick to dispatch on.
		for (int i = 0; i < exh.getContactArray().size(); i++) {
			View vi = inflater.inflate(R.layout.contact_cell, null);

			t1 = (TextView) vi.findViewById(R.id.text);
			t1.setText(exh.getContactArray().get(i).getShortStr());
			vi.setTag(exh.getContactArray().get(i).getLongStr());

			color1 = getResources().getColor(R.color.disclosure);
			// LightingColorFilter(0, color) multiplies every channel by zero and then adds the
			// colour, so the arrow becomes solid in the disclosure colour.
			LightingColorFilter lc = new LightingColorFilter(0, color1);

			ImageView arrow = (ImageView) vi
					.findViewById(R.id.disclosure_arrow);

			arrow.setImageBitmap(appState.bitmapWithKeptRatio(
					R.drawable.disclosure_indicator, 30, 30));
			arrow.getDrawable().setColorFilter(lc);

			// Only the last row hides its delimiter, so no separator line appears after the final
			// contact.
			if (i == exh.getContactArray().size() - 1) {
				LinearLayout ll = (LinearLayout) vi.findViewById(R.id.delimiter);
				ll.setVisibility(View.GONE);
			}

			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contactOnClick(v);
				}
			});

			list.addView(vi);

		}

		ImageView iv = (ImageView) findViewById(R.id.company_logo);
		String fileToShow = exh.getLogo();

		// The logo is hidden when the name is empty or the About flag asks for it. A name starting
		// with "/" is loaded as a bitmap through Global; any other name is treated as a resource
		// name.
		if (fileToShow.length() == 0 || fromAboutHideImageAndSlogan) {
			iv.setVisibility(View.GONE);
		} else {
			if (fileToShow.startsWith("/")) {
				iv.setVisibility(View.VISIBLE);
				Bitmap bm = appState
						.getExhibitorInnerBitmapFromExhibitor(exh);
				// Both branches scale the logo with the same factors, 0.8 and 0.35, through
				// bitmapWithKeptRatioAndSizeOfScreen.
				iv.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(
						bm, (float) 0.8, (float) 0.35));
			} else {
				iv.setVisibility(View.VISIBLE);
				color1 = getResources().getColor(R.color.defaultIcon);
				LightingColorFilter lc = new LightingColorFilter(0, color1);

				int ID = appState.getResourceIDFromFile(fileToShow);
				// When no resource matches the name, the lookup gives 0 and the generic info_icon
				// is shown instead.
				if (ID == 0)
					ID = R.drawable.info_icon;

				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inPurgeable = true;
				InputStream in = getResources().openRawResource(ID);
				Bitmap bm = BitmapFactory.decodeStream(in, null, ops);
				// A failure while closing the raw resource stream is ignored, because the bitmap
				// has already been decoded.
				try {
					in.close();
				} catch (IOException e) {
				}
				iv.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(
						bm, (float) 0.8, (float) 0.35));
				// Only resource icons are tinted with the defaultIcon colour. Logos loaded from a
				// path keep their own colours.
				iv.getDrawable().setColorFilter(lc);
			}
		}
	}

	public void contactOnClick(View v) {
		String contact = (String) v.getTag();
		if (contact.contains("@")) {
			sendMail(contact);
		} else if (contact.contains("tel:")) {
			makeCall(contact);
		} else {
			openBrowser(contact);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the time of leaving so onResume can measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) this.getApplicationContext();
		// The splash or background reload runs only when the pause lasted longer than the splash
		// time and shouldShowSplash is set. The flag is set again on every resume, so the contact
		// handlers' clearing skips one return only.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState
				.getSplashTime() && shouldShowSplash) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(this.getBaseContext(),
						appState);
				t.start();
			}
		}
		// The flag is reset after the check, so a single clearing by a contact handler skips only
		// one return.
		shouldShowSplash = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button

		if (item.getItemId() == android.R.id.home) {
			// The Up button simply finishes this activity and returns to whatever screen lies
			// below it.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void seeMapButtonOnClick(View v) {
		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("exhibitor", exh);
		startActivity(intent);
	}

	public void starButtonOnClick(View v) {
		// Global's favourites are toggled first, then the tag is flipped. The tag must hold an
		// Integer set in onCreate, or the cast fails.
		appState.addOrDeleteExhibitorToExhibitorFavorites(exh);

		Object tag = v.getTag(R.string.selected);

		if ((Integer) tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
	}

	public void openBrowser(String s) {
		shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "";
		if (s.startsWith("http://") || s.startsWith("https://"))
			url = s;
		else
			url = "http://" + s;

		intent.setData(Uri.parse(url));
		startActivity(intent);
		// The click is counted under "exh_web_" plus the title with a value of 1. The mail handler
		// uses 2 instead.
		appState.getClickCounter().incExhibitorClicks("exh_web_" + exh.getTitle(),
				1);
	}

	public void sendMail(String mail) {
		shouldShowSplash = false;
		// Builds a mailto URI to the contact address and offers it through a chooser. If no app
		// can handle it, a toast is shown, and the click is counted either way.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				mail, null));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, exh.getTitle());
		i.putExtra(android.content.Intent.EXTRA_TEXT,
				"\n\n\nSkickat via ExampleCo's kongressapplikation");
		try {
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Det finns ingen email-klient installerad.",
					Toast.LENGTH_SHORT).show();
		}
		appState.getClickCounter().incExhibitorClicks(
				"exh_mail_" + exh.getTitle(), 2);
	}

	/**
	 * Opens the exhibitor's homepage rather than a contact string, with the same prefixing rule as
	 * above. No click is counted here.
	 */
	public void openBrowser(View v) {
		shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "";
		if (exh.getHomepage().startsWith("http://")
				|| exh.getHomepage().startsWith("https://"))
			url = exh.getHomepage();
		else
			url = "http://" + exh.getHomepage();
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Mails the exhibitor's own email field. The click is counted under the bare title with a
	 * value of 2.
	 */
	public void sendMail(View v) {
		shouldShowSplash = false;
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				exh.getEmail(), null));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, exh.getTitle());
		i.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Dear " + exh.getTitle());
		i.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\nSent from Conference");
		try {
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Det finns ingen email-klient installerad.",
					Toast.LENGTH_SHORT).show();
		}
		appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 2);
	}

	/**
	 * Passes the "tel:" string as the URI for ACTION_DIAL. Unlike the mail and browser handlers,
	 * it does not clear shouldShowSplash.
	 */
	public void makeCall(String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(tel));
		startActivity(intent);
	}
}
