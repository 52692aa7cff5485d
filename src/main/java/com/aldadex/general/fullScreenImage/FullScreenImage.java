/*
 * Shows one image across the whole screen, with its path taken from the IMAGE_PATH intent extra.
 * onCreate loads the bitmap through the shared Global application object, sized to the screen's
 * pixel counts. onPause records the pause time on Global, and onResume uses that time to decide
 * whether to open SplashScreen or start a BackgroundThread.
 */
package com.aldadex.general.fullScreenImage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class FullScreenImage extends Activity {


    /**
     * Intent extra key under which callers pass the image path.
     */
    public static final String IMAGE_PATH = "image_path";

    /**
     * Set in onCreate, which the lifecycle runs before onPause reads it.
     */
    private Global appState;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);

        String image = getIntent().getStringExtra(IMAGE_PATH);

        ImageView imageView = (ImageView) findViewById(R.id.fullImage);

        appState = (Global) getApplicationContext();

        // Screen height (Y) is passed before width (X), matching the helper's parameter order.
        imageView.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(image, appState.getScreenPixelsY(), appState.getScreenPixelsX(), Global.MIN));
        // CENTER_INSIDE fits the bitmap inside the view, keeps its aspect ratio and crops nothing.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {

        super.onPause();

        appState.setLatestPause(System.currentTimeMillis());

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {

        super.onResume();

        // This local shadows the field, but both come from the same application context.
        Global appState = (Global) getApplicationContext();

        // Both times come from currentTimeMillis. For example, a pause 90,000 ms ago against a
        // splash time of 60,000 gives 90,000 > 60,000, so the branch runs.
        if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){

            if (appState.getCL().isUseSplash()) {

                Intent intent = new Intent(this,SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);

            } else {

                // When splash is turned off, a BackgroundThread runs instead of the splash
                // activity.
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();

            }
        }


    }
}
