/*
 * Shows a collapsible list of the presentations attached to the "pdf" object from the activity's
 * intent, and lets each row be downloaded, cancelled or opened. A tap on a row has three outcomes.
 * If that presentation's download is running, it is cancelled. If its file is stored, it opens in
 * a MuPDFFragment inside the pdf layout. Otherwise a DownloadFile task starts, after a credential
 * prompt for protected presentations. The adapter's progress and barDone arrays, indexed by row
 * position, are the shared state: DownloadFile writes them on the UI thread and getView reads them
 * to pick each row's bar, subtitle and icon.
 */
package com.aldadex.general.abstractView.slideFragments;

import com.aldadex.general.constant.Constant;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;
import com.artifex.mupdfdemo.MuPDFFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DocumentsFragment extends Fragment {

	private View rootView;
	private int layoutId;
	private int pdfLayoutId;

	private PdfObject pdf;
	private Global appState;

	private ImageView toggleArrow;
	private LinearLayout pdfLayout;
	private LinearLayout toggleLayout;
	private AnimatingRelativeLayout rel;
	private ListView list;
	
	private DocumentsListAdapter adapter;
	private View.OnClickListener listener;
	/**
	 * Viewer fragment created on each open; each new one replaces the previous one in the pdf
	 * container.
	 */
	public MuPDFFragment pdfFrag;
	
	/**
	 * Tasks keyed by presentation id, so a second tap on the same row can find and cancel its
	 * running download.
	 */
	private HashMap<String, DownloadFile> downloads;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires a "pdf" extra on the activity's intent and the "layoutId" and "pdfLayoutId"
		// fragment arguments.
		pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");
		appState = ((Global) getActivity().getApplicationContext());
		layoutId = getArguments().getInt("layoutId");
		pdfLayoutId = getArguments().getInt("pdfLayoutId");

		
		rootView = inflater.inflate(layoutId, container, false);
		
		pdfLayout = (LinearLayout) rootView.findViewById(pdfLayoutId);
		// The viewer area stays hidden until a stored document is opened.
		pdfLayout.setVisibility(View.GONE);
		System.out.println("pdfLayoutId: " + pdfLayoutId + "layoutId: " + layoutId);
		
		// Created only once per fragment instance, so tasks recorded before the view is recreated
		// are still found.
		if(downloads==null) downloads = new HashMap<String, DownloadFile>();
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A row's view id is its position, set in getView, which is also its index in
				// pdf.getPresentations(); viewId is a final copy that the password callback can
				// capture.
				Presentation pres = pdf.getPresentations().get(v.getId());
				final int viewId = v.getId();
				
				System.out.println("Pres: " + pres.getName() + " - " + pres.getFilename());
				File presFile = appState.getPresentation(pres);
				
				System.out.println("downloads.containsKey(): " + downloads.containsKey(pres.getId()));
				if(downloads.containsKey(pres.getId()))
				{
					System.out.println("" + downloads.get(pres.getId()).getStatus());
				}
				
				// A running download is cancelled, an existing file is opened, otherwise the file is downloaded
				if(downloads.containsKey(pres.getId()) && downloads.get(pres.getId()).getStatus()==AsyncTask.Status.RUNNING)
				{
					// cancel(true) also ends the read loop in doInBackground, which checks
					// isCancelled(). The partial file is deleted and progress -1 returns the row
					// to its idle look.
					downloads.get(pres.getId()).cancel(true);
					presFile.delete();
					adapter.progress[v.getId()] = -1;
					adapter.notifyDataSetChanged();
				} 
				else if(presFile!=null && presFile.exists() && presFile.isFile())
				{
					// The file path is placed on the activity's intent as ACTION_VIEW data before
					// the viewer fragment is created.
					Uri uri = Uri.parse(presFile.getAbsolutePath());
					getActivity().getIntent().setData(uri);
					getActivity().getIntent().setAction(Intent.ACTION_VIEW);
					
					// Collapses the list and resets the arrow, matching the toggle's hide branch.
					rel.hide();
					toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
					toggleArrow.setImageResource(R.drawable.arrow);

					
					pdfLayout.setVisibility(LinearLayout.VISIBLE);
					pdfFrag = new MuPDFFragment();
					pdfFrag.setArguments(getArguments());
					System.out.println("pdfLayoutId: " + pdfLayoutId);
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(pdfLayoutId, pdfFrag)
					.commit();
				}
				else
				{
					System.out.println("Download: " + pres.getFilename());
					// Stored credentials default to "-1" when absent. A protected presentation
					// prompts only when the stored pair differs from appState.getCL()'s, so after
					// one correct entry later protected downloads start directly.
					final SharedPreferences preferences = appState.getSharedPreferences();
					String user = preferences.getString("conf_username", "-1");
					String pass = preferences.getString("conf_password", "-1");

					if(pres.isPasswordProtected() && (!user.equals(appState.getCL().getUsername()) || !pass.equals(appState.getCL().getPassword())))
					{
						Callback callback = new Callback() {

							@Override
							public void onUpdate(boolean access) 
							{
								if(access)
								{
									// Saves the accepted credentials so the mismatch check above
									// passes next time.
									final SharedPreferences.Editor edit = preferences.edit();
									edit.putString("conf_username", appState.getCL().getUsername());
									edit.putString("conf_password", appState.getCL().getPassword());
									edit.commit();
									
									DownloadFile df = new DownloadFile(viewId, pres, adapter);
									df.execute();
									downloads.put(pres.getId(), df);
								} 
								else
								{
									// A wrong entry only shows a toast; no task is started.
									Toast.makeText(getActivity(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onUpdate(String s) { }
						};
						
						promptPassword(callback);
					} 
					else
					{
						DownloadFile df = new DownloadFile(v.getId(), pres, adapter);
						df.execute();
						downloads.put(pres.getId(), df);
					}
				}
				
				// Re-measures the list height, since the row contents may have changed.
				Utility.setListViewHeightBasedOnChildren(list);
			}
		};
		
		list = (ListView) rootView.findViewById(R.id.slide_general_options_list);

		// The listener is attached to every row by the adapter.
		adapter = new DocumentsListAdapter(getActivity(), R.layout.slide_option_cell, pdf, listener);
		list.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(list);

		rel = (AnimatingRelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder);
		rel.hide();

		toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
		toggleLayout = (LinearLayout) rootView.findViewById(R.id.slide_general_options_layout);
		// Toggles the list holder and swaps the arrow image to match its new visibility.
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rel.isVisible()) {
					rel.hide();
					toggleArrow.setImageResource(R.drawable.arrow);
				} else {
					rel.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
				}
			}
		});

		return rootView;
	}
	
    /**
     * Builds a dialog with username and password fields. OK compares them with appState.getCL()'s
     * credentials and reports the result through callback.onUpdate(boolean). Cancel dismisses
     * without calling the callback.
     */
    private void promptPassword(final Callback callback)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    	alert.setTitle(getString(R.string.password));

    	LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(llParams);
    	
    	final EditText userInput = new EditText(getActivity());
    	userInput.setHint(getString(R.string.username));

    	final EditText passInput = new EditText(getActivity());
    	passInput.setHint(getString(R.string.password));

		ll.addView(userInput);
		ll.addView(passInput);
    	
    	alert.setView(ll);

    	alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		// Appending "" turns the Editable into a String for the equals check.
    		String user = userInput.getText() + "";
    		String pass = passInput.getText() + "";
    		
    		if(user.equals(appState.getCL().getUsername()) && pass.equals(appState.getCL().getPassword()))
        	{
    			callback.onUpdate(true);
        	} else
        	{
        		callback.onUpdate(false);
        	}
    	  }
    	});

    	alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int whichButton) { }});

    	alert.show();
    }


	/**
	 * Row count comes from the presentations list via getCount, not from ArrayAdapter's own item
	 * list. progress[i] is -1 when idle and 0 to 100 while downloading; barDone[i] turns true once
	 * that row's task has finished.
	 */
	public class DocumentsListAdapter extends ArrayAdapter<String> {

		private PdfObject pdf;
		private int[] progress;
		private boolean[] barDone;
		private View.OnClickListener listener;

		private ArrayList<Presentation> presentations;

		private LayoutInflater mInflater;
		private Global appState;

		private class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}

		public DocumentsListAdapter(Context context, int resource, PdfObject pdf, View.OnClickListener listener) {
			super(context, resource);
			this.pdf = pdf;
			this.listener = listener;

			presentations = pdf.getPresentations();

			progress = new int[pdf.getPresentations().size()];
			barDone = new boolean[pdf.getPresentations().size()];
			// All rows start idle at -1, and barDone starts false.
			for (int i = 0; i < progress.length; i++)
				progress[i] = -1;

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Presentation pres = presentations.get(position);
			holder.title.setText(pres.getName());

			File presFile = appState.getPresentation(pres);
			// A row counts as downloading while progress is 0 or more and barDone is false. For
			// example, progress 40 shows the bar and "click to cancel". Once barDone is true, the
			// row falls through to the stored-file check.
			if (progress[position] >= 0 && !barDone[position]) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.subTitle.setVisibility(View.VISIBLE);
				holder.subTitle.setText("click to cancel");
			} else if (presFile != null && presFile.isFile()) {
				holder.subTitle.setText("click to open");
				holder.progress.setVisibility(View.GONE);
				holder.subTitle.setVisibility(View.GONE);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.subTitle.setVisibility(View.GONE);
			}

			// The document icon appears only when the file exists and no download is in progress
			// (progress 0 or less) or the download is done; otherwise the download arrow shows.
			if (presFile != null && presFile.isFile() && (progress[position] <= 0 || barDone[position]))
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.document_icon));
			else
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.download_arrow));

			// Lets the shared click listener map the row back to its presentation.
			convertView.setId(position);
			convertView.setOnClickListener(listener);

			return convertView;
		}

		@Override
		public int getCount() {
			return presentations.size();
		}
	}

	/**
	 * pos is the row index, used both for the adapter's arrays and for locating the visible row's
	 * progress bar.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> {
		private int pos;
		private Presentation pres;
		private DocumentsListAdapter adapter;

		public DownloadFile(int pos, Presentation pres, DocumentsListAdapter adapter) {
			super();
			this.pos = pos;
			this.pres = pres;
			this.adapter = adapter;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			
			try {
				HttpClient client = new DefaultHttpClient();
				// The file URL is Constant.baseUrlServers, then the project name, then "/" and the
				// presentation's filename; it is requested by POST.
				String url = Constant.baseUrlServers + getString(R.string.project_name) + "/" + pres.getFilename();
				System.out.println("URL: " + url);
				HttpPost request = new HttpPost(url);
				request.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

				try {
					HttpResponse response = client.execute(request);
					StatusLine status = response.getStatusLine();

					// Only a 200 response is saved. The local name is the filename's last path
					// segment, so "a/b/talk.pdf" is saved as "talk.pdf".
					if (status.getStatusCode() == HttpStatus.SC_OK) {
						InputStream in = response.getEntity().getContent();
						OutputStream output = appState.getFileOutputStream(pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1));

						long fileLength = response.getEntity().getContentLength();
						byte data[] = new byte[1024];
						long total = 0;
						int count;
						// Reads in 1024-byte chunks until the stream ends or the task is
						// cancelled. Percent is total*100/fileLength: 512000 of 1024000 bytes
						// gives 50. An unknown length (-1) reports 0.
						while ((count = in.read(data)) != -1 && !isCancelled()) {
							total += count;
							publishProgress(fileLength > 0 ? (int) (total * 100 / fileLength) : 0);

							output.write(data, 0, count);
						}

						output.flush();
						output.close();
					}
				} catch (IOException e) {
					System.out.println(" - Conection " + e.getMessage());
					// Every failure publishes the -1337 sentinel, so the error is shown on the UI
					// thread in onProgressUpdate.
					publishProgress(-1337);
				} catch (ArrayIndexOutOfBoundsException e) {
					System.out.println(" - Conection");
					publishProgress(-1337);
				}
			} catch (Exception e) {
				publishProgress(-1337);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts; progress 0 switches the row
			// to its downloading look.
			adapter.progress[pos] = 0;
			adapter.barDone[pos] = false;
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPreExecute();
			// Marks the row finished whether the download succeeded or not.
			adapter.barDone[pos] = true;
			
			System.out.println("Done downloading");
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);


			// -1337 signals a failed download
			if (progress[0] == -1337) {
				// The application context, as the user may have left the screen (getActivity() is then null).
				Toast.makeText(appState, "Wasn't able to download pdf. Do you have internet connection?", Toast.LENGTH_LONG).show();
				// On failure the row returns to idle and the partial file is removed.
				adapter.progress[pos] = -1;
				appState.getPresentation(pres).delete();
			} else if (list.getFirstVisiblePosition() <= pos && list.getLastVisiblePosition() >= pos) {
				int wanted = pos - list.getFirstVisiblePosition();
				ProgressBar pb = (ProgressBar) list.getChildAt(wanted).findViewById(R.id.progressBar);
				pb.setProgress(progress[0]);
			}
		}
	}

}
