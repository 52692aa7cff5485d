/*
 * Shows a map screen. It loads a map bitmap into an ImageViewTouch and hooks an exhibitor
 * information panel and pin and search controls to it, hiding those controls when the map has no
 * rooms. onCreate takes the map from the MAP_OBJECT extra or builds a default. onResume refreshes
 * the favorite star and applies an exhibitor or room selection passed in the intent. The search
 * list started by the magnifier returns a room id through onActivityResult. onPause and onResume
 * together use the time spent away to decide whether to show the splash screen again or start a
 * background thread.
 */
package com.aldadex.general.mapView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapMain extends ActionBarActivity {
    private Global appState;
    public static final String MAP_OBJECT = "map_object";
    private MapObject mo;

    private ImageViewTouch mImage;

    private LinearLayout exhLayout;
    private ImageButton pinButton;
    private ImageButton magnifierButton;

    private ImageView logo;
    private TextView title;
    private TextView room;
    private Button starButton;
    private ImageView disclosure;
    private boolean fromSearchList = false;

    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_main2);
        appState = ((Global) getApplicationContext());

        //get extras to retrive map object
        Bundle receiveBundle = getIntent().getExtras();
        // Without a MAP_OBJECT extra, a default map object is built here with a fixed file and
        // title.
        if (receiveBundle != null && receiveBundle.get(MAP_OBJECT) != null) {
            mo = (MapObject) receiveBundle.get(MAP_OBJECT);
        } else {
            mo = new MapObject();
            mo.setFile("/map.png");
            mo.setId("");
            mo.setTitle("Karta");
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);


        actionBar.setTitle(mo.getTitle());

        mImage = (ImageViewTouch) findViewById(R.id.image);
        mImage.setShowPins(false);
        mImage.setMapList(mo);
        System.out.println("Mapname: " + mo.getFile().replace("/", ""));
        // The map is looked up by the file path with every slash removed, so "/map.png" becomes
        // "map.png".
        Bitmap map = appState.getMap(mo.getFile().replace("/", ""));
        mImage.setImageBitmap(map);


        titleTextView = (TextView)findViewById(R.id.titleTextView);

        exhLayout = (LinearLayout) findViewById(R.id.exhibitor_linear_layout);

        // --------------------------- For information about current exhibitor ------------------------------------
        logo = (ImageView) findViewById(R.id.exhibitor_logo);
        title = (TextView) findViewById(R.id.exhibitor_title);
        room = (TextView) findViewById(R.id.exhibitor_room);
        starButton = (Button) findViewById(R.id.exhibitor_star);
        disclosure = (ImageView) findViewById(R.id.disclosure);
        disclosure.setVisibility(View.INVISIBLE);

        // Set these references in our image
        mImage.setExhibitorViewSpecific(logo, title, room, starButton, disclosure);

        logo.setVisibility(View.GONE);
        titleTextView.setText(mo.getTitle());

        int discColor = getResources().getColor(R.color.disclosure);
        // LightingColorFilter multiplies each color channel by 0 and adds discColor, so every
        // visible pixel takes that color while its alpha is kept.
        LightingColorFilter lcDisc = new LightingColorFilter(0x000000, discColor);
        disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
        disclosure.getDrawable().setColorFilter(lcDisc);


        // --------------------------- For the navigation bar buttons ------------------------------------
        this.pinButton = (ImageButton) findViewById(R.id.pinButton);
        this.magnifierButton = (ImageButton) findViewById(R.id.searchButton);
        ImageButton pinButtonFake = (ImageButton)findViewById(R.id.pinButtonFake);
        ImageButton magnifierButtonFake = (ImageButton)findViewById(R.id.searchButtonFake);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinButtonOnClick();
            }
        });
        magnifierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magnifierButtonOnClick();
            }
        });

        int color1 = Color.WHITE;

        // The same recoloring trick, turning the navigation bar icons white.
        LightingColorFilter lc = new LightingColorFilter(0x000000, color1);

        Drawable draw1 = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        draw1.setColorFilter(lc);
        magnifierButton.setImageDrawable(draw1);

        Drawable draw2 = appState.setDrawableNavBarResource(R.drawable.pin);
        draw2.setColorFilter(lc);
        pinButton.setImageDrawable(draw2);


        // The fake buttons receive the very same Drawable objects, so they carry the same white
        // filter.
        magnifierButtonFake.setImageDrawable(draw1);
        pinButtonFake.setImageDrawable(draw2);

        // When the map has no rooms, the exhibitor panel and all four buttons are hidden;
        // onCreateOptionsMenu applies the same test to the menu items.
        if (appState.getMapRoomList(mo.getId()).size() == 0) {
            exhLayout.setVisibility(View.GONE);
            pinButton.setVisibility(View.GONE);
            magnifierButton.setVisibility(View.GONE);
            magnifierButtonFake.setVisibility(View.GONE);
            pinButtonFake.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes from the file in the app's storage path when it exists, otherwise from the raw
     * resource resId, and closes the stream after decoding. The returned object is the Bitmap,
     * which is null if decoding fails.
     */
    public Object createImage(String filename, int resId) throws IOException {
        BitmapFactory.Options ops = new BitmapFactory.Options();

        ops.inPurgeable = true;

        File f = new File(appState.getStoragePath(), filename);
        InputStream is;

        if (f.exists()) {
            is = new FileInputStream(f);
        } else {
            is = appState.getResources().openRawResource(resId);
        }

        Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
        is.close();
        return bm;
    }

    @Override
    public void onPause(){
        super.onPause();
        // onResume compares this pause time with the splash time.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        appState = ((Global) getApplicationContext());

        // After an absence longer than the splash time, the splash screen is shown again, or a
        // BackgroundThread is started when splash is disabled.
        if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
            if(appState.getCL().isUseSplash()){
                Intent intent = new Intent(MapMain.this, SplashScreen.class);
                intent.putExtra("","");
                startActivity(intent);
            } else{
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();
            }
        }

        // Refreshes the star when returning from other screens, where favorites may have changed.
        // Tag 1 means favorite and 0 means not, and favoriteExhibitorOnClick reads this tag back.
        if(mImage.selectedMO != null){
            ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
            if(eo != null){
                if(appState.exhibitorIsInFavorites(eo)){
                    starButton.setBackgroundDrawable(appState.getStarSelected());
                    starButton.setTag(R.string.selected, 1);
                }else{
                    starButton.setBackgroundDrawable(appState.getStar());
                    starButton.setTag(R.string.selected, 0);
                }
            }
        }
        // onActivityResult runs before onResume, so once a search result has set fromSearchList,
        // the intent's exhibitor or room is no longer applied over the user's choice. Until then
        // it is applied again on every resume, and an exhibitor extra takes precedence over a room
        // extra.
        if(fromSearchList == false){
            //catch extras
            Bundle receiveBundle = getIntent().getExtras();
            if (receiveBundle != null && receiveBundle.containsKey("exhibitor")) {
                ExhibitorObject eo = (ExhibitorObject) receiveBundle.get("exhibitor");

                MapRoomObject mo = appState.getMapObjectFromExhibitor(eo);
                mImage.setSelectedRoomWithZoom(mo);
            } else if (receiveBundle != null && receiveBundle.containsKey("room")) {
                String room = receiveBundle.getString("room");
                MapRoomObject mo = appState.getMapRoomObjectFromId(room);

                mImage.setSelectedRoomWithZoom(mo);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_map_main, menu);
        ActionBarHelper.setImageFilter(menu, this);

        // Uses the same no-rooms check as onCreate, so the menu matches the hidden buttons.
        if (appState.getMapRoomList(mo.getId()).size() == 0) {
            menu.findItem(R.id.action_show_pins).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
        }else{
            menu.findItem(R.id.action_show_pins).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the home button and the pin and search menu actions.
     *
     * @param item the selected menu item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            result = true;

        }else{
            if(item.getItemId() == R.id.action_show_pins){
                pinButtonOnClick();

                 // The pin item's title flips between the show and hide strings based on its
                 // current text, so it follows each toggle of the pins.
                 if(item.getTitle().equals(getString(R.string.show_pins))){
                     item.setTitle(R.string.hide_pins);
                 }else{
                     item.setTitle(R.string.show_pins);
                 }
            }else if(item.getItemId() == R.id.action_search){
                magnifierButtonOnClick();
            }

            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void exhibitorOnClick(View v) {
        if (mImage.selectedMO != null) {
            ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
            if (eo != null) {
                // Only exhibitors with a non-empty logo open the slide view, and only then is a
                // click counted under the key "exh_" plus the title.
                if(eo.getLogo().length() != 0){
                    Intent intent = new Intent(this, ExhibitorSlideView.class);
                    intent.putExtra("eo", eo);
                    intent.putExtra("fromMap", true);
                    startActivity(intent);

                    appState.getClickCounter().incExhibitorClicks("exh_" + eo.getTitle(), 0);
                }
            }
        }
    }

    public void favoriteExhibitorOnClick(View v) {
        if (mImage.selectedMO != null) {
            ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
            if (eo != null) {
                appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
            }

            // Expects the star's selected tag to hold 0 or 1, as set in onResume; the tag and
            // background are flipped here to match the favorites change made above.
            Object tag = v.getTag(R.string.selected);
            int selected = (Integer) tag;

            if (selected == 0) {
                v.setTag(R.string.selected, 1);
                v.setBackgroundDrawable(appState.getStarSelected());
            } else {
                v.setTag(R.string.selected, 0);
                v.setBackgroundDrawable(appState.getStar());
            }
        }
    }

    public void pinButtonOnClick() {
        mImage.hideOrShowPins();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search cells finish with RESULT_FIRST_USER (1), which passes this check, while RESULT_OK
        // (-1), which MapSearchListView sets when it opens, does not. Setting fromSearchList stops
        // onResume from applying the intent selection again.
        if (resultCode >= 0) {
            String id = (String) data.getExtras().get("id");
            fromSearchList = true;
            mImage.setSelectedRoomFromId(id);
        }
    }

    public void magnifierButtonOnClick() {
        // Passes the current map object to the search list; onActivityResult does not check the
        // request code 1.
        Intent intent = new Intent(this, MapSearchListView.class);
        intent.putExtra(MapMain.MAP_OBJECT, mo);
        startActivityForResult(intent, 1);
    }
}
