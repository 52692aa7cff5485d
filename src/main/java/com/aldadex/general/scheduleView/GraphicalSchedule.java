/*
 * Shows one conference day at a time as a timeline grid: one row per room, events placed across by
 * start time and sized by duration, with a room column and an hour row kept in line with the
 * scrolled grid. onCreate wires the nav buttons, counts the days and calls fillEvents. fillEvents
 * rebuilds schemeList, startHours and endHours through calculateStartEndTimesAndFilter, draws the
 * chosen day and then lets fillRooms, fillHours, fillTitle and updateDayArrows fill the views
 * around it. Hour and half-hour lines are drawn apart from this in onSizeChanged, which reads the
 * same startHours and endHours for currentDay whenever the grid layout reports a new size. Day
 * arrows, filter results and favorite toggles all redraw through fillEvents, and currentDay and
 * the scroll offsets survive recreation through the saved instance state.
 */
package com.aldadex.general.scheduleView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.linearLayout.MyLinearLayout;
import com.aldadex.general.linearLayout.MyLinearLayoutOnSizeChangedListener;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scrollView.OnScrollListener;
import com.aldadex.general.scrollView.TwoDScrollView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.Days;

/**
 * Acts as the scroll listener of the two-dimensional scroll view, the size listener of the grid
 * layout and the touch listener of the three nav bar image buttons.
 */
