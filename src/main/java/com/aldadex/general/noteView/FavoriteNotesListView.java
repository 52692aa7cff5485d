/*
 * Shows the app's saved notes in one sorted list with a floating section header. From it the user
 * can open the item a note belongs to, edit a note, or share all notes as one text message.
 * onCreate takes the note list from the Global application object, and sortList binds a fresh
 * adapter to it. onResume fetches, sorts and rebinds the list again and rebuilds the action bar
 * share intent, so edits made in NoteView appear. Row clicks use the clicked view's id, which the
 * adapter sets to the row position, as an index into noteList.
 */
package com.aldadex.general.noteView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.NoteComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteNotesListView extends ActionBarActivity 
implements AbsListView.OnScrollListener, ShareActionProvider.OnShareTargetSelectedListener {

	protected FavoriteNotesTableAdapter adapter;
	private ArrayList <Note> noteList;
	private TextView sectionHeader;
	protected  ListView listView;
	/**
	 * Direction of the next one-pixel width change in jiggleWidth: true shrinks, false grows. It
	 * flips after each change that is applied.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	private Button shareButton;
	private Global appState;	
	/**
	 * When false, the next onResume skips the splash and background-refresh check. Share flows set
	 * it to false just before leaving the activity, and each onResume sets it back to true after
	 * the check.
	 */
	private boolean shouldShowSplash;
	private ShareActionProvider mShareActionProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);		
		Bundle receiveBundle = getIntent().getExtras();		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setDropMenu(FavoriteNotesListView.this);
		
		// A "title" extra from the caller replaces the default my_notes title.
		String title = receiveBundle.getString("title");
		if (title != null) {
			actionBar.setTitle(title);		
		} else {
			actionBar.setTitle(R.string.my_notes);
		}
		shouldShowSplash = true;
		appState = (Global) getApplicationContext();
		noteList = appState.getNoteList();	
		sectionHeader = (TextView) findViewById (R.id.section_header);
		sectionHeader.setText(" " + getString(R.string.note_general)); 

		shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareOnClick();
			}
		});

		listView = (ListView) findViewById (R.id.slide_abstract_list);
		listView.setCacheColorHint(Color.TRANSPARENT);		
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);
		// sortList reads listView, so it must run after listView is assigned above.
		sortList();

	}

	// Splash screen stuff.

	@Override
	public void onPause() {
		super.onPause();
		appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		appState = (Global) getApplicationContext();				
		// The splash or background refresh runs only when the time since the last onPause, in
		// milliseconds, exceeds the app's splash time. With a splash time of 60000, a 90 s pause
		// triggers it and a 30 s pause does not. It is also skipped right after a share flow.
		if ( ( System.currentTimeMillis() - appState.getLatestPause() ) > appState.getSplashTime() 
				&& shouldShowSplash) {			
			if ( appState.getCL().isUseSplash() ) {
				Intent intent = new Intent (this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else {
				BackgroundThread t = new BackgroundThread (getBaseContext(), appState);
				t.start();
			}
		}
		// Reset after the check so only the one resume that follows a share is exempt.
		shouldShowSplash = true;
		// Fetches the list again on return, so notes saved in NoteView show up in sorted order
		// and in the action bar's share text.
		if (adapter != null) {
			noteList = appState.getNoteList();
			sortList();
			adapter.setData(noteList);
			adapter.notifyDataSetChanged();
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(getShareIntent());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorite_notes, menu);
		ActionBarHelper.setImageFilter(menu, FavoriteNotesListView.this);			
		// Set up ShareActionProvider's default share intent
		MenuItem menuItem = menu.findItem(R.id.action_send_notes);
		// Stays null until the menu is created, which is why onResume checks it before refreshing
		// the share intent.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);	
		// The share intent is built here from noteList, and again in onResume from the notes then.
		mShareActionProvider.setShareIntent (getShareIntent());

		// The listener clears shouldShowSplash, so coming back from the chosen share app does not
		// start the splash.
		mShareActionProvider.setOnShareTargetSelectedListener(this);

		return super.onCreateOptionsMenu(menu);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
		boolean toReturn;
		if (item.getItemId() == android.R.id.home) {
			finish();
			toReturn = true;
		} else {
			// Picking the share action also clears shouldShowSplash before the share app takes
			// over.
			if(item.getItemId() == R.id.action_send_notes) {
				System.out.println("Share notes");
				shouldShowSplash = false;
			}
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;	
	}



	/**
	 * Sorts noteList in place with NoteComparator, then replaces the adapter with a new one bound
	 * to the sorted list and builds its section positions. Fast scroll is off during the rebuild
	 * and on again afterwards. Once the list has handled the change, the selection goes back to
	 * the top row.
	 */
	protected void sortList() {       	
		listView.setFastScrollEnabled(false); 
		Comparator<Note> c =  new NoteComparator();
		Collections.sort(noteList,c); 
		jiggleWidth();
		adapter = new FavoriteNotesTableAdapter (this, R.layout.note_cell);
		adapter.setData(noteList); 
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Must follow setData, because it reads the adapter's note list and fills the sectionPos
		// that getView searches.
		adapter.updateSectionList();

		listView.setFastScrollEnabled(true);
		// Posting defers setSelection until the list has taken the new adapter.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(0);

			} 

		}); 

	}

	/**
	 * Alter the width of the ListView by one pixel, alternating between shrinking and growing.
	 */
	protected void jiggleWidth() {
		// A width of 0 means the list has not been laid out yet, as during onCreate. In that case
		// neither the width nor the flag changes.
		if (listView.getWidth() > 0) {
			int newWidth;
			if (this.FLAG_THUMB_PLUS) {
				newWidth =  listView.getWidth()- 1;
			} else {
				newWidth =  listView.getWidth()+ 1; 
			}
			// For example, a 720-pixel list becomes 719 on one call and 720 on the next, so each
			// pair of calls restores the width.
			ViewGroup.LayoutParams params = listView.getLayoutParams();params.width = newWidth; listView.setLayoutParams(params);
			this.FLAG_THUMB_PLUS = !this.FLAG_THUMB_PLUS;
		}
	}

	//implements OnScrollListener interface

	public void onScroll(AbsListView listview, int firstItem, int cellCount, int totalItem) {
		if(noteList.size() == 0 || noteList == null) return;	
		// firstItem is the position of the top visible row. The header takes the category of that
		// note's id prefix, e.g. an id of "author_12" shows the note_from_authors text. These
		// labels match the ones the adapter uses for its sections.
		Note note = noteList.get(firstItem);
		String text;
		if (note.getNoteId().startsWith("scheme_")) {
			text = getString(R.string.note_from_schedule);
		}else if (note.getNoteId().startsWith("author_")) {
			text = getString(R.string.note_from_authors);
		} else if (note.getNoteId().startsWith("exhibitor_")) {
			text = getString(R.string.note_from_exhibitors);
		} else
			text = getString(R.string.note_general);
		sectionHeader.setText(" " + text);	
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public void editNoteOnClick(View v) {
		Intent intent = new Intent (FavoriteNotesListView.this, NoteView.class);		
		// The edit button's id holds its row position. The note goes with from=true, so NoteView
		// edits this Note instead of building one from a PDF.
		Note note = noteList.get(v.getId());
		intent.putExtra("type","author");
		intent.putExtra("note",note);
		intent.putExtra("from",true);
		startActivity(intent);
	}

	public void cellOnClick(View v) {

		appState = (Global) getApplicationContext();
		Note n = noteList.get(v.getId());
		// A note with id "-1" has no linked item, so nothing opens. The adapter also hides its
		// disclosure arrow.
		if(!n.getNoteId().equals("-1")) {
			ArrayList<PdfObject> pdfList = appState.getAbstractList(); 
			if(n.getNoteId().startsWith("scheme_")) {
				PdfObject pdf = null;;
				// The first abstract that matches the note is passed on. If none matches, the
				// extra holds null.
				for (PdfObject p:pdfList){
					if(n.noteEqualsPdf(p)) {
						pdf = p;
						break;
					}				
				}
				Intent intent = new Intent (FavoriteNotesListView.this, AbstractSlideView.class);
				intent.putExtra("pdf", pdf);
				startActivity(intent);
			} else if(n.getNoteId().startsWith("author_")){
				NameObject name = null;

				// The break leaves only the inner loop, so the scan goes on through later
				// abstracts and the last matching name object is the one passed on.
				for (PdfObject pdf:pdfList){
					for(NameObject no: pdf.getNameObjects()) {
						if(n.noteEqualsNameObject(no)){
							name = no;
							break;
						}
					}
				} 
				Intent intent = new Intent (FavoriteNotesListView.this, AuthorSlideView.class);
				intent.putExtra("no", name);
				startActivity(intent);
			} else if (n.getNoteId().startsWith("exhibitor_")){
				// Exhibitor notes are matched against the exhibitor list, not the abstracts.
				ArrayList<ExhibitorObject> list = appState.getExhibitorList();
				ExhibitorObject eo = null;
				for(ExhibitorObject exh: list) {
					if(n.noteEqualsExhibitor(exh)) {
						eo = exh;
						break;
					}
				}
				Intent intent = new Intent(FavoriteNotesListView.this, ExhibitorSlideView.class);
				intent.putExtra("eo",eo);
				startActivity(intent);
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent. Its text opens with the app name and the start and end dates
	 * from getCL(), followed by each note's title and text in noteList's current order, separated
	 * by dashed lines.
	 */
	private Intent getShareIntent() {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.your_notes_from)+" "+getResources().getString(R.string.app_name)+".\n"+getString(R.string.start)+
				": "+appState.getCL().getStartDate()+"\n"+getString(R.string.end)+": "+appState.getCL().getEndDate());
		sb.append("\n\n------------------");
		for(Note note : noteList) {
			sb.append("\n\n" + getString(R.string.title) + ": ");
			sb.append(note.getTypeName());
			sb.append("\n\n" + getString(R.string.note) + ":\n");
			sb.append(note.getNoteText());
			sb.append("\n\n------------------");
		}

		sb.append ("\n\n" + getString(R.string.sent_through) + ". http://www.conferenceapp.example/.");
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_from)+" "+getResources().getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, sb.toString());
		return i;
	}

	public void shareOnClick() {
		// An empty list shows a toast instead of opening the chooser.
		if (noteList.size() != 0) {
			Intent i = getShareIntent();
			// Cleared before the chooser opens, so returning from the share app skips the splash.
			shouldShowSplash = false;

			try {
				startActivity(Intent.createChooser(i,getString(R.string.send_notes)+"..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(FavoriteNotesListView.this, getString(R.string.no_installed_email_client)+".",Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText (getBaseContext(), getString(R.string.nothing_to_export), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		// Clears the flag for the same reason as shareOnClick does.
		shouldShowSplash = false;
		return false;
	}
}
