/*
 * Shows the attenders of one file on the shared author table, with two tabs: tab 1 sorts by first
 * name, tab 2 by last name, and tab 2 is selected at start. onCreate caches the tab colours, wires
 * the tabs and the search button, and checks for a phone line. sortOnClick repaints the tabs while
 * sortListWithKey reorders the rows. Tapping a row opens a dialog with the attender's institution,
 * phone and email, plus buttons to call, mail or add a contact. The star toggles the attender in
 * the favorites kept for this filename.
 */
package com.aldadex.general.authorView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;

public class AttendersListView extends AuthorTableView {
	/**
	 * Cleared in onCreate when the device reports no line-1 number; while false, the attender
	 * dialog never shows its call button.
	 */
	private boolean hasPhoneSupport = true;

	
	//buttons
	private LinearLayout l1;
	private LinearLayout l2;
	private ImageButton searchButton;
	private ImageView sortButton1;
	private TextView sortButton1Text;
	private ImageView sortButton2;
	private TextView sortButton2Text;
	/**
	 * Tab colours read once in onCreate; sortOnClick paints the chosen tab with the Selected
	 * values and every other tab with the Normal ones.
	 */
	private int colorImageSelected;
	private	int colorImageNormal;
	private	int colorButtonSelected;
	private	int colorButtonNormal;
	private	int colorTextSelected;
	private	int colorTextNormal;
	/**
	 * Holds the latest attender dialog. The cancel listener reads this field only when clicked, so
	 * it dismisses whichever dialog cellOnClick built last.
	 */
	private AlertDialog dialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		colorImageSelected = this.getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = this.getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = this.getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = this.getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = this.getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = this.getResources().getColor(R.color.tabTextNormal);
		
