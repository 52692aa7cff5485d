/*
 * Builds the general detail page for one presentation, passed in the activity's intent as "pdf".
 * It fills in the title, authors, moderators, room, time, category and an HTML description, and
 * shows a collapsible list of actions under them. The nested ChoiceListAdapter decides which
 * action rows exist and marks each row view with its action constant as view id, or with its link
 * as tag. The single click listener built in onCreateView dispatches on that id or tag. Taking a
 * picture stores the target file in outputFileUri, and when the preview activity returns OK,
 * onActivityResult appends that URI to a JSON array of photo paths kept in shared preferences.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.camera.CameraPreviewActivity;
import com.aldadex.general.camera.CustomSketch;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;
import com.aldadex.general.threads.AskModeratorThread;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class GeneralFragment extends Fragment {
	
	/**
	 * Request code that links the camera preview activity started in the picture callback to the
	 * check in onActivityResult; only equality between those two places matters.
	 */
	int TAKE_PHOTO_CODE = 10; 
	/**
	 * Preference key whose value is a JSON string array of every saved photo URI.
	 */
	public static final String PHOTO_ARRAY = "photo_array";
	/**
	 * Target file of the picture being taken. It is set when the picture row is tapped and read
	 * later by both the image callback and onActivityResult, so starting a second picture before
	 * the first result arrives replaces it.
	 */
	Uri outputFileUri;
	ChoiceListAdapter adapter;
	PdfObject pdf;
	private ScrollView scrollview;
    private ImageView toggleArrow;
	Global appState;
	private AlertDialog dialog;

	private SocialAuthAdapter	socialAdapter		= null;
	/**
	 * Next photo file number, loaded from the "photo_count" preference and raised by one after
	 * each picture request.
	 */
	int count;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View rootView = inflater.inflate(R.layout.slide_abstract_general, container, false);
		
		// Precondition: the host activity's intent must carry a PdfObject extra under "pdf".
		// Without any extras, getExtras() returns null and this line throws.
		pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");
		appState = (Global) getActivity().getApplicationContext();
		// Needed for onOptionsItemSelected to receive the home button, which closes the activity.
		this.setHasOptionsMenu(true);
		
		// Photos go to a "picFolder" directory under the public Pictures directory. mkdirs creates
		// it when absent and leaves an existing directory as it is.
		final String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/picFolder/";

        new File(dir).mkdirs();
        
        count = appState.getSharedPreferences().getInt("photo_count", 0);
        
        // One listener serves every row. The adapter sets each row's view id to its action
        // constant, so dispatch is by v.getId(). Link rows carry the URL constant, which matches
        // no branch here, so they fall through to the tag check, where their LongShortCombo is
        // stored.
        View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.getId() == ChoiceListAdapter.HEADER) {
					
				} else if(v.getId() == ChoiceListAdapter.ADD_TO_EVENT) {
					// Toggles favorite membership. notifyDataSetChanged redraws the list so the
					// row switches between the add and remove title and star.
					appState.addOrDeletePdfToFavorites(pdf);
					adapter.notifyDataSetChanged();
				} else if(v.getId() == ChoiceListAdapter.EDIT_NOTE) {
					AbstractSlideView asl = (AbstractSlideView) getActivity();
					// Switches the host activity's pager to the note page, located by its index in
					// that activity's page list.
					asl.mViewPager.setCurrentItem(asl.getPages().indexOf(AbstractSlideView.PAGE_NOTE));
				} else if(v.getId() == ChoiceListAdapter.SEE_MAP) {
					
					Intent intent = new Intent(getActivity(), MapMain.class);
					// The room id is turned into a map room object and then into the map object
					// that MapMain receives; the raw room id is passed as well.
					intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId())));
					intent.putExtra("room", pdf.getRoomId());
					startActivity(intent);
				} else if(v.getId() == ChoiceListAdapter.ASK_MODERATOR) {
					
					showAskModerator();
				} else if(v.getId() == ChoiceListAdapter.SHARE) {
					
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// Html.fromHtml drops the markup of the session info, so the shared text is
					// plain: the title, a blank line, then the session text.
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Titel: "+pdf.getTitle() + "\n\n" + Html.fromHtml(pdf.getSessionInfo(false)).toString());
					shareIntent.setType("text/plain");
					
					startActivity(Intent.createChooser(shareIntent, "Dela dokument"));
				} else if(v.getId() == ChoiceListAdapter.TAKE_PICTURE) {					
					
					CustomSketch s = new CustomSketch(getActivity());
					
					// The file name is only the counter. For example, count 3 gives
					// ".../picFolder/3.jpg".
					outputFileUri = Uri.fromFile(new File(dir + + count + ".jpg"));
					s.mListener = new CustomSketch.TransferImageListener() {

				        // Called by CustomSketch with the captured bitmap. It clears the splash
				        // flag before leaving, then hands the bitmap and target path to the
				        // preview activity, whose result comes back to onActivityResult under
				        // TAKE_PHOTO_CODE.
				        public void ImageTaken(Bitmap bm) {
				            Intent i = new Intent(getActivity(), CameraPreviewActivity.class);
				            AbstractSlideView asl = (AbstractSlideView) getActivity();
				            asl.shouldShowSplash = false;
				            
				            Bundle b = new Bundle();
				            b.putParcelable("bitmap", bm);
				            b.putString("path", outputFileUri.getPath());
				            
				            i.putExtras(b);
				            startActivityForResult(i, TAKE_PHOTO_CODE);				            
				        }
				    };
				    s.takePhoto();
				    
				    // Raised as soon as the photo is requested, whether or not ImageTaken runs, so
				    // the next request uses a new file name.
				    count++;
				} else if(v.getTag() instanceof LongShortCombo) {
					LongShortCombo combo = (LongShortCombo)v.getTag();
					
					if(combo.getLongStr().contains("@")) {
						sendMail(combo.getLongStr());
					} else if(combo.getLongStr().startsWith("tel:")) {
						makeCall(combo.getLongStr());
					} else if(combo.getLongStr().startsWith("www.") || combo.getLongStr().startsWith("http")) {
						openBrowser(combo.getLongStr());
					}
				}
			}
			
		};
		
		ListView list = (ListView) rootView.findViewById(R.id.slide_general_options_list);
		
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, pdf, listener);
				
		list.setAdapter(adapter);
		// Sets the list to the full height of its rows so it lays out inside the outer ScrollView
		// instead of scrolling on its own.
		Utility.setListViewHeightBasedOnChildren(list);
		
		final AnimatingRelativeLayout rel = (AnimatingRelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder);
		
		// The list starts expanded, which matches the arrow_open image set just below.
		rel.show();
		
		scrollview = (ScrollView) rootView.findViewById(R.id.slide_general_scroll_view);
		
		toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
        toggleArrow.setImageResource(R.drawable.arrow_open);
		LinearLayout toggle = (LinearLayout) rootView.findViewById(R.id.slide_general_options_layout);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rel.isVisible()) {
                    rel.hide();
                    toggleArrow.setImageResource(R.drawable.arrow);
                } else {
                    rel.show();
                    toggleArrow.setImageResource(R.drawable.arrow_open);
                    // The scroll is posted so it runs after the re-shown list has been laid out;
                    // otherwise fullScroll would use the old, shorter content height.
                    scrollview.post(new Runnable() {
                        public void run() {
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
		
		TextView title = (TextView) rootView.findViewById(R.id.slide_general_title_text);
		title.setText(pdf.getTitle());
		
		TextView authors = (TextView) rootView.findViewById(R.id.slide_general_author_text);
		String auth = pdf.getAuthorsAndCoAuthors();
		System.out.println("Authors: " + pdf.getAuthorsAndCoAuthors());
		// An empty author string hides the author view completely instead of leaving a blank line.
		if(auth.length() > 0) {
			authors.setVisibility(View.VISIBLE);
			authors.setText(auth);
		} else {
			authors.setVisibility(View.GONE);
		}
		
		System.out.println("Moderators: " + pdf.getAuthorsAndCoAuthors());
		
		TextView moderators = (TextView) rootView.findViewById(R.id.slide_general_moderator_text);
		String mod = pdf.getModeratorFirstLast();
		if(mod.length() > 0) {
			moderators.setVisibility(View.VISIBLE);
			// More than one entry in the moderator array selects the plural label; exactly one
			// selects the singular.
			if(pdf.getModeratorsArray().size() > 1) {
				moderators.setText(getString(R.string.moderators) + " " + mod);
			} else {
				moderators.setText(getString(R.string.moderator) + " " + mod);
			}
		} else {
			moderators.setVisibility(View.GONE);
		}
		
		TextView room = (TextView) rootView.findViewById(R.id.slide_general_room_text);
		// A room of "#" means no room, and then the whole room row, including its icon, is hidden.
		if(!pdf.getRoom().equals("#")) {
			room.setText(pdf.getRoom());
		} else {
			rootView.findViewById(R.id.slide_general_room_layout).setVisibility(View.GONE);
		}
		
		TextView time = (TextView) rootView.findViewById(R.id.slide_general_time_text);
		time.setText(pdf.getTime());
		
		TextView category = (TextView) rootView.findViewById(R.id.slide_general_category_text);
		if(pdf.getCategoriesLongText().length() > 0) {
			category.setText(pdf.getCategoriesLongText());
		} else {
			rootView.findViewById(R.id.slide_general_category_layout).setVisibility(View.GONE);
		}
		
		WebView web = (WebView) rootView.findViewById(R.id.slide_abstract_web_view);
		String text = "";
		
	    // Builds the HTML body: session info first, then the extra info with newlines turned into
	    // <br>, joined by a blank line only when both are present. For example, session "A" and
	    // eInfo "x\ny" give "A<br><br>x<br>y". When both are empty, the web view is hidden.
	    String sessionInfo = pdf.getSessionInfo(true);
		if(sessionInfo.length() > 0) {
            text = sessionInfo;
        }
		
		String eInfo = pdf.geteInfo().replace("\n", "<br>");
		if(eInfo.length() > 0) {
			if(sessionInfo.length() > 0) {
                text += "<br><br>";
            }
			text += eInfo;
		}
        System.out.println("eInfo: " + text);
		if(text.length() > 0) {
			// The text is passed as HTML with a null base URL and "about:blank" as its history
			// URL.
			web.loadDataWithBaseURL(null, text, "text/html", "utf-8", "about:blank");
		} else {
			web.setVisibility(View.GONE);
		}
				
		// Each icon is copied from its constant state and mutated before tinting, so the color
		// filter applies to this copy only and not to other users of the same resource.
		int color1 = getResources().getColor(R.color.starNormal);
		
		Drawable temp = getResources().getDrawable(R.drawable.time_icon);
		Drawable timeIcon = temp.getConstantState().newDrawable().mutate();
		
		timeIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
		
		ImageView timeView = (ImageView) rootView.findViewById(R.id.slide_general_time_icon);
		timeView.setImageDrawable(timeIcon);
		
		temp = getResources().getDrawable(R.drawable.place_icon);
		Drawable placeIcon = temp.getConstantState().newDrawable().mutate();
		
		placeIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
		
		ImageView placeView = (ImageView) rootView.findViewById(R.id.slide_general_room_icon);
		placeView.setImageDrawable(placeIcon);
		
		temp = getResources().getDrawable(R.drawable.category_icon);
		Drawable categoryIcon = temp.getConstantState().newDrawable().mutate();
		
		categoryIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
		
		ImageView categoryView = (ImageView) rootView.findViewById(R.id.slide_general_category_icon);
		categoryView.setImageDrawable(categoryIcon);
		
		return rootView;
	}
    
    /**
     * Listens response from provider
     */
     private final class ResponseListener implements DialogListener {
        /**
         * Runs after the social provider dialog completes: it posts a fixed status text, and
         * MessageListener reports the outcome.
         */
        @Override
        public void onComplete(Bundle values) {
            socialAdapter.updateStatus("testar att dela", new MessageListener(), false);

        }
        @Override
		public void onCancel() {
			System.out.println("ShareButton - Cancelled");
		}

        @Override
        public void onBack() {}

        @Override
        public void onError(SocialAuthError error) {
        	System.out.println("Error: "+error.getLocalizedMessage());
        }

    }
     
    /**
     * Treats the HTTP codes 200, 201 and 204 as a successful post. Every other status shows the
     * failure toast.
     */
    private final class MessageListener implements SocialAuthListener<Integer> {
        public void onExecute(Integer t) {
            Integer status = t;
            if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204) {
            	Toast.makeText(getActivity(), "Message posted", Toast.LENGTH_LONG).show();
            }
            else {
            	Toast.makeText(getActivity(), "Message not posted", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(SocialAuthError e) {

        }

        @Override
        public void onExecute(String provider, Integer t) {}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Acts only when the photo request returns RESULT_OK; a cancelled preview leaves the
	    // stored list unchanged.
	    if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
	       System.out.println("Picture saved");
	       
	       SharedPreferences sp = appState.getSharedPreferences();
	       
	       ArrayList<String> list = new ArrayList<String>();
	       
	       // Read, modify and write: any stored JSON array is parsed into the list, the new URI is
	       // appended, and the whole array is written back. For example, one stored entry plus the
	       // new photo gives two. Duplicates are not checked.
	       if(sp.contains(PHOTO_ARRAY)) {
	    	   String json = sp.getString(PHOTO_ARRAY, "");
	    	   String[] images = new Gson().fromJson(json, String[].class);	    	   
	    	   list = new ArrayList<String>(Arrays.asList(images));	    	  
	       }
	       list.add(outputFileUri.toString());
	       
	       SharedPreferences.Editor editor = sp.edit();
	       
	       editor.putString(PHOTO_ARRAY, new Gson().toJson(list.toArray()));
	       // commit writes synchronously before returning, so the array is on disk when this
	       // method ends.
	       editor.commit();
	    }
	}
	
	/**
	 * The rows come from the private ids list of action constants, not from ArrayAdapter's own
	 * items, which are never added; getCount therefore returns the size of ids.
	 */
	public static class ChoiceListAdapter extends ArrayAdapter<String> {
		/**
		 * These constants serve both as the view ids set on rows and as the codes the fragment's
		 * listener compares. The constructor never adds HEADER, TAKE_PICTURE or SHARE to ids.
		 */
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int TAKE_PICTURE = 5;
		public static final int SHARE = 6;
		public static final int URL = 7;
		
		private LayoutInflater mInflater;
		private PdfObject pdf;
		private Global appState;
		private View.OnClickListener listener;
		private Drawable noteIcon, noteIconSelected, mapIcon, moderatorIcon, cameraIcon, shareIcon, wwwIcon, mailIcon, telIcon;
		
		private ArrayList<Integer> ids;
	
		public ChoiceListAdapter(Context context, int resource, PdfObject pdf, View.OnClickListener listener) {
			super(context, resource);
			this.pdf = pdf;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();
			
			// Row order: favorites, then note, then map only when the room has a map, then
			// ask-moderator only when both the pdf and the app config allow it, then one URL row
			// per link. getView relies on the URL rows being last.
			ids = new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			ids.add(EDIT_NOTE);
			if(appState.getMapRoomIds().contains(pdf.getRoomId())) {
				ids.add(SEE_MAP);
			} 
			System.out.println("CL: " + appState.getCL().isUseAskModerator() + ", pdf: " + pdf.isAskModerator() );
			if(pdf.isAskModerator() && appState.getCL().isUseAskModerator()) {
				ids.add(ASK_MODERATOR);
			}
			if(pdf.getUrls().size() > 0) {
				for(int i=0; i< pdf.getUrls().size(); i++) {
					ids.add(URL);
				}
			}
	        
	        int color1 = context.getResources().getColor(R.color.starNormal);
			
			Drawable temp = context.getResources().getDrawable(R.drawable.note_icon);
	        // Two note icons are prepared, one tinted normal and one tinted selected, so getView
	        // can show whether a note exists.
	        noteIcon = temp.getConstantState().newDrawable().mutate();
	        
	        noteIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
	        
	        color1 = context.getResources().getColor(R.color.starSelected);
			
			temp = context.getResources().getDrawable(R.drawable.note_icon);
	        noteIconSelected = temp.getConstantState().newDrawable().mutate();
	        
	        noteIconSelected.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
	        
	        color1 = context.getResources().getColor(R.color.starNormal);
			
			temp = context.getResources().getDrawable(R.drawable.map_icon);
	        mapIcon = temp.getConstantState().newDrawable().mutate();
	        
	        mapIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
	        
	        temp = context.getResources().getDrawable(R.drawable.author_icon);
	        moderatorIcon = temp.getConstantState().newDrawable();
	        
	        moderatorIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
	        
	        temp = context.getResources().getDrawable(R.drawable.share_icon);
        	shareIcon = temp.getConstantState().newDrawable();
        	
        	shareIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        	
        	temp = context.getResources().getDrawable(R.drawable.www_icon);
        	wwwIcon = temp.getConstantState().newDrawable();
        	
        	wwwIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        	
        	temp = context.getResources().getDrawable(R.drawable.email_icon);
        	mailIcon = temp.getConstantState().newDrawable();
        	
        	mailIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        	
        	temp = context.getResources().getDrawable(R.drawable.phone_icon);
        	telIcon = temp.getConstantState().newDrawable();
        	
        	telIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
	        
	        temp = context.getResources().getDrawable(R.drawable.near_me_icon);
	        cameraIcon = temp.getConstantState().newDrawable();
	        
	        cameraIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
		}
		
		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A link row's tag holds its link instead of the holder, so such a row is not reused.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			    convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
			    
			    holder = new ViewHolder();    
			    holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
			    holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
			    holder.image = (ImageView)convertView.findViewById(R.id.slide_option_cell_image);
			    holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar);
			    
			    convertView.setTag(holder);
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			String title = "";
					
			// Each case sets the title and icon for its action; any value not listed leaves the
			// title empty.
			switch(ids.get(position)) {
				case HEADER:
					
					break;
				case ADD_TO_EVENT:
					if(appState.pdfIsInFavorites(pdf)) {
						title = appState.getString(R.string.remove_from_my_Event);
						// A fresh drawable from the constant state is used each time, so rows do
						// not share one star instance.
						holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
					} else {
						holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
						title = appState.getString(R.string.add_to_my_event);
					}
					
					
					break;
				case EDIT_NOTE:
					title = appState.getString(R.string.note_edit);
					
					// The selected note icon marks that a note already exists for this pdf.
					Note note = appState.getNoteFromNoteListWithPdf(pdf);
					System.out.println("Note: " + note + ", note!=null: " + (note!=null));
					if(note != null) {
						holder.image.setImageDrawable(noteIconSelected);
					} else {
						holder.image.setImageDrawable(noteIcon);
					}
					break;
				case SEE_MAP:
					title = appState.getString(R.string.cell_button_see_map);
					
					holder.image.setImageDrawable(mapIcon);
					break;
				case SHARE:
					title = appState.getString(R.string.share);
					holder.image.setImageDrawable(shareIcon);
					break;
				case TAKE_PICTURE:
					title = appState.getString(R.string.take_picture);
					holder.image.setImageDrawable(cameraIcon);
					break;
				case ASK_MODERATOR:
					title = appState.getString(R.string.ask_moderator);
					holder.image.setImageDrawable(moderatorIcon);
					break;
				case URL:
					// URL rows are the last ones in the list, in the same order as the pdf's urls
					int urlPos = pdf.getUrls().size() - (ids.size()-position);
					LongShortCombo ls = pdf.getUrls().get(urlPos);
					title = ls.getShortStr();
					if(ls.getLongStr().startsWith("tel:")) {
						holder.image.setImageDrawable(telIcon);
					} else if(ls.getLongStr().contains("@")) {
						holder.image.setImageDrawable(mailIcon);
					} else {
						holder.image.setImageDrawable(wwwIcon);
					}
					
					// The fragment's click listener reads the link from this tag to choose between
					// mail, dial and browser.
					convertView.setTag(ls);
					break;
			default:			
				break;
			}
			
			holder.title.setText(title);
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			
			// The view id is the action constant, and the fragment's listener dispatches on it.
			convertView.setId(ids.get(position));
			convertView.setOnClickListener(listener);
			
		    return convertView;
		}	
		
		@Override
		public int getCount() {
			return ids.size();
		}
			
		static class ViewHolder {	
			TextView title;
			TextView subTitle;
			ProgressBar progress;
			ImageView image;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity; every other item goes to the superclass.
        boolean success = false;

        if (item.getItemId() == android.R.id.home) {
        	getActivity().finish();
        	success = true;
        } else {
        	success = super.onOptionsItemSelected(item);
        }

        return success;
    }

	/**
	 * Shows a dialog asking for a name and a question. Send starts an AskModeratorThread with the
	 * pdf id and closes the dialog at once, without waiting for the answer. The callback shows the
	 * success or failure toast through runOnUiThread, so it appears on the UI thread whichever
	 * thread reports the result.
	 */
	final void showAskModerator() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog_ask_moderator,
				null);
		
		// The minimum width is in pixels.
		layout.setMinimumWidth(400);
		
		final EditText username = (EditText) layout
				.findViewById(R.id.dialog_ask_moderator_edit_username);
		
		final EditText question = (EditText) layout
				.findViewById(R.id.dialog_ask_moderator_edit_question);

		Button sendButton = (Button) layout
				.findViewById(R.id.dialog_ask_moderator_send);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("Username: " + username.getText() + ", question: " + question.getText());
				// Kept here: the answer may come after the user has left, when getActivity() is null.
				final Activity activity = getActivity();
				
				Callback callback = new Callback() {
					@Override
					public void onUpdate(String value) {

					}

					@Override
					public void onUpdate(boolean value) {
						if(value) {
							System.out.println("Success");
							
							activity.runOnUiThread(new Runnable() {										
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
								}
							});
							
						} else {
							activity.runOnUiThread(new Runnable() {										
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				};
				
				new AskModeratorThread(username.getText().toString(), question.getText().toString(), pdf.getId()+"", callback, appState).start();
				
				// The dialog field is assigned before show(), so it is set by the time either
				// button can be pressed.
				dialog.dismiss();
			}
		});

		Button dismissButton = (Button) layout
				.findViewById(R.id.dialog_ask_moderator_cancel);

		dismissButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Kept in a field so both button listeners can dismiss it; the zero spacing puts the
		// layout flush with the dialog edges.
		dialog = builder.create();
		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
	}
	
	/**
	 * Clears the splash flag, then opens a chooser for a mailto URI built by Uri.fromParts, which
	 * encodes the address. When no app can handle it, a toast is shown instead of the activity
	 * crashing.
	 */
	public void sendMail(String mail) {
        AbstractSlideView asl = (AbstractSlideView) getActivity();
    	asl.shouldShowSplash = false;
    	
    	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mail, null));
        i.putExtra(Intent.EXTRA_TEXT, "\n\n\nSkickat via Conventa's kongressapplikation");
        try {
            startActivity(Intent.createChooser(i, "Skicka mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(asl, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
	 * argument must already be a "tel:" URI.
	 */
	public void makeCall(String tel) {
		((AbstractSlideView)getActivity()).shouldShowSplash = false;
		
    	Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(tel));
		startActivity(intent);
	}

    public void openBrowser(String url) {
        ((AbstractSlideView)getActivity()).shouldShowSplash = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(!url.startsWith("http")) {
            url = "http://"+url;
        }
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
