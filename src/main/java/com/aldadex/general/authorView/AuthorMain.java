/*
 * Shows one author's profile as a list header above the abstracts that name that author, and lets
 * the user star the author or single abstracts. onCreate reads the NameObject from the "no" intent
 * extra, fills or hides the header rows, filters the global abstract list by author id and passes
 * the result to sortList, which creates the adapter once. Row handlers get their index from view
 * tags or ids, so favoritesOnClick, seeMapOnClick and cellOnClick all index pdfList in the order
 * the adapter shows it. onPause and onResume share a pause timestamp in Global to decide whether
 * to refresh data on return.
 */
package com.aldadex.general.authorView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AuthorMain extends ActionBarActivity {
	/**
	 * The author being shown, taken from the launching intent; isAuthorEqual matches abstracts
	 * against its id.
	 */
	private NameObject no;
	/**
	 * Abstracts that list this author, sorted by title; row tags and row ids are indexes into this
	 * list.
	 */
	private ArrayList<PdfObject> pdfList;
	private TableAdapterAuthorInner adapter;
	private Button notesButton;
	private Button favoriteButton;
	private Global appState;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_author_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);		
		actionBar.setTitle("");
		
		appState = ((Global)getApplicationContext());

		// getExtras() returns null when the intent carries no extras, so the launcher must put a
		// NameObject under "no" or this line fails.
		no = (NameObject) getIntent().getExtras().get("no");
				
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.author_author_header, listView, false);

		((TextView)header.findViewById(R.id.author_author)).setText(" " + no.getLastFirstName() + " ");
		// Each optional header row is set to GONE when its field is an empty string, so no blank
		// gap is left.
		if(no.getPhoto().length() == 0){
			((ImageView)header.findViewById(R.id.author_photo)).setVisibility(View.GONE);
		}else{
			((ImageView)header.findViewById(R.id.author_photo)).setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
		}
		
		if(no.getInstitution().length() == 0){
			((LinearLayout)header.findViewById(R.id.author_layout_institution)).setVisibility(View.GONE);
		}else{
			((TextView)header.findViewById(R.id.author_institution)).setText(no.getInstitution());
		}
		
		if(no.getEmail().length() == 0){
			((LinearLayout)header.findViewById(R.id.author_layout_email)).setVisibility(View.GONE);
		}else{
			((TextView)header.findViewById(R.id.author_email)).setText(no.getEmail());
		}

		// Html.fromHtml treats plain newlines as spaces, so they are turned into <br/> first to
		// keep the line breaks; any markup already in the text is rendered too.
		if(no.geteInfo().length() == 0){
			((LinearLayout)header.findViewById(R.id.author_layout_e_info)).setVisibility(View.GONE);
		}else{
			((TextView)header.findViewById(R.id.author_e_info)).setText(Html.fromHtml(no.geteInfo().replace("\n", "<br/>")));
		}
		
		((LinearLayout)header.findViewById(R.id.extra_info_layout)).setVisibility(View.GONE);
		
		appState.loadFavoriteStarsAndDisclosure();

		listView = (ListView)findViewById(R.id.slide_abstract_list);
		// A transparent cache colour hint stops the list from filling its background with a solid
		// colour while scrolling.
		listView.setCacheColorHint(0);
		
		notesButton = (Button)findViewById(R.id.notesButton);
		notesButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				notesButtonOnClick(v);
			}
		});

		favoriteButton = (Button)findViewById(R.id.addToEventButton);
		favoriteButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				favoritesButtonOnClick(v);
			}
		});

		Global appState = ((Global)getApplicationContext());
		// The button starts in the state matching whether the author is already in the author
		// favorites; favoritesButtonOnClick flips the same visuals, with no shadow (radius 0) when
		// selected and a 1px shadow offset by (1, 2) when not.
		if(appState.authorIsInAuthorList(no)){
			favoriteButton.setSelected(true);
			favoriteButton.setCompoundDrawables(null, appState.getStarSelected(), null, null);
			favoriteButton.setShadowLayer(0, 0, 0, 0xffffffff);
			favoriteButton.setText(R.string.remove_from_my_Event);
		}else{
			favoriteButton.setSelected(false);
			favoriteButton.setCompoundDrawables(null, appState.getStar(), null, null);
			favoriteButton.setShadowLayer(1, 1, 2, 0xffffffff);
			favoriteButton.setText(R.string.add_to_my_event);
		}
		
		// Keeps only abstracts whose name list contains the author's id; an author with no
		// abstracts gives an empty list, and only the header shows.
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		pdfList = new ArrayList<PdfObject>();
		for (PdfObject pdfIn : tempList) {
			if(isAuthorEqual(no, pdfIn)){
				pdfList.add(pdfIn);
			}
		}
		
		// The header is added before sortList first calls setAdapter, the order older ListView
		// versions require; false makes the header not selectable.
		listView.addHeaderView(header, null, false);
		((Button)findViewById(R.id.author_author_list_email_button)).setVisibility(View.GONE);
		sortList(listView);
	}

	/**
	 * Returns true at the first name on the pdf whose id equals that of the author shown in this
	 * activity, and false for a pdf with no names.
	 */
	private boolean isAuthorEqual(NameObject author, PdfObject pdf){
		ArrayList<NameObject> nameObjects = pdf.getNameObjects();
		boolean found = false;
		for (NameObject nameObject : nameObjects) {
			if(nameObject.getId() == no.getId()){
				found = true;
				break;
			}
		}
		return found;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		// The stored time is read back in onResume to measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = ((Global)getApplicationContext());
		// Example: with a splash time of 60000 ms and a return after 90 seconds, 90000 > 60000, so
		// either the splash screen is shown or a BackgroundThread is started, as the configuration
		// flag selects.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
				thread.start();
			}
		}
		// The adapter was created by sortList in onCreate; redrawing makes every row re-read its
		// star state from Global.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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

	// Sort pdf list
	protected void sortList(View v){
		// Sorts pdfList by title and creates the adapter on the first call only; later calls hand
		// the same list back and redraw.
		Comparator<Object> comparator = new TitleComparator();
		Collections.sort(pdfList, comparator);
		if(adapter == null){
			adapter = new TableAdapterAuthorInner(this, R.layout.custom_row_view, R.id.title, pdfList);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}
	
	private void notesButtonOnClick(View v){
	}

	/**
	 * Toggles one abstract's star in a row. The star's plain tag holds its index into pdfList and
	 * its R.string.selected tag holds 0 or 1 for the current state; the pdf is toggled in
	 * favorites, the change is sent by an UploadUnconferenceThread, and the shared unconference
	 * map count for the pdf id goes up or down.
	 */
	public void favoritesOnClick(View star) {
		appState.checkIfFirstTimeFavourising(this);
		
		PdfObject pdf = pdfList.get((Integer)star.getTag());
		
		Global appState = ((Global)getApplicationContext());
		appState.addOrDeletePdfToFavorites(pdf);
		
		Object tag = star.getTag(R.string.selected);
		
		RelativeLayout relLay = (RelativeLayout)star.getParent();
		TextView starText = (TextView)relLay.findViewById(R.id.abstract_cell_star_text);
		
		HashMap<String, Integer> attenders = appState.getUnconferenceMap();
		
		boolean increaseCount = false;
		if(((Integer)tag) == 0){
			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));
			
			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, true);
			uut.start();

			// A missing id starts at 1 on select; on deselect only ids already in the map are
			// decremented.
			if(attenders.containsKey("" + pdf.getId())){
				attenders.put("" + pdf.getId(), (attenders.get("" + pdf.getId()) + 1));
			}else{
				attenders.put("" + pdf.getId(), 1);				
			}
		}else{
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());			
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(pdf.getId() + "", appState, false);
			uut.start();

			if(attenders.containsKey("" + pdf.getId())){
				attenders.put("" + pdf.getId(), (attenders.get("" + pdf.getId()) - 1));
			}
		}

		// Visible counter example: text "3" becomes "4" on select; empty or unreadable text counts
		// as 0, and deselect never takes it below 0.
		if(pdf.getUseCount()){
			int num = 0;
			try{
				num = Integer.parseInt(starText.getText().toString());
			}catch(Exception e){
				
			}
			
			if(increaseCount){
				num++;
			}else if(num > 0){
				num--;
			}
			starText.setText(num + "");

            Animation animation = AnimationUtils.loadAnimation(AuthorMain.this, R.anim.scale);
            animation.reset();

            // Clearing first lets the scale animation restart from the beginning even if a
            // previous tap's animation is still running.
            starText.clearAnimation();
            starText.startAnimation(animation);

		}
	}
	
	
	/**
	 * The visuals are flipped first, then Global toggles the author in the author favorites, so
	 * button and stored list stay in step as long as onCreate set the starting state from that
	 * list.
	 */
	private void favoritesButtonOnClick(View v){
		Global appState = ((Global)getApplicationContext());
		if(favoriteButton.isSelected()){
			favoriteButton.setSelected(false);
			favoriteButton.setCompoundDrawables(null, appState.getStar(), null, null);
			favoriteButton.setShadowLayer(1, 1, 2, 0xffffffff);
			favoriteButton.setText(R.string.add_to_my_event);
		}else{
			favoriteButton.setSelected(true);
			favoriteButton.setCompoundDrawables(null, appState.getStarSelected(), null, null);
			favoriteButton.setShadowLayer(0, 0, 0, 0xffffffff);
			favoriteButton.setText(R.string.remove_from_my_Event);
		}
		appState.addOrDeleteNameObjectToAuthorFavorites(no); 
	}
	
	/**
	 * The row index comes from the view tag; the pdf's room id is resolved to a map room object
	 * and then to a MapObject, which MapMain gets along with the raw room id.
	 */
	public void seeMapOnClick(View v){
		PdfObject pdf = pdfList.get((Integer)v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());

		System.out.println("seeMapOnClick() - AuthorMain. MO: " + mo + ", roomId: " + pdf.getRoomId());
		
		startActivity(intent);
	}
	
	public void cellOnClick(View v){
		// The row view's id is used as the index, so rows must carry their pdfList position as id.
		// "BLOCK" abstracts open OralMain and all others open the slide view, each receiving the
		// PdfObject under "pdf".
		PdfObject pdf = pdfList.get(v.getId());
		if(pdf.getType().equals("BLOCK")){
			Intent intent = new Intent(this, OralMain.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, AbstractSlideView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}
	}
}