		sortButton1 = (ImageView)findViewById(R.id.sortButton1);
		sortButton2 = (ImageView)findViewById(R.id.sortButton2);
		sortButton1Text = (TextView)findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView)findViewById(R.id.sortButton2_text);
		// authors_list labels its tabs for the author list, whose tab order is the other way round.
		sortButton1Text.setText(R.string.first_name);
		sortButton2Text.setText(R.string.last_name);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		
		l1 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_2);
		
	    Global appState = ((Global)this.getApplicationContext());
	    appState.setSearchType(ListType.ATTENDERS);
		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.abstract_icon));
	
		int color = Color.WHITE;
		// Multiplying every colour channel by zero and adding white turns the icon flat white,
		// while its alpha, which a LightingColorFilter leaves alone, keeps the icon's shape.
		LightingColorFilter lc = new LightingColorFilter(0x00000000, color);
		Drawable draw = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lc);
		searchButton.setImageDrawable(draw);
		
		// Both the tab layouts and the icons inside them get listeners, so a tap anywhere on a tab
		// selects it.
		l1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton1OnClick(arg0);			
			}
		});
		l2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton2OnClick(arg0);			
			}
		});
		sortButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton1OnClick(arg0);			
			}
		});
		sortButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sortButton2OnClick(arg0);			
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchButtonOnClick(arg0);			
			}
		});		

		if(isSearching){
			// GONE takes the button out of the layout during a search, so the views beside it can
			// shift into its space.
			searchButton.setVisibility(View.GONE);
		}else{
			searchButton.setVisibility(View.VISIBLE);
		}
		
		TelephonyManager tMgr =(TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// A null number is taken here to mean the device cannot place calls.
		String mPhoneNumber = tMgr.getLine1Number();
		if(mPhoneNumber == null){
			hasPhoneSupport = false;
		}

		//select initial sort
		sortButton2OnClick(l2);

	}
    

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list each time the screen returns to the front.
		System.out.println("onResume() - AttendersListView: " + shouldShowSplash);		adapter.notifyDataSetChanged();
	}


 	
	@Override
	public void startActivity(Intent intent) {
		// Only search intents change: they carry this list's filename under the key Object. The
		// call, mail, chooser and contact intents started below pass through unchanged.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.putExtra("Object", filename);
	    }
		super.startActivity(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.authors_list_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		MenuItem searchItem = menu.findItem(R.id.action_search);
	
		// During a search the action-bar search is hidden; otherwise its SearchView is bound to
		// this activity's searchable configuration and shown expanded.
		if(isSearching){
			searchItem.setVisible(false);
		}else{
			searchItem.setVisible(true);
			// Associate searchable configuration with the SearchView
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
	    if (item.getItemId() == android.R.id.home) {
	    	finish();
	        return true;
	    }
		// The sort menu items reorder the list, then still fall through to the superclass handler.
		if(item.getItemId() == R.id.action_sort_first_name){
			sortListWithKey(AuthorSort.FIRST);
		}else if (item.getItemId() == R.id.action_sort_last_name){
			sortListWithKey(AuthorSort.LAST);
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	//for use with tabs
	private void sortButton1OnClick(View v){
		// Tab 1, labelled first name in onCreate, sorts by FIRST; tab 2 sorts by LAST.
		sortOnClick(sortButton1, new ImageView[]{sortButton2}, sortButton1Text, new TextView[]{sortButton2Text}, l1, new LinearLayout[]{l2});
		sortListWithKey(AuthorSort.FIRST);
	}
	private void sortButton2OnClick(View v){
		sortOnClick(sortButton2, new ImageView[]{sortButton1}, sortButton2Text, new TextView[]{sortButton1Text}, l2, new LinearLayout[]{l1});
		sortListWithKey(AuthorSort.LAST);
	}
	/**
	 * The three notSelected arrays are indexed together by notSelected.length, so they must be the
	 * same length. The chosen icon is tinted with SRC_ATOP, which keeps its shape and replaces its
	 * colour.
	 */
	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText, LinearLayout selectedLayout, LinearLayout[] notSelectedLayout){
		Drawable draw = selectedButton.getDrawable();
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		selectedText.setTextColor(colorTextSelected);
		selectedText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
		selectedLayout.setBackgroundColor(colorButtonSelected);
		
		// A multiply of zero drops the icon's own colour, so unselected icons become flat
		// colorImageNormal.
		LightingColorFilter lc = new LightingColorFilter(0x00000000, colorImageNormal);
		for(int i=0; i< notSelected.length;i++){
			notSelected[i].getDrawable().setColorFilter(lc);
			notSelectedText[i].setTextColor(colorTextNormal); 
			notSelectedText[i].setShadowLayer(0, 0, 0, 0xFFFFFFFF);    
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
		}
	}
	
	/**
	 * Requires the view's plain tag to hold the row index as an Integer and its R.string.selected
	 * tag to hold 0 or 1. A missing selected tag fails when it is unboxed.
	 */
	public void favoriteOnClick(View v){
		Global appState = ((Global)this.getApplicationContext());
		appState.addOrDeleteNameObjectToAttenderFavorites(nameList.get((Integer)v.getTag()), filename);

		Object tag = v.getTag(R.string.selected);
		int selected = (Integer) tag;
		// Toggles the stored flag and the star image together, so the next tap reverses this one.
		if(selected==0){
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		}else{
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
		adapter.notifyDataSetChanged();
	}
	
	
	private void searchButtonOnClick(View v){
		onSearchRequested();
	}	
		
	public void cellOnClick(View cell){          
		// The cell's view id is its index into nameList.
		final int index = cell.getId();
		NameObject no = nameList.get(index);
		
		// With neither email nor phone there is nothing to act on, so no dialog opens.
		if(no.getEmail().length()==0 && no.getPhone().length()==0){
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_attender, null);


		//set width	
		int minWidth = 400;
		// The dialog is at least 400 px wide, or 40 px narrower than the screen on narrow screens;
		// a 360 px screen gives 320.
		if(appState.getScreenPixelsX() < 400){
			minWidth = appState.getScreenPixelsX()-40;
		}
		view.setMinimumWidth(minWidth);
			
		Button cancelButton = (Button)view.findViewById(R.id.dialog_attender_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		
		String title = null;
		// The title follows the active sort; for any other sort value the title stays null.
		if(currentSort==AuthorSort.FIRST){
			title = no.getFirstLastName();
		}else if(currentSort == AuthorSort.LAST){
			title = no.getLastFirstName();
		}
		
		TextView text = (TextView)view.findViewById(R.id.dialog_attender_title);
		text.setText(title);
		
		
		
		
		
		// Each non-empty field adds its own line in the order institution, phone, email. With no
		// institution and only an email, the message is just the email plus a newline.
		String message = "";
		if(no.getInstitution().length()>0){
			message += no.getInstitution() + "\n";
		}
		
		
		//buttons
		Button phoneButton = (Button)view.findViewById(R.id.dialog_attender_tel);
		if(no.getPhone().length()>0){
			final String phone = no.getPhone();
			message += phone+"\n";
			// The phone number still appears in the message text when the device cannot call; only
			// the button is hidden.
			if(hasPhoneSupport){ 
				phoneButton.setVisibility(View.VISIBLE);
				phoneButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Surrounding spaces are trimmed, so " 12 " becomes tel:12.
						String number = "tel:" + phone.trim();
			            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
			            startActivity(callIntent);
			            shouldShowSplash = false;
					}
				});
			}else{
				phoneButton.setVisibility(View.GONE);
			}
		}else{
			phoneButton.setVisibility(View.GONE);
		}

		Button emailButton = (Button)view.findViewById(R.id.dialog_attender_email);
		if(no.getEmail().length()>0){
			final String email = no.getEmail();
			message += email+"\n";
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					 Intent i = new Intent(Intent.ACTION_SEND);
				        
					 // The message/rfc822 type asks for apps that handle email; the body starts
					 // with three blank lines above the sent-through note.
					 i.setType("message/rfc822");
				     i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
				     i.putExtra(Intent.EXTRA_TEXT   , "\n\n\n" + getString(R.string.sent_through));
				     try {
				         startActivity(Intent.createChooser(i, "Send mail..."));
				     } catch (ActivityNotFoundException ex) {
				         Toast.makeText(appState, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
				     }
				     shouldShowSplash = false;
				}
			});
		}else{
			emailButton.setVisibility(View.GONE);
		}
		
		Button addContactButton = (Button)view.findViewById(R.id.dialog_attender_add_contact);
		if(no.getPhone().length()>0 || no.getEmail().length()>0){
			final String email = no.getEmail();
			final String phone = no.getPhone();
			// The contact is always named first-then-last, whatever sort is active.
			final String name = no.getFirstLastName();
			addContactButton.setVisibility(View.VISIBLE);
			addContactButton.setOnClickListener(new View.OnClickListener() {
			    
				@Override
			    public void onClick(View v) {
					shouldShowSplash = false;
					Intent intent = new Intent(Intent.ACTION_INSERT);
			        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			        intent.putExtra(Contacts.Intents.Insert.NAME, name);
			        intent.putExtra(Contacts.Intents.Insert.PHONE, phone);
			        intent.putExtra(Contacts.Intents.Insert.EMAIL, email);
			        // This extra asks the contacts editor to return here after saving; it is sent
			        // only on versions newer than Ice Cream Sandwich.
			        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			        	intent.putExtra("finishActivityOnSaveCompleted", true);
			        }
			        startActivity(intent);
			    }
			});
		}else{
			addContactButton.setVisibility(View.GONE);
		}
		
		TextView text1 = (TextView)view.findViewById(R.id.dialog_attender_message);
		text1.setText(message);
		
		dialog = builder.create();
	    // Zero spacing lets the inflated layout fill the dialog edge to edge.
	    dialog.setView(view, 0, 0, 0, 0);
	    dialog.show();
	}
	
	/**
	 * Toggles the sort: FIRST switches to tab 2 (LAST), anything else to tab 1 (FIRST). The label
	 * names the sort that was active before the tap.
	 */
	public void sortButtonOnClick(View v){
		if(currentSort == AuthorSort.FIRST){
			sortButton.setText(getString(R.string.first_name));
			sortButton2OnClick(v);
		}else{
			sortButton.setText(getString(R.string.last_name));
			sortButton1OnClick(v);
		}
	}
}
