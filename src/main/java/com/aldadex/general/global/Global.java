/*
 * Holds the app-wide state in one Application object. Configuration, schedule, exhibitor, map,
 * form and about lists load lazily: a getter calls PlistHelper.parseFile and then checks its field
 * again, so several list getters return an empty list when parsing leaves the field null. User
 * data (favorites, notes, updated-item IDs, unconference flags, quiz answers) is stored as
 * Java-serialized objects in files under getStoragePath(); each is cached in a field after its
 * first read and rewritten whole after each change. Image helpers try a downloaded file, then a
 * bundled resource whose name comes from convertFromiOS, then a default, and queue a DownloadJob
 * for the same location. Nearly every method is synchronized on this instance, so lazy loads and
 * read-modify-write file updates run one at a time.
 */
package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.clickCounter.ClickCounter;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.reminderService.Helper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Global extends Application {
	/**
	 * Selectors for the typeOfScaling argument of getBitmapFromStringWithoutDefaultAndScaleDown;
	 * any other value leaves the sample size at 1.
	 */
	public static final int MAX = 0;
	public static final int MIN = 1;
	/**
	 * Used both as the SharedPreferences file name and as the boolean key inside it, which keeps
	 * the reminder opt-in apart from the project-named preferences.
	 */
	public static final String USE_LOCAL_PUSH = "use_local_push";
	/**
	 * Every room from map_info.plist, filled through setMapRoomList during parsing; getMapRoomList
	 * hands out filtered copies rather than this list.
	 */
	private ArrayList<MapRoomObject> mapRoomList;
	private ArrayList<MapObject> mapList;
	private HashSet<String> mapRoomIds;
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private ArrayList<MyEventObject> myEventList;
	private ArrayList<ExhibitorObject> humorFoodList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	/**
	 * IDs of exhibitors whose data changed since the user last looked; loaded from
	 * updatedExhibitorIDs.txt on first access, grown and pruned by checkExhibitorFavorites, shrunk
	 * by removeUpdatedFromExhibitors.
	 */
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	private ArrayList<PdfObject> abstractList;
	/**
	 * Schedule item IDs flagged as updated; persisted in updatedSchemeIDs.txt and kept in step
	 * with abstractList by checkScheduleFavorites.
	 */
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> exhibitorQuizCompanyIds;
	private ArrayList<Note> noteList;
	private ArrayList<NameObject> authorsFavoriteList;
	/**
	 * Attender favorites keyed by the attender list file name, so each attender list keeps its own
	 * favorite set inside one serialized map.
	 */
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	/**
	 * Maps an unconference ID to the flag passed to addUploadToUnconference; null until first
	 * loaded from notUploadedUnconferenceMap.txt.
	 */
	private HashMap<String, Boolean> notUploadedUnconferenceMap;
	private HashMap<String, Integer> unconferenceMap;
	/**
	 * Parsed attender lists keyed by file name; unlike the other caches it is created eagerly, so
	 * lookups miss per key instead of on a null field.
	 */
	private HashMap<String, ArrayList<NameObject>> attendersList = new HashMap<String, ArrayList<NameObject>>();
	private boolean backgroundThreadRunning;
	private long latestPause;
	public double screenInches;
	private ListType searchType;
	private ClickCounter clickCounter;
	private double xdpi;
	private int widthPixels;
	private int heightPixels;
	private double density;
	private Date startDate;
	private Date endDate;
	public boolean isLargeScreen;
	public boolean isMiniScreen;
	private int tabBarHeight;
	private HomeConfig hc;
	private ConfigList cl;
	private JobManager jobManager;
	public final boolean downloadsOff = false;
	private BadgeListener badgeListener;

	private Drawable star;
	private Drawable disclosure;
	private Drawable questionMark;
	private Drawable starExtra;

	private Drawable starSelected;
	private Drawable questionMarkSelected;

	private ArrayList<FormSectionObject> formList;
	private boolean hasColoredButtons;

	/**
	 * Favorite schedule items wrapped in Holder entries; removing a favorite marks its entry not
	 * added and stamps the time instead of deleting it, so the list can hold inactive entries.
	 */
	private ArrayList<Holder> favoritesList;

	private Bitmap map;
	private Bitmap defaultLogo;
	private String projectName;

	private boolean shouldStartUploadThread = true;
	public boolean running = true;
	private long splashTime = 10000L;

	/**
	 * Test-and-clear under the instance lock: the first caller gets true and flips the flag, so
	 * only one caller per process starts the upload thread. Nothing in this class sets the flag
	 * back to true.
	 */
	public synchronized boolean shouldStartUploadThread() {
		boolean ret = false;
		if (shouldStartUploadThread) {
			shouldStartUploadThread = false;
			ret = true;
		}
		return ret;
	}

	/**
	 * Routes the job queue's log output to Log under the tag JOBS. Debug logging is reported as
	 * enabled, so every debug message is formatted and written.
	 */
	private final static class FakeCustomLogger implements CustomLogger {
		private static final String TAG = "JOBS";

		@Override
		public boolean isDebugEnabled() {
			return true;
		}

		@Override
		public void d(String text, Object... args) {
			Log.d(TAG, String.format(text, args));
		}

		@Override
		public void e(Throwable t, String text, Object... args) {
			Log.e(TAG, String.format(text, args), t);
		}

		@Override
		public void e(String text, Object... args) {
			Log.e(TAG, String.format(text, args));
		}
	}

	private void configureJobManager() {
		// Heap limit in whole megabytes, e.g. a 48 MB limit gives 48 and takes the low-memory
		// branch below, leaving one consumer and load factor 1.
		Runtime rt = Runtime.getRuntime();
		long maxMem = rt.maxMemory() / 1024 / 1024;

		int minConsumerCount = 1;// always keep at least one consumer alive
		int maxConsumerCount = 3;// up to 3 consumers at a time
		int loadFactor = 2;
		// low-memory devices get a single consumer
		if (maxMem <= 50) {
			maxConsumerCount = 1;
			loadFactor = 1;
		}

		// Consumers idle longer than the keep-alive shut down, but minConsumerCount keeps one
		// alive for new jobs.
		Configuration configuration = new Configuration.Builder(this)
				.customLogger(new FakeCustomLogger())
				.minConsumerCount(minConsumerCount)
				.maxConsumerCount(maxConsumerCount)
				.loadFactor(loadFactor)
				.consumerKeepAlive(120)// wait 2 minutes
				.build();
		jobManager = new JobManager(this, configuration);
	}

	/**
	 * Builds the manager on first use. The add*Job methods repeat the same null check because any
	 * of them may be the first call in the process.
	 */
	public synchronized JobManager getJobManager() {
		if (jobManager == null) {
			configureJobManager();
		}
		return jobManager;
	}

	public synchronized void addDownloadJob(String filename) {
		if (jobManager == null) {
			configureJobManager();
		}
		jobManager.addJob(new DownloadJob(filename, this));
	}

	public synchronized void addDownloadJob(String filename, boolean forced) {
		if (jobManager == null) {
			configureJobManager();
		}
		jobManager.addJob(new DownloadJob(filename, forced, this));
	}

	public synchronized void addParseJob(String filename) {
		if (jobManager == null) {
			configureJobManager();
		}
		jobManager.addJob(new ParseJob(filename, this));
	}

	public synchronized long getSplashTime() {
		return splashTime;
	}

	/**
	 * Root folder for downloaded and serialized files: the app files directory plus the
	 * project_name string. The helpers below only resolve names against it and do not create it.
	 */
	public synchronized String getStoragePath() {
		return getBaseContext().getFilesDir().getAbsolutePath() + "/"
				+ getString(R.string.project_name);
	}

	/**
	 * Opening truncates an existing file. A FileNotFoundException is thrown when the file cannot
	 * be created, for example when the storage folder does not exist yet.
	 */
	public synchronized FileOutputStream getFileOutputStream(String name)
			throws FileNotFoundException {
		return new FileOutputStream(getStoragePath() + "/"
				+ name);
	}

	public synchronized FileInputStream getFileInputStream(String name)
			throws FileNotFoundException {
		return new FileInputStream(getStoragePath() + "/" + name);
	}

	public synchronized File getFile(String filename)
			throws FileNotFoundException {
		System.out.println("Filename: " + filename);
		return new File(getStoragePath(), filename);
	}

	/**
	 * Picks the asset-name key whose reference width/height ratio is nearest the screen ratio. The
	 * height comes from getScreenPixelsY and so excludes the status bar. Example: 1080 by 1776
	 * gives 0.608, which equals 1080/1776 exactly (distance 0), while 640/1136 is 0.563 and
	 * 640/960 is 0.667, so "1080" wins.
	 */
	public synchronized String getIOSName() {
		double x = getScreenPixelsX();
		double y = getScreenPixelsY();
		System.out.println("ScreenPixels: " + x + ", " + y);
		double iphone = 640, iphone5 = 640, ipad = 1536, iphone6 = 1080, YIP = 960, YI5 = 1136, YIPAD = 2008, Y1080 = 1776;

		double distIphone = Math.abs(x / y - iphone / YIP);
		double distIphone5 = Math.abs(x / y - iphone5 / YI5);
		double distIpad = Math.abs(x / y - ipad / YIPAD);
		double dist1080 = Math.abs(x / y - iphone6 / Y1080);

		System.out.println("distIphone: " + distIphone + ", distIphone5: "
				+ distIphone5 + ", distIpad: " + distIpad + ", dist1080: "
				+ dist1080);

		String filname = "iphone";
		// The later tests override earlier choices, and "1080" must beat all three others. On a
		// tie the earlier key stays.
		if (distIphone5 < distIphone) {
			filname = "iphone5";
		}
		if (distIpad < distIphone && distIpad < distIphone5) {
			filname = "ipad";
		}
		if (dist1080 < distIpad && dist1080 < distIphone
				&& dist1080 < distIphone5) {
			filname = "1080";
		}
		System.out.println("dist Chosen filname: " + filname);
		return filname;
	}

	/**
	 * The preference file named after the project holds form answers; other settings live in their
	 * own files, such as "form_uploads", USE_LOCAL_PUSH and the first-favorite flag.
	 */
	public synchronized SharedPreferences getSharedPreferences() {
		return this.getSharedPreferences(getProjectName(), MODE_PRIVATE);
	}

	/**
	 * Opens a PDF in the viewer activity, passing the absolute path as the intent data. If the
	 * file is absent it looks for a bundled raw resource of the same name, copies it to the target
	 * path and then opens that copy, so later calls take the fast branch. Without a resource, or
	 * if the copy fails, a toast asking for a restart with internet is shown instead.
	 */
	public void openPDF(File f, Activity a) {
		System.out.println("Filepath: " + f.getAbsolutePath() + ", filename: "
				+ f.getName());

		Uri path = null;
		if (f.exists()) {
			path = Uri.parse(f.getAbsolutePath());
			Intent myIntent = new Intent(this, MuPDFActivity.class);
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setData(path);
			a.startActivity(myIntent);
		} else {
			String filename = f.getName();
			if (filename.length() > 0) {
				// Resource names cannot start with a digit, so bundled files are looked up with an
				// "about_" prefix: "3.pdf" becomes "about_3.pdf" and then resource name "about_3".
				if (Character.isDigit(filename.charAt(0))) {
					filename = "about_" + filename;
				}
			}
			int drawableResourceId = getResourceIDFromRaw(filename);
			System.out.println("Filename: " + filename);
			System.out.println("drawableResourceId: " + drawableResourceId);
			if (drawableResourceId != 0) {
				try {
					InputStream in = this.getResources().openRawResource(
							drawableResourceId);
					// The copy goes to the file's original path, not the prefixed name, so the
					// existence check above succeeds next time.
					OutputStream out = new FileOutputStream(f);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
					path = Uri.parse(f.getAbsolutePath());
					Intent myIntent = new Intent(this, MuPDFActivity.class);
					myIntent.setAction(Intent.ACTION_VIEW);
					myIntent.setData(path);
					a.startActivity(myIntent);
				} catch (IOException e) {
					Toast.makeText(a, R.string.restart_with_internet,
							Toast.LENGTH_LONG).show();
					return;

				}
			} else {
				Toast.makeText(a, R.string.restart_with_internet,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Keeps only the last path segment of the presentation's filename and resolves it in storage,
	 * e.g. "/docs/talk.pdf" gives storage/talk.pdf. A name without a slash is used whole, since
	 * lastIndexOf returns -1. An empty filename gives null.
	 */
	public File getPresentation(Presentation pres) {
		return pres.getFilename().length() > 0 ? new File(getStoragePath(),
				pres.getFilename().substring(
						pres.getFilename().lastIndexOf("/") + 1)) : null;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
	 * closes both.
	 */
	public void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void openBrowser(String url, Activity a) {

		Intent i = new Intent(Intent.ACTION_VIEW);

		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		i.setData(Uri.parse(url));

		a.startActivity(i);
	}

	/**
	 * The text is sent both as body and subject. The chooser lets the user pick the target app on
	 * each share.
	 */
	public void share(String title, String text, Activity a) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, text);

        a.startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	/**
	 * Shows the reminder opt-in dialog at most once: the flag defaults to true and is cleared
	 * right after show(), not inside the buttons, so dismissing the dialog still counts as asked.
	 * When the configuration does not use internal push, the flag stays untouched and the question
	 * can appear later.
	 */
	public synchronized void checkIfFirstTimeFavourising(final Activity a) {
		SharedPreferences sp = getSharedPreferences(ScheduleListView.FIRST_SCHEDULE_FAVORITE,
				MODE_PRIVATE);

		boolean firstStart = sp.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true);

		// The preference file and its key share the same constant name.
		if (firstStart && getCL().isUseInternalPushForEvent()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(a);

			alert.setTitle(getString(R.string.use_local_push_title));
			alert.setMessage(getString(R.string.use_local_push_message));
			alert.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setUseLocalPush(true);
						}
					});

			alert.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setUseLocalPush(false);
						}
					});

			alert.show();
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
			edit.commit();
		}
	}

	/**
	 * Parses scheme.plist on first use. If the list is still missing, five placeholder items with
	 * schemeDetail 0 to 4 and a fixed notice title are returned, one per detail value. They are
	 * not stored, so the next call tries parsing again.
	 */
	public synchronized ArrayList<PdfObject> getAbstractList() {
		if (abstractList == null) {
			PlistHelper.parseFile("scheme.plist", "scheme.plist", this);
		}
		ArrayList<PdfObject> ret = null;
		if (abstractList == null) {
			ret = new ArrayList<PdfObject>();
			PdfObject f = new PdfObject();
			f.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			f.setSchemeDetail(0);
			ret.add(f);
			f = new PdfObject();
			f.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			f.setSchemeDetail(1);
			ret.add(f);
			f = new PdfObject();
			f.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			f.setSchemeDetail(2);
			ret.add(f);
			f = new PdfObject();
			f.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			f.setSchemeDetail(3);
			ret.add(f);
			f = new PdfObject();
			f.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			f.setSchemeDetail(4);
			ret.add(f);
		} else {
			ret = abstractList;
		}
		return ret;
	}

	/**
	 * Parses only when the map has no list for this file name, passing the fixed file name as the
	 * second argument. The result is whatever the parse stored under filename, which is null if
	 * nothing was stored for that key.
	 */
	public synchronized ArrayList<NameObject> getAttendersList(String filename) {
		if (this.attendersList.get(filename) == null) {
			PlistHelper
					.parseFile(filename, "deltagare.plist", this);
		}
		return this.attendersList == null ? new ArrayList<NameObject>()
				: this.attendersList.get(filename);
	}

	public synchronized void setAttendersList(String name,
			ArrayList<NameObject> attendersList) {
		this.attendersList.put(name, attendersList);
	}

	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> ids) {
		this.exhibitorQuizCompanyIds = ids;
	}

	/**
	 * The mapId "all" returns every room; any other ID keeps only rooms whose map ID matches. A
	 * new list is built on each call, so callers may change it without touching the cache. The
	 * result is empty when parsing failed.
	 */
	public synchronized ArrayList<MapRoomObject> getMapRoomList(String mapId) {
		if (mapRoomList == null) {
			PlistHelper.parseFile("map_info.plist",
					"map_info.plist", this);
		}
		ArrayList<MapRoomObject> list = null;
		if (mapRoomList != null) {
			list = new ArrayList<MapRoomObject>();
			for (MapRoomObject mro : mapRoomList) {
				if (mro.getMapId().equals(mapId) || mapId.equals("all")) {
					list.add(mro);
				}
			}
		} else {
			list = new ArrayList<MapRoomObject>();
		}
		return list;
	}

	public synchronized ArrayList<MapObject> getMapList() {
		if (mapList == null) {
			PlistHelper.parseFile("map_config.plist",
					"map_config.plist", this);
		}
		return mapList == null ? new ArrayList<MapObject>() : mapList;
	}

	/**
	 * Chooses the size passed to ImageHelper.createImage from the heap limit: 1000 when the limit
	 * is 50 MB or less, otherwise 2000. R.drawable.map is passed along with the file name.
	 */
	public synchronized Bitmap getMap(String mapFilename) {
		Runtime rt = Runtime.getRuntime();
		long maxMem = rt.maxMemory() / 1024 / 1024;

		Bitmap b = null;
		if (maxMem <= 50) {
			b = ImageHelper.createImage(mapFilename, R.drawable.map, 1000, this);
		} else {
			b = ImageHelper.createImage(mapFilename, R.drawable.map, 2000, this);
		}
		return b;
	}

	/**
	 * Not synchronized, unlike most accessors; the empty set is created on first read.
	 */
	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds == null) {
			mapRoomIds = new HashSet<String>();
		}
		return mapRoomIds;
	}

	public void setMapRoomIds(HashSet<String> mapRoomIds) {
		this.mapRoomIds = mapRoomIds;
	}

	public synchronized void setBitmap(Bitmap b) {
	}

	/**
	 * Drops the map bitmap reference and asks the VM to collect garbage.
	 */
	public synchronized void clearMapImage() {
		map = null;
		System.gc();
	}

	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {
		MapRoomObject m = new MapRoomObject();
		return m;
	}

	/**
	 * Matches the exhibitor's room against the room's full name and returns the first hit, or
	 * null. It reads the exhibitorList field directly, so the exhibitor list must already be
	 * loaded.
	 */
	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject mapObj) {
		for (ExhibitorObject exh : exhibitorList) {
			if (exh.getRoom().equals(mapObj.getRoomFull())) {
				return exh;
			}
		}
		return null;
	}

	public synchronized int[] getCoordinatesForRoom(String room) {
		int[] ret = new int[2];
		for (MapRoomObject m : mapRoomList) {
			if (m.getRoom().equals(room)) {
				return ret;
			}
		}
		ret[0] = -1000;
		ret[1] = -1000;
		return ret;
	}

	public synchronized void setAbstractList(ArrayList<PdfObject> al) {
		this.abstractList = al;
	}

	public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapList) {
		this.mapRoomList = mapList;
	}

	/**
	 * With a null url, form.plist is parsed once into this.formList and that cached list is
	 * returned, or an empty one if parsing failed. With a url, the first "/" is removed and the
	 * form is read from the stored file or, failing that, from the raw resource of the same name,
	 * and it is never cached. Example: "/event_form.plist" reads storage/event_form.plist, else
	 * raw resource event_form.
	 */
	public synchronized ArrayList<FormSectionObject> getFormList(String url) {
		ArrayList<FormSectionObject> retList = new ArrayList<FormSectionObject>();
		ArrayList<FormSectionObject> formList = retList;

		if (url == null && this.formList == null) {
			PlistHelper.parseFile("form.plist",
					"form.plist", this);
		}
		if (url == null && this.formList != null) {
			formList = this.formList;
		} else {
			if (url != null) {
				File f = new File(getStoragePath(), url.replaceFirst("/", ""));

				PListHandler pHandler = null;
				if (f.exists()) {
					pHandler = new PListHandler(f, this);
				} else {
					// fall back to the bundled raw resource
					int id = getResourceIDFromRaw(url.replaceFirst("/", ""));
					InputStream is2 = getResources().openRawResource(id);
					pHandler = new PListHandler(is2, this);
				}
				retList = pHandler.parseFormList();

			}

			if (retList == null) {
				retList = new ArrayList<FormSectionObject>();
			}
			formList = retList;
		}
		return formList;
	}

	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	/**
	 * Each answer gets its own key "form_answer_<formId>_<answerId>", e.g. form "7" and answer "2"
	 * give form_answer_7_2. commit() writes synchronously before returning.
	 */
	public synchronized void setFormAnswer(String formId, String answerId,
			String answer) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		String prefName = "form_answer_" + formId + "_" + answerId;

		editor.putString(prefName, answer);
		editor.commit();
	}

	/**
	 * An unanswered question reads as "", the same as an answer cleared to empty.
	 */
	public synchronized String getFormAnswer(String formId, String answerId) {
		SharedPreferences sp = getSharedPreferences();
		String prefName = "form_answer_" + formId + "_" + answerId;
		return sp.getString(prefName, "");
	}

	/**
	 * Toggles a schedule item in favorites. The probe Holder carries the pdf ID and a fresh time,
	 * so the lookup relies on Holder equality matching the stored entry for the same item. An
	 * absent or inactive entry is replaced by an active one; an active entry is switched off,
	 * keeping its slot with a new timestamp. The list is saved after either path.
	 */
	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf) {
		loadFavoritesList();
		Holder h0 = new Holder(pdf.getId(),
				System.currentTimeMillis(), true, pdf);
		int index = favoritesList.indexOf(h0);

		if (index == -1 || !favoritesList.get(index).isAdded()) {
			if (index != -1) {
				favoritesList.set(index, h0);
			} else {
				favoritesList.add(h0);
			}
			// The event reminder needs both the configuration switch and the user's opt-in. The
			// form reminder below only needs the form for this item not yet marked uploaded in
			// "form_uploads".
			if (getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
				Helper.addReminderPdf(this, pdf);
			}
			// Status check for event form
			SharedPreferences sp = getSharedPreferences("form_uploads",
					MODE_PRIVATE);
			boolean formUploaded = sp.getBoolean("form_uploaded_form_event_"
					+ pdf.getId(), false);
			if (!formUploaded) {
				Helper.addReminderPdfForm(this, pdf);
			}
		} else {
			// Switching off removes both reminders without checking settings, since removing one
			// that was never added has no effect on the visible result.
			Holder h = favoritesList.get(index);
			h.setAdded(false);
			h.setTime(System.currentTimeMillis());
			favoritesList.set(index, h);
			Helper.removeReminder(this, pdf);
			Helper.removeReminderForm(this, pdf);
		}

		writeFavoritesList();
	}

	/**
	 * Toggles an author favorite. The current file is read each time, starting from an empty list
	 * if reading fails. Membership comes from authorIsInAuthorList, which uses the cached list,
	 * and the edit is made on the file copy. The cache is then replaced with that copy and written
	 * back; write errors are logged or ignored.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addOrDeleteNameObjectToAuthorFavorites(NameObject no) {
		String fn = "authorFavorites.txt";
		ArrayList<NameObject> localFavoritesList = new ArrayList<NameObject>();
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<NameObject>) in.readObject();
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		if (authorIsInAuthorList(no)) {
			localFavoritesList.remove(no);
		} else {
			localFavoritesList.add(no);
		}

		this.authorsFavoriteList = localFavoritesList;

		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Same toggle as for authors, but on the per-file list inside the attender favorites map. A
	 * file name with no list yet gets a new one, which is stored back under that key before the
	 * map is saved.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addOrDeleteNameObjectToAttenderFavorites(
			NameObject no, String filename) {
		System.out.println("addOrDeleteNameObjectToAttenderFavorites(): "
				+ filename);
		String fn = "attenderFavorites.txt";
		HashMap<String, ArrayList<NameObject>> localFavoritesMap = new HashMap<String, ArrayList<NameObject>>();
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesMap = (HashMap<String, ArrayList<NameObject>>) in
					.readObject();
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		ArrayList<NameObject> list = localFavoritesMap.get(filename);
		if (list == null) {
			list = new ArrayList<NameObject>();
		}
		if (attenderIsInAttenderList(no, filename)) {
			list.remove(no);
		} else {
			list.add(no);
		}
		localFavoritesMap.put(filename, list);
		this.attendersFavoriteMap = localFavoritesMap;

		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(this.attendersFavoriteMap);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Toggles an exhibitor favorite with the same read, decide via the cache, edit the file copy,
	 * replace cache and write sequence as the author version.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(
			ExhibitorObject eo) {
		String fn = "exhibitorsFavorites.txt";
		ArrayList<ExhibitorObject> localFavoritesList = new ArrayList<ExhibitorObject>();
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		if (exhibitorIsInFavorites(eo)) {
			localFavoritesList.remove(eo);
		} else {
			localFavoritesList.add(eo);
		}

		this.exhibitorFavoritesList = localFavoritesList;

		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Saves or deletes a note matched by Note equality. An existing note with empty text is
	 * deleted. Non-empty text replaces it by remove then add, which moves the edited note to the
	 * end of the list. A new note with empty text is not stored at all.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addOrDeleteNoteToNoteList(Note note) {
		String fn = "notes.txt";

		ArrayList<Note> localNoteList = new ArrayList<Note>();
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localNoteList = (ArrayList<Note>) in.readObject();
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		if (localNoteList.contains(note)) {
			if (note.getNoteText().equals("")) {
				localNoteList.remove(note);
			} else {
				localNoteList.remove(note);
				localNoteList.add(note);
			}
		} else {
			if (!note.getNoteText().equals("")) {
				localNoteList.add(note);
			}
		}

		this.noteList = localNoteList;

		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(noteList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * On first use the map is read from disk; if reading fails, the empty map created just before
	 * stays in place. The flag for this unconference ID is then stored and the whole map written
	 * back.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addUploadToUnconference(String unconferenceId,
			boolean hasNotRegistered) {
		String fn = "notUploadedUnconferenceMap.txt";

		if (this.notUploadedUnconferenceMap == null) {
			this.notUploadedUnconferenceMap = new HashMap<String, Boolean>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				this.notUploadedUnconferenceMap = (HashMap<String, Boolean>) in
						.readObject();
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		this.notUploadedUnconferenceMap.put(unconferenceId, hasNotRegistered);

		Iterator<String> it = notUploadedUnconferenceMap.keySet().iterator();
		while (it.hasNext()) {
			String s = it.next();

			try {
				FileOutputStream fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(this.notUploadedUnconferenceMap);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Reading failures leave an empty map here too, so removing from a missing file still writes
	 * an empty map to disk.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void removeUploadToUnconference(String unconferenceId) {
		String fn = "notUploadedUnconferenceMap.txt";

		if (this.notUploadedUnconferenceMap == null) {
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				this.notUploadedUnconferenceMap = (HashMap<String, Boolean>) in
						.readObject();
				in.close();
			} catch (IOException e1) {
				this.notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				this.notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e1.printStackTrace();
			}
		}
		this.notUploadedUnconferenceMap.remove(unconferenceId);

		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(this.notUploadedUnconferenceMap);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Unlike the add and remove methods, a failed first read leaves the field null, so callers
	 * must accept a null map.
	 */
	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference() {
		String fn = "notUploadedUnconferenceMap.txt";

		if (this.notUploadedUnconferenceMap == null) {
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				this.notUploadedUnconferenceMap = (HashMap<String, Boolean>) in
						.readObject();
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		return this.notUploadedUnconferenceMap;
	}

	/**
	 * True only for an entry that exists and is still marked added; entries switched off by
	 * addOrDeletePdfToFavorites count as not favorites.
	 */
	public synchronized boolean pdfIsInFavorites(PdfObject pdf) {
		loadFavoritesList();
		int index = favoritesList.indexOf(pdf);
		return index == -1 ? false : favoritesList.get(index).isAdded();
	}

	/**
	 * Loads the exhibitor favorites once; a missing or unreadable file leaves an empty list, so
	 * later calls do not retry the disk.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject eo) {
		if (exhibitorFavoritesList == null) {
			String fn = "exhibitorsFavorites.txt";
			exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in
						.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return exhibitorFavoritesList.contains(eo);
	}

	@SuppressWarnings("unchecked")
	public synchronized boolean noteIsInNotes(Note note) {
		if (noteList == null) {
			String fn = "notes.txt";
			noteList = new ArrayList<Note>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in
						.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return noteList.contains(note);
	}

	/**
	 * The probe Note with empty text serves only for the equality lookup. The stored instance,
	 * with its real text, is returned, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdf) {
		if (noteList == null) {
			String fn = "notes.txt";
			noteList = new ArrayList<Note>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in
						.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		Note note = new Note(pdf, "");
		int index = noteList.indexOf(note);
		return index == -1 ? null : noteList.get(index);
	}

	@SuppressWarnings("unchecked")
	public synchronized Note getNoteFromNoteListWithNO(NameObject no) {
		if (noteList == null) {
			String fn = "notes.txt";
			noteList = new ArrayList<Note>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in
						.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		Note note = new Note(no, "");
		int index = noteList.indexOf(note);
		return index == -1 ? null : noteList.get(index);
	}

	@SuppressWarnings("unchecked")
	public synchronized Note getNoteFromNoteListWithExhibitor(
			ExhibitorObject eo) {
		if (noteList == null) {
			String fn = "notes.txt";
			noteList = new ArrayList<Note>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in
						.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		Note note = new Note(eo, "");
		int index = noteList.indexOf(note);
		return index == -1 ? null : noteList.get(index);
	}

	/**
	 * Loads favorites.txt once per process. Any read failure leaves an empty list, so
	 * favoritesList is non-null after this call.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void loadFavoritesList() {
		if (favoritesList == null) {
			String fn = "favorites.txt";
			ArrayList<Holder> localFavoritesList = new ArrayList<Holder>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				Object obj = in.readObject();

				if (obj.getClass().equals(localFavoritesList.getClass())) {
					localFavoritesList = (ArrayList<Holder>) obj;
				} else {
					// older format: a plain list of PdfObjects
					ArrayList<PdfObject> list = (ArrayList<PdfObject>) obj;
					for (int i = 0; i < list.size(); i++) {
						PdfObject pdf = list.get(i);
						Holder h = new Holder(pdf.getId(),
								System.currentTimeMillis(), true, pdf);
						localFavoritesList.add(h);
					}
				}
				in.close();
				favoritesList = localFavoritesList;
			} catch (IOException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Overwrites favorites.txt with the whole list, inactive entries included, so their timestamps
	 * survive restarts.
	 */
	private synchronized void writeFavoritesList() {
		try {
			String fn = "favorites.txt";
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(favoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a new list of the items whose entries are still active, in stored order. Changing it
	 * does not affect favorites.
	 */
	public synchronized ArrayList<PdfObject> getFavoritesList() {

		loadFavoritesList();
		ArrayList<PdfObject> ret = new ArrayList<PdfObject>();

		for (Holder h : favoritesList) {
			if (h.isAdded()) {
				ret.add(h.getPdfObject());
			}
		}
		return ret;
	}

	/**
	 * Returns the cached list itself, so changes by the caller also change the in-memory favorites
	 * until the next toggle reloads from disk.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<NameObject> getAuthorFavoritesList() {
		if (this.authorsFavoriteList == null) {
			String fn = "authorFavorites.txt";
			this.authorsFavoriteList = new ArrayList<NameObject>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in
						.readObject();
				in.close();
				this.authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return this.authorsFavoriteList;
		} else {
			return this.authorsFavoriteList;
		}

	}

	/**
	 * A file name with no favorites yields a new empty list that is not stored in the map.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<NameObject> getAttenderFavoritesList(
			String filename) {
		if (this.attendersFavoriteMap == null) {
			String fn = "attenderFavorites.txt";
			this.attendersFavoriteMap = new HashMap<String, ArrayList<NameObject>>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				this.attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) in
						.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		ArrayList<NameObject> list = this.attendersFavoriteMap.get(filename);
		if (list == null) {
			list = new ArrayList<NameObject>();
		}
		return list;
	}

	/**
	 * After loading, a general note built from "-1" and the localized note_general title is added
	 * to the cached list if missing. It is not written to disk here, and addOrDeleteNoteToNoteList
	 * replaces the cache with the file contents, so the next call here adds it again.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Note> getNoteList() {

		if (noteList == null) {
			String fn = "notes.txt";
			noteList = new ArrayList<Note>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in
						.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		Note generalNote = new Note("-1", "", getString(R.string.note_general));

		if (!noteList.contains(generalNote)) {
			noteList.add(generalNote);
		}
		return noteList;
	}

	/**
	 * Loads the set once, or starts an empty one on failure. The live set is returned and is
	 * shared with checkScheduleFavorites and removeUpdatedFromSchedule.
	 */
	@SuppressWarnings("unchecked")
	public synchronized HashSet<Integer> getUpdatedSchemeIDs() {
		if (this.updatedSchemeIDs == null) {
			String fn = "updatedSchemeIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<Integer> localIDs = (HashSet<Integer>) in
						.readObject();
				in.close();
				this.updatedSchemeIDs = localIDs;
			} catch (IOException e) {
				this.updatedSchemeIDs = new HashSet<Integer>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				this.updatedSchemeIDs = new HashSet<Integer>();
				e.printStackTrace();
			}
			return this.updatedSchemeIDs;
		} else {
			return this.updatedSchemeIDs;
		}

	}

	@SuppressWarnings("unchecked")
	public synchronized HashSet<Integer> getUpdatedAuthorIDs() {
		if (this.updatedAuthorIDs == null) {
			String fn = "updatedAuthorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<Integer> localIDs = (HashSet<Integer>) in
						.readObject();
				in.close();
				this.updatedAuthorIDs = localIDs;
			} catch (IOException e) {
				this.updatedAuthorIDs = new HashSet<Integer>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				this.updatedAuthorIDs = new HashSet<Integer>();
				e.printStackTrace();
			}
			return this.updatedAuthorIDs;
		} else {
			return this.updatedAuthorIDs;
		}

	}

	@SuppressWarnings("unchecked")
	public synchronized HashSet<String> getUpdatedExhibitorIDs() {
		if (this.updatedExhibitorIDs == null) {
			String fn = "updatedExhibitorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<String> localIDs = (HashSet<String>) in
						.readObject();
				in.close();
				this.updatedExhibitorIDs = localIDs;
			} catch (IOException e) {
				e.printStackTrace();
				this.updatedExhibitorIDs = new HashSet<String>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				this.updatedExhibitorIDs = new HashSet<String>();
			}
			return this.updatedExhibitorIDs;
		} else {
			return this.updatedExhibitorIDs;
		}

	}

	@SuppressWarnings("unchecked")
	public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
		if (this.updatedExhibitorIDsWithLogo == null) {
			String fn = "updatedExhibitorIDsWithLogo.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<String> localIDs = (HashSet<String>) in
						.readObject();
				in.close();
				this.updatedExhibitorIDsWithLogo = localIDs;
			} catch (IOException e) {
				e.printStackTrace();
				this.updatedExhibitorIDsWithLogo = new HashSet<String>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				this.updatedExhibitorIDsWithLogo = new HashSet<String>();
			}
			return this.updatedExhibitorIDsWithLogo;
		} else {
			return this.updatedExhibitorIDsWithLogo;
		}

	}

	/**
	 * Loads the author favorites once, empty on failure, and answers by list equality.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean authorIsInAuthorList(NameObject no) {
		if (authorsFavoriteList == null) {
			String fn = "authorFavorites.txt";
			authorsFavoriteList = new ArrayList<NameObject>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in
						.readObject();
				in.close();
				authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return authorsFavoriteList.contains(no);
	}

	/**
	 * An attender list with no favorites answers false without creating an entry.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean attenderIsInAttenderList(NameObject no,
			String filename) {
		if (attendersFavoriteMap == null) {
			String fn = "attenderFavorites.txt";
			attendersFavoriteMap = new HashMap<String, ArrayList<NameObject>>();
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) in
						.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		ArrayList<NameObject> list = attendersFavoriteMap.get(filename);
		return list == null ? false : list.contains(no);

	}

	/**
	 * Builds all tinted icons at once. LightingColorFilter with multiply 0 and add c zeroes each
	 * pixel's colour and adds c, keeping alpha, so each icon becomes a flat shape in colour c.
	 * mutate() gives each copy its own state, so the filter does not affect other drawables from
	 * the same resource; most icons are given 50 by 50 bounds.
	 */
	public synchronized void loadFavoriteStarsAndDisclosure() {
		int c = getResources().getColor(R.color.starNormal);
		LightingColorFilter lc = new LightingColorFilter(0x000000, c);

		Drawable temp = getResources().getDrawable(R.drawable.favorites_icon);
		star = temp.getConstantState().newDrawable().mutate();
		star.setColorFilter(lc);
		star.setBounds(0, 0, 50, 50);

		starExtra = getResources().getDrawable(R.drawable.favorites_icon)
				.getConstantState().newDrawable().mutate();
		starExtra.setColorFilter(lc);
		starExtra.setBounds(0, 0, 50, 50);

		temp = getResources().getDrawable(R.drawable.disclosure_indicator);
		temp.setColorFilter(lc);
		disclosure = temp.getConstantState().newDrawable();
		disclosure.setColorFilter(lc);

		questionMark = getResources()
				.getDrawable(R.drawable.question_mark_icon).getConstantState()
				.newDrawable().mutate();
		questionMark.setColorFilter(lc);
		questionMark.setBounds(0, 0, 50, 50);

		// Selected icons use the starSelected colour; the two filters differ only in the colour
		// added.
		c = getResources().getColor(R.color.starSelected);
		lc = new LightingColorFilter(0x000000, c);

		starSelected = getResources()
				.getDrawable(R.drawable.favoritesfill_icon).getConstantState()
				.newDrawable().mutate();
		starSelected.setColorFilter(lc);
		starSelected.setBounds(0, 0, 50, 50);

		questionMarkSelected = getResources()
				.getDrawable(R.drawable.question_mark_icon_selected)
				.getConstantState().newDrawable().mutate();
		questionMarkSelected.setColorFilter(lc);
		questionMarkSelected.setBounds(0, 0, 50, 50);
	}

	/**
	 * Lazy version of the star built above, for callers that did not run
	 * loadFavoriteStarsAndDisclosure. These icon getters are not synchronized, so two threads may
	 * each build an icon and the last one is kept.
	 */
	public Drawable getStar() {
		if (star == null) {
			int c = getResources().getColor(R.color.starNormal);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.favorites_icon);
			star = temp.getConstantState().newDrawable().mutate();
			star.setColorFilter(lc);
			star.setBounds(0, 0, 50, 50);
		}
		return star;
	}

	/**
	 * The disclosure copy is not mutated and gets no bounds, so its size comes from whoever draws
	 * it.
	 */
	public Drawable getDisclosure() {
		if (disclosure == null) {
			int c = getResources().getColor(R.color.starNormal);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.disclosure_indicator);
			disclosure = temp.getConstantState().newDrawable();
			disclosure.setColorFilter(lc);
		}
		return disclosure;
	}

	public Drawable getQuestionMark() {
		if (questionMark == null) {
			int c = getResources().getColor(R.color.starNormal);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.question_mark_icon);
			questionMark = temp.getConstantState().newDrawable().mutate();
			questionMark.setColorFilter(lc);
			questionMark.setBounds(0, 0, 50, 50);
		}
		return questionMark;
	}

	public Drawable getStarSelected() {
		if (starSelected == null) {
			int c = getResources().getColor(R.color.starSelected);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.favoritesfill_icon);
			starSelected = temp.getConstantState().newDrawable().mutate();
			starSelected.setColorFilter(lc);
			starSelected.setBounds(0, 0, 50, 50);
		}
		return starSelected;
	}

	/**
	 * Built from the unfilled star, tinted with the selected colour.
	 */
	public Drawable getStarExtra() {
		if (starExtra == null) {
			int c = getResources().getColor(R.color.starSelected);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.favorites_icon);
			starExtra = temp.getConstantState().newDrawable().mutate();
			starExtra.setColorFilter(lc);
			starExtra.setBounds(0, 0, 50, 50);
		}
		return starExtra;
	}

	public Drawable getQuestionMarkSelected() {
		if (questionMarkSelected == null) {
			int c = getResources().getColor(R.color.starSelected);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable temp = getResources().getDrawable(
					R.drawable.question_mark_icon_selected);
			questionMarkSelected = temp.getConstantState().newDrawable()
					.mutate();
			questionMarkSelected.setColorFilter(lc);
			questionMarkSelected.setBounds(0, 0, 50, 50);
		}
		return questionMarkSelected;
	}

	/**
	 * Runs at most once per process thanks to hasColoredButtons. The tinted drawables are not
	 * kept.
	 */
	public synchronized void colorButtons() {
		if (!hasColoredButtons) {
			int c = getResources().getColor(R.color.defaultIcon);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);

			Drawable d = getResources().getDrawable(R.drawable.info_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.schedule_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.author_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.notes_icon);
			d.setColorFilter(lc);
			hasColoredButtons = true;
		}

	}

	/**
	 * Goes through getMapRoomList("all") so the room list loads if needed. The first room whose ID
	 * equals the exhibitor's room ID is returned, or null.
	 */
	public synchronized MapRoomObject getMapObjectFromExhibitor(
			ExhibitorObject eo) {
		for (MapRoomObject m : getMapRoomList("all")) {
			if (m.getId().equals(eo.getRoomId())) {
				return m;
			}
		}
		return null;
	}

	public synchronized MapRoomObject getMapRoomObjectFromId(String roomId) {
		for (MapRoomObject m : getMapRoomList("all")) {
			if (m.getId().equals(roomId)) {
				return m;
			}
		}
		return null;
	}

	public synchronized MapRoomObject getMapRoomObjectFromRoom(String room) {
		for (MapRoomObject m : getMapRoomList("all")) {
			if (m.getRoomFull().equals(room)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Finds the map a room belongs to by comparing map IDs; getMapList loads the maps if needed.
	 */
	public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mro) {
		for (MapObject mo : getMapList()) {
			if (mo.getId().equals(mro.getMapId())) {
				return mo;
			}
		}
		return null;
	}

	public synchronized void setMapList(ArrayList<MapObject> mapList) {
		this.mapList = mapList;
	}

	public synchronized ArrayList<ExhibitorObject> getExhibitorList() {
		if (exhibitorList == null) {
			PlistHelper.parseFile("exhibitors.plist",
					"exhibitors.plist", this);
		}
		return exhibitorList == null ? new ArrayList<ExhibitorObject>()
				: exhibitorList;
	}

	public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
		this.exhibitorList = exhibitorList;
	}

	/**
	 * Stores the parsed about list and appends synthetic entries that consumers recognise by type:
	 * "useExhibitorQuiz" when the quiz is enabled and "SETTINGS" when internal push is enabled.
	 * The passed list itself is changed.
	 */
	public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList) {
		this.aboutInfoList = aboutInfoList;

		if (getCL().isUseExhibitorQuiz()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setType("useExhibitorQuiz");
			eo.setTitle(getString(R.string.quiz_walk));
			this.aboutInfoList.add(eo);
		}
		if (getCL().isUseInternalPushForEvent()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setTitle(getString(R.string.settings));
			eo.setType("SETTINGS");
			this.aboutInfoList.add(eo);

		}
	}

	public synchronized ArrayList<MyEventObject> getMyEventList() {
		if (myEventList == null) {
			PlistHelper.parseFile("my_event_config.plist",
					"my_event_config.plist", this);
		}
		return myEventList == null ? new ArrayList<MyEventObject>()
				: myEventList;
	}

	public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
		this.myEventList = myEventList;
	}

	/**
	 * Falls back to storing an empty map when parsing leaves it null, so after one failed parse
	 * the file is not parsed again.
	 */
	public synchronized HashMap<String, Integer> getUnconferenceMap() {
		if (this.unconferenceMap == null) {
			PlistHelper.parseFile("unconference.plist",
					"unconference.plist", this);
		}
		if (this.unconferenceMap == null) {
			this.unconferenceMap = new HashMap<String, Integer>();
		}
		return this.unconferenceMap;
	}

	public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
		this.unconferenceMap = unconferenceMap;
	}

	public synchronized ArrayList<ExhibitorObject> getAboutInfoList() {
		if (aboutInfoList == null) {
			PlistHelper
					.parseFile("about.plist", "about.plist",
							this);
		}
		return aboutInfoList == null ? new ArrayList<ExhibitorObject>()
				: aboutInfoList;
	}

	/**
	 * Parses the named about file on every call with no caching; a null result becomes an empty
	 * list.
	 */
	public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String fname) {
		ArrayList<ExhibitorObject> ret = PlistHelper
				.parseAboutList(fname, this);
		ret = ret == null ? new ArrayList<ExhibitorObject>() : ret;
		return ret;
	}

	public ArrayList<ExhibitorObject> getHumorFoodList() {
		return humorFoodList;
	}

	public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
		this.humorFoodList = humorFoodList;
	}

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
		if (exhibitorFavoritesList == null) {
			String fn = "exhibitorsFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in
						.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}

		}
		return exhibitorFavoritesList;
	}

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		if (exhibitorsWithLogo == null) {
			String fn = "exhibitorsWithLogo.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localExhibitorsWithLogo = (ArrayList<ExhibitorObject>) in
						.readObject();
				in.close();
				exhibitorsWithLogo = localExhibitorsWithLogo;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			}
		}
		return exhibitorsWithLogo;
	}

	/**
	 * On a read failure the current counter is kept, which is null on first load.
	 */
	public synchronized void loadClickCounter() {
		String fn = "clickCounter.txt";
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			clickCounter = (ClickCounter) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setClickCounter(ClickCounter cc) {
		clickCounter = cc;
	}

	/**
	 * Tries disk first, then creates a new counter; the new counter is not saved here.
	 */
	public synchronized ClickCounter getClickCounter() {
		if (clickCounter == null) {
			loadClickCounter();
		}
		if (clickCounter == null) {
			clickCounter = new ClickCounter(this);
		}
		return clickCounter;
	}

	public synchronized void setConfigList(ConfigList cl) {
		this.cl = cl;
	}

	/**
	 * The configuration is parsed from settings.plist on first use. If parsing fails the result
	 * stays null, and callers such as getCL().isUseInternalPushForEvent() rely on it being set.
	 */
	public synchronized ConfigList getCL() {
		if (cl == null) {
			PlistHelper.parseFile("settings.plist",
					"settings.plist", this);
		}
		return cl;
	}

	public synchronized HomeConfig getHomeConfig() {
		if (hc == null) {
			PlistHelper.parseFile("home_config.plist",
					"home_config.plist", this);
		}
		return hc;
	}

	public synchronized void setHomeConfig(HomeConfig hc) {
		this.hc = hc;
	}

	public synchronized void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public synchronized void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public synchronized Date getStartDate() {
		return this.startDate;
	}

	public synchronized Date getEndDate() {
		return this.endDate;
	}

	/**
	 * Converts the limits from dp to pixels, then applies the smaller of the two scale factors so
	 * the bitmap fits both. Example: 400 by 200 into 200 by 200 px gives factors 0.5 and 1.0, so
	 * 0.5 yields 200 by 100. Sizes are truncated to int.
	 */
	public synchronized int[] keepRatio(Bitmap bMap, int maxWidth, int maxHeight) {
		int[] xy = new int[2];
		maxWidth = LayoutHelper.convertFromDpToPixels(maxWidth, this);
		maxHeight = LayoutHelper.convertFromDpToPixels(maxHeight, this);

		double hRatio = maxWidth / (1.0 * bMap.getWidth());
		double vRatio = maxHeight / (1.0 * bMap.getHeight());
		double ratio = hRatio < vRatio ? hRatio : vRatio;
		xy[0] = (int) (bMap.getWidth() * ratio);
		xy[1] = (int) (bMap.getHeight() * ratio);

		return xy;
	}

	/**
	 * Same fit, with limits already in pixels. A null bitmap gives 1 by 1, so createScaledBitmap
	 * callers receive valid sizes.
	 */
	public synchronized int[] keepRatioWithoutDpiConversion(Bitmap bMap,
			int maxWidth, int maxHeight) {
		int[] xy = new int[2];
		if (bMap == null) {
			xy[0] = 1;
			xy[1] = 1;
		} else {
			double hRatio = maxWidth / (1.0 * bMap.getWidth());
			double vRatio = maxHeight / (1.0 * bMap.getHeight());
			double ratio = hRatio < vRatio ? hRatio : vRatio;
			xy[0] = (int) (bMap.getWidth() * ratio);
			xy[1] = (int) (bMap.getHeight() * ratio);
		}

		return xy;
	}

	public synchronized int[] keepRatio(Drawable d, int maxWidth, int maxHeight) {
		int[] xy = new int[2];
		maxWidth = LayoutHelper.convertFromDpToPixels(maxWidth, this);
		maxHeight = LayoutHelper.convertFromDpToPixels(maxHeight, this);

		double hRatio = maxWidth / (1.0 * d.getIntrinsicWidth());
		double vRatio = maxHeight / (1.0 * d.getIntrinsicHeight());
		double ratio = hRatio < vRatio ? hRatio : vRatio;
		xy[0] = (int) (d.getIntrinsicWidth() * ratio);
		xy[1] = (int) (d.getIntrinsicHeight() * ratio);

		return xy;
	}

	/**
	 * Turns a camel-case name into a resource-style name: it splits before each capital,
	 * lowercases, joins with "_" and replaces "-" and "@" with "_". Example: "mainLogo-small"
	 * splits into "main" and "Logo-small", giving "main_logo-small" and then "main_logo_small". An
	 * empty input returns "".
	 */
	public synchronized String convertFromiOS(String strIn) {
		String strOut = "";

		String[] x = strIn.split("(?=[A-Z])");

		if (strIn.length() > 0) {
			boolean isUpper = Character.isUpperCase(strIn.charAt(0));

			// When the first character is uppercase, the first split piece is skipped.
			int start = isUpper ? 1 : 0;
			for (int i = start; i < x.length; i++) {
				strOut += x[i].toLowerCase();
				if (i != x.length - 1) {
					strOut += "_";
				}
			}
			strOut = strOut.replaceAll("-", "_").replaceAll("@", "_");

		}
		System.out.println("new filename: " + strOut);
		return strOut;
	}

	/**
	 * Returns the title of the first exhibitor in that room whose title does not start with a
	 * space, or the room string itself. The exhibitor list must already be loaded.
	 */
	public synchronized String getNameFromRoom(String room) {
		String r = room;
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoom().equals(room) && !eo.getTitle().startsWith(" ")) {
				r = eo.getTitle();
				break;
			}
		}
		return r;
	}

	/**
	 * Same lookup by room ID, but it falls back to "" instead of the input.
	 */
	public synchronized String getNameFromRoomId(String id) {
		String name = "";
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoomId().equals(id) && !eo.getTitle().startsWith(" ")) {
				name = eo.getTitle();
				break;
			}
		}
		return name;
	}

	public synchronized ExhibitorObject getExhibitorFromRoom(String room) {
		ExhibitorObject ret = null;
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoom().equals(room)) {
				ret = eo;
				break;
			}
		}
		return ret;
	}

	/**
	 * Removes known extensions, converts with convertFromiOS and asks for a drawable of that name.
	 * getIdentifier returns 0 when no such resource exists.
	 */
	public synchronized int getResourceIDFromFile(String filename) {
		return getResources().getIdentifier(
				convertFromiOS(stripSuffix(filename)), "drawable",
				getPackageName());
	}

	public synchronized int getResourceIDFromRaw(String filename) {
		return getResources().getIdentifier(
				convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
	}

	/**
	 * Resolves an image in this order: the plain file name in storage, the converted name in
	 * storage, a drawable of that name, the same lookup after removing the prefix built from the
	 * projectName field and "_", and finally the default logo. A DownloadJob for downloadLoc is
	 * queued on every call, even when a local copy was found.
	 */
	public synchronized Bitmap getBitmapFromString(String downloadLoc) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		Bitmap ret = null;
		String filename = downloadLoc.substring(downloadLoc
				.lastIndexOf("/") + 1);
		String convertFilename = convertFromiOS(filename);

		File f = new File(getStoragePath(), filename);
		File f2 = new File(getStoragePath(), convertFilename);
		System.out.println("File: " + f.getAbsolutePath());

		if (f.exists()) {
			try {
				ret = BitmapFactory.decodeStream(new FileInputStream(f), null,
						ops);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (f2.exists()) {
			try {
				ret = BitmapFactory.decodeStream(new FileInputStream(f2), null,
						ops);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			int drawableResourceId = getResourceIDFromFile(filename);
			if (drawableResourceId == 0) {
				filename = filename.replace(projectName + "_", "");
				drawableResourceId = getResourceIDFromFile(filename);
				if (drawableResourceId != 0) {
					ret = BitmapFactory.decodeStream(getResources()
							.openRawResource(drawableResourceId), null, ops);
				} else {
					ret = getDefaultLogo();
				}
			} else {
				ret = BitmapFactory.decodeStream(getResources()
						.openRawResource(drawableResourceId), null, ops);
			}
		}
		addDownloadJob(downloadLoc);

		return ret;
	}

	/**
	 * Like getBitmapFromString, but it tries only the stored file and then the drawable, so it can
	 * return null. A stored file that fails to decode also falls through to the drawable.
	 */
	public synchronized Bitmap getBitmapFromStringWithoutDefault(
			String downloadLoc) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		Bitmap ret = null;
		String filename = downloadLoc.substring(downloadLoc
				.lastIndexOf("/") + 1);

		File f = new File(getStoragePath(), filename);
		System.out.println("File: " + f.getAbsolutePath());

		if (f.exists()) {
			try {
				ret = BitmapFactory.decodeStream(new FileInputStream(f), null,
						ops);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (ret == null) {
			int drawableResourceId = getResourceIDFromFile(filename);
			if (drawableResourceId != 0) {
				ret = BitmapFactory.decodeStream(getResources()
						.openRawResource(drawableResourceId), null, ops);
			}
		}

		addDownloadJob(downloadLoc);
		return ret;
	}

	/**
	 * The first decode reads only the image size. MAX raises the sample size while both sides
	 * exceed the limits; MIN raises it until both fit and then steps back once. Example: 2000
	 * wide, 500 high, limits 300 by 300: MAX stops at 2 (250 high fits), while MIN reaches 7 and
	 * ends at 6.
	 */
	public synchronized Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(
			String downloadLoc, int maxH, int maxW, int typeOfScaling) {
		int scale = 1;
		Bitmap bm = null; // typeOfScaling: 0 max, 1 min
		String filename = downloadLoc.substring(downloadLoc
				.lastIndexOf("/") + 1);

		File f = new File(getStoragePath(), filename);
		System.out.println("File: " + f.getAbsolutePath());

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		if (f.exists()) {
			bm = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		} else {
			int drawableResourceId = getResourceIDFromFile(filename);
			bm = BitmapFactory.decodeResource(getResources(), drawableResourceId,
					o);
		}

		System.out.println("BM height: " + o.outHeight + ", " + o.outWidth
				+ ", maxH: " + maxH + ", maxW: " + maxW);
		scale = 1;
		System.out.println("o.outHeight/scale: " + o.outHeight / scale
				+ ", o.outWidth/scale: " + o.outWidth / scale);
		if (typeOfScaling == MAX) {
			while (o.outHeight / scale > maxH && o.outWidth / scale > maxW) {
				scale++;
			}
		} else if (typeOfScaling == MIN) {
			while (o.outHeight / scale > maxH || o.outWidth / scale > maxW) {
				scale++;
			}
			// If the image already fits, the loop does not run and this leaves 0; the decoder
			// treats sample sizes below 1 as 1.
			scale--;
		}
		System.out.println("BM Scale: " + scale);
		bm = null;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		// The decoder may round the sample size down to a power of two, so the final size can
		// differ from the loop's estimate.
		ops.inSampleSize = scale;
		if (f.exists()) {
			try {
				bm = BitmapFactory.decodeStream(new FileInputStream(f), null,
						ops);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (bm == null) {
			int drawableResourceId = getResourceIDFromFile(filename);
			if (drawableResourceId != 0) {
				bm = BitmapFactory.decodeStream(getResources()
						.openRawResource(drawableResourceId), null, ops);
			}
		}
		addDownloadJob(downloadLoc);

		return bm;
	}

	/**
	 * Both branches hand the name to ImageHelper.createImage with the splash resource and the
	 * usable screen height. When no downloaded file exists, the converted resource-style name is
	 * used instead.
	 */
	public synchronized Bitmap getSplashFromString(String downloadLoc,
			Activity a) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		Bitmap ret = null;
		String filename = downloadLoc.substring(downloadLoc
				.lastIndexOf("/") + 1);

		File f = new File(getStoragePath(), filename);

		if (f.exists()) {
			System.out.println("create Image: " + filename);
			ret = ImageHelper.createImage(filename, R.drawable.splash_iphone,
					getScreenPixelsY(), this);
		} else {
			System.out.println("Filename: " + filename);
			filename = convertFromiOS(filename);
			ret = ImageHelper.createImage(filename, R.drawable.splash_iphone,
					getScreenPixelsY(), this);
		}
		addDownloadJob(downloadLoc);

		return ret;
	}

	/**
	 * A non-empty institution string is treated as an image location, then a non-empty moderator
	 * string; otherwise the bundled default logo's bitmap is used, which assumes that drawable is
	 * a BitmapDrawable.
	 */
	public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdf) {
		Bitmap ret = null;

		if (!pdf.getInstitution().equals("")) {
			ret = getBitmapFromString(pdf.getInstitution());
		} else {
			if (!pdf.getModerator().equals("")) {
				ret = getBitmap2FromPdf(pdf);
			} else {
				Drawable d = getResources().getDrawable(R.drawable.default_logo);
				ret = ((BitmapDrawable) d).getBitmap();
			}
		}
		return ret;
	}

	public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(
			ExhibitorObject exh) {

		Bitmap ret = null;

		if (!exh.getLogo().equals("")) {
			ret = getBitmapFromString(exh.getLogo());
		} else {
			Drawable d = getResources().getDrawable(R.drawable.default_logo);
			ret = ((BitmapDrawable) d).getBitmap();
		}
		return ret;
	}

	/**
	 * Prefers the small logo, then the full logo, then the tinted default. The final check also
	 * covers a getBitmapFromString call that returned null.
	 */
	public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(
			ExhibitorObject exh) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		Bitmap ret = null;

		if (!exh.getMiniLogo().equals("")) {
			ret = getBitmapFromString(exh.getMiniLogo());
		} else if (!exh.getLogo().equals("")) {
			ret = getBitmapFromString(exh.getLogo());
		} else {
			ret = getDefaultLogo();
		}
		if (ret == null) { // decoding failed
			ret = getDefaultLogo();
		}

		return ret;
	}

	/**
	 * Renders the transparent default logo once, tinted with the default icon colour, into an ARGB
	 * bitmap at its natural size and caches it. Not synchronized.
	 */
	public Bitmap getDefaultLogo() {
		if (defaultLogo == null) {
			int c = getResources().getColor(R.color.defaultIcon);
			
			Drawable draw = getResources().getDrawable(R.drawable.default_logo_transparent);
			LightingColorFilter lc = new LightingColorFilter(0x000000, c);
			draw.setColorFilter(lc);
			defaultLogo = Bitmap.createBitmap(draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultLogo);
			draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			draw.draw(canvas);
		}
		return defaultLogo;
	}

	public synchronized Bitmap getBitmap2FromPdf(PdfObject pdf) {
		return getBitmapFromString(pdf.getModerator());
	}

	public synchronized Bitmap getBitmap2FromExhibitor(ExhibitorObject exh) {
		return getBitmapFromString(exh.getLogo());
	}

	/**
	 * String.replace removes every occurrence, not only a trailing one, e.g. "photo.jpg" becomes
	 * "photo" and "a.pdf.png" becomes "a".
	 */
	private String stripSuffix(String strIn) {
		String ret = strIn.replace(".jpg", "");
		ret = ret.replace(".png", "");
		ret = ret.replace(".plist", "");
		ret = ret.replace(".pdf", "");
		ret = ret.replace(".mp4", "");
		return ret;
	}

	/**
	 * The limits are fractions of the screen in pixels, e.g. xRatio 0.5 on a 1080-pixel-wide
	 * screen gives 540. A null bitmap passes straight through.
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bm,
			float xRatio, float yRatio) {
		if (bm != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int maxWidth = (int) (dm.widthPixels * xRatio);
			int maxHeight = (int) (dm.heightPixels * yRatio);
			int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
			bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		}
		return bm;
	}

	/**
	 * Decodes the resource, then fits it into the given fractions of the screen's pixel size with
	 * no dp conversion.
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(
			int resourceID, float xRatio, float yRatio) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources()
				.openRawResource(resourceID), null, ops);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxWidth = (int) (dm.widthPixels * xRatio);
		int maxHeight = (int) (dm.heightPixels * yRatio);
		int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);

		return bm;
	}

	public synchronized Bitmap bitmapWithKeptRatio(Bitmap bm, int maxWidth,
			int maxHeight) {
		int[] xy = keepRatio(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}

	public synchronized Bitmap bitmapWithKeptRatio(int resourceID, int maxWidth,
			int maxHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources()
				.openRawResource(resourceID), null, ops);

		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);

		int[] xy = keepRatio(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}

	/**
	 * Fits the resource into a box that is a fraction of the screen. Because bitmapWithKeptRatio
	 * converts its limits from dp, the pixel fractions are treated as dp here. The bounds are set
	 * to the scaled bitmap size.
	 */
	public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(
			int resourceID, float xRatio, float yRatio) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources()
				.openRawResource(resourceID), null, ops);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxWidth = (int) (dm.widthPixels * xRatio);
		int maxHeight = (int) (dm.heightPixels * yRatio);
		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
		Drawable d = new BitmapDrawable(getResources(), bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		return d;
	}

	public synchronized Drawable drawableWithKeptRatio(int resourceID,
			int maxWidth, int maxHeight) {

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources()
				.openRawResource(resourceID), null, ops);

		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);

		Drawable d = new BitmapDrawable(getResources(), bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		return d;
	}

	/**
	 * Tab bar icons fit a 40 by 35 dp box; navigation bar icons, below, fit 35 by 30 dp.
	 */
	public synchronized Drawable setDrawableTabBarResource(int resourceID) {
		return drawableWithKeptRatio(resourceID, 40, 35);
	}

	public synchronized Drawable setDrawableNavBarResource(int resourceID) {
		return drawableWithKeptRatio(resourceID, 35, 30);
	}

	public synchronized void setBackgroundThreadRunning(boolean running) {
		backgroundThreadRunning = running;
	}

	public synchronized boolean getBackgroundThreadRunning() {
		return backgroundThreadRunning;
	}

	public synchronized long getLatestPause() {
		return latestPause;
	}

	public synchronized void setLatestPause(long latestPause) {
		this.latestPause = latestPause;
	}

	/**
	 * Screens over 6 inches count as large and under 3.2 as mini. The tab bar height is 40 dp in
	 * pixels, clamped to 25 to 60: at density 3 that is 120, clamped to 60, and at 0.75 it is 30.
	 */
	public synchronized void setScreenInches(double screenInches) {
		this.isLargeScreen = screenInches > 6;
		this.isMiniScreen = screenInches < 3.2;
		this.screenInches = screenInches;
		int min = 25;
		int max = 60;
		double temp = LayoutHelper.convertFromDpToPixels(40, this);
		if (temp < min) {
			temp = min;
		}
		if (temp > max) {
			temp = max;
		}
		this.tabBarHeight = (int) temp;

	}

	public synchronized ListType getSearchType() {
		return searchType;
	}

	public synchronized void setSearchType(ListType searchType) {
		this.searchType = searchType;
	}

	public synchronized String getProjectName() {
		return getApplicationContext().getString(R.string.project_name);
	}

	public synchronized boolean writeFormsToDisk(
			ArrayList<FormSectionObject> list, String listName) {
		try {
			// A null name selects the shared default file formList.txt; readSavedFormsFromDisk
			// uses the same default, so the two stay paired.
			String fn = listName == null ? "formList.txt" : listName;
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On any read failure this returns a clone of fallbackList. ArrayList.clone is shallow, so the
	 * caller can add or remove items without touching the fallback list, but the section objects
	 * are shared.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(
			String listName, ArrayList<FormSectionObject> fallbackList) {
		String fn = listName == null ? "formList.txt" : listName;
		ArrayList<FormSectionObject> retList = null;
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			retList = (ArrayList<FormSectionObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return retList == null ? (ArrayList<FormSectionObject>) fallbackList
				.clone() : retList;
	}

	public synchronized void setXDpi(double xDpi) {
		this.xdpi = xDpi;
	}

	public synchronized double getXDpi() {
		return this.xdpi;
	}

	public synchronized void setScreenPixelsY(int screenPixelsY) {
		this.heightPixels = screenPixelsY;
	}

	/**
	 * Reads the system display height and subtracts the status bar height when the platform
	 * defines that dimension, so layout and image choices use the usable height.
	 */
	public synchronized int getScreenPixelsY() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

		return dm.heightPixels - result;
	}

	public synchronized void setScreenPixelsX(int screenPixelsX) {
		this.widthPixels = screenPixelsX;
	}

	/**
	 * Reads the width from the system display metrics each time.
	 */
	public synchronized int getScreenPixelsX() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels;

	}

	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}

	/**
	 * Brings stored favorites in line with a freshly parsed schedule. Each schedule item that
	 * equals a stored favorite but differs in other attributes replaces the stored copy, is
	 * flagged when update notifications are on, and gets its reminder rescheduled. Authors,
	 * co-authors and moderators are refreshed the same way, flagging the item's ID. IDs no longer
	 * in the schedule are pruned, files are saved and the badge listener is told.
	 */
	public synchronized void checkScheduleFavorites() {
		loadFavoritesList();
		getAuthorFavoritesList();
		this.getUpdatedSchemeIDs();
		this.getUpdatedAuthorIDs();

		boolean updatedScheme = false;
		boolean updatedAuth = false;
		if (abstractList != null) {
			HashSet<Integer> allSchemeSet = new HashSet<Integer>();
			for (int i = 0; i < abstractList.size(); i++) {
				PdfObject mainPDF = abstractList.get(i);
				allSchemeSet.add(mainPDF.getId());

				if (favoritesList != null) {
					for (int j = 0; j < favoritesList.size(); j++) {
						Holder favPDFHolder = favoritesList.get(j);

						// Inactive entries are refreshed too, since the match does not check
						// whether the entry is active. The break below fires only after an update,
						// so an equal but unchanged entry lets the scan go on.
						if (mainPDF.equals(favPDFHolder.getPdfObject())) {
							if (!mainPDF.otherAttributesEqual(favPDFHolder
									.getPdfObject())) {
								favPDFHolder.setPdfObject(mainPDF);
								favoritesList.set(j, favPDFHolder);

								updatedScheme = true;
								if (getCL().isUseUpdatedNotification()) {
									this.updatedSchemeIDs.add(mainPDF.getId());
								}
								// Remove the reminder, then add it again if local push is on
								Helper.removeReminder(this, mainPDF);
								if (getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
									Helper.addReminderPdf(this, mainPDF);
								}
								break;
							}
						}
					}
				}

				if (authorsFavoriteList != null) {
					ArrayList<NameObject> allList = new ArrayList<NameObject>();
					allList.addAll(mainPDF.getAuthorsArray());
					allList.addAll(mainPDF.getCoAuthorsArray());
					allList.addAll(mainPDF.getModeratorsArray());
					for (int j = 0; j < authorsFavoriteList.size(); j++) {
						NameObject favNo = authorsFavoriteList.get(j);
						for (NameObject no : allList) {
							if (!favNo.equals(no)) {
								continue;
							} else {
								if (!favNo.otherAttributesEqual(no)) {
									authorsFavoriteList.set(j, no);
									updatedAuth = true;
									if (getCL().isUseUpdatedNotification()) {
										// The ID recorded is the schedule item's, not the
										// author's, so the badge points at the item that lists the
										// changed person.
										this.updatedAuthorIDs.add(mainPDF
												.getId());
									}
									break;
								}
							}
						}
					}
				}
			}

			// Removes IDs whose items left the schedule; allSchemeSet holds the ID of every item
			// just scanned.
			Iterator<Integer> it = updatedSchemeIDs.iterator();
			while (it.hasNext()) {
				int id = it.next();
				if (!allSchemeSet.contains(id)) {
					it.remove();
				}
			}

		}

		// Favorites are rewritten only when something changed, while both ID sets are saved every
		// time because the pruning may have changed them.
		if (updatedScheme) {
			saveFileToDisk("favorites.txt", favoritesList);
		}
		if (updatedAuth) {
			saveFileToDisk("authorFavorites.txt", authorsFavoriteList);
		}
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
		saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);
		if (badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}

	}

	/**
	 * Same refresh for exhibitors. Changed favorites are replaced and their IDs flagged whatever
	 * the notification setting. When update notifications are on, the exhibitorsWithLogo snapshot
	 * tracks logos: a new logo or changed data flags the ID, and an exhibitor without a logo is
	 * dropped from both. Files are saved only when an exhibitor list is loaded.
	 */
	public synchronized void checkExhibitorFavorites() {
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		this.getUpdatedExhibitorIDs();
		this.getUpdatedExhibitorIDsWithLogo();

		boolean updatedEx = false;
		if (exhibitorList != null) {
			HashSet<String> allExhSet = new HashSet<String>();
			for (int i = 0; i < exhibitorList.size(); i++) {
				ExhibitorObject mainEO = exhibitorList.get(i);
				allExhSet.add(mainEO.getId());
				for (int j = 0; j < exhibitorFavoritesList.size(); j++) {
					ExhibitorObject favEO = exhibitorFavoritesList.get(j);

					if (mainEO.equals(favEO)) {
						if (!mainEO.otherAttributesEqual(favEO)) {
							exhibitorFavoritesList.set(j, mainEO);
							updatedEx = true;
							updatedExhibitorIDs.add(mainEO.getId());
							break;
						}
					}
				}
				if (getCL().isUseUpdatedNotification()) {
					if (!this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						updatedExhibitorIDsWithLogo.add(mainEO.getId());
						exhibitorsWithLogo.add(mainEO);
					} else if (this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						int index = exhibitorsWithLogo.indexOf(mainEO);
						if (!mainEO.otherAttributesEqual(exhibitorsWithLogo
								.get(index))) {
							exhibitorsWithLogo.set(index, mainEO);
							updatedExhibitorIDsWithLogo.add(mainEO.getId());
						}
					} else if (mainEO.getLogo().length() == 0) {
						exhibitorsWithLogo.remove(mainEO);
						updatedExhibitorIDsWithLogo.remove(mainEO.getId());
					}
				}
			}

			// A pruned ID is removed from the logo set as well, so both badge sets forget
			// exhibitors that no longer exist.
			Iterator<String> it = updatedExhibitorIDs.iterator();
			while (it.hasNext()) {
				String id = it.next();
				if (!allExhSet.contains(id)) {
					it.remove();
					updatedExhibitorIDsWithLogo.remove(id);
				}
			}
			if (updatedEx) {
				saveFileToDisk("exhibitorsFavorites.txt",
						exhibitorFavoritesList);
			}

			saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
					updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);
		}

		if (badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}

	}

	/**
	 * Clears one item's updated flag and saves at once, so the badge count survives a restart.
	 */
	public synchronized void removeUpdatedFromSchedule(int id) {
		getUpdatedSchemeIDs();
		this.updatedSchemeIDs.remove(id);
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	}

	public synchronized void removeUpdatedFromExhibitors(String id) {
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		this.updatedExhibitorIDs.remove(id);
		this.updatedExhibitorIDsWithLogo.remove(id);
		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
				updatedExhibitorIDsWithLogo);
	}

	/**
	 * Reads the file on every call, with no cache; a missing or unreadable file means no category
	 * is selected.
	 */
	@SuppressWarnings("unchecked")
	public synchronized HashSet<String> getSelectedCategories() {
		String fn = "selectedCategories.txt";
		HashSet<String> list = null;
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (HashSet<String>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		}
		return list;
	}

	public synchronized boolean writeSelectedCategories(HashSet<String> list) {
		try {
			String fn = "selectedCategories.txt";
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * An empty selection lets an item through, but only if it has at least one category. Otherwise
	 * it needs a category whose long name is selected; e.g. an item with no categories returns
	 * false even with no filter set.
	 */
	public synchronized boolean isInFilter(PdfObject pdf) {
		HashSet<String> filtersSelected = getSelectedCategories();
		boolean isInText = false;
		for (LongShortCombo longShort : pdf.getCategories()) {
			String longStr = longShort.getLongStr();
			if (filtersSelected.size() == 0
					|| filtersSelected.contains(longStr)) {
				isInText = true;
				break;
			}
		}
		return isInText;
	}

	/**
	 * Adds an event reminder for every active favorite, but only when the configuration uses
	 * internal push and the user has opted in.
	 */
	public synchronized void addRemindersFromFavourites() {
		if (getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
			if (getFavoritesList() != null) {
				for (PdfObject pdf : getFavoritesList()) {
					Helper.addReminderPdf(this, pdf);
				}
			}
		}
	}

	/**
	 * Removes reminders for all active favorites without checking any setting, so switching the
	 * opt-in off always clears them.
	 */
	public synchronized void removeRemindersFromFavourites() {
		if (getFavoritesList() != null) {
			for (PdfObject pdf : getFavoritesList()) {
				Helper.removeReminder(this, pdf);
			}
		}
	}

	/**
	 * Form reminders depend only on the form configuration switch, not on the local-push opt-in.
	 * Favorites whose form is marked uploaded in "form_uploads" are skipped.
	 */
	public synchronized void addFormRemindersFromFavourites() {
		SharedPreferences sp = getSharedPreferences("form_uploads",
				MODE_PRIVATE);
		// Only when form reminders for events are enabled
		if (getCL().isUseInternalPushForEventForm()) {
			if (getFavoritesList() != null) {
				for (PdfObject pdf : getFavoritesList()) {
					System.out
							.println("addFormRemindersFromFavourites(): form_uploaded_form_event_"
									+ pdf.getId());
					boolean formUploaded = sp.getBoolean(
							"form_uploaded_form_event_" + pdf.getId(), false);

					if (!formUploaded) { // If the form has been answered, then no notification to answer the form.
						Helper.addReminderPdfForm(this, pdf);
					}

				}
			}
		}
	}

	public synchronized void removeRemindersFromFavouritesForm() {
		if (getFavoritesList() != null) {
			for (PdfObject pdf : getFavoritesList()) {
				Helper.removeReminderForm(this, pdf);
			}
		}
	}

	/**
	 * Answers are loaded through getQuizWalkAnswers, which also seeds the required fields. A
	 * matching answer is replaced in place, otherwise appended, and the list is saved.
	 */
	public synchronized void addQuizWalkAnswer(QuizAnswer qa) {
		String fn = "quiz_answers.txt";

		ArrayList<QuizAnswer> quizAnswerList = getQuizWalkAnswers();

		int index = quizAnswerList.indexOf(qa);

		if (index != -1) { // answers are matched by id
			quizAnswerList.set(index, qa);
		} else {
			quizAnswerList.add(qa);
		}

		saveFileToDisk(fn, quizAnswerList);

	}

	@SuppressWarnings("unchecked")
	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
		String fn = "quiz_answers.txt";

		Object obj = readFileFromDisk(fn);
		ArrayList<QuizAnswer> quizAnswerList = null;
		if (obj != null) {
			quizAnswerList = (ArrayList<QuizAnswer>) obj;
		} else {
			quizAnswerList = new ArrayList<QuizAnswer>();
		}

		// Insert hardcoded questions that must be answered
		QuizAnswer qa1 = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "",
				getString(R.string.first_name) + "*:");
		// The first-name entry serves as the marker for all three fixed entries, which are added
		// together and saved. A list that has first name but lacks last name or email is left as
		// it is.
		if (!quizAnswerList.contains(qa1)) { // Check if hardcoded questions have been set already
			QuizAnswer qa2 = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "",
					getString(R.string.last_name) + "*:");
			QuizAnswer qa3 = new QuizAnswer(QuizAnswer.EMAIL_ID, "",
					getString(R.string.email) + "*:");
			qa1.setRequired(true);
			qa2.setRequired(true);
			qa3.setRequired(true);
			quizAnswerList.add(qa1);
			quizAnswerList.add(qa2);
			quizAnswerList.add(qa3);
			saveFileToDisk(fn, quizAnswerList);
		}

		return quizAnswerList;

	}

	/**
	 * Reads the file directly, without the fixed entries, and returns the first answer with that
	 * ID or null.
	 */
	public synchronized QuizAnswer getQuizWalkAnswer(String id) {
		String fn = "quiz_answers.txt";

		@SuppressWarnings("unchecked")
		ArrayList<QuizAnswer> list = (ArrayList<QuizAnswer>) readFileFromDisk(fn);
		if (list != null) {
			for (QuizAnswer answer : list) {
				if (answer.getId().equals(id)) {
					return answer;
				}
			}
		}
		return null;
	}

	public synchronized void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}

	/**
	 * Overwrites the named file with one serialized object. Write failures are logged or ignored,
	 * so the in-memory value can differ from disk after an error.
	 */
	private synchronized void saveFileToDisk(String fn, Object obj) {
		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for a missing or unreadable file, leaving callers to cast the result and supply
	 * a default.
	 */
	private synchronized Object readFileFromDisk(String fn) {
		Object list = null;
		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Defaults to false, so reminders are off until the user opts in.
	 */
	public synchronized boolean getUseLocalPush() {
		return getApplicationContext().getSharedPreferences(USE_LOCAL_PUSH,
				MODE_PRIVATE)
				.getBoolean(USE_LOCAL_PUSH, false);
	}

	/**
	 * Saves the choice synchronously, then adds or removes reminders for all active favorites.
	 * Adding still requires the configuration switch checked in addRemindersFromFavourites.
	 */
	public synchronized void setUseLocalPush(boolean value) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				USE_LOCAL_PUSH, MODE_PRIVATE);

		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(USE_LOCAL_PUSH, value);
		edit.commit();

		if (value) {
			addRemindersFromFavourites();
		} else {
			removeRemindersFromFavourites();
		}

	}

	/**
	 * Contains the reminder toggle, typed "useLocalPush", only when the configuration enables
	 * internal push; otherwise the list is empty.
	 */
	public synchronized ArrayList<ExhibitorObject> getSettingsList() {
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		if (getCL().isUseInternalPushForEvent()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setType("useLocalPush");
			eo.setTitle("Anv??nd p??minnelser");
			eo.setE_info("L??gger till en p??minnelse 5 minuter innan varje favoriserat event");
			list.add(eo);
		}
		return list;
	}

	public int getDip(int i) {
		final float scale = getBaseContext().getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 1.5 is
		// 15.5, truncated to 15, and at density 1.75 it is 18.0, giving 18.
		int px = (int) (i * scale + 0.5f);
		return px;
	}

	public enum updateListTag {
		schedule, exhibitors, authors
	}

}
