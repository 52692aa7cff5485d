/*
 * Builds the conference app's home screen from the home configuration held in the shared Global
 * application object and routes taps on its tiles to the matching screens. onCreate checks for an
 * app update, may show a push message, makes sure a click-counter file exists, may start the
 * upload thread, and then lays out the tiles. Each tile's HomeButton method string is matched in
 * buttonOnClick, which opens the target activity and counts the click. The exhibitor, schedule and
 * my-event badge views are kept in fields, and fillBadges redraws them from onResume and from
 * badgeNumberChanged. onResume registers the activity as the badge listener and onPause removes
 * it, and both use the last-pause time to decide whether to rerun the splash or background
 * refresh.
 */
package com.aldadex.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadCounterThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ConferenceHomeActivity extends Activity implements BadgeListener{
	/**
	 * Intent extra keys for a push notification. A message is shown only when NOTIFICATION_TITLE
	 * is present and NOTIFICATION_PROJECT equals the app's project name.
	 */
	public static final String NOTIFICATION_TITLE = "notificationTitle";
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_PROJECT = "notificationProject";
	/**
	 * Obtained from the shared Global state after the click-counter file has been ensured. Every
	 * click handler increments it, but only after the target screen has actually been started.
	 */
	private ClickCounter clickCounter;
	/**
	 * These three badge views are set while the tiles are built, according to each button's method
	 * string. A field stays null when no button matches, and fillBadges checks each one for null
	 * before using it.
	 */
	private TextView scheduleTag;
	private TextView myEventTag;
	private TextView exhibitorTag;
	private Global appState;
	/**
	 * Kept in a field so that the OK button's listener, created before the dialog exists, can
	 * dismiss whichever dialog showPushMessage created last.
	 */
	private AlertDialog dialog;
	/**
	 * onResume reads this flag together with the time since the last pause to decide whether to
	 * show the splash or run the background refresh.
	 */
	private boolean shouldShowSplash = true;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any setContentView call, and
        // both layout branches below call it later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // check if App has updates
        MarketService ms = new MarketService(this);
        // Asks the androidquery MarketService to check the store for a newer app version, with
        // level and expiry both set to 0.
        ms.level(0).expire(0).checkVersion();

        // Tell the app that we're not paused
		appState = (Global) getApplicationContext();
		// Recording "now" as the last pause means the first onResume right after creation normally
		// finds less than the splash time has passed, so it fills the badges and does not restart
		// the splash.
		appState.setLatestPause(System.currentTimeMillis());
        
        Bundle receiveBundle = getIntent().getExtras();
	    if(receiveBundle != null && receiveBundle.containsKey(NOTIFICATION_TITLE)){
	    	// we got a push notification, check if it is meant for this instance
	    	String title = receiveBundle.getString(NOTIFICATION_TITLE);
	    	String message = receiveBundle.getString(NOTIFICATION_MESSAGE);
	    	String project = receiveBundle.getString(NOTIFICATION_PROJECT);
	    	// A notification whose project extra is missing or names another project is ignored
	    	// without any message.
	    	if(project != null && project.equals(appState.getProjectName())){
	    		showPushMessage(title,message);
	    	}
	    }
        
        // Try to read clickCounter from file
        FileInputStream input = null;
        String ccName = "clickCounter.txt";
        // A successful open is only a probe for whether the file exists, so the stream is closed
        // at once. If opening throws, input stays null and the next block creates the file.
        try {
			input = appState.getFileInputStream(ccName);
			input.close();
		} catch (IOException e1) {
			// no problem, it does not exist
		}
        if(input == null){
            // If file does not exist, create it from scratch on main thread
        	try {
				// A new ClickCounter is serialized straight into the file on the main thread. Any
				// failure is swallowed, so startup continues without the file.
				ClickCounter cc = new ClickCounter(getApplicationContext(), this);
	        	FileOutputStream fos = appState.getFileOutputStream(ccName);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(cc);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// just in case
			}
        }
        
        // Save pointer to clickCounter
        clickCounter = appState.getClickCounter();
	        
        // The upload thread receives the same clickCounter instance that the click handlers
        // increment.
        if(appState.shouldStartUploadThread()){
	        // Start upload thread
	        Thread t = new UploadCounterThread(appState, clickCounter);
	        t.start();
        }        
        
        HomeConfig hc = appState.getHomeConfig();
        // The tile loop indexes this list by grid position, so it must hold at least rows ×
        // columns entries or get throws IndexOutOfBoundsException.
        ArrayList<HomeButton> buttons = hc.getButtons();
        
        // The tile layout is always used; the classic layout below is never selected
        int layoutType = 0;
        if(layoutType != 1){
	        setContentView(R.layout.main_layout_win8);
	        
	        GridLayout grid = (GridLayout) findViewById(R.id.win8_gridlayout);
	        
	    	// Defaults to a 4 × 3 grid. A configured count replaces a default only when it is
	    	// above 0.
	    	int rows = 4;
	    	int coloumns = 3;
	    	
	    	if(hc.getNbrOfRows() > 0){
	    		rows = hc.getNbrOfRows();
	    	}
	    	
	    	if(hc.getNbrOfColoumns() > 0){
	    		coloumns = hc.getNbrOfColoumns();
	    	}
	    	
	    	int color = getResources().getColor(R.color.homeButtonFront);
	    	// A LightingColorFilter with multiply 0 and add color sets every pixel's RGB to the
	    	// button front color and keeps its alpha, so icons become solid silhouettes in that
	    	// color.
	    	LightingColorFilter lc = new LightingColorFilter(0, color);
	    	
	        // Powered by
	        final HomeButton poweredBy = hc.getPoweredBy();
	        RelativeLayout poweredByLayout = (RelativeLayout) findViewById(R.id.win8_powered_by_layout);
	        // Without a powered-by entry, the bar is collapsed to zero height and hidden, and the
	        // grid is re-anchored so it fills the parent from top to bottom.
	        if(poweredBy == null){
	        	// Dynamic hide powered by
		        // Give it hight 0 to make GridLayout calculate correct values
	        	poweredByLayout.getLayoutParams().height = 0;
	        	poweredByLayout.setVisibility(View.GONE);
	        	RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        	// With the bar gone, the grid fills the whole parent instead of sitting above it.
	        	lr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        	lr.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        	lr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        	grid.setLayoutParams(lr);
	        }else{
	        	ImageView image = (ImageView) findViewById(R.id.win8_powered_by_image);
	        	// The bar height of 40 dip used here matches the amount subtracted from the screen
	        	// height when the row height is computed below.
	        	image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(poweredBy.getImageName(), appState.getDip(40), appState.getScreenPixelsX(), Global.MAX));
	    		// Images whose names start with "/" are not tinted, and neither is any image when
	    		// the config sets skip-color-overlay.
	    		if(!hc.isSkipColorOverlay() && !poweredBy.getImageName().startsWith("/")){
	    			image.getDrawable().setColorFilter(lc);
	    		}
		        // A missing "#" is added before parsing, so "FF0000" and "#FF0000" give the same
		        // color. A malformed string makes Color.parseColor throw IllegalArgumentException
		        // and abort onCreate.
		        int col = Color.parseColor(poweredBy.getColor().startsWith("#") ? poweredBy.getColor():"#" + poweredBy.getColor());
	    		poweredByLayout.setBackgroundColor(col);
	    		// The bar responds to taps only when its object string is non-empty, and it goes
	    		// through the same dispatcher as the tiles.
	    		if(poweredBy.getObject().length() > 0){
			        poweredByLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                    // Call the onClick method and handle the action
		                    buttonOnClick(poweredBy, v);
		                }
		            });
	    		}
			}

	        // Adding the column count before dividing gives floor(x / c) + 1. For a 1080 px width
	        // and 3 columns this is (1080 + 3) / 3 = 361, so 3 × 361 = 1083 covers the full width.
	        int coloumnWidth = (appState.getScreenPixelsX() + coloumns) / coloumns;
	        // The powered-by height is subtracted only when the bar is shown, and the column count
	        // is added before dividing by rows. For a 1920 px screen with getDip(40) = 120, 3
	        // columns and 4 rows: (1920 − 120 + 3) / 4 = 450.
	        int coloumnHeight = (appState.getScreenPixelsY() - (poweredBy != null ? appState.getDip(40): 0) + coloumns) / rows;
	        System.out.println("Heigth: " + appState.getScreenPixelsY() + ", coloumnHeight: " + coloumnHeight);
	        grid.setRowCount(rows);
	        grid.setColumnCount(coloumns);
	        // Only the first "LOGO" cell creates a view, spanning the cells that calculateSpan
	        // reports. Later LOGO cells add nothing, so the spanning logo covers their grid slots.
	        boolean firstLogo = true;
			for(int i = 0; i < rows; ++i){
	        	for(int j = 0; j < coloumns; ++j){
					// Buttons are stored row-major. In a 3-column grid, row 1, column 2 reads
					// index 1 × 3 + 2 = 5.
					final HomeButton hb = buttons.get(i * coloumns + j);
					if(hb.getLocalizedText().equals("LOGO")){
						if(firstLogo){
							View view = getLayoutInflater().inflate(R.layout.win8_logo, null);
							// span[0] is used as the row span and multiplies the row height;
							// span[1] is used as the column span and multiplies the column width.
							int[] span = hb.calculateSpan(buttons, i, j, rows, coloumns);
							System.out.println("calculateSpan: " + span[0] + ", " + span[1]);
							ImageView image = (ImageView) view.findViewById(R.id.win8_logo_image);
							// For the project named "nok2014" the logo image is cleared, so only
							// the tile's color or background image shows.
							if(!appState.getProjectName().equals("nok2014")){
								image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown("home_logo.png", span[0]*coloumnHeight, span[1]*coloumnWidth, Global.MIN));
							}else{
								image.setImageBitmap(null);
							}
							if(hb.getColor().length() > 0){
						        int col = Color.parseColor(hb.getColor().startsWith("#") ? hb.getColor():"#" + hb.getColor());
								view.setBackgroundColor(col);
							}
							System.out.println("BackgroundImage: " + hb.getBackgroundImage());
							if(hb.getBackgroundImage().length() > 0){
								RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.win8_logo_layout);
								layout.setBackgroundDrawable(new BitmapDrawable(getResources(), appState.getBitmapFromString(hb.getBackgroundImage())));
							}
							// The spec starts at the logo's own cell and reaches across span[1]
							// columns and span[0] rows, sized to match the pixel width and height
							// set just below.
							GridLayout.Spec columnSpec = GridLayout.spec(j,span[1]);
							GridLayout.Spec rowSpec = GridLayout.spec(i, span[0]);
							GridLayout.LayoutParams param =new GridLayout.LayoutParams();
		        	        param.height = span[0]*coloumnHeight;
		            	    param.width = span[1]*coloumnWidth;
		                	param.setGravity(Gravity.CENTER);
		            	    param.columnSpec = columnSpec;
		                	param.rowSpec = rowSpec;
		                	view.setLayoutParams(param);
		                	grid.addView(view);
		                	firstLogo = false;
						}
					}else{
						// Each tile is an inflated button layout holding an icon, a label and a
						// hidden badge, fixed to one grid cell.
						View button = getLayoutInflater().inflate(R.layout.win8_button, null);
						ImageView image = (ImageView) button.findViewById(R.id.win8_button_image);
						image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getImageName(), appState.getDip(50), appState.getDip(50), Global.MAX));
						if(!hc.isSkipColorOverlay() && !hb.getImageName().startsWith("/")){
			    			image.getDrawable().setColorFilter(lc);
			    		}
						TextView text = (TextView) button.findViewById(R.id.win8_button_text);
						text.setText(getHomeButtonText(hb.getLocalizedText()));
						// The displayed label is stored as the view tag. Handlers such as
						// authorButtonOnClick and mapButtonOnClick read it back as the title of
						// the screen they open.
						button.setTag(text.getText().toString());
						text.setTextColor(getResources().getColor(R.color.homeButtonText));
						System.out.println("hb: " + hb.getImageName() + ", " + hb.getColor());
						if(hb.getColor().length() > 0){
					        int col = Color.parseColor(hb.getColor().startsWith("#") ? hb.getColor():"#" + hb.getColor());
							button.setBackgroundColor(col);
							float[]hsbVals = new float[3];
		    				Color.RGBToHSV(Color.red(col), Color.green(col), Color.blue(col), hsbVals);
	      					// The HSV brightness is moved halfway toward full, so a value of 0.4
	      					// becomes (1 + 0.4) × 0.5 = 0.7. This gives a lighter pressed color of
	      					// the same hue.
	      					hsbVals[2] = (1f + hsbVals[2]) * 0.5f;
		    				int highlight = Color.HSVToColor(hsbVals);
		    				StateListDrawable states = new StateListDrawable();
		    				// StateListDrawable uses the first state that matches. The pressed
		    				// state must come before enabled because an enabled button that is
		    				// pressed matches both.
		    				states.addState(new int[] {android.R.attr.state_pressed},
		    				    new ColorDrawable(highlight));
		    				states.addState(new int[] { android.R.attr.state_enabled},
		    				    new ColorDrawable(col));
		    				// This replaces the plain background color set above with the state
		    				// list, so the tile lightens while pressed.
		    				button.setBackgroundDrawable(states);
						}
						if(hb.getBackgroundImage().length() > 0){
							RelativeLayout layout = (RelativeLayout) button.findViewById(R.id.win8_button_layout);
							layout.setBackgroundDrawable(new BitmapDrawable(getResources(), appState.getBitmapFromString(hb.getBackgroundImage())));
						}
				        // The final hb is captured per tile, so each listener dispatches its own
				        // button's method string.
				        button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
			                    // Call the onClick method and handle the action
			                    buttonOnClick(hb, v);
			                }
			            });
				        TextView badge = (TextView) button.findViewById(R.id.win8_button_badge);
				        // Badges start out GONE. fillBadges, run from onResume, later switches
				        // them to VISIBLE or INVISIBLE.
				        badge.setVisibility(View.GONE);
				        // Exhibitor buttons are matched by substring. Schedule and personal
				        // buttons must match their method names exactly here, while the classic
				        // layout uses substring matching for all three.
				        if(hb.getMethod().contains("exhibitor")){
				        	badge.setTag("1");
				        	exhibitorTag = badge;
				        }else if(hb.getMethod().equals("scheduleButtonOnClick") || hb.getMethod().equals("listScheduleButtonOnClick")){
				        	badge.setTag("2");
				        	scheduleTag = badge;
				        }else if(hb.getMethod().equals("personalButtonOnClick")){
				        	badge.setTag("3");
				        	myEventTag = badge;
				        }

						// A plain tile occupies exactly one cell at position (i, j) and uses the
						// computed column width and row height.
						GridLayout.LayoutParams param =new GridLayout.LayoutParams();
	        	        param.height = coloumnHeight;
	            	    param.width = coloumnWidth;
	                	param.setGravity(Gravity.CENTER);
	            	    param.columnSpec = GridLayout.spec(j);
	                	param.rowSpec = GridLayout.spec(i);
	                	button.setLayoutParams(param);
	                	grid.addView(button);
					}
				}
			}
			
		}else{
	    	// Classic layout: a fixed set of six, or four, image buttons over a full-screen
	    	// background image, with each button's position set from the config.
	    	setContentView(R.layout.main_layout);
	    	RelativeLayout mrl = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
	    	
	    	// The background file name is built from the device's iOS-style name. The name chooses
	    	// a bundled fallback drawable, with home_iphone used for any unmatched name.
	    	String fileName = "home_" + appState.getIOSName() + ".png";
	        int defaultImage = R.drawable.home_iphone;
	        if(fileName.equals("home_iphone5.png")){
	        	defaultImage = R.drawable.home_iphone5;
	        }else if(fileName.equals("home_ipad.png")){
	       		defaultImage = R.drawable.home_ipad;
	        }else if(fileName.equals("home_1080.png")){
	       		defaultImage = R.drawable.home_1080;
	        }
	        Bitmap bm = ImageHelper.createImage(fileName, defaultImage, appState.getScreenPixelsY(), appState);
	        System.out.println("bm: " + bm+ ", mrl: " + mrl);
	        mrl.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));

	    	int color1 = getResources().getColor(R.color.homeButtonFront);
	    	LightingColorFilter lc = new LightingColorFilter(0,color1);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The display's x dpi and density are stored in the shared state for use elsewhere.
			appState.setXDpi(dm.xdpi);
			appState.setDensity(dm.densityDpi);
	        
	    	float iconSize = 0.1f;
	    	
	    	double x = appState.getScreenPixelsX();
	    	double space = 0.9;
	    	double edge = 0.07;
	
	    	int[] tagID = new int[]{R.id.win8_button_badge,R.id.authorHomeButtonBadge,R.id.scheduleHomeButtonBadge,R.id.myEventHomeButtonBadge,R.id.abstractHomeButtonBadge,R.id.aboutHomeButtonBadge};
	    	int[] buttonID = new int[]{R.id.exhibitorHomeButton,R.id.authorHomeButton,R.id.scheduleHomeButton,R.id.myEventHomeButton,R.id.abstractHomeButton,R.id.aboutHomeButton};
	    	int[] textIds = new int[]{R.id.exhibitorText,R.id.authorText,R.id.scheduleText,R.id.myEventText,R.id.abstractText,R.id.infoText};
	    	
	    	// With exactly four configured buttons, the author and abstract slots are dropped from
	    	// the id arrays and hidden. The remaining buttons then get wider side margins.
	    	if(buttons.size() == 4){
	    		tagID = new int[]{R.id.win8_button_badge,R.id.scheduleHomeButtonBadge,R.id.myEventHomeButtonBadge,R.id.aboutHomeButtonBadge};
	    		buttonID = new int[]{R.id.exhibitorHomeButton,R.id.scheduleHomeButton,R.id.myEventHomeButton,R.id.aboutHomeButton};
	    		textIds = new int[]{R.id.exhibitorText,R.id.scheduleText,R.id.myEventText,R.id.infoText};
	    		//Hide authorHome and abstractHome buttons
	    		for(int id : new int[]{R.id.authorRL,R.id.authorText,R.id.abstractsRL,R.id.abstractText}){
	    			View v = findViewById(id);
	    			v.setVisibility(View.GONE);
	    		}
	    		// Adjust top row margins
	    		int margin = (int)(space * x/3d/4d);
	    		for(int id : buttonID){
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(id).getLayoutParams();
					rlp.leftMargin = margin;
					rlp.rightMargin = margin;
	    		}

	    	}
	    	
	    	int index = 0;
			for(int id : buttonID){
				// Buttons are taken in list order, one per id in buttonID, so the list needs at
				// least as many entries as buttonID has ids.
				final HomeButton hb = buttons.get(index);
				ImageButton button = (ImageButton)findViewById(id);
				if(!hc.isUseButtons()){
					button.setBackgroundDrawable(null);
				}
				System.out.println("HC: " + hc.isUseButtons());
		        button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    // Call the onClick method and handle the action
	                    buttonOnClick(hb, v);
	                }
	            });
		        // Here the icon comes from a bundled resource looked up by file name and is scaled
		        // to 10 % of the screen, instead of being loaded from downloaded files as in the
		        // tile layout.
		        Bitmap bMap = BitmapFactory.decodeResource(getResources(), appState.getResourceIDFromFile(hb.getImageName()));
		        button.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bMap, iconSize, iconSize));
		        if(!hc.isSkipColorOverlay()){
		        	button.getDrawable().setColorFilter(lc);
		        }
		        TextView tv = (TextView)findViewById(textIds[index]);
				// With the versal option, the label and the tag used as a screen title are
				// upper-cased in the default locale.
				if(hc.isVersal()){
					String text = getHomeButtonText(hb.getLocalizedText()).toUpperCase(Locale.getDefault());
					tv.setText(text);
					button.setTag(text);
				}else{
					String text = getHomeButtonText(hb.getLocalizedText());
					tv.setText(text);
					button.setTag(text);
				}
		        TextView badge = (TextView)findViewById(tagID[index]);
		        if(hb.getMethod().contains("exhibitor")){
		        	badge.setTag("1");
		        	exhibitorTag = badge;
		        }else if(hb.getMethod().contains("schedule") || hb.getMethod().contains("Schedule")){
		        	badge.setTag("2");
		        	scheduleTag = badge;
		        }else if(hb.getMethod().contains("personal")){
		        	badge.setTag("3");
		        	myEventTag = badge;
		        }
		        index++;
			}
			
			TableLayout mainTableLayout = (TableLayout)findViewById(R.id.MainTableLayout);
			RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    	double y = appState.getScreenPixelsY();
	    	// Horizontal and vertical margins shift the whole button table by the config offsets.
	    	// With zero offsets on a 1080 × 1920 screen this gives left = right = 75, top = 921
	    	// and bottom = 115 (values truncated).
	    	int left = (int)(appState.getScreenPixelsX() * (edge + hc.getButtonXOffset()));
	    	int top = (int)(y * (0.48 + hc.getButtonYOffset()));
	    	int right = (int)(appState.getScreenPixelsX() * (edge - hc.getButtonXOffset()));
	    	int bottom = (int)(y * (0.06 - hc.getButtonYOffset()));
			tableRowParams.setMargins(left, top, right, bottom);
	    	mainTableLayout.setLayoutParams(tableRowParams);
	    	
	    	// setTextSize(float) uses sp units, so labels are 18 sp on large screens and 14 sp
	    	// otherwise.
	    	if(appState.isLargeScreen){
	    		TextView tv = (TextView)findViewById(R.id.exhibitorText);
	    		tv.setTextSize(18f);
	    		TextView authorTv = (TextView)findViewById(R.id.authorText);
	    		authorTv.setTextSize(18f);
	    		TextView scheduleTv = (TextView)findViewById(R.id.scheduleText);
	    		scheduleTv.setTextSize(18f);
	    		TextView myEventTv = (TextView)findViewById(R.id.myEventText);
	    		myEventTv.setTextSize(18f);
	    		TextView abstractTv = (TextView)findViewById(R.id.abstractText);
	    		abstractTv.setTextSize(18f);
	    		TextView infoTv = (TextView)findViewById(R.id.infoText);
	    		infoTv.setTextSize(18f);
	    	}else{
	    		TextView tv = (TextView)findViewById(R.id.exhibitorText);
	    		tv.setTextSize(14f);
	    		TextView authorTv = (TextView)findViewById(R.id.authorText);
	    		authorTv.setTextSize(14f);
	    		TextView scheduleTv = (TextView)findViewById(R.id.scheduleText);
	    		scheduleTv.setTextSize(14f);
	    		TextView myEventTv = (TextView)findViewById(R.id.myEventText);
	    		myEventTv.setTextSize(14f);
	    		TextView abstractTv = (TextView)findViewById(R.id.abstractText);
	    		abstractTv.setTextSize(14f);
	    		TextView infoTv = (TextView)findViewById(R.id.infoText);
	    		infoTv.setTextSize(14f);
	    	}
	        // Only this branch fills the badges during creation. The tile branch relies on
	        // onResume for it.
	        fillBadges();
		}
        
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		appState.running = false;
		// After the activity is destroyed, the process is ended with System.exit(0), so no other
		// activity or thread of the app keeps running.
		System.exit(0);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The listener is cleared so badge changes reported while paused no longer reach this
		// activity. The pause time is stored for the splash check in onResume.
		appState.setBadgeListener(null);
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		appState.setBadgeListener(this);
		// The splash or refresh runs only when more than the configured splash time has passed
		// since the last pause. For example, with a 60000 ms splash time, a 90 s absence triggers
		// it and a 30 s absence only refreshes the badges.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash){
			shouldShowSplash = true;
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class);
	        	// Starts SplashScreen when the config enables it. Otherwise the BackgroundThread
	        	// is started directly with the base context.
	        	intent.putExtra("","");
 	        	startActivity(intent);
			}else{
				BackgroundThread t = new BackgroundThread(getBaseContext(),appState);
				t.start();
			}
		}else{
			fillBadges();
		}
	}
	
	private void fillBadges() {
		// Badges are INVISIBLE rather than GONE, so the space they take in the layout is kept
		// whether or not a count is shown.
		if(appState.getCL().isUseUpdatedNotification()){
			if(scheduleTag != null && appState.getUpdatedSchemeIDs().size() > 0){
				scheduleTag.setVisibility(View.VISIBLE);
				// The schedule badge shows how many schedule entries have been updated, and the
				// exhibitor badge counts only updated exhibitors that have a logo.
				scheduleTag.setText("" + appState.getUpdatedSchemeIDs().size());
			}else if(scheduleTag != null){
				scheduleTag.setVisibility(View.INVISIBLE);
			}
			if(exhibitorTag != null && appState.getUpdatedExhibitorIDsWithLogo().size() > 0){
				exhibitorTag.setVisibility(View.VISIBLE);
				exhibitorTag.setText("" + appState.getUpdatedExhibitorIDsWithLogo().size());
			}else if(exhibitorTag != null){
				exhibitorTag.setVisibility(View.INVISIBLE);
			}
			// The my-event badge adds updated schedule entries to all updated exhibitors, with or
			// without a logo. For example, 2 schedule updates and 3 exhibitor updates show "5".
			if(myEventTag != null && appState.getUpdatedSchemeIDs().size()+appState.getUpdatedExhibitorIDs().size() > 0){
				myEventTag.setVisibility(View.VISIBLE);
				myEventTag.setText("" + (appState.getUpdatedSchemeIDs().size()+appState.getUpdatedExhibitorIDs().size()));
			}else if(myEventTag != null){
				myEventTag.setVisibility(View.INVISIBLE);
			}
		}else{
			if(scheduleTag != null){
				scheduleTag.setVisibility(View.INVISIBLE);
			}
			if(exhibitorTag != null){
				exhibitorTag.setVisibility(View.INVISIBLE);
			}
			if(myEventTag != null){
				myEventTag.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Turns a configured button key into the localized label. Matching is exact and
	 * case-sensitive: "Sponsors" needs its capital S, while "exhibitor" and "exhibitors" both map
	 * to the same label. Any other key is returned unchanged as the label.
	 */
	private String getHomeButtonText(String name){
		if(name.equals("exhibitors") || name.equals("exhibitor")){
			name = getString(R.string.exhibitor_home_text);
		}else if(name.equals("Sponsors")){
			name = getString(R.string.sponsors_home_text);
		}else if(name.equals("authors")){
			name = getString(R.string.authors_home_text);
		}else if(name.equals("schedule")){
			name = getString(R.string.schedule_home_text);
		}else if(name.equals("myevent")){
			name = getString(R.string.my_event_home_text);
		}else if(name.equals("abstracts")){
			name = getString(R.string.abstract_home_text);
		}else if(name.equals("info")){
			name = getString(R.string.info_home_text);
		}else if(name.equals("map")){
			name = getString(R.string.map_home_text);
		}else if(name.equals("lecturer")){
			name = getString(R.string.lecturer_home_text);
		}
		return name;
	}
	/**
	 * Dispatches on the button's method string. "scheduleButtonOnClick" and
	 * "listScheduleButtonOnClick" open the list schedule, and "graphicalScheduleButtonOnClick"
	 * opens the same screen with graphical-first set. Breakout and workshop sessions share one
	 * handler. An unknown string does nothing.
	 */
	public void buttonOnClick(HomeButton hb, View v){
		final String method = hb.getMethod();
		if(method.equals("exhibitorsButtonOnClick")){
			exhibitorsButtonOnClick(method);
		}else if(method.equals("authorButtonOnClick")){
			authorButtonOnClick(v, method);
		}else if(method.equals("scheduleButtonOnClick")){
			scheduleButtonOnClick(method, false);
		}else if(method.equals("listScheduleButtonOnClick")){
			scheduleButtonOnClick(method, false);
		}else if(method.equals("personalButtonOnClick")){
			myEventButtonOnClick(v, method);
		}else if(method.equals("abstractButtonOnClick")){
			abstractButtonOnClick(method);
		}else if(method.equals("aboutButtonOnClick") || method.equals("infoWithFileButtonOnClick")){
			aboutButtonOnClick(method, hb);
		}else if(method.equals("mapButtonOnClick")){
			mapButtonOnClick(v, method);
		}else if(method.equals("peopleButtonOnClick")){
			peopleButtonOnClick(v, hb);
		}else if(method.equals("pdfButtonOnClick")){
			pdfButtonOnClick(v, hb);
		}else if(method.equals("personalReplicaButtonOnClick")){
			personalReplicaButtonOnClick(v, method);
		}else if(method.equals("breakoutSessionsButtonOnClick")){
			breakoutSessionsButtonOnClick(method, hb);
		}else if(method.equals("workshopSessionsButtonOnClick")){
			breakoutSessionsButtonOnClick(method, hb);
		}else if(method.equals("graphicalScheduleButtonOnClick")){
			scheduleButtonOnClick(method, true);
		}else if(method.equals("openContactButtonOnClick")){
			contactButtonOnClick(v, hb);
		}else if(method.equals("poweredByOnClick")){
			poweredByButtonOnClick(v, hb);
		}else if(method.equals("chatButtonOnClick")){
			chatButtonOnClick(v, hb);
		}
	}
	
	private void abstractButtonOnClick(final String method) {
		// Taps are ignored while the background refresh thread is running. In that case no screen
		// is opened and no click is counted.
		if(!appState.getBackgroundThreadRunning()){
			Intent intent = new Intent(this,AbstractListView.class);
        	intent.putExtra("listType",ListType.ABSTRACTS);
        	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	public void exhibitorsButtonOnClick(final String method){
		if(!appState.getBackgroundThreadRunning()){
			Intent intent = new Intent(this,ExhibitorListView.class);
        	intent.putExtra("listType",ListType.EXHIBITORS);
        	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	private void authorButtonOnClick(final View v, final String method) {
		if(!appState.getBackgroundThreadRunning()){
			// The title comes from the tapped view's tag, which holds the label set while building
			// the layout.
			final String title = (String) v.getTag();
			Intent intent = new Intent(this, AuthorListView.class);
	    	intent.putExtra("listType",ListType.AUTHORS);
	    	intent.putExtra("title", title);
	    	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	/**
	 * graphicalFirst is passed to ScheduleListView under its GRAPHICAL_FIRST key. The method
	 * string is counted as clicked, so list and graphical entries are tracked separately.
	 */
	private void scheduleButtonOnClick(final String method, boolean graphicalFirst) {
		if(!appState.getBackgroundThreadRunning()){
			Intent intent = new Intent(this,ScheduleListView.class);
        	intent.putExtra("listType",ListType.SCHEDULE);
        	intent.putExtra(ScheduleListView.GRAPHICAL_FIRST, graphicalFirst);
        	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 carries a QR scan result in the "SCAN_RESULT" extra. A success shows the
		// scanned contents in a toast, and a cancel shows a failure toast.
		if (requestCode == 0) {
		  if (resultCode == RESULT_OK) {
		    String contents = intent.getStringExtra("SCAN_RESULT");
		    intent.getStringExtra("SCAN_RESULT_FORMAT");
		    // Handle successful scan
		    Toast.makeText(this, "QR-code scanned: " + contents, Toast.LENGTH_LONG).show();
		  } else if (resultCode == RESULT_CANCELED) {
		    // Handle cancel
		    Toast.makeText(this, "QR-code scan failed", Toast.LENGTH_LONG).show();
		  }
		}
	}
	
	private void breakoutSessionsButtonOnClick(final String method, final HomeButton hb) {
		if(!appState.getBackgroundThreadRunning()){
			Intent intent = new Intent(this, GraphicalSchedule.class);
	    	intent.putExtra("listType",ListType.BREAKOUT_SESSIONS);
	    	intent.putExtra("noAnimationOnBack", true);
	    	// The button's object string tells GraphicalSchedule which session type to show, and
	    	// the schedule opens on day 0.
	    	intent.putExtra("workshopType", hb.getObject());
	    	intent.putExtra("currentDay", 0);
	    	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}
	
	private void myEventButtonOnClick(final View v, final String method) {
		if(!appState.getBackgroundThreadRunning()){
			final String title = (String) v.getTag();
			Intent intent = new Intent(this,MyEventListView.class);
        	intent.putExtra("title",title);
        	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}
	
	private void aboutButtonOnClick(final String method, final HomeButton hb) {
		if(!appState.getBackgroundThreadRunning()){
			Intent intent = new Intent(this,InfoListView.class);
        	intent.putExtra("type","aldadex");
        	if(hb.getObject().length() > 0){
        		String filename = hb.getObject();
        		// A leading "/" is removed before the info list is looked up, so "/x.plist"
        		// becomes "x.plist". With an empty object string, the default about list is used.
        		if(filename.startsWith("/")){
        			filename = filename.substring(1);
        		}
        		intent.putExtra("list",appState.getAboutInfoList(filename));
        	}else{
        		intent.putExtra("list",appState.getAboutInfoList());
        	}
        	startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}
	
	private void mapButtonOnClick(final View v, String method) {
		if(!appState.getBackgroundThreadRunning()){
			boolean mapExists = false;
			final String title = (String) v.getTag();
	        try{
	        	File map = appState.getFile("map.png");
	        	if(map.exists()){
	        		if(map.isFile()){
		        		mapExists = true;
	        		}
	        	}
	        }catch(FileNotFoundException e){
	        	// No image - no problem
	        	e.printStackTrace();
	        }
			// With at most one map in the list and an existing map.png, the map opens directly.
			// With more than one map, a chooser opens. Otherwise a "file missing, check back
			// later" message is shown.
			if(appState.getMapList().size() <= 1 && mapExists){
				Intent intent = new Intent(this,MapMain.class);
	        	intent.putExtra("title",title);
	        	startActivity(intent);
			}else if(appState.getMapList().size() > 1){
				Intent intent = new Intent(this,MapChooseListView.class);
	        	intent.putExtra("title",title);
	        	startActivity(intent);
			}else{
				showPushMessage(getString(R.string.file_missing),getString(R.string.check_back_later));
			}
			// The click is counted in all three cases, including when only the missing-file
			// message appears.
			clickCounter.incMainButtonClicks(method);
		}
	}
	
	private void volcanoButtonOnClick(View v, String method) {
		if(!appState.getBackgroundThreadRunning()){
			ExhibitorObject pdf = null;
			// Scans the about info list and opens the first entry of type "S" in ExhibitorInner,
			// flagged as coming from about. When no entry matches, nothing happens and no click is
			// counted.
			for(ExhibitorObject p : appState.getAboutInfoList()){
				if(p.getType().equals("S")){
					pdf = p;
					break;
				}
			}
			if(pdf != null){
				Intent intent = new Intent(this, ExhibitorInner.class);
				intent.putExtra("pdf",pdf);
				intent.putExtra("fromAbout", true);
				startActivity(intent);
				clickCounter.incMainButtonClicks(method);
						
			}
		}
	}
	
	private void peopleButtonOnClick(final View v, final HomeButton hb) {
		if(!appState.getBackgroundThreadRunning()){
			// replaceFirst takes a regex, but "/" has no special meaning in it, so only the first
			// slash is removed: "/a.plist" becomes "a.plist".
			String filename = hb.getObject().replaceFirst("/", "");
			System.out.println("Filename: " + filename);
			// The attenders list is opened only when it exists and is not empty. Otherwise the
			// missing-file message is shown and no click is counted.
			if(appState.getAttendersList(filename) != null && appState.getAttendersList(filename).size() != 0){
				final String title = (String) v.getTag();
				Intent intent = new Intent(this,AttendersListView.class);
		    	intent.putExtra("listType",ListType.ATTENDERS);
		    	intent.putExtra("title", title);
		    	intent.putExtra("Object", filename);
		    	startActivity(intent);
				clickCounter.incMainButtonClicks(hb.getMethod());
			}else{
				showPushMessage(getString(R.string.file_missing),getString(R.string.check_back_later));
			}
		}
	}
	
	private void pdfButtonOnClick(final View v, final HomeButton hb) {
		if(!appState.getBackgroundThreadRunning()){
			try {
				appState.openPDF(appState.getFile(hb.getObject()), this);
	        	clickCounter.incMainButtonClicks(hb.getMethod());
			} catch (FileNotFoundException e) {
				showPushMessage(getString(R.string.file_missing),getString(R.string.check_back_later));
				e.printStackTrace();
			}
		}
	}

	private void poweredByButtonOnClick(final View v, final HomeButton hb) {
		// Unlike the other handlers, the browser handlers do not check whether the background
		// thread is running.
		appState.openBrowser(hb.getObject(), this);
    	clickCounter.incMainButtonClicks(hb.getMethod());
	}
	
	private void contactButtonOnClick(final View v, final HomeButton hb) {
		appState.openBrowser(hb.getObject(), this);
    	clickCounter.incMainButtonClicks(hb.getMethod());
	}
	
	private void chatButtonOnClick(final View v, final HomeButton hb) {
	}

	/**
	 * Uses the cached list when one is present. Otherwise the plist is parsed from a fixed name,
	 * and a name starting with "/" is first queued for download under its full name and then
	 * parsed without the slash.
	 */
	private void personalReplicaButtonOnClick(final View v, final String method) {
		Intent intent = new Intent(this,InfoListView.class);
		if(appState.getHumorFoodList() == null){
			String name = "/humor_outer.plist";
			if(name.startsWith("/")){
				appState.addDownloadJob(name);
				name = name.substring(1);
			}
			intent.putExtra("list",PlistHelper.parseAboutList(name, appState));
		}else{
			intent.putExtra("list",appState.getHumorFoodList());
		}
    	final String title = (String) v.getTag();
    	intent.putExtra("title", title);
    	startActivity(intent);
    	clickCounter.incMainButtonClicks(method);
	}

    private void showPushMessage(String title, String message){
        // The custom dialog view has a minimum width of 400 px, and its OK button dismisses it
        // through the dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_push, null);
        dialogView.setMinimumWidth(400);
        Button okButton = (Button)dialogView.findViewById(R.id.dialog_push_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        TextView titleText = (TextView)dialogView.findViewById(R.id.dialog_push_title);
        titleText.setText(title);
        TextView messageText = (TextView)dialogView.findViewById(R.id.dialog_push_message);
        messageText.setText(message);
        dialog = builder.create();
        // The view is set with zero spacing on every side, so the custom layout fills the dialog
        // without the default insets.
        dialog.setView(dialogView,0,0,0,0);
        dialog.show();
    }

	@Override
	public void badgeNumberChanged() {
		// runOnUiThread runs the badge update on the main thread, whichever thread reports the
		// change, because views may only be touched there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fillBadges();
			}
		});
	}
	
}