public class GraphicalSchedule extends ActionBarActivity implements
		OnScrollListener, MyLinearLayoutOnSizeChangedListener,
		OnTouchListener, Filterable {

	/**
	 * Key shared by the intent extra that picks the opening day, the saved instance state and the
	 * result intent built in flip.
	 */
	public static final String CURRENT_DAY = "currentDay";
	/**
	 * Result code set by flip when the screen closes with the animated transition.
	 */
	public static final int GRAPHICAL_SCHEDULE_RESULT = 101;

	/**
	 * Height of every room row, event box and room label, so labels and rows line up vertically.
	 */
	private int eventHeight = 100; // dip
	/**
	 * Horizontal scale: 2.5 dip per minute gives 150 dip per hour, which is the width of each hour
	 * label and the spacing of the hour lines.
	 */
	private double eventZoom = 2.5; // dip per minute
	/**
	 * Subtracted from each event's left margin and added to its width, so the box starts this much
	 * before its time position and still ends at its end time.
	 */
	private int starOffset = 10; // dip
	private int starSize = 20; // dip
	/**
	 * barHeight and timeHeight are subtracted from the screen height in onSizeChanged to get the
	 * visible grid height; roomWidth is subtracted from the width the same way.
	 */
	private int barHeight = 50; // dip
	private int timeHeight = 30; // dip
	private int timeOffset = 20; // dip
	private int roomWidth = 50; // dip
	/**
	 * Raw pixels, not dip: used as is for the width of each line view and of the dashed-line
	 * bitmap.
	 */
	private int hourLineWidth = 4; // pixels

	private Drawable starSelected, starUnselected;

	/**
	 * Last scroll position seen by onScrollChanged, written to and read from the saved instance
	 * state.
	 */
	private int xOffset = 0;
	private int yOffset = 0;
	private static final String X_OFFSET = "xOffset";
	private static final String Y_OFFSET = "yOffset";
	private int currentDay;
	private int days;

	private TwoDScrollView twoDScrollView;
	private RelativeLayout roomLayout;
	private LinearLayout timeLayout;
	private LinearLayout roomLayoutHead;
	private LinearLayout timeLayoutHead;

	private RelativeLayout scheduleHeadLayout;
	private RelativeLayout scheduleLinesLayout;
	private MyLinearLayout scheduleLayout;

	private FrameLayout nothingToShowLayout;

	private ImageButton graphicalScheduleButton;
	private ImageButton pdfOverviewButton;
	private Button categoryButton;
	private ImageButton searchButton;
	private ImageView nextDayButton;
	private ImageView prevDayButton;

	private PdfObject pdfClicked;

	/**
	 * Per-day event lists indexed by scheme day, with startHours and endHours giving the first
	 * hour and the last hour plus one for the same index; all three are rebuilt together on every
	 * fillEvents.
	 */
	private ArrayList<ArrayList<PdfObject>> schemeList;
	private ArrayList<Integer> startHours;
	private ArrayList<Integer> endHours;

	/**
	 * While false, onCreate never starts the animated scroll to the current hour.
	 */
	private boolean useScrollToCorrectTime = false;

	private TextView titleTextView;

	protected ListType listType;
	protected String workshopType;

	/**
	 * When the caller sets this extra, back finishes without a result or custom transition.
	 */
	private boolean noAnimationOnBack;
	private Global appState;

	private File overviewFile;

	/**
	 * Starts false, so the first onResume after onCreate skips the splash check;
	 * pdfOverviewButtonOnClick clears it again before handing off to the PDF viewer.
	 */
	protected boolean shouldShowSplash;

	// Filter
	protected ArrayList<String> filterCategories;
	/**
	 * Long names of the selected categories, reloaded from the application state on every
	 * fillEvents.
	 */
	protected HashSet<String> filtersSelected;

	/**
	 * With a multiplier of 0 and white added, every visible pixel of an icon becomes white while
	 * alpha is kept; onTouch swaps in a highlight colour while pressed and restores this.
	 */
	private LightingColorFilter lc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphical_schedule);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		actionBar.setTitle("");

		Bundle receiveBundle = getIntent().getExtras();

		// listType decides which source list and inclusion rule calculateStartEndTimesAndFilter
		// uses and which buttons and menu items are hidden.
		listType = (ListType) receiveBundle.get("listType");
		noAnimationOnBack = receiveBundle.getBoolean("noAnimationOnBack", false);

		appState = ((Global) getApplicationContext());

		// Views
		scheduleLayout = (MyLinearLayout) findViewById(R.id.graphical_schedule_schedule_layout);
		scheduleHeadLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_head_layout);
		scheduleLinesLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_lines);
		nothingToShowLayout = (FrameLayout) findViewById(R.id.graphical_schedule_nothing_to_show);

		twoDScrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
		roomLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_room_layout);
		timeLayout = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout);
		roomLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_room_layout_head);
		timeLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout_head);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);
		pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);
		categoryButton = (Button) findViewById(R.id.categoryButton);
		nextDayButton = (ImageView) findViewById(R.id.graphical_schedule_next_day);
		prevDayButton = (ImageView) findViewById(R.id.graphical_schedule_previous_day);

		int filterTextNavColor = Color.WHITE;
		lc = new LightingColorFilter(0, filterTextNavColor);
		
		Drawable d;
		
		d = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		d.setColorFilter(lc);
		searchButton.setImageDrawable(d);
		
		d = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
		d.setColorFilter(lc);
		graphicalScheduleButton.setImageDrawable(d);
		
		d = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
		d.setColorFilter(lc);
		pdfOverviewButton.setImageDrawable(d);

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchButtonOnClick(v);
			}
		});

		graphicalScheduleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				graphicalScheduleButtonOnClick();
			}
		});

		pdfOverviewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pdfOverviewButtonOnClick();
			}
		});

		categoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterButtonOnClick();
			}
		});

		searchButton.setOnTouchListener(this);
		graphicalScheduleButton.setOnTouchListener(this);
		pdfOverviewButton.setOnTouchListener(this);

		if (!appState.getCL().isUseGraphicalSchedule())
			graphicalScheduleButton.setVisibility(View.GONE);

		if (!appState.getCL().isUseFilter())
			categoryButton.setVisibility(View.GONE);

		overviewFile = new File(appState.getStoragePath(), "programme.pdf");

		// The programme button needs both the feature flag and the file in storage; INVISIBLE
		// keeps its space in the bar, unlike GONE.
		if (appState.getCL().isUseProgramme() && overviewFile.exists())
			pdfOverviewButton.setVisibility(View.VISIBLE);
		else
			pdfOverviewButton.setVisibility(View.INVISIBLE);

		// The favorites view hides filter, search and programme; the breakout view hides search
		// and reads workshopType, which events must match by short type.
		if (listType == ListType.SCHEDULE_FAVORITES) {
			categoryButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			pdfOverviewButton.setVisibility(View.GONE);
		}

		if (listType == ListType.BREAKOUT_SESSIONS) {
			searchButton.setVisibility(View.GONE);
			workshopType = receiveBundle.getString("workshopType");
		}

		titleTextView = (TextView) findViewById(R.id.graphical_schedule_title_text);

		twoDScrollView.setOnScrollListener(this);

		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();

		days = Days.daysBetween(appState.getCL().getStartDateDate(),
				appState.getCL().getEndDateDate()).getDays();

		scheduleLayout.setOnSizeChangedListener(this);

		appState = ((Global) getApplicationContext());

		starUnselected = this.appState.getStar().getConstantState()
				.newDrawable(getResources());
		starSelected = this.appState.getStarSelected().getConstantState()
				.newDrawable(getResources());

		// Inclusive day count from getNbrOfDays; it replaces the Joda difference above, which is
		// one lower for the same dates.
		days = getNbrOfDays();

		if (receiveBundle != null)
			currentDay = receiveBundle.getInt(CURRENT_DAY);

		// Saved state is read after the intent extra, so a recreated screen keeps the day the user
		// moved to.
		if (savedInstanceState != null) {
			currentDay = savedInstanceState.getInt(CURRENT_DAY);
		}

		// Must run after days is set, because calculateStartEndTimesAndFilter pads schemeList up
		// to days entries and currentDay is used as an index into it.
		fillEvents(currentDay);

		Date conferenceStart = null;
		int conferenceDay = -10;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			conferenceStart = dateFormat.parse(appState.getCL()
					.getStartDate());

			// Integer division floors the milliseconds since the parsed start date, so 30 hours
			// after it gives day 1; if parsing fails conferenceDay stays -10.
			long diff = Calendar.getInstance().getTime().getTime()
					- conferenceStart.getTime();
			long days2 = diff / (1000 * 60 * 60 * 24);

			conferenceDay = (int) days2;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Auto-scroll happens only on a fresh start, only when today's index is the shown day, and
		// only while the flag is set.
		if (savedInstanceState == null && conferenceDay == currentDay
				&& useScrollToCorrectTime)
			scrollToCorrectTime(currentDay);

		String firstStartName = ScheduleListView.FIRST_START
				+ getString(R.string.project_name);
		SharedPreferences sharedPref = appState.getSharedPreferences();
		boolean isFirstStart = false;

		// On the plain schedule with filtering enabled, the filter screen opens once while the
		// stored flag is still true, then the flag is written false and committed so later starts
		// skip it.
		if (sharedPref.getBoolean(firstStartName, true)
				&& appState.getCL().isUseFilter()
				&& listType == ListType.SCHEDULE) { // First start?
			isFirstStart = sharedPref.getBoolean(firstStartName, true);
			sharedPref.edit().putBoolean(firstStartName, isFirstStart);
			filterButtonOnClick();

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(firstStartName, false);
			editor.commit();
		}

	}

	/**
	 * Rebuilds the grid for one day; day must be a valid index into the freshly built schemeList,
	 * which holds at least days entries.
	 */
	private void fillEvents(int day) {
		scheduleLayout.removeAllViews();
		roomLayout.removeAllViews();
		timeLayout.removeAllViews();

		// Recomputing here picks up changes in favorites and selected categories, and startHours
		// must be current before the margins below are computed.
		calculateStartEndTimesAndFilter();

		RelativeLayout rl = null;
		ArrayList<PdfObject> list = schemeList.get(day);

		// A new row opens whenever an event's room differs from the previous event's room, so rows
		// follow the order RoomComparator gives; one room split apart in that order would get more
		// than one row.
		Collections.sort(list, new RoomComparator());

		// Starting value compared with the first event's room; when they differ, the first event
		// opens the first row.
		String previousRoom = "k29acas9490a";

		int roomCount = 0;

		for (PdfObject pdf : list) {
			if (!previousRoom.equals(pdf.getRoom())) {
				// Each row is its own RelativeLayout in scheduleLayout, and fillRooms adds the
				// matching label at roomCount times the row height.
				rl = newRoomLayout();
				scheduleLayout.addView(rl);
				fillRooms(pdf.getRoom(), roomCount);
				roomCount++;
				previousRoom = pdf.getRoom();
			}

			View eventView = getLayoutInflater().inflate(
					R.layout.graphical_schedule_event, null);
			TextView title = (TextView) eventView
					.findViewById(R.id.graphical_schedule_event_title);
			TextView author = (TextView) eventView
					.findViewById(R.id.graphical_schedule_event_author);

			int color;

			if (appState.getCL().isUseCategoryColors()) {
				View v = eventView
						.findViewById(R.id.graphical_schedule_event_box);
				// mutate gives this box its own drawable state, so the tint and alpha set below do
				// not reach other users of the same resource.
				Drawable d = getResources().getDrawable(
						R.drawable.gs_event_background).mutate();

				// In highlight mode a colour of 0 is taken as no colour: a selected category gives
				// a strong tint at alpha 180, otherwise the first category gives a faded tint at
				// alpha 50, otherwise the box stays untinted at alpha 180.
				if (appState.getCL().isUseFilterAsHighlight()) {
					color = appState.getCL().getCategoryColor(
							pdf.getCategoryFirstLongTextWithSelected(filtersSelected));

					if (color != 0) {
						// Filter selected and the selected category used as
						// background color
						d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
						d.setAlpha(180);
					} else {
						color = appState.getCL().getCategoryColor(
								pdf.getCategoryFirstLongText());

						if (color != 0) {
							// No selected category, the first category used as
							// a faded color
							d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
							d.setAlpha(50);
						} else {
							// No category color at all
							d.setAlpha(180);
						}
					}
				} else {
					// Without highlight mode the tint is applied straight from the
					// selected-category colour, whatever value it has.
					d.setColorFilter(
							appState.getCL().getCategoryColor(
									pdf.getCategoryFirstLongTextWithSelected(filtersSelected)),
							PorterDuff.Mode.SRC_ATOP);
					d.setAlpha(180);
				}

				v.setBackground(d);
			}

			title.setText(pdf.getTitle());

			author.setText(pdf.getPeopleToShowInCell());

			LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Width in dip is duration times 2.5 plus starOffset, so a duration of 60 gives 160
			// dip.
			rlp.height = getDip(eventHeight);
			rlp.width = getDip((int) (pdf.getDuration() * eventZoom + starOffset));

			int startOffset = pdf.getStartOffset(eventZoom);

			// leftMargin is timeOffset + startOffset - startHour * 150 - starOffset; with
			// startOffset 1350 and a first hour of 8 that is 20 + 1350 - 1200 - 10 = 160 dip.
			rlp.leftMargin = getDip(timeOffset + startOffset
					- startHours.get(pdf.getSchemeDetail()) * (int) (60 * eventZoom) - starOffset);

			eventView.setLayoutParams(rlp);
			// The event tag lets eventOnClick read the event and lets onResume find this view
			// again with findViewWithTag.
			eventView.setTag(pdf);
			eventView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					eventOnClick(v);
				}
			});

			View star = eventView
					.findViewById(R.id.graphical_schedule_event_star);
			star.setTag(pdf);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					favoriteOnClick(v);
				}
			});

			// BLOCK events get no star; all others show one whose tag under R.string.selected is 1
			// for a favorite and 0 otherwise, which favoriteOnClick toggles.
			if (!pdf.getType().equals("BLOCK")) {

				View starInner = star
						.findViewById(R.id.graphical_schedule_event_star_inner);
				if (appState.pdfIsInFavorites(pdf)) {
					starInner.setBackgroundDrawable(starSelected);
					star.setTag(R.string.selected, 1);
				} else {
					starInner.setBackgroundDrawable(starUnselected);
					star.setTag(R.string.selected, 0);
				}

				star.setVisibility(View.VISIBLE);
			} else {
				star.setVisibility(View.GONE);
			}

			rl.addView(eventView);
		}

		fillHours(day);
		fillTitle(day);
		updateDayArrows();

		// A day with no rooms shows the nothing-to-show overlay instead of an empty grid.
		if (roomCount == 0)
			nothingToShowLayout.setVisibility(View.VISIBLE);
		else
			nothingToShowLayout.setVisibility(View.GONE);

		// Views were removed and added in bulk, so each container is asked to relayout and redraw.
		roomLayout.invalidate();
		roomLayout.requestLayout();
		timeLayout.invalidate();
		timeLayout.requestLayout();
		scheduleLayout.invalidate();
		scheduleLayout.requestLayout();
		scheduleLayout.refreshDrawableState();
	}

	/**
	 * Called from fillEvents
	 */
	private void fillRooms(String room, int offset) {
		TextView tv = new TextView(this);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlp.height = getDip(eventHeight);
		rlp.topMargin = getDip(eventHeight) * offset;
		tv.setLayoutParams(rlp);
		tv.setText(room);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setGravity(Gravity.CENTER);

		roomLayout.addView(tv);

		// The first room also gets a separator at the very top; every room gets one at its lower
		// edge, (offset + 1) row heights down.
		if (offset == 0) {
			LinearLayout l = new LinearLayout(this);
			rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rlp.height = getDip(2);
			rlp.topMargin = 0;
			l.setLayoutParams(rlp);
			l.setGravity(Gravity.CENTER);
			l.setBackgroundResource(R.drawable.gs_room_separator);
			roomLayout.addView(l);
		}

		LinearLayout l = new LinearLayout(this);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlp.height = getDip(2);
		rlp.topMargin = getDip(eventHeight) * (offset + 1);
		l.setLayoutParams(rlp);
		l.setGravity(Gravity.CENTER);
		l.setBackgroundResource(R.drawable.gs_room_separator);
		roomLayout.addView(l);
	}

	/**
	 * Called from fillEvents
	 */
	private void fillHours(int day) {
		String s;
		// Both values come from calculateStartEndTimesAndFilter, so fillEvents must have rebuilt
		// them first.
		int start = startHours.get(day);
		int end = endHours.get(day);

		int width = getDip((int) (60 * eventZoom));
		int offset = timeOffset;

		int hour;

		// Labels run from start to ten past end and wrap at 24: start 9 and end 16 give 18 labels,
		// from 09.00 to 02.00.
		for (hour = start; hour <= end + 10; hour++) {
			if (hour % 24 < 10)
				s = "0" + hour % 24;
			else
				s = "" + hour % 24;

			s = s + ".00";

			TextView tv = new TextView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			llp.width = width;

			// Only the first label gets a small left margin; every label is one hour wide so it
			// lines up with the event scale.
			if (hour == start)
				llp.leftMargin = getDip(2);

			tv.setLayoutParams(llp);
			tv.setText(s);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setGravity(Gravity.CENTER_VERTICAL);

			timeLayout.addView(tv);

		}
	}

	private void fillTitle(int day) {
		String date = "";
		String month = "";

		// The title is the start date plus the day index, shown as a capitalised weekday over "d
		// MMM"; if parsing fails, the raw start date string shows with an empty second line.
		date = appState.getCL().getStartDate();

		Date newDate = null;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date d = dateFormat.parse(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			calendar.add(Calendar.DATE, day);

			newDate = calendar.getTime();

			// One project name forces English weekday and month names; every other project uses
			// the device locale.
			if (appState.getProjectName().equals("iim"))
				dateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			else
				dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

			date = dateFormat.format(newDate);

			date = Character.toUpperCase(date.charAt(0))
					+ (date.length() > 1 ? date.substring(1) : "");

			if (appState.getProjectName().equals("iim"))
				dateFormat = new SimpleDateFormat("d MMM", Locale.ENGLISH);
			else
				dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());

			month = dateFormat.format(newDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		titleTextView.setText(date + "\n" + month);
	}

	/**
	 * Walks the whole source list once, grouping included events by scheme day, widening each
	 * day's hour range, and collecting every distinct category name for the filter screen.
	 */
	private void calculateStartEndTimesAndFilter() {
		ArrayList<PdfObject> list;
		HashSet<String> filterCategoryHashSet = new HashSet<String>();

		filtersSelected = appState.getSelectedCategories();
		filterCategories = new ArrayList<String>();
		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();

		// Schedule and breakout views read all abstracts; any other list type reads only the
		// favorites.
		if ((listType == ListType.SCHEDULE)
				|| (listType == ListType.BREAKOUT_SESSIONS))
			list = appState.getAbstractList();
		else
			list = appState.getFavoritesList();

		for (PdfObject pdf : list) {
			int currDay = pdf.getSchemeDetail();

			// Events with a negative scheme day are never placed; otherwise favorites take all,
			// the schedule takes approved events, and breakouts take events whose short type
			// equals workshopType.
			if (currDay >= 0
					&& ((listType == ListType.SCHEDULE_FAVORITES)
							|| (listType == ListType.SCHEDULE && pdf
									.isSchemeApproved())
							|| (listType == ListType.BREAKOUT_SESSIONS && pdf
									.getTypeShort().equals(workshopType)))) {

				// Lists grow up to the event's day, and new days start at 23 and 0 so the first
				// event sets both; an event on day 2 with nothing yet adds days 0, 1 and 2.
				if (schemeList.size() <= currDay)
					for (int i = 0; i <= currDay; i++)
						if (schemeList.size() <= i) {
							schemeList.add(i, new ArrayList<PdfObject>());
							startHours.add(i, 23);
							endHours.add(i, 0);
						}

				// Only when filtering hides rather than highlights are events outside the filter
				// left out; in highlight mode every event stays and fillEvents tints it instead.
				if (appState.getCL().isUseFilter()
						&& !appState.getCL().isUseFilterAsHighlight()) {

					if (appState.isInFilter(pdf)) {

						schemeList.get(currDay).add(pdf);

						if (pdf.getStartHour() < startHours.get(currDay))
							startHours.set(currDay, pdf.getStartHour());

						// The end is stored as end hour plus one, so events 9 to 10 and 13 to 15
						// give a range of 9 to 16; days between events that get none keep 23 and
						// 0.
						if (pdf.getEndHour() + 1 > endHours.get(currDay))
							endHours.set(currDay, pdf.getEndHour() + 1);

					}
				} else {
					schemeList.get(currDay).add(pdf);

					if (pdf.getStartHour() < startHours.get(currDay))
						startHours.set(currDay, pdf.getStartHour());

					if (pdf.getEndHour() + 1 > endHours.get(currDay))
						endHours.set(currDay, pdf.getEndHour() + 1);

				}

			}

			// Category names come from every event in the source list, whatever its day or
			// inclusion; empty names are skipped and each name is kept once, in first-seen order.
			if (appState.getCL().isUseFilter()) {
				// New categories
				for (LongShortCombo cat : pdf.getCategories()) {
					if (cat.getLongStr().length() != 0
							&& !filterCategoryHashSet.contains(cat.getLongStr())) {
						filterCategoryHashSet.add(cat.getLongStr());
						filterCategories.add(cat.getLongStr());
					}
				}
			}
		}

		// Days after the last populated one get empty lists and a default 8 to 18 range, so every
		// index below days exists.
		for (int i = schemeList.size(); i < days; i++) {
			schemeList.add(new ArrayList<PdfObject>());
			startHours.add(8);
			endHours.add(18);
		}
	}

	/**
	 * Called from fillEvents
	 */
	private RelativeLayout newRoomLayout() {
		RelativeLayout rl = new RelativeLayout(this);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rlp);

		return rl;
	}

	private void scrollToCorrectTime(int day) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int startHour = startHours.get(day);
		int endHour = endHours.get(day);

		// Scrolls only when the current hour is after the day's first hour: with 14 and a first
		// hour of 9 the target is 2100 + 20 - 1350 - 10 = 760 dip, converted to pixels.
		if (hour > startHour) {

			final int scrollX = getDip((int) (hour * 60 * eventZoom
					+ timeOffset - startHours.get(day) * 60 * eventZoom - starOffset));

			twoDScrollView.post(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}

					// Over 1000 ms, ticking every 50 ms, each tick scrolls to the elapsed fraction
					// of the target, so at 500 ms left it is halfway.
					new CountDownTimer(1000, 50) {

						@Override
						public void onTick(long millisUntilFinished) {
							int progress = (int) (scrollX * ((1000.0d - millisUntilFinished) / 1000.0d));
							twoDScrollView.scrollTo(progress, 0);

						}

						@Override
						public void onFinish() {
						}
					}.start();
				}
			});
		}
	}

	private void eventOnClick(View v) {
		PdfObject pdf = (PdfObject) v.getTag();
		pdfClicked = pdf;
		// The update mark is cleared for every tapped event, but Annat events neither open the
		// detail screen nor add to the click count.
		appState.removeUpdatedFromSchedule(pdf.getId());

		if (!pdf.getType().equals("Annat")) {
			Intent intent = new Intent(this, AbstractSlideView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);

			appState.getClickCounter().incGraphCellClicks();
		}
	}

	public void previousDayOnClick(View v) {
		// There is no range check here; updateDayArrows hides the arrow at either end so
		// currentDay stays within schemeList, and the grid returns to the origin after the redraw.
		currentDay--;
		fillEvents(currentDay);

		xOffset = 0;
		yOffset = 0;
		twoDScrollView.scrollTo(0, 0);
	}

	public void nextDayOnClick(View v) {
		currentDay++;
		fillEvents(currentDay);

		xOffset = 0;
		yOffset = 0;
		twoDScrollView.scrollTo(0, 0);
	}

	private void updateDayArrows() {
		// With only one day both arrows hide; otherwise the first day hides back, the last hides
		// forward, and middle days show both.
		if (currentDay == 0 && currentDay == days - 1) {
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.INVISIBLE);
		} else if (currentDay == 0) {
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.VISIBLE);
		} else if (currentDay == days - 1) {
			nextDayButton.setVisibility(View.INVISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);
		} else {
			nextDayButton.setVisibility(View.VISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);
		}
	}

	private void favoriteOnClick(View v) {
		PdfObject pdf = (PdfObject) v.getTag();

		// The favorites list is changed first, then the star image and tag flip by the tag's old
		// value rather than by rereading the list.
		appState.addOrDeletePdfToFavorites(pdf);

		Integer i = (Integer) v.getTag(R.string.selected);
		View star = v.findViewById(R.id.graphical_schedule_event_star_inner);

		if (i == 0) {
			v.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(starSelected);
		} else {
			v.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(starUnselected);
		}

		// Minimum size is set to starSize dip after each swap of background.
		int size = getDip(starSize);
		star.setMinimumHeight(size);
		star.setMinimumWidth(size);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pause time is what onResume compares against the splash time.
		Global appState = ((Global) getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {

		super.onResume();
		// After a pause longer than the splash time, the splash screen opens if enabled, or else a
		// background thread starts with the application state.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime() && shouldShowSplash) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				Thread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}

		shouldShowSplash = true;

		// The last tapped event's star is set again from the favorites list, so it matches
		// whatever state holds after the detail screen.
		if (pdfClicked != null) {

			View v = scheduleLayout.findViewWithTag(pdfClicked);

			if (v != null) {

				View star = v
						.findViewById(R.id.graphical_schedule_event_star);
				View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);
				if (appState.pdfIsInFavorites(pdfClicked)) {
					starInner.setBackgroundDrawable(starSelected);
					star.setTag(R.string.selected,
							1);
				} else {
					starInner.setBackgroundDrawable(starUnselected);
					star.setTag(R.string.selected,
							0);
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_graphical_schedule, menu);

		ActionBarHelper.setImageFilter(menu, this);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		MenuItem graphicalScheduleMenuItem = menu
				.findItem(R.id.action_graphical_schedule);
		MenuItem programmeMenuItem = menu.findItem(R.id.action_programme);
		MenuItem categoryMenuItem = menu.findItem(R.id.action_category);

		// Menu items follow the same visibility rules as the nav bar buttons in onCreate.
		if (!appState.getCL().isUseGraphicalSchedule())
			graphicalScheduleMenuItem.setVisible(false);

		if (!appState.getCL().isUseFilter())
			categoryMenuItem.setVisible(false);

		overviewFile = new File(appState.getStoragePath(), "programme.pdf");

		if (appState.getCL().isUseProgramme() && overviewFile.exists())
			programmeMenuItem.setVisible(true);
		else
			programmeMenuItem.setVisible(false);

		if (listType == ListType.SCHEDULE_FAVORITES) {
			categoryMenuItem.setVisible(false);
			searchItem.setVisible(false);
			programmeMenuItem.setVisible(false);
		}

		if (listType == ListType.BREAKOUT_SESSIONS) {
			searchItem.setVisible(false);
		}

		// Arrows are set again here as well as in fillEvents.
		updateDayArrows();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			// Handle presses on the action bar items
			if (item.getItemId() == R.id.action_graphical_schedule) {
				graphicalScheduleButtonOnClick();
			} else if (item.getItemId() == R.id.action_category) {
				filterButtonOnClick();
			} else if (item.getItemId() == R.id.action_programme) {
				pdfOverviewButtonOnClick();
			}

			// Non-home items run their handler and still return the superclass result.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(X_OFFSET, xOffset);
		outState.putInt(Y_OFFSET, yOffset);
		outState.putInt(CURRENT_DAY, currentDay);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		final int xOff = savedInstanceState.getInt(X_OFFSET);
		final int yOff = savedInstanceState.getInt(Y_OFFSET);
		currentDay = savedInstanceState.getInt(CURRENT_DAY);

		final TwoDScrollView scrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);

		// Scrolling is posted so it runs after layout, when the grid has its size; currentDay is
		// also read again here.
		final Runnable r = new Runnable() {
			public void run() {
				scrollView.scrollTo(xOff, yOff);
			}
		};

		scrollView.post(r);
	}

	public int getDip(int dip) {
		// Rounds to the nearest pixel: 50 dip at density 2.0 gives 100.5, cut to 100; 25 dip at
		// 1.5 gives 38.
		float scale = getBaseContext().getResources().getDisplayMetrics().density;

		return (int) (dip * scale + 0.5f);
	}

	@Override
	public void onScrollChanged(int newX, int newY) {
		System.out.println("onScrollChanged(): " + newX + "," + newY);
		// Only a real change moves the headers: the room column gets a negative top margin of newY
		// and the hour row a negative left margin of newX, so both follow the grid.
		if (xOffset != newX || yOffset != newY) {
			xOffset = newX;
			yOffset = newY;
			LinearLayout.LayoutParams rlpRoom;
			LinearLayout.LayoutParams rlpTime;

			rlpRoom = (LinearLayout.LayoutParams) roomLayout.getLayoutParams();
			rlpRoom.setMargins(0, (-1) * newY, 0, 0);
			roomLayout.setLayoutParams(rlpRoom);
			rlpTime = (LinearLayout.LayoutParams) timeLayout.getLayoutParams();
			rlpTime.setMargins((-1) * newX, 0, 0, 0);
			timeLayout.setLayoutParams(rlpTime);

			roomLayoutHead.requestLayout();
			timeLayoutHead.requestLayout();
			roomLayout.requestLayout();
			timeLayout.requestLayout();
		}
	}

	@Override
	public void onSizeChanged(int scheduleWidth, int scheduleHeight) {
		scheduleLinesLayout.removeAllViews();

		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;

		// Visible grid area is the screen minus the bar, hour row and status bar in height, and
		// minus the room column in width; a shorter grid is stretched to fill it.
		int screenHeight = appState.getScreenPixelsY()
				- getDip(barHeight + timeHeight) - statusBarHeight;
		int screenWidth = appState.getScreenPixelsX() - getDip(roomWidth);

		if (screenHeight > scheduleHeight)
			scheduleHeight = screenHeight;

		int start = startHours.get(currentDay);
		int end = endHours.get(currentDay);

		int hourWidth = getDip((int) (60 * eventZoom));

		// A grid narrower than the screen gets extra hour lines: at density 2 an hour is 300 px,
		// so 980 px of width gives 980 / 300 + 1 = 4 hours after the start.
		if (screenWidth > scheduleWidth) {
			int hours = end - start;

			if (hours * hourWidth < screenWidth) {
				int newEndHour = screenWidth / hourWidth + 1;
				end = start + newEndHour;
			}
		}

		int lineOffset = getDip(timeOffset);
		// Half-hour lines start 30 minutes right of the first hour line, at (20 + 75) dip.
		int lineHalfOffset = getDip((int) (timeOffset + 30 * eventZoom));

		Bitmap lineBm = Bitmap.createBitmap(hourLineWidth, scheduleHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(lineBm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.gsHourLine));
		paint.setStyle(Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

		// One dashed bitmap, 10 on and 10 off, is drawn once and shared by every half-hour line
		// view.
		for (int i = 0; i < hourLineWidth; i++)
			canvas.drawLine(i, 0, i, scheduleHeight, paint);

		// A solid line is added at each hour from start to end and a dashed one half an hour after
		// each of them except end - 1; adding at index 0 puts later lines under earlier ones.
		for (int i = start; i <= end; i++) {

			ImageView line = new ImageView(this);
			line.setBackgroundColor(getResources().getColor(R.color.gsHourLine));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.width = hourLineWidth;
			lp.height = scheduleHeight;
			lp.leftMargin = lineOffset;
			line.setLayoutParams(lp);
			scheduleLinesLayout.addView(line, 0);

			lineOffset = lineOffset + hourWidth;

			if (i != end - 1) {
				line = new ImageView(this);
				line.setImageBitmap(lineBm);

				lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp.width = hourLineWidth;
				lp.height = scheduleHeight;
				lp.leftMargin = lineHalfOffset;
				line.setLayoutParams(lp);
				scheduleLinesLayout.addView(line, 0);

				lineHalfOffset = lineHalfOffset + hourWidth;
			}
		}

		scheduleLinesLayout.post(new Runnable() {

			@Override
			public void run() {
				GraphicalSchedule.this.scheduleLinesLayout.invalidate();
				GraphicalSchedule.this.scheduleLinesLayout.requestLayout();
			}

		});
	}

	private int getNbrOfDays() {
		Date date1 = null;
		Date date2 = null;
		int diff = 1;

		try {
			// Counts both ends: a start and end three days apart give 4; if either date fails to
			// parse the result stays 1.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date1 = dateFormat.parse(appState.getCL().getStartDate());
			date2 = dateFormat.parse(appState.getCL().getEndDate());

			// Rounded, so a day shortened by a clock change still counts.
			diff = (int) Math.round((date2.getTime() - date1.getTime()) / 86400000.0) + 1;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return diff;
	}

	private void searchButtonOnClick(View v) {
		this.onSearchRequested();
	}

	private void graphicalScheduleButtonOnClick() {
		onBackPressed();
	}

	private void pdfOverviewButtonOnClick() {
		// Clearing the flag keeps the splash from showing when the user comes back from the PDF
		// viewer.
		shouldShowSplash = false;
		appState.openPDF(overviewFile, GraphicalSchedule.this);
	}

	public void filterButtonOnClick() {
		// Sends all category names and the current selection; onActivityResult picks up the new
		// selection when the result code is 100.
		Intent intent = new Intent(GraphicalSchedule.this, FilterListView.class);
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		// listType goes with the search as app data.
		appData.putSerializable("listType", listType);
		this.startSearch(null, false, appData, false);

		return true;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// The animated path returns currentDay to the caller through flip; the plain path returns
		// no result.
		if (noAnimationOnBack) {
			this.finish();
		} else {
			flip();

			overridePendingTransition(R.anim.groove_to_middle,
					R.anim.shrink_to_middle);
		}
	}

	private void flip() {
		Intent intent = new Intent();
		intent.putExtra(CURRENT_DAY, currentDay);
		setResult(GRAPHICAL_SCHEDULE_RESULT, intent);

		this.finish();
	}

	/**
	 * Tints the icon while pressed and restores the white filter on release or cancel. Returning false lets
	 * the click listeners still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the three ImageButtons wired in onCreate use this listener, so the cast holds.
		ImageView image = (ImageView) v;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			image.getDrawable()
					.setColorFilter(
							getResources().getColor(R.color.starSelected),
							PorterDuff.Mode.SRC_ATOP);
			image.invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			image.getDrawable().setColorFilter(lc);
			image.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked; result code 100 alone brings in the new selection.
		if (resultCode == 100) {
			HashSet<String> filtersSelected = (HashSet<String>) data.getExtras()
					.get("selected");
			setSelectedCategories(filtersSelected);
		}
	}

	public void setSelectedCategories(HashSet<String> filterSelected) {
		// fillEvents reloads filtersSelected from the application state through
		// calculateStartEndTimesAndFilter, so the drawn grid uses the set held there.
		this.filtersSelected = filterSelected;
		fillEvents(currentDay);
	}

}
