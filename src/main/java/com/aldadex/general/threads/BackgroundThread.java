/*
 * Startup work run once on its own thread. It works out the screen size, creates the storage
 * folders and the missing favorites and notes files, and parses settings plists. It then copies
 * and unzips bundled archives and restarts pending unconference uploads. Global's
 * backgroundThreadRunning flag is true only while the settings parse is running; it is cleared
 * before the archive and upload steps. On devices with a small heap, only settings.plist is parsed
 * here and the other plists are queued as parse jobs afterwards.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BackgroundThread extends Thread {

	private Global appState;
	private Context context;
	/**
	 * A fixed timestamp in epoch milliseconds. Files on disk with an older modification time, or
	 * missing files, are rewritten from the bundled raw resources.
	 */
	private long lastModified = 1141871200000L;

	public BackgroundThread(Context context, Global appState) {
		this.context = context;
		this.appState = appState;
	}

	public void run() {
		long start = System.nanoTime();

		appState.setBackgroundThreadRunning(true);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Screen diagonal in inches by Pythagoras. For example, 720×1280 px at 320 dpi gives 2.25²
		// + 4² = 21.06, so about 4.59 inches. The int pixel count is divided by a float dpi, so
		// the division is not truncated.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		appState.setScreenInches(Math.sqrt(x + y));

		// Setup directories in the storage
		String path = appState.getStoragePath();
		new File(path).mkdirs();

		String[] txtFilenames = { "favorites.txt", "authorFavorites.txt",
				"exhibitorsFavorites.txt", "exhibitorsWithLogo.txt",
				"notes.txt", "attenderFavorites.txt" };
		checkFavoriteFilesAndNotes(txtFilenames);
		
		// The heap limit is in megabytes; 50 MB or less counts as a low-memory device for the
		// parse plan below.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		System.out.println("Max memory: " + maxMemory);

		// Files that should be parsed at start up
		String[] parseFilenames = null;
		if (maxMemory <= 50) {
			parseFilenames = new String[] { "settings.plist" };
		} else {
			parseFilenames = new String[] { "settings.plist", "scheme.plist",
					"exhibitors.plist", "about.plist",
					"my_event_config.plist", "map_config.plist",
					"map_info.plist", "deltagare.plist",
					 "exhibitor_quiz_company_ids.plist" };
		}

		for (int i = 0; i < parseFilenames.length; i++) {
			String currFilename = parseFilenames[i];

			// Parse the plist-file
			PlistHelper.parseFile(currFilename, currFilename, appState);
		}
		
		// Create the file for not uploaded unconference requests if missing
		String[] threadUpload = new String[] { "notUploadedUnconferenceMap.txt" };
		checkUnconferenceFile(threadUpload);
		
		appState.colorButtons();
		// Cleared here, before lazy parse jobs are queued and before the zip copying, so other
		// code that checks the flag can go ahead while that work continues.
		appState.setBackgroundThreadRunning(false);

		// On low memory devices the remaining files are parsed later as jobs
		if (maxMemory <= 50) {
			// The garbage collector is requested before queuing jobs, to free memory on the small
			// heap.
			System.gc();
			String[] lazyParseFilenames = new String[] { "scheme.plist",
					"exhibitors.plist", "about.plist",
					"my_event_config.plist", "map_config.plist",
					"map_info.plist", "deltagare.plist",
					"exhibitor_quiz_company_ids.plist" };
			
			for (String parseFileName : lazyParseFilenames)
				appState.addParseJob(parseFileName);
		}

		// /////// Extract all files in zip files
		if (!context.getString(R.string.project_name).equals("nfog2014")) {
			
			String zips[] = { "abstracts.zip", "images.zip", "exhibitor_logos.zip" };
			// Kept index-aligned with zips: each raw resource id is written to the file name at
			// the same position.
			int zipFileInt[] = { R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos };
			
			for(int i = 0; i < zips.length; i++){
				String currZipFileString = zips[i];
				int currZipFileInt = zipFileInt[i];
				
				File f = new File(appState.getStoragePath(),currZipFileString);
				// A copy is made when the file is missing or older than lastModified. After a good
				// copy its time is set past that mark, so the next start skips it.
				if (!f.exists() || lastModified > f.lastModified()) {
					try {
						InputStream is = appState.getResources().openRawResource(
								currZipFileInt);
	
						DataOutputStream out = new DataOutputStream(
								new BufferedOutputStream(new FileOutputStream(f)));
						while (true) {
							int c = is.read();
							if (c == -1) {
								break;
							}
							// Copies one byte per read; the buffered output stream keeps this from
							// becoming one write per byte.
							out.writeByte(c);
						}
						is.close();
						out.close();
						f.setLastModified(lastModified + (100 * 1000));
					} catch (IOException e) {
						System.err.println("Error Writing/Reading Streams.");
						// A partly written zip is deleted, so the exists check below skips
						// extraction for it.
						f.delete();
					}
					
					// Start extracting the files
					String zipFile = appState.getStoragePath() + "/"
							+ currZipFileString;
					if (new File(zipFile).exists()) {
						String unzipLocation = appState.getStoragePath() + "/";
			
						// Unzip file, with decompress-class (threaded)
						Decompress d = new Decompress(zipFile, unzipLocation,
								appState);
						// Extraction runs on its own Decompress thread and is not waited for; this
						// loop and the rest of run carry on at once.
						d.start();
					}
				}
				// This runs for every archive, whether or not it was copied.
				appState.setLatestPause(System.currentTimeMillis());
			}

		}
		
		appState.getCL();
		
		// Each pending unconference request (event id mapped to register true or false) gets its
		// own upload thread. All of them start at once.
		HashMap<String, Boolean> uncMap = appState.getNotUploadedUnconference();

		if (uncMap != null) {
			Iterator<String> itr = uncMap.keySet().iterator();
			String currEvent = "";
			while (itr.hasNext()) {
				currEvent = itr.next();
				UploadUnconferenceThread uut = new UploadUnconferenceThread(currEvent, appState, uncMap.get(currEvent));
				uut.start();
			}
		}

		long end = System.nanoTime();

		System.out.println("Background thread time: " + (end - start)
				/ 1000000 + "ms");
	}

	/**
	 * Copies bundled raw resources only when the app's major.minor version is higher than the one
	 * stored in prefs. For example, versionName "2.3.1" becomes "2.3" and then 2.3f, compared
	 * against the stored value, which defaults to 0. The new version is saved before copying.
	 * Files with no raw resource id (0) are skipped.
	 */
	private void copyFiles(String[] filenames) {
		boolean shouldCopy = false;
		try {
			PackageInfo packageInfo = appState.getPackageManager()
					.getPackageInfo(appState.getPackageName(), 0);

			// Get preferences
			SharedPreferences prefs = appState.getSharedPreferences(
					"installedVersion", 0);

			// Get the version from the version-number, remove the
			// buildnumber
			String version = packageInfo.versionName.split("\\.")[0] + "."
					+ packageInfo.versionName.split("\\.")[1];

			if (Float.parseFloat(version) > prefs.getFloat("LastInstalledVersion", 0)) {
				shouldCopy = true;

				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("LastInstalledVersion",
						Float.parseFloat(version));
				editor.commit();
			}

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		for (String filename : filenames) {
			File f = new File(appState.getStoragePath(), filename);

			if (shouldCopy) {

				int id = appState.getResourceIDFromRaw(filename);

				if (id != 0) {
					copyIfNewerOrDoesntExistToDisk(f, id);
				}

			}
		}
	}

	/**
	 * Rewrites the file from the raw resource when it is missing or older than lastModified, and
	 * then stamps it with exactly lastModified.
	 */
	private void copyIfNewerOrDoesntExistToDisk(File f, int id) {
		if (!f.exists() || lastModified > f.lastModified()) {
			InputStream is = appState.getResources().openRawResource(id);

			try {
				DataOutputStream out = new DataOutputStream(
						appState.getFileOutputStream(f.getName()));
				while (true) {
					int c = is.read();
					if (c == -1) {
						break;
					}
					out.writeByte(c);
				}
				is.close();
				out.close();
				f.setLastModified(lastModified);
			} catch (IOException e) {
				System.err.println("Error Writing/Reading Streams.");
			}

		}
	}

	/**
	 * Check if favorite- and notes-files are null, in that case create an empty
	 * list and store in file
	 */
	private void checkFavoriteFilesAndNotes(String[] files) {
		// An empty ArrayList, and an empty HashMap for attenderFavorites.txt, are serialized as
		// the starting content of each file.
		ArrayList<Object> favoritesList = new ArrayList<Object>();
		HashMap<String, ArrayList<Object>> favoritesMap = new HashMap<String, ArrayList<Object>>();
		
		for (String fileName : files) {
			FileInputStream input = null;
			try {
				// A file counts as present if Global can open it for input. When opening throws,
				// input stays null and the file is created below.
				input = appState.getFileInputStream(fileName);
				input.close();
			} catch (IOException e) {
			}

			if (input == null) {
				try {
					ObjectOutputStream out = null;
					try {
						FileOutputStream fos = appState.getFileOutputStream(fileName);
						out = new ObjectOutputStream(fos);

						if(fileName.equals("attenderFavorites.txt")){
							out.writeObject(favoritesMap);
						} else{
							out.writeObject(favoritesList);
						}
						out.flush();
						out.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Checks if file for upload unconference-requests doesn't exist creates
	 * file
	 */
	private void checkUnconferenceFile(String[] files) {
		// Same existence probe as for favorites. A missing file is created holding an empty
		// serialized HashMap<String, Boolean>, which is the type read back as the pending-upload
		// map.
		HashMap<String, Boolean> unconferenceMap = new HashMap<String, Boolean>();
		for (String fileName : files) {
			FileInputStream input = null;
			try {
				input = appState.getFileInputStream(fileName);
				input.close();
			} catch (IOException e) {
			}

			if (input == null) {
				try {
					ObjectOutputStream out = null;
					try {
						FileOutputStream fos = appState
								.getFileOutputStream(fileName);
						out = new ObjectOutputStream(fos);
						out.writeObject(unconferenceMap);
						out.flush();
						out.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}
	}							
}
