/*
 * Shows a splash image picked from splash.plist, overlays clickable areas for that image, animates
 * loading dots and then leaves either on a click or after a timed wait. The plist is read from the
 * storage path first, then from a raw resource, and without either a fixed file name is used. A
 * shared volatile flag, _active, links the UI to the timer thread and the dots task: clearing it
 * stops both, and the timer leaves by itself only while it is still set. On a first launch, marked
 * by a "projectName" extra, leaving opens ConferenceHomeActivity; otherwise finishing returns to
 * the activity below. Each showing also makes sure a click counter exists and records the view.
 */
package com.aldadex.general.splashScreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SplashScreen extends Activity {

	private Global appState;
	protected int _splashTime;
	private boolean proceed;
	private volatile boolean _active = true;
    private boolean first;
	private TextView loadingTV;
	private String dots = "";
	private boolean fromBrowser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		
		appState = (Global) getApplicationContext();
        File storageDir = new File(appState.getStoragePath());
        // Creates the storage directory up front so the plist lookup and the counter files below
        // find an existing folder.
        storageDir.mkdirs();
		
		proceed = true;
		
		Bundle receiveBundle = this.getIntent().getExtras();
		
		//Show splash a bit longer if the app just started
		if(receiveBundle.containsKey("projectName")){
            // A first launch waits 5000 ms, a return 3000 ms.
            first = true;
            _splashTime = 5000;
		} else {
            first = false;
            _splashTime = 3000;
		}

        System.out.println("_splashTime: " + _splashTime);
		
		// Thread for Background thread
		BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
		// The running flag is raised before start so it is already set once the thread is running.
		appState.setBackgroundThreadRunning(true);
		backgroundThread.start();
		
		
		File splashFile;
		InputStream rawSplashStream = null;
		
		PListHandler pHandler = null;
		splashFile = new File(appState.getStoragePath(), "splash.plist");
		if(splashFile.exists()){
			pHandler = new PListHandler(splashFile, appState);
		} else {
			int resID = appState.getResourceIDFromRaw("splash.plist");
			if(resID != 0) {
				rawSplashStream = getResources().openRawResource(resID);
				pHandler = new PListHandler(rawSplashStream, appState);	
			}
		}
			
		SplashEntry se = null;
		
		// pHandler is non-null exactly when one of these two sources was found.
		if(splashFile.exists() || rawSplashStream != null) {
			SplashConfig sc = pHandler.parseSplashConfigList();
			se = sc.getSplash();
		} else {
			se = new SplashEntry(appState);
			// Without a plist the default file name is used and the entry has no sponsor or
			// clicks.
			se.setFilename("splash_" + appState.getIOSName() + ".png");
		}
		
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutBackground);
		
		System.out.println("create splash: " + se.getFilename());
		Bitmap bm = appState.getSplashFromString(se.getFilename(), this);
		Drawable d = new BitmapDrawable(getResources(), bm);
		relativeLayout.setBackgroundDrawable(d);
		
		
		// Get the screen metrics
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    float scale = appState.getResources().getDisplayMetrics().density;
	    // The status bar is taken as 25 dp; at density 2.0 that is 50 px.
	    int statusBarHeight = (int) Math.ceil(25 * scale);
	    
	    int xPixels = dm.widthPixels;
	    int yPixels = dm.heightPixels - statusBarHeight; //-top status bar  
	    // The loading text sits at 80% of the usable height by default, e.g. 1280 px tall at
	    // density 2.0 gives 1230 usable and 984 px.
	    int spinner = (int) (yPixels * 0.80);
	    boolean continueExists = false;
	    
	    ArrayList<SplashClick> splashClicks = se.getSplashClicks();
	    
	    // Click i is placed in slot i, so an entry can lay out at most ten clicks.
	    int[] lls = new int[10];
	    lls[0] = R.id.LinearLayout01;
	    lls[1] = R.id.LinearLayout02;
	    lls[2] = R.id.LinearLayout03;
	    lls[3] = R.id.LinearLayout04;
	    lls[4] = R.id.LinearLayout05;
	    lls[5] = R.id.LinearLayout06;
	    lls[6] = R.id.LinearLayout07;
	    lls[7] = R.id.LinearLayout08;
	    lls[8] = R.id.LinearLayout09;
	    lls[9] = R.id.LinearLayout10;
	    
	    for (int i = 0; i < splashClicks.size(); i++) {
	    	final SplashClick scl = splashClicks.get(i);
	    	boolean add = true;
	    	
	    	// Click positions are fractions of the usable size, shifted 10 px right and up; x 0.5
	    	// on a 720 px wide screen gives 370.
	    	int x = (int) (xPixels * scl.getX())+ 10;
		    int y = (int) (yPixels * scl.getY())- 10;
		    
		    LinearLayout ll = (LinearLayout) findViewById(lls[i]);
		    RelativeLayout.LayoutParams layoutParams; 
		    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.setMargins(x, y, 0, 0);
		    ll.setLayoutParams(layoutParams);
		    
		    TextView ib = new TextView(getBaseContext());
		    // The area covers its width and height, fractions of the usable size as x and y are.
		    ib.setMinimumWidth((int) (xPixels * scl.getWidth()));
		    ib.setMinimumHeight((int) (yPixels * scl.getHeight()));
		    
		    // A "continue" area ends the splash on tap, but on a first launch it is not added, so
		    // the user waits for the timer.
		    if(scl.getType().equals("continue")) {
		    	continueExists = true;
		    	ib.setText("Fortsätt >>");
		    	ib.setTextColor(appState.getResources().getColor(R.color.splashText));
		    	ib.setTypeface(ib.getTypeface(),Typeface.BOLD);
		    	ib.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	proceedButtonOnClick(v);
			        }				        
			    });
		    	
		    	if(first){
		    		add = false;
		    	}
		    	
		    } else if(scl.getType().equals("sponsor")){
		    	ib.setBackgroundColor(getResources().getColor(R.color.transparent));
				ib.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	openBrowser(scl.getLink());
			        }
			    });

		    } else if(scl.getType().equals("spinner")){
		    	spinner = y;
		    			    	
		    } else {
		    	ib.setBackgroundColor(getResources().getColor(R.color.transparent));
				ib.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	openBrowser(scl.getLink());
			        }

			    });
		    }
		    
		    if(add) {
			    ll.addView(ib, layoutParams);
		    }
	    }
	    
		// Without a continue area, a fallback button fills the bottom-right corner from 55% across
		// and 85% down, e.g. 324 px wide on a 720 px screen; first launches get none.
		if(!continueExists && !first) {
	    	int x = (int) (xPixels * 0.55);
		    int y = (int) (yPixels * 0.85);
		    int width = xPixels - x;
		    int height = yPixels - y;
		    LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout10);
		    RelativeLayout.LayoutParams layoutParams; 
		    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.setMargins(x, y, 0, 0);
		    ll.setLayoutParams(layoutParams);
		    
		    Button ib = new Button(getBaseContext());
		    ib.setBackgroundResource(0);
		    ib.setText("Fortsätt >>");
		    ib.setTextAppearance(getBaseContext(), R.style.home_medium_text_style);
		    ib.setTextColor(appState.getResources().getColor(R.color.splashText));
		    
		    ib.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	proceedButtonOnClick(v);
		        }
		    });
		    
		    ib.setMinimumWidth(width);
	    	ib.setMinimumHeight(height);
	    	
		    ll.addView(ib);
	    }
		
		TextView loadingTextView = (TextView)findViewById(R.id.loadingTextView);
		loadingTextView.setTextAppearance(getBaseContext(), R.style.home_medium_text_style);
		
		loadingTV = (TextView)findViewById(R.id.dots);
		loadingTV.setTextAppearance(getBaseContext(), R.style.home_medium_text_style);
		
		loadingTextView.setTextColor(appState.getResources().getColor(R.color.splashSpinner));
		loadingTV.setTextColor(appState.getResources().getColor(R.color.splashSpinner));
		
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.linearLayoutText);
		RelativeLayout.LayoutParams layoutParams; 
	    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Horizontally centred, with the top margin at the spinner position.
	    layoutParams.setMargins((int) (xPixels * 0), spinner, 0, 0);
	    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    textLayout.setLayoutParams(layoutParams);
	    
	    // The dots keep cycling until _active is cleared.
	    new LoadingDotsTask().execute();
	   

	    new Thread() {
	        public void run() {
	        	System.out.println("run()");
	             try {
	                 // waited grows only while _active stays set, so a click that clears the flag
	                 // ends the loop and the finally block then skips leaving again.
	                 int waited = 0;
	                 System.out.println("waited: " + waited + ", splashTime: " + _splashTime + ", _active: " + _active);
	                 // Splash screen pause time
	                 while (_active && (waited < _splashTime)) {
	                     sleep(1000);
	                     System.out.println("waited: " + waited + ", splashTime: " + _splashTime + ", _active: " + _active);
	                     if (_active) {
	                         waited += 1000;
	                     }
	                 }
	             } catch (InterruptedException e) {
	             	System.out.println("InterruptedException");
	            	 e.printStackTrace();
	             } finally {
	            	 System.out.println("finally: " + _active + ", " + proceed);
	            	 // Reached when the wait ran out, or after an interrupt, with no click having
	            	 // cleared the flag.
	            	 if(_active && proceed) {
                         proceedWithoutClick();
	            	 }
	             }
	         }
	     }.start();
	     
	     if(appState.getClickCounter() == null) {
	    	 FileInputStream fis; 
	    	 
	    	 String ccName = "clickCounter.txt"; 
	    	 fis = null;
	    	 
	    	 try {
	    		 // If opening the file fails, fis stays null, which is what signals that no
	    		 // counter file exists yet.
	    		 fis = appState.getFileInputStream(ccName);
	    		 fis.close();
	    	 } catch (IOException fnfe) {
	    		 
	    	 }
	    	 
	    	 if(fis == null) {
	    		 // Creates a fresh counter, saves it as a serialized object under the same name,
	    		 // and makes it the shared one.
	    		 try {
	    			 ClickCounter cc = new ClickCounter(getApplicationContext());
	    			 FileOutputStream fos = appState.getFileOutputStream(ccName);
	    			 ObjectOutputStream out = new ObjectOutputStream(fos);
	    				out.writeObject(cc);
	    				out.flush();
	    				out.close();
	    				appState.setClickCounter(cc);
	    		 } catch (IOException ioe){
	    			 ioe.printStackTrace();
	    		 } catch (Exception e) {
	    			 e.printStackTrace();
	    		 }
	    	 }
	     }
	     
	     ClickCounter clickCounter = appState.getClickCounter();
	     
	     // Each showing counts as one activation and one view of this sponsor's splash, saved
	     // right away.
	     clickCounter.incBecameActive();
	     clickCounter.incSplashView(se.getSponsor() + "_");
	     
	     clickCounter.writeToDisk(appState);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
	}

	
    /** Called when the activity is paused */
    @Override
    public void onPause() {
        super.onPause();
        // Records the pause time that other activities compare with the splash time on resume.
        appState = (Global) getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
        
        System.out.println("onPause()");
        // When a sponsor link sent the user to the browser, the splash leaves now instead of
        // showing again on return.
        if(fromBrowser) {
        	proceedWithoutClick();
        }
    }
    
    public void proceedButtonOnClick(View v) {
		// Clearing the flag stops the timer thread and the dots task, and makes the timer skip its
		// own exit.
		_active = false;
		
		// Only a first launch opens the home activity; otherwise finishing returns to the activity
		// below.
		if(first == true && proceed == true) {
			Intent intent = new Intent(this, ConferenceHomeActivity.class);
			startActivity(intent);
		}
		
		appState = (Global) getApplicationContext();
		// A fresh pause time keeps the activity below from sending the user straight back to the
		// splash in its onResume check.
		appState.setLatestPause(System.currentTimeMillis());
		
	    ClickCounter clickCounter = appState.getClickCounter();
	    clickCounter.incSkippedIntro();
	    
		clearImage();
		finish();
	}

    private void clearImage() {}
    
    public void linkButtonOnClick(View v, String link) {
    	_active = false;
    }
    
    /**
     * Same exit as a continue click, but records no skipped intro; it is also called from the
     * timer thread and from onPause.
     */
    public void proceedWithoutClick() {
        System.out.println("proceedWithoutClick()");
    	_active = false;
		
		if(first == true) {
			Intent intent = new Intent(this, ConferenceHomeActivity.class);
			startActivity(intent);
		}
		
		appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());

        clearImage();
		finish();
    }
    
    public void openBrowser(String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	if(!url.startsWith("http://") && !url.startsWith("https://")){
    		url = "http://" + url;
    	}
    	
    	intent.setData(Uri.parse(url));
    	startActivity(intent);
    	// Set after launching the browser so the onPause that follows finishes the splash.
    	fromBrowser = true;
    }
	
	/**
	 * Runs a background loop that publishes a tick every 500 ms while _active is set; each tick
	 * advances the dots on the UI thread.
	 */
	private class LoadingDotsTask extends AsyncTask<Object, String, String> {

        @Override
        // Runs on the UI thread; cycles the loading dots.
        protected void onProgressUpdate(String... params) {
        	
        	    System.out.println("onProgressUpdate()");
        		// Cycles through "", ".", "..", "..." and back, one step per tick, so a full cycle
        		// takes about two seconds.
        		switch (dots.length()) {
        		case 0  : dots = ".";   break;
        		case 1  : dots = "..";  break;
        		case 2  : dots = "..."; break;
        		default : dots = "";
        		}
        		loadingTV.setText(dots);
        }

        protected void onPostExecute(String result) {}

        @Override
        protected String doInBackground(Object... params) {
        	
        	while(_active) {
        		
        		System.out.println("doInBackground()");
        		
        		try {
        			Thread.sleep(500);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		
        		publishProgress("");
        	}

            return "";
        }
    }
}
