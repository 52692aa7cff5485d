/*
 * Builds the general page of an exhibitor screen from the ExhibitorObject passed in the hosting
 * activity's intent under "eo". The page has a logo, a mini logo, a cleaned-up title, the extra
 * info rendered as HTML, and two collapsible lists: action rows from ChoiceListAdapter and contact
 * rows from ContactListAdapter. Row clicks come back to listeners in onCreateView. Action rows are
 * told apart by view id and contact rows by a tagged LongShortCombo. They lead to favorites, the
 * note page, the map, sharing, or mail, dial and browser intents. Favorites, notes, map rooms and
 * click counts live in the shared Global application object.
 */
package com.aldadex.general.exhibitorView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;

import java.util.ArrayList;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Expects its host to be an ExhibitorSlideView, because the note action and the contact actions
 * cast getActivity() to it.
 */
public class ExhibitorGeneralFragment extends Fragment {

	/**
	 * Set in onCreateView and read by both adapters and every click handler, so nothing here can
	 * run before the view is created.
	 */
	private ExhibitorObject eo;
    private SocialAuthAdapter socialAdapter;
    /**
     * Kept as a field so the favorites click can call notifyDataSetChanged and have the row's
     * label and star redrawn.
     */
    private ChoiceListAdapter adapter;
    private ContactListAdapter contactAdapter;
    private Global appState;
    /**
     * Swapped between arrow_open and arrow to mirror whether the matching section is expanded.
     */
    private ImageView toggleArrow, toggleArrowContact;
	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.slide_exhibitor_general, container, false);

	    // The activity must be started with an "eo" extra holding an ExhibitorObject; if the
	    // intent has no extras at all, getExtras() returns null and this line throws.
	    eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");

	    // Works only if the app's Application class is Global.
	    appState = (Global)getActivity().getApplicationContext();

        // Without this the fragment gets no menu callbacks, and onOptionsItemSelected would never
        // see the home button.
        setHasOptionsMenu(true);

        // One listener serves every action row. ChoiceListAdapter sets each row's view id to its
        // option constant, so switching on v.getId() picks the action.
        View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case ChoiceListAdapter.ADD_TO_EVENT:
					// Adds the exhibitor to favorites or removes it. The refresh makes getView run
					// again, so the ADD_TO_EVENT row flips between its add and remove label and
					// star.
					appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
					adapter.notifyDataSetChanged();
					break;
				// Switches the action bar navigation to the note page, found by looking up
				// PAGE_NOTE in the host's page list.
				case ChoiceListAdapter.EDIT_NOTE:
					((ActionBarActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((ExhibitorSlideView) getActivity()).getPages().indexOf(ExhibitorSlideView.PAGE_NOTE));
					break;
				case ChoiceListAdapter.SEE_MAP:
					System.out.println("See map");
					Intent intent = new Intent(getActivity(),MapMain.class);
					// Resolves room id to map room object to MapObject, then hands it and the room
					// id to MapMain. This row exists only when the room is a known map room and
					// the screen was not opened from the map.
					MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(eo.getRoomId()));
	        		intent.putExtra("map_object",mo);        		
	        		intent.putExtra("room",eo.getRoomId());
	        		System.out.println("seeMapOnClick() - Schedule. MO: "+mo+", roomId: "+eo.getRoomId());
	        		startActivity(intent);
					break;
				case ChoiceListAdapter.SHARE:
					System.out.println("Share");
					appState.share(eo.getTitle(), eo.getExtraInfo(), getActivity());
					break;
				default:
					break;
				}
			}
		};

        // Reads the LongShortCombo that ContactListAdapter stored under the R.string.ok key and
        // routes on its long string. Any "@" means mail, then "tel:" means dial, otherwise it
        // opens the browser. Since "@" is tested first, a string holding both goes to mail.
        View.OnClickListener contactListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LongShortCombo ls = ((LongShortCombo)v.getTag(R.string.ok));
                String contact = ls.getLongStr();
                if(contact.contains("@")){
                    sendMail(contact);
                }else if(contact.contains("tel:")){
                    makeCall(contact);
                }else{
                    openBrowser(contact);
                }

            }
        };
        
		ListView list = (ListView) rootView.findViewById(R.id.slide_exhibitor_general_options_list);

		// The "fromMap" extra defaults to false; when it is true, the constructor leaves out the
		// SEE_MAP row.
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, eo, listener, getActivity().getIntent().getBooleanExtra("fromMap", false));
		list.setAdapter(adapter);

		Utility.setListViewHeightBasedOnChildren(list);

        // The options section starts expanded, which matches the arrow_open image set below. The
        // toggle then keeps the arrow and the visibility in step.
        final AnimatingRelativeLayout rel = (AnimatingRelativeLayout)rootView.findViewById(R.id.slide_exhibitor_general_options_list_holder);
        rel.show();
		
		toggleArrow = (ImageView)rootView.findViewById(R.id.slide_exhibitor_general_options_arrow);
		toggleArrow.setImageResource(R.drawable.arrow_open);
        LinearLayout toggle = (LinearLayout)rootView.findViewById(R.id.slide_exhibitor_general_options_layout);
        toggle.setOnClickListener(new OnClickListener() {                                 
	        @Override
	        public void onClick(View v) {
	        	// The state is read from the layout itself on each click, so the arrow follows
	        	// whatever rel reports rather than a separate flag.
	        	if(rel.isVisible()){	        		
	        		rel.hide();
	        		toggleArrow.setImageResource(R.drawable.arrow);
	        		       		
	        	}else{
    	        	rel.show();
    	        	toggleArrow.setImageResource(R.drawable.arrow_open);
	        	}
	        }
        });

        ListView contactList = (ListView) rootView.findViewById(R.id.slide_exhibitor_general_contact_list);

        contactAdapter = new ContactListAdapter(getActivity(), R.layout.slide_option_cell, eo, contactListener);
        contactList.setAdapter(contactAdapter);

        Utility.setListViewHeightBasedOnChildren(contactList);

        // Same expand and collapse pattern as the options section, with its own holder and arrow.
        final AnimatingRelativeLayout relContact = (AnimatingRelativeLayout)rootView.findViewById(R.id.slide_exhibitor_general_contact_list_holder);
        relContact.show();

        toggleArrowContact = (ImageView)rootView.findViewById(R.id.slide_exhibitor_general_contact_arrow);
        toggleArrowContact.setImageResource(R.drawable.arrow_open);
        LinearLayout toggleContact = (LinearLayout)rootView.findViewById(R.id.slide_exhibitor_general_contact_layout);
        toggleContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(relContact.isVisible()){
                    relContact.hide();
                    toggleArrowContact.setImageResource(R.drawable.arrow);

                }else{
                    relContact.show();
                    toggleArrowContact.setImageResource(R.drawable.arrow_open);
                }
            }
        });



        // With an empty contact array, the whole contact block, header included, is hidden instead
        // of showing an empty list.
        if(eo.getContactArray().size() == 0){
            rootView.findViewById(R.id.slide_exhibitor_general_contact_list_holder_all).setVisibility(View.GONE);
        }

		ImageView logo = (ImageView)rootView.findViewById(R.id.slide_exhibitor_general_logo);
		ImageView miniLogo = (ImageView)rootView.findViewById(R.id.slide_exhibitor_general_logo_mini);
		// Each logo string is turned into a bitmap; a null result hides its ImageView.
		Bitmap bmLogo = appState.getBitmapFromStringWithoutDefault(eo.getLogo());
		Bitmap bmLogoMini = appState.getBitmapFromStringWithoutDefault(eo.getMiniLogo());
		if(bmLogo != null) {
			logo.setVisibility(View.VISIBLE);
			// Scaled by bitmapWithKeptRatioAndSizeOfScreen with the fractions 0.8 and 0.35; the
			// mini logo below gets half of each, 0.4 and 0.15.
			logo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bmLogo, 0.8f, 0.35f));
		}else{
			logo.setVisibility(View.GONE);
        }

		if(bmLogoMini != null) {
			miniLogo.setVisibility(View.VISIBLE);
			miniLogo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bmLogoMini, .4f, .15f));
		}else{
			miniLogo.setVisibility(View.GONE);
        }
		
		TextView nameText = (TextView)rootView.findViewById(R.id.slide_exhibitor_general_exhibitor_text);
		// Strips every soft hyphen (U+00AD), then drops at most one leading space; a title with
		// two leading spaces keeps one.
		String title = eo.getTitle().replace("\u00ad", "");
		if(title.startsWith(" "))
			title = title.substring(1);
		nameText.setText(title);

		WebView webView = (WebView)rootView.findViewById(R.id.slide_exhibitor_general_web_view);

        System.out.println("Einfo:"+eo.getExtraInfo().replace("\n", "<br/>"));
        // The text is loaded as HTML, where a plain newline collapses into a space, so each "\n"
        // becomes <br/>. An empty extra info hides the WebView.
        if(eo.getExtraInfo().length()>0)
		    webView.loadDataWithBaseURL(null, eo.getExtraInfo().replace("\n", "<br/>"), "text/html", "utf-8", "about:blank");
        else
            webView.setVisibility(View.GONE);

       return rootView;

    }


    /**
     * Clears the host's shouldShowSplash flag before handing off to an outside app. It builds a
     * mailto URI with Uri.fromParts and uses the exhibitor title as subject. If no app can take
     * the chooser, a toast is shown. The click counter is bumped in both cases, under "exh_mail_"
     * plus the title with 2.
     */
    public  void sendMail(String mail){
        ExhibitorSlideView esl = (ExhibitorSlideView)getActivity();
        esl.shouldShowSplash = false;

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mail, null));
        i.putExtra(Intent.EXTRA_SUBJECT, eo.getTitle());
        i.putExtra(Intent.EXTRA_TEXT, "\n\n\nSkickat via Exempelbolagets kongressapplikation");
        try {
        startActivity(Intent.createChooser(i, "Skicka mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(esl, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
        appState.getClickCounter().incExhibitorClicks("exh_mail_"+eo.getTitle(), 2);
    }

    public  void makeCall(String tel){
        ((ExhibitorSlideView)getActivity()).shouldShowSplash = false;
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call. The
        // string is parsed as is, so it must already carry its "tel:" scheme.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(tel));
        startActivity(intent);
    }

    public  void openBrowser(String url){
        ((ExhibitorSlideView)getActivity()).shouldShowSplash = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String page;
        if(url.startsWith("http")){
            page = url;
        }else{
            page = "http://"+url;
        }

        intent.setData(Uri.parse(page));
        startActivity(intent);
        // Counted under "exh_web_" plus the title, with 1, after the browser intent is started.
        appState.getClickCounter().incExhibitorClicks("exh_web_"+eo.getTitle(), 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home button closes the whole exhibitor activity, not just this page.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private final class MessageListener implements SocialAuthListener<Integer> {
        /**
         * Reports a status update result as a toast: HTTP 200, 201 and 204 count as posted, any
         * other code as not posted.
         */
        public void onExecute(Integer t) {
            Integer status = t;
            if (status.intValue() == 200 || status.intValue() == 201
                    || status.intValue() == 204)
                Toast.makeText(ExhibitorGeneralFragment.this.getActivity(),
                        "Message posted", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(ExhibitorGeneralFragment.this.getActivity(),
                        "Message not posted", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onExecute(String provider, Integer t) {

        }

        @Override
        public void onError(SocialAuthError socialAuthError) {

        }
    }


    private final class ResponseListener implements DialogListener {

        @Override
        public void onComplete(Bundle values) {
            // Once the auth dialog completes, posts a status update, and MessageListener reports
            // the resulting status code.
            socialAdapter.updateStatus("testar att dela", new MessageListener(), false);
        }

        @Override
        public void onCancel() {
            System.out.println("ShareButton - Cancelled");
        }

        @Override
        public void onBack() {

        }

        @Override
        public void onError(SocialAuthError error) {
            System.out.println("Error: "+error.getLocalizedMessage());
        }

    }

    
    
    /**
     * Rows come from the ids list, not from ArrayAdapter's own items. getCount returns ids.size(),
     * and each constant is both a row kind and that row's view id.
     */
    public static class ChoiceListAdapter extends ArrayAdapter<String>{
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;

		private LayoutInflater 	mInflater;
		private ExhibitorObject eo;
		private OnClickListener listener;	
		/**
		 * Row order is ADD_TO_EVENT, EDIT_NOTE, then SEE_MAP if added. A room found in
		 * getMapRoomIds() with fromMap false gives 3 rows, otherwise 2.
		 */
		private ArrayList<Integer> ids;
		private Global appState;
		
		private Drawable noteIcon, noteIconSelected, mapIcon, moderatorIcon, shareIcon; 
		
		public ChoiceListAdapter(Context context, int resource, ExhibitorObject eo, OnClickListener listener, boolean fromMap) {
			super(context, resource);
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();
			ids = new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			ids.add(EDIT_NOTE);
			if(appState.getMapRoomIds().contains(eo.getRoomId()) && !fromMap)
				ids.add(SEE_MAP);
			System.out.println("RoomId: "+eo.getRoomId()+", contains: "+appState.getMapRoomIds().contains(eo.getRoomId()));

				int color = context.getResources().getColor(R.color.starNormal);
				Drawable temp = context.getResources().getDrawable(R.drawable.note_icon);
				// mutate() gives this copy its own state, so the color filter does not tint other
				// drawables loaded from the same resource.
				noteIcon = temp.getConstantState().newDrawable().mutate();
				noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

				// The note icon is built twice from one resource, once per tint, so getView can
				// pick either without changing a shared drawable.
				color = context.getResources().getColor(R.color.starSelected);
				temp = context.getResources().getDrawable(R.drawable.note_icon);
				noteIconSelected = temp.getConstantState().newDrawable().mutate();
				noteIconSelected.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

				color = context.getResources().getColor(R.color.starNormal);
				temp = context.getResources().getDrawable(R.drawable.map_icon);
				mapIcon = temp.getConstantState().newDrawable().mutate();
				mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);



			// color still holds starNormal from the map icon step, so this icon and the share icon
			// get that tint.
			temp = context.getResources().getDrawable(R.drawable.author_icon);
			moderatorIcon = temp.getConstantState().newDrawable();
			moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			temp = context.getResources().getDrawable(R.drawable.share_icon);
			shareIcon = temp.getConstantState().newDrawable();
			shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		static class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			// Inflates and looks up child views only for a new row; recycled rows get their cached
			// holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.slide_option_cell,
						parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView
						.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.progressBar);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Starts empty, so a HEADER row shows no text.
			String title =  "";		
			
			switch(ids.get(position)){
			case HEADER:
				break;
			case ADD_TO_EVENT:
				// Favorites are checked on every bind; this is what lets notifyDataSetChanged show
				// the toggled state. Each star is a fresh copy from its constant state.
				if(appState.exhibitorIsInFavorites(eo)){
					title = appState.getString(R.string.remove_from_my_Event);
					holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
				}
				else{
			      	holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
			    	title = appState.getString(R.string.add_to_my_event);
				}
				break;
			case EDIT_NOTE:
				title = appState.getString(R.string.note_edit);

				Note note;
				note = appState.getNoteFromNoteListWithExhibitor(eo);
				System.out.println("Note: "+note+", note!=null: "+(note!=null));
				// A saved note for this exhibitor turns the icon to the starSelected tint;
				// otherwise it uses the starNormal tint.
				if(note != null){
					holder.image.setImageDrawable(noteIconSelected);
				}else{
					holder.image.setImageDrawable(noteIcon);

				}
				break;
			case SEE_MAP:
				title = appState.getString(R.string.cell_button_see_map);
				holder.image.setImageDrawable(mapIcon);
				break;
			case ASK_MODERATOR:
				title = appState.getString(R.string.ask_moderator);
				holder.image.setImageDrawable(moderatorIcon);
				break;
			case SHARE:
				title = appState.getString(R.string.share);
				holder.image.setImageDrawable(shareIcon);
				break;


			}
			
			holder.title.setText(title);

			// These rows use neither a subtitle nor a progress bar, so both are hidden on every
			// bind, recycled rows included.
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
	       
			// The option id doubles as the view id so the click listener can tell the rows apart
			convertView.setId(ids.get(position));
	        convertView.setOnClickListener(listener);	        

	        return convertView;
		}


		@Override
		public int getCount() {
			// The row count follows the options picked in the constructor.
			return ids.size();
		}
	}

    /**
     * Shows one row per entry of the exhibitor's contact array, with its short string as title and
     * an icon chosen from its long string.
     */
    public static class ContactListAdapter extends ArrayAdapter<String>{
        public static final int HEADER = 0;
        public static final int ADD_TO_EVENT = 1;
        public static final int EDIT_NOTE = 2;
        public static final int SEE_MAP = 3;
        public static final int ASK_MODERATOR = 4;
        public static final int SHARE = 5;

        private LayoutInflater 	mInflater;
        private ExhibitorObject eo;
        private OnClickListener listener;
        private Global appState;

        private Drawable wwwIcon, mailIcon, telIcon;

        public ContactListAdapter(Context context, int resource, ExhibitorObject eo, OnClickListener listener) {
            super(context, resource);
            this.eo = eo;
            this.listener = listener;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global) context.getApplicationContext();


            // Drawn as loaded, with no tint, unlike the option icons.
            wwwIcon = context.getResources().getDrawable(R.drawable.www_icon);

            mailIcon = context.getResources().getDrawable(R.drawable.email_icon);

            telIcon = context.getResources().getDrawable(R.drawable.phone_icon);
        }

        static class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView image;
            ProgressBar progress;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.slide_option_cell,
                        parent, false);

                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.slide_option_cell_title);
                holder.subTitle = (TextView) convertView
                        .findViewById(R.id.slide_option_cell_sub_title);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.slide_option_cell_image);
                holder.progress = (ProgressBar) convertView
                        .findViewById(R.id.progressBar);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position indexes the contact array directly; getCount below keeps it in range.
            LongShortCombo ls = eo.getContactArray().get(position);

           // A "tel:" prefix gives the phone icon, then any "@" the mail icon, and anything else
           // the web icon.
           if(ls.getLongStr().startsWith("tel:"))
                holder.image.setImageDrawable(telIcon);
            else if(ls.getLongStr().contains("@"))
                holder.image.setImageDrawable(mailIcon);
            else {
               holder.image.setImageDrawable(wwwIcon);
           }

            holder.title.setText(ls.getShortStr());

            holder.subTitle.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);

            // The view id here is only the row position; the click handler relies on the tag, not
            // the id.
            convertView.setId(position);
            // The contact entry is read back from this tag by the click listener
            convertView.setTag(R.string.ok, ls);
            convertView.setOnClickListener(listener);

            return convertView;
        }


        @Override
        public int getCount() {
            // A change in the contact array's size is picked up only when the list asks for its
            // count again.
            return eo.getContactArray().size();
        }
    }



}
