/*
 * Shows the exhibitor list on top of ExhibitorTableView, which supplies listType, isSearching,
 * pdfList, shouldShowSplash and sortListWithKey. onCreate tints two sort tabs, one by title and
 * one by room, plus a search button, then selects the title tab so the list starts sorted by
 * title. A tab click first recolours the tabs through sortOnClick and then resorts the list. Row
 * handlers look up an exhibitor in pdfList by the clicked view's tag, or by its id in cellOnClick.
 * They open the map, author or slide view, toggle a favourite, or edit a quiz-walk answer in a
 * dialog. onPause and onResume follow the same timestamp-based splash or reload rule as the detail
 * screen.
 */
package com.aldadex.general.exhibitorView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorTableView.ExhibitorTableView;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ExhibitorListView extends ExhibitorTableView {

	/**
	 * The tab colours are read once from resources in onCreate and applied by sortOnClick.
	 */
	private int colorButtonSelected;
	private int colorButtonNormal;

	private Global appState = null;

	private ImageButton searchButton;
	private LinearLayout l1, l2;
	private TextView sortButton1Text, sortButton2Text;
	private ImageView sortButton1, sortButton2;
	private int colorImageSelected, colorImageNormal;
	private int colorTextNormal, colorTextSelected;
	
	/**
	 * These are fields so the save and cancel listeners in showQuizModal can reach the open
	 * dialog. Each call to showQuizModal overwrites them.
	 */
	private EditText dialogText;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appState = (Global) this.getApplicationContext();
		appState.loadFavoriteStarsAndDisclosure();

		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources()
				.getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);

		sortButton1 = (ImageView) findViewById(R.id.sortButton1);
		sortButton2 = (ImageView) findViewById(R.id.sortButton2);

		sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);

		l1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);

		searchButton = (ImageButton) findViewById(R.id.searchButton);

		// Marks exhibitors as the target of any search started from this screen.
		appState.setSearchType(ListType.EXHIBITORS);

		sortButton1.setImageDrawable(appState
				.setDrawableTabBarResource(R.drawable.az_icon));
		sortButton2.setImageDrawable(appState
				.setDrawableTabBarResource(R.drawable.room_icon));

		final int color1 = 0xffffffff;
		// An opaque white colour with LightingColorFilter(0, colour) turns the magnifier solid
		// white.
		LightingColorFilter lc = new LightingColorFilter(0, color1);
		Drawable draw = appState
				.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lc);
		searchButton.setImageDrawable(draw);

		ImageButton fakeSearch = (ImageButton) findViewById(R.id.searchButton_fake);
		// The fake search button gets the same drawable object, so it shares the white filter.
		fakeSearch.setImageDrawable(draw);

		// The favourites list has no search. INVISIBLE keeps the button's layout space, unlike
		// GONE.
		if (listType == ListType.EXHIBITORS_FAVORITES) {
			searchButton.setVisibility(View.INVISIBLE);
		}

		sortButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});

		sortButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});

		// The surrounding layouts call the same handlers as the icons, so the whole tab area
		// responds to taps.
		l1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});

		l2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButtonOnClick(v);
			}
		});

		if (isSearching) {
			searchButton.setVisibility(View.INVISIBLE);
		}

		// Calling the handler directly highlights tab 1 and sorts by TITLE before the user taps
		// anything.
		sortButton1OnClick(sortButton1);

	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same check as the detail screen, using the inherited shouldShowSplash flag and the
		// pause time stored in onPause.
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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exhibitors_list_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// The search view is bound to this activity's searchable configuration and shown expanded
		// rather than as an icon.
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void sortButton1OnClick(View v) {

		// Each tab passes itself as the selected one and the other tab inside the one-element
		// arrays.
		sortOnClick(sortButton1, new ImageView[] { sortButton2 },
				sortButton1Text, new TextView[] { sortButton2Text }, l1,
				new LinearLayout[] { l2 });

		sortListWithKey(Sort.TITLE, v);
	}

	private void sortButton2OnClick(View v) {

		sortOnClick(sortButton2, new ImageView[] { sortButton1 },
				sortButton2Text, new TextView[] { sortButton1Text }, l2,
				new LinearLayout[] { l1 });

		sortListWithKey(Sort.ROOM, v);
	}

	private void sortOnClick(ImageView selectedButton,
			ImageView[] notSelected, TextView selectedText,
			TextView[] notSelectedText, LinearLayout selectedLayout,
			LinearLayout[] notSelectedLayout) {
		// The selected icon is tinted with SRC_ATOP, and the others get a multiply-by-zero-and-add
		// filter. A zero-radius shadow layer removes the text shadow.
		Drawable draw = selectedButton.getDrawable();
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);

		selectedText.setTextColor(colorTextSelected);
		selectedText.setShadowLayer(0, 0, 0, (-1));

		selectedLayout.setBackgroundColor(colorButtonSelected);

		LightingColorFilter lc = new LightingColorFilter(0, colorImageNormal);

		// The three notSelected arrays are indexed together, so they must have equal lengths.
		for (int i = 0; i < notSelected.length; i++) {
			notSelected[i].getDrawable().setColorFilter(lc);
			notSelectedText[i].setTextColor(colorTextNormal);
			notSelectedText[i].setShadowLayer(0, 0, 0, (-1));
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
		}

	}

	/**
	 * Sorts by CATEGORY without recolouring any tab.
	 */
	private void sortButton3OnClick(View v) {
		int color1 = getResources().getColor(R.color.tabImageSelected);
		LightingColorFilter lc = new LightingColorFilter(0, color1);

		sortListWithKey(Sort.CATEGORY, v);
	}

	private void searchButtonOnClick(View v) {
		onSearchRequested();
	}

	public void authorOnClick(View v) {
		Intent intent = new Intent(this, AuthorMain.class);
		// The clicked view's tag holds the Integer index of the row's exhibitor in pdfList.
		intent.putExtra("pdf", pdfList.get((Integer) v.getTag()));
		startActivity(intent);
	}

	public void seeMapOnClick(View v) {
		ExhibitorObject eo = pdfList.get((Integer) v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		// The room id is resolved to a map room object and then to its MapObject. The map object
		// and the exhibitor are both passed to the map screen.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState
				.getMapRoomObjectFromId(eo.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("exhibitor", eo);
		startActivity(intent);
	}
	
	public void quizWalkOnClick(View v) {
		System.out.println("quizWalkOnClick()");
		ExhibitorObject eo = pdfList.get((Integer) v.getTag());
		showQuizModal(eo);
	}

	public void favoritesOnClick(View v) {
		// This is the same toggle as the detail screen's star, but the exhibitor comes from the
		// tag index.
		appState.addOrDeleteExhibitorToExhibitorFavorites(pdfList
				.get((Integer) v.getTag()));

		Object tag = v.getTag(R.string.selected);

		if ((Integer) tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}

	}

	public void cellOnClick(View v) {

		// The row uses its view id, not its tag, as the index into pdfList. The exhibitor's
		// updated mark is cleared before anything else.
		ExhibitorObject eo = pdfList.get(v.getId());
		appState.removeUpdatedFromExhibitors(eo.getId());

		// The slide view opens only for exhibitors with a logo, and only then is a click counted,
		// with a value of 0.
		if (!eo.getLogo().equals("")) {
			Intent intent = new Intent(this, ExhibitorSlideView.class);
			intent.putExtra("eo", eo);

			startActivity(intent);
			appState.getClickCounter().incExhibitorClicks("exh_" + eo.getTitle(),
					0);
		}
	}
	
	/**
	 * Opens a dialog prefilled with any answer already saved for this exhibitor. Save builds a
	 * QuizAnswer from the text, id and title and hands it to Global, while Cancel just dismisses.
	 * Both listeners use the dialog field, which is assigned before show.
	 */
	private void showQuizModal(final ExhibitorObject eo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_quiz, null);
		view.setMinimumWidth(400);

		Button saveButton = (Button) view.findViewById(R.id.dialog_quiz_save);
		saveButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				QuizAnswer qa = new QuizAnswer();
				qa.setAnswer(dialogText.getText().toString());
				qa.setId(eo.getId());
				qa.setTitle(eo.getTitle());
				appState.addQuizWalkAnswer(qa);
				
				dialog.dismiss();
			}
		});
		
		Button cancelButton = (Button) view.findViewById(R.id.dialog_quiz_cancel);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView text = (TextView) view.findViewById(R.id.dialog_quiz_title);
		text.setText(getString(R.string.quiz_walk));
		
		TextView text1 = (TextView) view
				.findViewById(R.id.dialog_quiz_title_under);
		text1.setText(eo.getTitle());

		dialogText = (EditText) view.findViewById(R.id.dialog_quiz_edit_text);
		
		QuizAnswer qa = appState.getQuizWalkAnswer(eo.getId());
		if(qa != null) {
			dialogText.setText(qa.getAnswer());
		}
		

		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);

		dialog.show();
	}
}
