/*
 * Plays a video named by the intent's FILE_NAME extra. When Global reports the file exists, its
 * stream is copied into the app's private test.mp4 and played from there; otherwise the name is
 * resolved to a raw resource and played through an android.resource URI. onPause stores the pause
 * time in the application-wide Global, and onResume compares the elapsed time with the splash time
 * to relaunch SplashScreen or start a BackgroundThread. The home action finishes the activity.
 */
package com.aldadex.general.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends Activity {
	private Global appState;
	public static String FILE_NAME = "filename";
	private VideoView videoView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.video_player);
		appState = ((Global) getApplicationContext());
		// videoView is null on each newly created instance, so this lookup and playback run once
		// per created activity.
		if (videoView == null) {
			videoView = (VideoView) findViewById(R.id.video_player_video_view);

			String filename = "";
			Bundle receiveBundle = this.getIntent().getExtras();
			if (receiveBundle != null) {
				if (receiveBundle.containsKey(FILE_NAME))	filename = receiveBundle.getString(FILE_NAME);				
			}
			
			try {
				File file = appState.getFile(filename);
				System.out.println("File path: "+file.getAbsolutePath());
				System.out.println("Exists: "+file.exists());
				System.out.println("recieved filename: "+filename);
				

				videoView.setMediaController(new MediaController(this));		
				if (file.exists()){				
					// Overwrites test.mp4 with the source file's contents, so every video played
					// through this path reuses the same copy name.
					appState.copyFile(appState.getFileInputStream(filename), openFileOutput("test.mp4", Context.MODE_WORLD_READABLE));
				}
				File fileNew = new File(getBaseContext().getFilesDir().getAbsolutePath()+"","test.mp4");
				
				// An earlier video's copy stays in test.mp4, so it plays only when this one was copied.
				if (file.exists() && fileNew.exists()){

					// The copy's absolute path is parsed directly as the video URI.
					Uri video = Uri.parse(fileNew.getAbsolutePath());
					videoView.setVideoURI(video);				
					videoView.start();
				}
				else{
					int rawId = appState.getResourceIDFromRaw(filename);
					Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + rawId);				 
					videoView.setVideoURI(video);				
					videoView.start();
					System.out.println("Uri: " + video);
				}
			} catch (IllegalArgumentException e) {
				// Each of these failures is only logged, so the view is left without a started
				// video.
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Kept in Global rather than in this activity, so onResume reads back the latest pause
		// time stored there.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Global appState = ((Global) getApplicationContext());
		// For example, with a splash time of 60000 ms, returning 90000 ms after the stored pause
		// exceeds it and triggers the splash or the reload.
		if (System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime()){
			//inactive longer than the splash time: show splash screen or reload in background
			if (appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; any other item is passed to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
