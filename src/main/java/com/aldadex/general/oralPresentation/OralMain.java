/*
 * Shows one presentation, passed in the "pdf" extra, as a list header built field by field, hiding
 * the row of each empty field. Below it, it lists the abstracts that fall within that
 * presentation's day, room and time slot, sorted with TimeComparator. onCreate fills pdfList and
 * creates the adapter through sortList, which onResume relies on when it refreshes the list. Row
 * callbacks read the row's index into pdfList from the clicked view's tag or id. onPause and
 * onResume share a pause timestamp through Global, and together with the shouldShowSplash flag
 * they decide when to open SplashScreen or start a BackgroundThread.
 */
package com.aldadex.general.oralPresentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.AbstractAbstractView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OralMain extends ActionBarActivity {
	private Global appState;
	private ListView listView;
	private ArrayList<PdfObject> pdfList;
	private PdfObject pdf;
	private Button favoriteButton;
	private TableAdapterAuthorInner adapter;
	private Button notesButton;
	/**
	 * Starts false, so the first onResume after creation never opens the splash; emailOnClick
	 * clears it so returning from the mail app doesn't open it either.
	 */
	private boolean shouldShowSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_author_list);

		appState = ((Global) getApplicationContext());
		// The activity must be started with a PdfObject under "pdf"; every header field and the
		// filtering below read it.
		pdf = (PdfObject) getIntent().getExtras().get("pdf");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without being attached; it becomes the list's first, non-selectable row at
		// addHeaderView.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.author_author_header, listView, false);

		// Abstract-Author stuff
		if (pdf.getAuthorsAndCoAuthors().length() == 0){
			((LinearLayout) header.findViewById(R.id.abstract_layout_author)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_author)).setText(pdf.getAuthorsAndCoAuthors());
		}
		((ImageView) header.findViewById(R.id.author_photo)).setVisibility(View.GONE);
		
		// Abstract-Info
		TextView info = (TextView) header.findViewById(R.id.abstract_info);
		String text = "";
		// The info row is hidden only when both session info and eInfo are empty. Example: session
		// "S" and eInfo "E" give "S\n\nE". An empty session with eInfo "E" gives just "E", because
		// the separator needs both parts.
		if (pdf.getSessionInfo(false).equals("") && pdf.geteInfo().equals("")) {
			((LinearLayout) header.findViewById(R.id.abstract_layout_info)).setVisibility(View.GONE);
		} else {
			text = pdf.getSessionInfo(false);
		}
		if (text.length() != 0 && pdf.geteInfo().length() != 0) {
			text += "\n\n";
		}
		// Html.fromHtml parses the markup, but appending the resulting Spanned to a String keeps
		// only its plain text. replaceFirst drops the first newline of eInfo before parsing.
		text += Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));
		info.setText(text);

		// Abstract-institution
		if (pdf.getInstitution().equals("")){
			((LinearLayout) header.findViewById(R.id.abstract_layout_institution)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_institution)).setText(pdf.getInstitution());
		}
		
		// Abstract-moderator
		if (pdf.getModerator().equals("")){
			((LinearLayout) header.findViewById(R.id.abstract_layout_moderator)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_moderator)).setText(pdf.getModeratorFirstLastCity());
		}
		
		// Abstract-categories
		if (pdf.getCategories().size() == 0){
			((LinearLayout) header.findViewById(R.id.abstract_layout_category)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_category)).setText(pdf.getCategoriesLongText());
		}
		
		// Abstract-time
		if (pdf.getTime().length() == 0){
			((LinearLayout) header.findViewById(R.id.abstract_layout_time)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_time)).setText(pdf.getDayAndTime(getBaseContext()));
		}
		
		// Abstract-room
		if (pdf.getRoom().length() == 0){
			((LinearLayout) header.findViewById(R.id.abstract_layout_room)).setVisibility(View.GONE);
		} else {
			((TextView) header.findViewById(R.id.abstract_room)).setText(pdf.getRoom());
		}
		
		((LinearLayout) header.findViewById(R.id.abstract_layout_abstract_icon)).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.titleTextView)).setText(pdf.getTitle());
		
		((TextView) header.findViewById(R.id.author_author)).setText(" " + pdf.getTitle() + " ");
		((LinearLayout) header.findViewById(R.id.author_layout_institution)).setVisibility(View.GONE);
		((LinearLayout) header.findViewById(R.id.author_layout_email)).setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.slide_abstract_list);
		// A transparent cache colour hint keeps the list from drawing a solid background while it
		// scrolls.
		listView.setCacheColorHint(0);

		// View-specific stuff
		Button emailButton = (Button) findViewById(R.id.author_author_list_email_button);
		// The email button, like the propose-subject menu item, appears only when the presentation
		// has an address.
		if (pdf.getEmail().length() > 0) {
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emailOnClick();
				}
			});
		} else {
			emailButton.setVisibility(View.GONE);			
		}

		Global appState = (Global) getApplicationContext();
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		pdfList = new ArrayList<PdfObject>();
		// Entries of type BLOCK are skipped. Every other entry is kept only if isTimeRoomDayEqual
		// accepts it, which includes an entry with exactly this presentation's time, day and room.
		for (PdfObject pdfIn : tempList) {
			if (pdfIn.getType().equals("BLOCK")){
				
			} else {
				if (isTimeRoomDayEqual(pdfIn)) {
					pdfList.add(pdfIn);
				}
			}
		}

		// The header is added before sortList sets the adapter, because older Android versions
		// refuse addHeaderView once an adapter is set.
		listView.addHeaderView(header, null, false);
		
		// Besides sorting, this creates the adapter that onResume later refreshes.
		sortList(listView);
	}


	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)  getApplicationContext();
		// The timestamp is stored in Global so that onResume can measure how long the screen was
		// away.
		appState.setLatestPause(System.currentTimeMillis());

	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Example: with a splash time of 60000 ms, a 90 s pause gives 90000 > 60000, so the splash
		// path runs if shouldShowSplash is set. isUseSplash then chooses between opening
		// SplashScreen and starting a BackgroundThread directly.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			if (shouldShowSplash){
				if(appState.getCL().isUseSplash()){
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}  
			}
		}
		// It is set after the check, so only later resumes can open the splash.
		shouldShowSplash = true;
		// adapter is not null here because onCreate always creates it through sortList before the
		// first resume.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.oral_presentation_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		if (pdf.getEmail().length() > 0) {
			menu.findItem(R.id.action_propose_subject).setVisible(true);
		} else {
			menu.findItem(R.id.action_propose_subject).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			// Do home
			finish();
			result = true;
		} else if (item.getItemId() == R.id.action_propose_subject){
			emailOnClick();
		} 
		if (!result){
			result = super.onOptionsItemSelected(item);
		}
		return result;
	} 


	// True if pdfIn lies within this presentation's time slot, on the same day and in the same room.
	private boolean isTimeRoomDayEqual(PdfObject pdfIn) {
		boolean result = true;
		// Each time is split at "-" into two numbers. Either side failing to parse throws
		// NumberFormatException; an empty time on either side is never inside. Both bounds are
		// inclusive: 9.0-11.0 contains 9.5-10.0 and 9.0-11.0, but not 10.5-11.5.
		if (pdf.getSchemeDetail() == pdfIn.getSchemeDetail() && pdf.getRoom().equals(pdfIn.getRoom())
				&& pdf.getTime().length() != 0 && pdfIn.getTime().length() != 0) {
			// Each time must contain a "-"; without it the [1] index throws
			// ArrayIndexOutOfBoundsException. The parts are compared as decimal numbers, so "9.5"
			// is the number 9.5.
			String[] splitted1 = pdf.getTime().split("-");
			String[] splitted2 = pdfIn.getTime().split("-");
			double start1 = Double.parseDouble(splitted1[0]);
			double end1 = Double.parseDouble(splitted1[1]);
			double start2 = Double.parseDouble(splitted2[0]);
			double end2 = Double.parseDouble(splitted2[1]);
			if (!((start2>=start1) && (end2<=end1))){
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Sorts pdfList in place and builds the adapter on the first call only. It then hands the same
	 * list back to the adapter, so later calls just refresh it.
	 */
	protected void sortList(View v) {
		Collections.sort(pdfList, new TimeComparator());
		if (adapter == null){
			adapter = new TableAdapterAuthorInner(this, R.layout.custom_row_view,
					R.id.title, pdfList);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}
	
	
	
	private void notesButtonOnClick(View v) {
		Intent intent = new Intent(this, NoteView.class);
		intent.putExtra("pdf", pdf);
		intent.putExtra("type", "author");
		intent.putExtra("from", false);
		startActivity(intent);
	}

	public void favoritesOnClick(View star) {
		// If first time, use counter!
		appState.checkIfFirstTimeFavourising(this);
		
		// The star's tag must hold the row's index into pdfList. This local pdf shadows the field,
		// so the clicked row is toggled, not the header presentation.
		PdfObject pdf = pdfList.get((Integer) star.getTag());
		Global appState = (Global) getApplicationContext();
		appState.addOrDeletePdfToFavorites(pdf); 

		Object tag = star.getTag(R.string.selected);
		RelativeLayout relLay = (RelativeLayout) star.getParent();
		TextView starText = (TextView)  relLay.findViewById(R.id.abstract_cell_star_text);
		HashMap<String, Integer> attenders = appState.getUnconferenceMap();
		boolean increaseCount;
		// The tag under R.string.selected must be an Integer: 0 means not selected, so the tap
		// selects; any other value deselects. The boolean passed to UploadUnconferenceThread tells
		// it which way.
		if (((Integer) tag) == 0) {
			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));
			UploadUnconferenceThread uut = new UploadUnconferenceThread(""+pdf.getId(), appState, true);
			uut.start();
			// The attender map is keyed by id as a string. A new key starts at 1, and a deselect
			// only decrements a key that already exists.
			if (attenders.containsKey(pdf.getId()+"")){
				attenders.put(pdf.getId()+"", attenders.get(pdf.getId()+"")+1);
			} else {
				attenders.put(pdf.getId()+"", 1);
			}
		} else {
			increaseCount = false;
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread uut = new UploadUnconferenceThread(""+pdf.getId(), appState, false);
			uut.start();
			if (attenders.containsKey(pdf.getId()+"")){
				attenders.put(pdf.getId()+"", attenders.get(pdf.getId()+"")-1);
			}
		}

		if (pdf.getUseCount()){
			// Updated star-counter.
			int num = 0;
			// Counter text that is not a number counts as 0.
			try {
				num = Integer.parseInt(starText.getText().toString());
			} catch (Exception e) {
				
			}
			
			if (increaseCount){
				num++;
			} else {
				// The shown counter never drops below 0: deselecting from "0" leaves "0", and
				// selecting from "3" shows "4".
				if (num>0){
					num--;
				}
			}
			starText.setText(""+num);
			// Updated star-counter.
			Animation a = AnimationUtils.loadAnimation(this, R.anim.scale);
			// reset and clearAnimation let the scale animation restart on rapid repeated taps.
			a.reset();
			starText.clearAnimation();
			starText.startAnimation(a);
		}
	}

	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		// The room id is resolved to its map room object, then to the MapObject that MapMain
		// receives along with the room id.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		System.out.println("seeMapOnClick() - OralMain. MO: " +mo+ ", roomId: " + pdf.getRoomId()); 
		startActivity(intent);
	}

	public void cellOnClick(View v) {
		Intent intent = new Intent(this, AbstractAbstractView.class);
		// Here the view's id, not its tag, is the index into pdfList.
		PdfObject pdf = pdfList.get(v.getId());
		intent.putExtra("pdf", pdf);
		startActivity(intent);
	}
	
	public void emailOnClick() {
		// Sends an email with the default text to the presentation's address.
	 	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", pdf.getEmail(), null));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, pdf.getTitle());
		String extra = appState.getCL().getDefaultEmailText() + "\n\n" + getString(R.string.sent_through);
		i.putExtra(Intent.EXTRA_TEXT, extra);
		try {
			// shouldShowSplash is cleared only if the chooser starts, so coming back from the mail
			// app skips the splash. If no activity can handle the intent, a toast is shown
			// instead.
			startActivity(Intent.createChooser(i, "Send mail..."));				
			shouldShowSplash = false;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
	}
}
