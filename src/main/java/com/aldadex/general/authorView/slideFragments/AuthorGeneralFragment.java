/*
 * Builds the general page for one author: name, a city and institution line, an optional photo, an
 * HTML info block and a collapsible list of actions. ChoiceListAdapter renders the action rows and
 * stamps each row view with its option id. The one click listener created in onCreateView switches
 * on that id to toggle the author as a favourite, jump to the note tab of AuthorSlideView, or
 * share the author's info. The author comes from the activity intent's "no" extra, so the hosting
 * activity must supply it. MessageListener and ResponseListener handle social posting callbacks
 * and report results as toasts or console lines.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;

import java.util.ArrayList;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class AuthorGeneralFragment extends Fragment{
	
	private ChoiceListAdapter adapter;
	private Global appState;
	private NameObject no;
	private ScrollView scrollview;
	private ImageView toggleArrow;
	private SocialAuthAdapter socialAdapter;




	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slide_author_general, container, false);
		no=(NameObject)getActivity().getIntent().getExtras().get("no");
		appState=((Global)getActivity().getApplicationContext());
		// Needed so that onOptionsItemSelected receives the home button press.
		setHasOptionsMenu(true);


		View.OnClickListener listener= new View.OnClickListener() {

			public void onClick(View v) {
				// getView sets each row's view id to its option constant, so v.getId() selects the
				// action here.
				switch (v.getId()) {
				case ChoiceListAdapter.ADD_TO_EVENT:
					appState.addOrDeleteNameObjectToAuthorFavorites(no);
					// Redrawing the row flips its star and label between the add and remove forms
					// after the toggle.
					adapter.notifyDataSetChanged();
					break;
				case ChoiceListAdapter.EDIT_NOTE:
					ActionBarActivity activity=(ActionBarActivity)getActivity();					
			        final ActionBar actionBar = activity.getSupportActionBar();
			        // Looks up the note tab by its place in the activity's page order rather than
			        // by a fixed index; with pages general, events, note this gives 2. Selecting
			        // the tab fires onTabSelected, which moves the pager.
			        int pos=((AuthorSlideView)getActivity()).getPages().indexOf(AuthorSlideView.PAGE_NOTE);
			        actionBar.setSelectedNavigationItem(pos);
					break;
				case ChoiceListAdapter.SHARE:
					System.out.println("Share");appState.share(no.getTitle(), no.geteInfo(),getActivity());
					break;
				default:
					break;
				}
			}
		};

		ListView list = (ListView)rootView.findViewById(R.id.slide_author_general_options_list);

		adapter=new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, no, listener);
		list.setAdapter(adapter);
		// Called after setAdapter so that the adapter's rows exist when the list height is set.
		Utility.setListViewHeightBasedOnChildren(list);
		final AnimatingRelativeLayout rel = (AnimatingRelativeLayout)rootView.findViewById(R.id.slide_author_general_options_list_holder);
		rel.show();
		scrollview=(ScrollView)rootView.findViewById(R.id.slide_author_general_scroll_view);
		toggleArrow= (ImageView)rootView.findViewById(R.id.slide_author_general_options_arrow);
		toggleArrow.setImageResource(R.drawable.arrow_open);
		LinearLayout toggle = (LinearLayout)rootView.findViewById(R.id.slide_author_general_options_layout);
		toggle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tapping the header collapses or expands the options. The scroll is posted so it
				// runs after the expanded layout is measured, which brings the reopened list into
				// view at the bottom.
				if(rel.isVisible()){
					rel.hide();
					toggleArrow.setImageResource(R.drawable.arrow);
				}else{
					rel.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
					scrollview.post(new Runnable() {             
						public void run() {
						scrollview.fullScroll(View.FOCUS_DOWN);
						}
						});  
				}
			}
		});
		
		
		

		TextView nameText = (TextView)rootView.findViewById(R.id.slide_author_general_author_text);
		nameText.setText(no.getFirstLastName());
		TextView extraText = (TextView)rootView.findViewById(R.id.slide_author_general_author_extra);
		// Chooses the second line from whichever parts are non-empty: city "Oslo" with an empty
		// institution shows "Oslo", and both empty hides the line. These calls assume neither
		// getter returns null.
		if(no.getCity().length()>0 && no.getInstitution().length()>0){
			extraText.setText(no.getCity()+", "+no.getInstitution());
		}
		else if(no.getCity().length()>0){
			extraText.setText(no.getCity());
		}
		else if(no.getInstitution().length()>0){
			extraText.setText(no.getInstitution());
		}
		else{
			extraText.setVisibility(View.GONE);			
		}

		ImageView image = (ImageView)rootView.findViewById(R.id.slide_author_general_author_image);
		// An empty photo string hides the image; otherwise appState converts the string to a
		// bitmap.
		if(no.getPhoto().length()==0){
			image.setVisibility(View.GONE);
		}
		else{
			image.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
		}


		WebView webView = (WebView)rootView.findViewById(R.id.slide_author_general_web_view);
		System.out.println("Einfo:"+no.geteInfo());
		// Renders eInfo as HTML with no base URL; empty info hides the WebView.
		if(no.geteInfo().length()>0){
			webView.loadDataWithBaseURL(null, no.geteInfo(), "text/html", "utf-8","about:blank");
		}
		else{
			webView.setVisibility(View.GONE);
		}
		return rootView;
	}
	
	/**
	 * Status codes 200, 201 and 204 count as a successful post, and any other code shows the
	 * failure toast. The two-argument onExecute and onError do nothing.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {

		public void onExecute(Integer t) {
			Integer status = t;
			if (status.intValue() == 200 || status.intValue() == 201
					|| status.intValue() == 204)
				Toast.makeText(getActivity(), "Message posted",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getActivity(), "Message not posted",
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SocialAuthError arg0) {

		}

		@Override
		public void onExecute(String arg0, Integer arg1) {


		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home or up closes the activity; every other item is passed to the superclass so other
		// handlers can take it.
		boolean handled=false;
    	if(item.getItemId()== android.R.id.home){
    		getActivity().finish();
        	handled=true;    		
    	}
		if(!handled)		
			return super.onOptionsItemSelected(item);
		else 
			return handled;
	}

	/**
	 * When the social login dialog completes, it posts a fixed status text and lets
	 * MessageListener report the result; a cancel or an error is only printed to the console.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {

			socialAdapter.updateStatus("testar att dela",
					new MessageListener(), false);

		}

		@Override
		public void onCancel() {
			System.out.println("ShareButton - Cancelled");
		}

		@Override
		public void onBack() {
		}

		@Override
		public void onError(SocialAuthError arg0) {
			System.out.println("Error: "+arg0.getLocalizedMessage());
		}
	}

	/**
	 * Drives its rows from the ids list, not from the ArrayAdapter's string items, because
	 * getCount returns ids.size(). As built, only the ADD_TO_EVENT and EDIT_NOTE rows appear, in
	 * that order. The option constants also serve as row view ids.
	 */
	public static class ChoiceListAdapter extends ArrayAdapter<String> {

		public static final int HEADER=0;
		public static final int ADD_TO_EVENT=1;
		public static final int EDIT_NOTE=2;
		public static final int SEE_MAP=3;
		public static final int ASK_MODERATOR=4;
		public static final int SHARE=5;


		private Global appState;
		private NameObject no;
		private LayoutInflater mInflater;
		private View.OnClickListener listener;
		private ArrayList<Integer> ids;
		private Drawable noteIcon;
		private Drawable noteIconSelected;
		private Drawable mapIcon;
		private Drawable moderatorIcon;
		private Drawable shareIcon;



		public ChoiceListAdapter(Context context, int resource,NameObject no, View.OnClickListener listener) {
			super(context, resource);
			this.no=no;
			this.listener=listener;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global)context.getApplicationContext();
			ids=new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			ids.add(EDIT_NOTE);
			Drawable temp;
			int color;
			color=context.getResources().getColor(R.color.starNormal);
			temp=context.getResources().getDrawable(R.drawable.note_icon);
			// Each icon is a fresh mutated copy from the drawable's constant state, so its color
			// filter tints only this copy and not other users of the resource. The note icon is
			// loaded twice to get a normal tint and a selected tint.
			noteIcon=temp.getConstantState().newDrawable().mutate();
			noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			color=context.getResources().getColor(R.color.starSelected);
			temp=context.getResources().getDrawable(R.drawable.note_icon);
			noteIconSelected=temp.getConstantState().newDrawable().mutate();
			noteIconSelected.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			color=context.getResources().getColor(R.color.starNormal);
			temp=context.getResources().getDrawable(R.drawable.map_icon);
			mapIcon=temp.getConstantState().newDrawable().mutate();
			mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			temp=context.getResources().getDrawable(R.drawable.author_icon);
			moderatorIcon=temp.getConstantState().newDrawable().mutate();
			moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			temp=context.getResources().getDrawable(R.drawable.share_icon);
			shareIcon=temp.getConstantState().newDrawable().mutate();
			shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		/**
		 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		static class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);

				// Creates a ViewHolder and store references to the child views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView)convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar);
				
				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}

			String title="";
			Note note;
			switch (ids.get(position)){
			case ADD_TO_EVENT:
				// The star and label show whether the author is already a favourite; each row gets
				// its own drawable instance from the constant state.
				if(appState.authorIsInAuthorList(no)){
					title=appState.getString(R.string.remove_from_my_Event);
					holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
				}
				else{
					holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
					title=appState.getString(R.string.add_to_my_event);
				}
				break;
			case EDIT_NOTE:
				title=appState.getString(R.string.note_edit);
				note=appState.getNoteFromNoteListWithNO(no);
				System.out.println("Note: "+note+", note!=null: "+(note!=null));
				// The selected note icon marks that a note already exists for this author.
				if(note!=null){
					holder.image.setImageDrawable(noteIconSelected);	
				}
				else{
					holder.image.setImageDrawable(noteIcon);
				}
				break;
			case SEE_MAP:
				title=appState.getString(R.string.cell_button_see_map);
				holder.image.setImageDrawable(mapIcon);
				break;
			case ASK_MODERATOR:
				title=appState.getString(R.string.ask_moderator);
				holder.image.setImageDrawable(moderatorIcon);
				break;
			case SHARE:
				title=appState.getString(R.string.share);
				holder.image.setImageDrawable(shareIcon);
				break;

			default :
			}
			holder.title.setText(title);
			// This list never uses the subtitle or the progress bar, so both are hidden on every
			// bind.
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			// The id and listener are reset on every bind, so a recycled view always maps to the
			// option at its current position.
			convertView.setId(ids.get(position));
			convertView.setOnClickListener(listener);
			return convertView;
		}

		@Override
		public int getCount() {
			return ids.size();
		}



	}
}
