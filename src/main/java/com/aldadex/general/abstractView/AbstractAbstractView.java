/*
 * Shows the details of one session or abstract (a PdfObject passed in the launching Intent) and
 * lets the user keep notes, mark it as a favorite, and download, open or delete its PDF
 * presentation. onCreate fills the labelled rows and hides each row whose value is empty, then
 * shows either a form fragment or a WebView with the abstract. onResume refreshes the note and
 * favorite buttons from the shared Global application state and may show the splash screen after a
 * long absence. The options menu and the DownloadFile task share the progress bar and the two menu
 * items, and the presentation's local file name comes from getPresentation.
 */
package com.aldadex.general.abstractView;

import com.aldadex.general.constant.Constant;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.global.Global;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.presentationAndNote.PresentationAndNote;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AbstractAbstractView extends ActionBarActivity implements View.OnTouchListener {
	private LinearLayout formLayout;
	private ImageView notesButton, favoriteButton;
	private Button downloadPdfButton, viewPdfButton;
	private MenuItem downloadPdfItem, viewPdfItem;
	private WebView webView;
	/**
	 * The session being shown; it is read from the "pdf" extra in onCreate and is passed on to
	 * every screen this activity opens.
	 */
	private PdfObject pdf;
	private ScrollView scrollView;
	/**
	 * Defaults to false, so the first onResume after onCreate never runs the splash check;
	 * onResume sets it to true afterwards.
	 */
	private boolean shouldShowSplash;
	private Global appState;
	private ProgressBar progressBar;
	/**
	 * Holds the most recent download task, so downloadPDF can tell whether a transfer is still
	 * running and cancel it.
	 */
	private DownloadFile download;
	private TextView notesButtonText, favoriteButtonText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstracts_abstract);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");
		Bundle receiveBundle = this.getIntent().getExtras();
		// The Intent must carry a serializable "pdf" extra; every later step reads from this
		// object.
		pdf = (PdfObject) receiveBundle.get("pdf");
		downloadPdfButton = (Button) findViewById(R.id.abstract_download_presentation_button);
		viewPdfButton = (Button) findViewById(R.id.abstract_view_presentation_button);
		progressBar = (ProgressBar) findViewById(R.id.abstract_progress_bar);
		progressBar.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		TextView tempTextView;
		tempTextView = (TextView) findViewById(R.id.titleTextView);
		tempTextView.setText(getResources().getString(R.string.session));

		tempTextView = (TextView) findViewById(R.id.abstract_title);
		tempTextView.setText(pdf.getTitle());

		if(pdf.getAuthorsAndCoAuthors().length() == 0)
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_author);
			tempView.setVisibility(View.GONE);
		}
		else
		{
			tempTextView = (TextView) findViewById(R.id.abstract_author);
			tempTextView.setText(pdf.getAuthorsAndCoAuthors());
		}

		tempTextView = (TextView) findViewById(R.id.abstract_info);
		String text = "";
		// The info row stays visible when either the session info or the extra info is non-empty;
		// text starts as the session info, which may itself be empty.
		if(!pdf.getSessionInfo(false).equals("") || !pdf.geteInfo().equals(""))
		{
			text=pdf.getSessionInfo(false);
		}
		else
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_info);
			tempView.setVisibility(View.GONE);
		}
		// A blank line separates the two parts only when both exist, e.g. "Hall A" plus "Intro"
		// gives "Hall A\n\nIntro".
		if(text.length() != 0 && pdf.geteInfo().length() != 0)
		{
			text+="\n\n";
		}
		// The first newline of the extra info is dropped, the HTML is parsed, and the rendered
		// result is appended to the string.
		text+=Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));
		tempTextView.setText(text);

		if(pdf.getInstitution().equals(""))
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_institution);
			tempView.setVisibility(View.GONE);
		}
		else
		{
			tempTextView = (TextView) findViewById(R.id.abstract_institution);
			tempTextView.setText(pdf.getInstitution());
		}

		if(pdf.getModerator().equals(""))
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_moderator);
			tempView.setVisibility(View.GONE);
		}
		else
		{
			tempTextView = (TextView) findViewById(R.id.abstract_layout_moderator_label);
			// The label is singular for exactly one moderator and plural for any other count.
			if(pdf.getModeratorsArray().size() == 1)
				tempTextView.setText(getString(R.string.moderator));
			else
				tempTextView.setText(getString(R.string.moderators));

			tempTextView = (TextView) findViewById(R.id.abstract_moderator);
			tempTextView.setText(pdf.getModeratorFirstLastCity());
		}

		if(pdf.getCategories().size() == 0)
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_category);
			tempView.setVisibility(View.GONE);
		}
		else
		{
			tempTextView = (TextView) findViewById(R.id.abstract_category);
			tempTextView.setText(pdf.getCategoriesLongText());
		}

		if (pdf.getTime().length() == 0) {
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_time);
			tempView.setVisibility(View.GONE);
		} else {

			tempTextView = (TextView) findViewById(R.id.abstract_time);
			tempTextView.setText(pdf.getDayAndTime(getBaseContext()));
		}

		if(pdf.getRoomId().length() == 0)
		{
			LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_room);
			tempView.setVisibility(View.GONE);
		}
		else
		{
			tempTextView = (TextView) findViewById(R.id.abstract_room);
			tempTextView.setText(pdf.getRoom());
		}
		LinearLayout tempView = (LinearLayout) findViewById(R.id.abstract_layout_abstract_icon);
		tempView.setVisibility(View.GONE);
		appState = ((Global) getApplicationContext());
		webView = (WebView) findViewById(R.id.webview);
		formLayout = (LinearLayout) findViewById(R.id.formcontent);
		// A configuration flag chooses between a form fragment and the WebView; only the form mode
		// shows the survey button.
		if(appState.getCL().isUseFormInsteadOfAbstract())
		{
			webView.setVisibility(View.GONE);
			Fragment frag = new FormScrollViewFragmentNew();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pdf", pdf);
			frag.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.formcontent, frag);
			transaction.commit();
			// Forces the fragment transaction to run now, so the form's views exist before
			// onCreate goes on.
			getSupportFragmentManager().executePendingTransactions();
			
			Button surveyButton = (Button)findViewById(R.id.survey_button);
			surveyButton.setVisibility(View.VISIBLE);
		}
		else
		{
			Button surveyButton = (Button)findViewById(R.id.survey_button);
			surveyButton.setVisibility(View.INVISIBLE);
	    	formLayout.setVisibility(View.GONE);
			final WebSettings s = webView.getSettings();
			s.setJavaScriptEnabled(true);
			s.setLoadWithOverviewMode(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);

			String abstractUrl = pdf.getAbstractUrl();
			// An abstract URL without a slash means there is no abstract, and the WebView is
			// hidden.
			if(abstractUrl.contains("/")) {
				String storageDir = ((Global) getApplicationContext()).getStoragePath();
				appState.addDownloadJob(abstractUrl);
				// The local name is the last path segment, e.g. "/abs/12/talk.html" gives
				// "talk.html"; a copy already in storage is loaded from disk, otherwise the server
				// URL is built from the base URL, project name and path.
				String fileName = abstractUrl.substring(abstractUrl.lastIndexOf("/")+1);

				File f = new File(storageDir, fileName);
				if(f.exists())
				{
					webView.loadUrl("file://" + f.getAbsolutePath());
				}
				else
				{
					webView.loadUrl(Constant.baseUrlServers + appState.getProjectName() + abstractUrl);
				}
			} else {
				webView.setVisibility(View.GONE);
			}
		}

    	notesButton = (ImageView) this.findViewById(R.id.notesButton);
    	notesButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.notes_icon));
    	notesButtonText = (TextView) this.findViewById(R.id.notesButton_text);
    	notesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notesButtonOnClick(v);
			}
		});

    	favoriteButton = (ImageView) this.findViewById(R.id.addToEventButton);
    	favoriteButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.star_extra));
    	favoriteButtonText = (TextView) this.findViewById(R.id.addToEventButton_text);
    	favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoritesButtonOnClick(v);
			}
		});
		// Starts the page at the top after the rows above have been filled or hidden.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Records when the screen was left, so onResume can measure how long the user was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
    public void onResume() {
        super.onResume();
    	final Global appState = ((Global) getApplicationContext());

    	//Om användaren varit borta ett tag visa splash
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash)
		{
			shouldShowSplash = true;
			if(appState.getCL().isUseSplash())
			{
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			}
			else
			{
				BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
				thread.start();
			}
		}
		// viewPDF clears the flag so coming back from the viewer skips the check once.
		shouldShowSplash = true;
		
		// The button is selected when a note already exists for this session; both branches set
		// the same label and only the colour filter differs.
		Note note = appState.getNoteFromNoteListWithPdf(pdf);
    	if(note != null)
    	{
    		notesButton.setSelected(true);
        	int filterColor = getResources().getColor(R.color.tabImageStarSelected);

        	notesButton.getDrawable().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        	notesButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
        	notesButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
        	notesButtonText.setText(R.string.make_note);
    	}
    	else
    	{
    		notesButton.setSelected(false);
			int filterColor = getResources().getColor(R.color.tabImageStarUnselected);
			notesButton.getDrawable().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			notesButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
        	notesButtonText.setText(R.string.make_note);
        	notesButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
    	}
		// The favorite button's selected state is synced here from the shared favorites, and
		// favoritesButtonOnClick later toggles from that state.
		if(appState.pdfIsInFavorites(pdf))
		{
			favoriteButton.setSelected(true);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int filterColor = getResources().getColor(R.color.tabImageStarSelected);
			favoriteButton.getDrawable().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButtonText.setText(R.string.remove_from_my_Event);
			favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
		}
		else
		{
			favoriteButton.setSelected(false);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int filterColor = getResources().getColor(R.color.tabImageStarUnselected);
			favoriteButton.getDrawable().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButtonText.setText(R.string.add_to_my_event);
			favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    // Keeps the two PDF menu items, which updatePresentationButtons needs; that method must
	    // not run before this point.
	    inflater.inflate(R.menu.menu_abstract_abstract, menu);
		ActionBarHelper.setImageFilter(menu, this);

	    downloadPdfItem = menu.findItem(R.id.action_download_pdf);
	    viewPdfItem = menu.findItem(R.id.action_view_pdf);
		// The survey menu item is shown only in form mode, matching the survey button set up in
		// onCreate.
		if(appState.getCL().isUseFormInsteadOfAbstract())
		{
			menu.findItem(R.id.action_survey).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.action_survey).setVisible(false);
		}

	    updatePresentationButtons();
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
	    // The home arrow closes the screen; the PDF actions run first and the result then comes
	    // from the superclass.
	    if (item.getItemId() == android.R.id.home) {
	    	finish();
	    	consumed = true;
	    } else {
	    	if(item.getItemId() == R.id.action_download_pdf) {
	    		downloadPDF();
	    	} else if(item.getItemId() == R.id.action_view_pdf){
	    		viewPDF();
	    	}
		    consumed = super.onOptionsItemSelected(item);
	    }
	    return consumed;
	}

	private void notesButtonOnClick(View v)
	{
		File presentation = getPresentation();
		// On large screens, a downloaded presentation opens next to the notes by passing its file
		// path as the Intent data; otherwise only the note screen opens.
		if(presentation != null && presentation.isFile() && appState.isLargeScreen)
		{
    		Uri uri = Uri.parse(presentation.getAbsolutePath());
    		Intent intent = new Intent(this, PresentationAndNote.class);
    		intent.setAction(Intent.ACTION_VIEW);
    		intent.setData(uri);
    		intent.putExtra("pdf", pdf);
    		intent.putExtra("type", "abstract");
    		intent.putExtra("from", false);
    		startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, NoteView.class);
			intent.putExtra("pdf", pdf);
			intent.putExtra("type", "abstract");
			intent.putExtra("from", false);
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the PDF menu from disk: download appears only when the session has a PDF URL, and a
	 * local file turns it into a delete action and shows the view item.
	 */
	private void updatePresentationButtons() {
		if(pdf.getPdfUrl().length() == 0) {
		    downloadPdfItem.setVisible(false);
		} else {
			downloadPdfItem.setVisible(true);
		}
		File presentation = getPresentation();

		// isFile is checked as well as exists, so a path that names something other than a regular
		// file does not count as a downloaded presentation.
		if(presentation.exists() && presentation.isFile()) {
	    	viewPdfItem.setVisible(true);
		    downloadPdfItem.setTitle(R.string.abstract_delete_pdf);
		} else {
		    downloadPdfItem.setTitle(R.string.abstract_pdf);
	    	viewPdfItem.setVisible(false);
		}
	}

	/**
	 * Maps the PDF URL to a file in app storage by its last path segment, e.g.
	 * "/files/9/slides.pdf" gives "slides.pdf"; with no slash, the whole URL is used as the name.
	 */
	private File getPresentation() {
		return new File(
				appState.getStoragePath(),
				pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/")+1));
	}

	/**
	 * Downloads the presentation: the parameters are the full URL and the file name to write. It
	 * returns that name on success and null on failure, and reports progress as a percentage.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String>
	{
		private long expectedSize;
		@Override
		protected String doInBackground(String... sUrl)
		{
			try
			{
				int count;
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(sUrl[0]);
				// Sends a fixed browser User-Agent header with the request.
				request.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
				HttpResponse response;
				try
				{
					response = client.execute(request);

					StatusLine status = response.getStatusLine();
					// Only a 200 response is saved; any other status falls through to the failure
					// signal.
					if(status.getStatusCode() == HttpStatus.SC_OK)
					{
						InputStream stream = response.getEntity().getContent();

						expectedSize = response.getEntity().getContentLength();

						OutputStream output = appState.getFileOutputStream(sUrl[1]);

						byte data[] = new byte[1024];

						long total = 0;
						// Copies in 1 KB chunks and checks for cancellation before each write, so
						// a cancelled task stops within one chunk.
						while((count = stream.read(data)) != -1)
						{
							if(isCancelled())
								return null;
							total += count;
							// A response without a length (-1) leaves the bar at 0.
							int cp = expectedSize > 0 ? (int) (total * 100 / expectedSize) : 0;
							publishProgress(cp);

							output.write(data, 0, count);
						}
						output.close();
						stream.close();
						return sUrl[1];
					}
					publishProgress(-1337);

				} catch(IOException e)
				{
					// -1337 signals a failed download to onProgressUpdate
					publishProgress(-1337);
				} catch(ArrayIndexOutOfBoundsException e)
				{
					publishProgress(-1337);
				}
			} catch(Exception e)
			{
				publishProgress(-1337);
			}
			// null tells onPostExecute that the download failed.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setProgress(0);
		}

		@Override
		protected void onPostExecute(String fileName)
		{
			super.onPreExecute();
		    progressBar.setVisibility(View.GONE);
		    // On failure the partial file at the presentation path is removed; either way the menu
		    // is rebuilt from what is now on disk.
		    if(fileName == null)
		    	getPresentation().delete();
		    else
				Toast.makeText(getApplicationContext(), R.string.abstract_pdf_downloaded, Toast.LENGTH_SHORT).show();
		    updatePresentationButtons();
		}


		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			// The failure signal hides the bar and shows a fixed failure message; any other value
			// is a percentage.
			if(progress[0] == -1337)
			{
				Toast.makeText(getApplicationContext(), "Kunde inte ladda ner pdf, har du tillgång till internet?", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
			else
				progressBar.setProgress(progress[0]);
		}

	}


	/**
	 * Toggles the favorite using the button's selected state as the source of truth: the icon and
	 * label are updated, a thread reports the change (false on removal, true on addition), and the
	 * local attendee count for this session id is adjusted.
	 */
	private void favoritesButtonOnClick(View v) {
		appState.checkIfFirstTimeFavourising(this);
		HashMap<String, Integer> attenders = appState.getUnconferenceMap();
		if(favoriteButton.isSelected())
		{
			favoriteButton.setSelected(false);
			favoriteButton.setImageDrawable(appState.getStarExtra());

			Drawable draw = favoriteButton.getDrawable();

			int color1 = getResources().getColor(R.color.tabImageStarUnselected);
			draw.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButtonText.setText(R.string.add_to_my_event);
			favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));



			UploadUnconferenceThread uut = new UploadUnconferenceThread("" + pdf.getId(), appState, false);
			uut.start();
			// Removal decrements only an existing count; a session missing from the map is left
			// out.
			if(attenders.containsKey("" + pdf.getId())) {
				attenders.put("" + pdf.getId(), attenders.get("" + pdf.getId())-1);
			}
		} else {
			favoriteButton.setSelected(true);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			Drawable draw = favoriteButton.getDrawable();

			int color1 = getResources().getColor( R.color.tabImageStarSelected);
			draw.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);

			favoriteButtonText.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButtonText.setText(R.string.remove_from_my_Event);
			favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));

			UploadUnconferenceThread uut = new UploadUnconferenceThread("" + pdf.getId(), appState, true);
			uut.start();
			if(attenders.containsKey("" + pdf.getId())) {
				// Adding increments an existing count, or starts a missing one at 1.
				attenders.put("" + pdf.getId(), attenders.get("" + pdf.getId()) + 1);
			} else {
				attenders.put("" + pdf.getId(), 1);
			}
		}
		Global appState = ((Global) getApplicationContext());
		// The shared favorites list is changed after the UI and the count, and it is what onResume
		// reads later.
		appState.addOrDeletePdfToFavorites(pdf);
	}
	public void scrollToSurveyOnClick(View v)
	{
		// Posted to the view's queue, so the scroll runs after pending layout and reaches the real
		// bottom, where the survey sits.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

    /**
     * Clearing the flag keeps the return from the PDF viewer from counting as a long absence.
     */
    public void viewPDF() {
 	    shouldShowSplash = false;
 	    File presentation = getPresentation();
 	    appState.openPDF(presentation, this);
    }

    /**
     * Cycles through three states: a running download is cancelled and its partial file deleted,
     * an existing file is deleted, and otherwise a download starts with the menu item changed to
     * cancel.
     */
    public void downloadPDF() {
 	    final File presentation = getPresentation();
 	    // A cancelled AsyncTask does not run onPostExecute, so this branch hides the bar and
 	    // rebuilds the menu itself.
 	    if(download != null && download.getStatus() == AsyncTask.Status.RUNNING) {
 	    	download.cancel(true);
 	    	presentation.delete();
 	    	progressBar.setVisibility(View.GONE);
	    	updatePresentationButtons();
 	    } else if (presentation.exists()) {
 	    	presentation.delete();
 	    	downloadPdfItem.setTitle(R.string.abstract_pdf);
 	    	Toast.makeText(AbstractAbstractView.this, R.string.abstract_pdf_deleted, Toast.LENGTH_SHORT).show();
	    	updatePresentationButtons();
 	    } else {
    	    progressBar.setVisibility(View.VISIBLE);
		    String uri = Constant.baseUrlServers + getString(R.string.project_name) + pdf.getPdfUrl();
		    downloadPdfItem.setTitle(R.string.cancel);
		    download = new DownloadFile();
	    	// The target name uses the same last-segment rule as getPresentation, applied to the
	    	// full URL.
	    	download.execute(uri, uri.substring(uri.lastIndexOf("/")+1));
 	    }
    }

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			scrollView.scrollBy(0, 1);
		return false;
	}
}
