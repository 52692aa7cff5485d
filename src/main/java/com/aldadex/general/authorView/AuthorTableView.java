package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.CustomFastScrollView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The Activity for displaying a list of authors or a list of attenders
 */
public class AuthorTableView extends ActionBarActivity implements AbsListView.OnScrollListener, Filterable{

    private boolean FLAG_THUMB_PLUS = true; // direction of the next width change in jiggleWidth()
    protected TextView titleTextView, 
    sectionHeader;
    protected ListView listView;
    protected AuthorTableAdapter adapter;
    protected HashSet<String> filtersSelected; // list of filters names that are selected
    protected Button sortButton;
    protected int currentDay = 0;
    protected Global appState;
    protected String filename;
    protected ListType listType; // indicates to the adapter the kind of data its dealing with (attenders or authors of author search)
    protected boolean isSearching = false;
    protected AuthorSort currentSort; // value used ID's the current sort applied to the list
    private String searchStr;
    protected ArrayList<NameObject> nameList;
    private CustomFastScrollView cfsv;
    protected ArrayList<String> filterCategories;
    protected boolean shouldShowSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldShowSplash = true;

        // get set up with attributes of launching intent
        Bundle receiveBundle = this.getIntent().getExtras();

        // determine what kind of objects the list will be made up of (authors, favorited abstracts, attenders etc...)
        this.listType = (ListType) receiveBundle.get("listType");

        this.filename = receiveBundle.getString("Object"); // the object containing the data of this table's objects
        this.appState = ((Global)getApplicationContext());

        System.out.println("Filename: "+this.filename);

        // add up button to the action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set up drop menu for view
        ActionBarHelper.setDropMenu(this);

        // set up custom disclosure list item
        int color1 = appState.getResources().getColor(R.color.disclosure);
        // Multiply 0 and add color1 set every RGB channel to the disclosure colour whatever the
        // drawable's own colours were, and alpha is kept, so only the icon's shape shows.
        LightingColorFilter lc = new LightingColorFilter(0,color1);
        Drawable disclosure = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
        disclosure.setColorFilter(lc);
        String title = receiveBundle.getString("title"); // title of the view

        // if bundle does not contain the list type, then it has been called from search
        if (this.listType == null) { 
            Bundle appData = getIntent().getBundleExtra("app_data");	                                    
            // app_data is the bundle built in onSearchRequested, so its listType and title match
            // the list the search began from. If it is missing, the global search type is used.
            if (appData!= null && appData.containsKey("listType")) {
                listType = (ListType) appData.getSerializable("listType");	
                title = appData.getString("title");
            } else {
                Global appState = ((Global)this.getApplicationContext());
                this.listType = appState.getSearchType();
            }
            this.isSearching = true; 

            Intent intent = getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                this.searchStr = intent.getStringExtra(SearchManager.QUERY);
                // The file being searched travels inside app_data (onSearchRequested); the "Object"
                // extra read above stays when app_data has none.
                this.filename = appData == null ? this.filename : appData.getString("Object", this.filename);
            }
        }

        setContentView(R.layout.authors_list);

        this.cfsv = (CustomFastScrollView) this.findViewById(R.id.fast_scroll_view);

        // get the header views and display tableview title in the header
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        sectionHeader = (TextView) findViewById(R.id.section_header);
        if (listType == ListType.AUTHORS || listType == ListType.ATTENDERS) {
        	sectionHeader.setText("");
        }
        actionBar.setTitle(title);
        titleTextView.setText(title);

        // get the currentSort object ID
        currentSort = AuthorSort.FIRST; // sorted by first name to begin


        nameList = new ArrayList<>();

        if (this.listType == ListType.AUTHORS || this.listType == ListType.AUTHORS_FAVORITES) { // a list of authors
            HashMap<String,NameObject> map = new HashMap<>();

            switch (listType) {
            case AUTHORS:
                ArrayList<PdfObject> tempList = appState.getAbstractList();
                ArrayList<NameObject> nl =  new ArrayList<NameObject>();
                for (PdfObject pdf : tempList) { // add all of the names from all of the abstracts to one list
                    for (NameObject no : pdf.getNameObjects()) {
                        // Names with both parts empty are dropped before de-duplication, so they
                        // never reach either the search or the browsing list.
                        if (no.getFirstName().length() == 0 && no.getLastName().length() == 0)
                            continue;
                        nl.add(no);
                    }
                }

                for (NameObject no : nl) {
                    // The key is the last-first name, so the same person named in several
                    // abstracts becomes one row. The last abstract visited wins, including its
                    // city and institution.
                    map.put(no.getLastFirstName(), no);
                }

                for (String author : map.keySet()) {
                    NameObject n = map.get(author);

                    // Search matches a case-insensitive substring of the combined name, city and
                    // institution. It keeps "#" and empty-name entries, which only the browsing
                    // branch filters out.
                    if (isSearching) { // check if user is matching query with author
                        if (n.getFirstLastCityInstitution()
                                .toLowerCase()
                                .contains(searchStr.toLowerCase())) {
                            nameList.add(n);
                        }
                    } else if (n.getFirstLastName().length() != 0 && !n.getFirstLastName().equals("#")) { // if the name does NOT have a first and last name, ignore it
                        nameList.add(n);
                    }
                }
                break;
            case AUTHORS_FAVORITES:
                // This uses the returned list itself, so the later sort reorders whatever list
                // this reference points to.
                nameList = appState.getAuthorFavoritesList();
                break;
            default:
                break;
            }

        } else {
            if (isSearching)
                for (NameObject no : appState.getAttendersList(filename)) {
                    if (no.getFirstLastCityInstitution()
                            .toLowerCase()
                            .contains(searchStr.toLowerCase())) {
                        nameList.add(no);
                    }
                }
            else
                nameList = (ArrayList<NameObject>) appState.getAttendersList(filename).clone();
        }

        sectionHeader.setText(" " + sectionHeader.getText()); // add some indent
        if (isSearching) {
            actionBar.setTitle(searchStr);
            // An empty search result is reported in the section header instead of a letter.
            if (nameList.size() == 0) {
                sectionHeader.setText(" " + getResources().getString(R.string.search_no_match));
            }
        }

        sortButton = (Button) findViewById(R.id.authors_list_sort_button);
        sortButton.setVisibility(View.VISIBLE);
        // The button is labelled with the other order, the one a tap would switch to, not the
        // current one.
        if (this.currentSort == AuthorSort.FIRST) {
            sortButton.setText(this.getString(R.string.last_name));
        } else if (this.currentSort == AuthorSort.LAST) {
            sortButton.setText(this.getString(R.string.first_name));
        }

        listView = (ListView) findViewById(R.id.slide_abstract_list);
        listView.setCacheColorHint(0); // avoids rendering issues when there is a black page flash when scrolling

        listView.setOnScrollListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Recorded so onResume can measure how long the activity was away.
        this.appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume() - AuthorTableAdapter: " + shouldShowSplash);

        // The adapter is only created in sortListWithKey, so that must have run before the first
        // onResume.
        this.adapter.notifyDataSetChanged();

        // if returning to activity after, for example, calling a phone number from personal info, show the splash screen
        Global appState = ((Global)this.getApplicationContext());

        // A difference of two currentTimeMillis readings, so a 90-second absence gives 90000.
        long millisPassed = System.currentTimeMillis() - appState.getLatestPause();
        if (millisPassed > appState.getSplashTime() && shouldShowSplash) {
            if (appState.getCL().isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(this.getBaseContext(),appState);
                t.start();
            }
        }

        // The flag is reset to true on every resume, so skipping the splash applies to at most one
        // return.
        shouldShowSplash = true;
    }

    /**
     * Sort the elements of the list based on the last/first selection made by the user
     * @param key indicates what the sort will be based on (first or last name)
     */
    protected void sortListWithKey(AuthorSort key) {
        System.out.println("sortListWithKey()");

        currentSort = key;

        // pick the comparator for the current sort
        final Comparator<Object> c;
        // Any other key leaves c null. Collections.sort then falls back to natural ordering.
        switch (key) {
        case LAST:
            c = new NameObjectLastComparator();
            break;
        case FIRST:
            c = new NameObjectFirstComparator();
            break;
        default:
            c = null;
            break;
        }

        // The adapter is built on the first sort and bound once. Later calls reuse it and only
        // replace its data.
        if (this.adapter == null) {
            this.adapter = new AuthorTableAdapter(this,R.layout.custom_row_view,  // custom cell layout
                    R.id.title, // resource id of TextView that will be bound to the text
                    this.nameList, 
                    key, listType, filename);

            this.listView.setAdapter(this.adapter);
        }

        // Sorting comes before setData and updateSectionList so the sections and the fast-scroll
        // view are rebuilt from the new order.
        Collections.sort(this.nameList, c);

        this.adapter.setData(nameList);          
        this.adapter.updateSectionList(key);
        this.adapter.notifyDataSetChanged();
        this.cfsv.listItemsChanged();

        // scroll to the top of the list
        listView.post(new Runnable() {
            @Override
            public void run() {   
                listView.setSelection(0);
            }});
    }


    /**
     * To take care of a weird issue with the seekbar rendering
     */
    protected void jiggleWidth() {
        // This does nothing until the view has been laid out. Alternating -1 and +1 keeps the
        // width toggling, for example 480, 479, 480, instead of drifting.
        if (listView.getWidth() > 0) {
            int newWidth;
            if (FLAG_THUMB_PLUS)
            {
                newWidth = listView.getWidth() -1;
            }
            else
            {
                newWidth = listView.getWidth() + 1;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.width = newWidth;
            listView.setLayoutParams(params);
            FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        if (cfsv != null) {
            cfsv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }



        // An empty list returns here, before get(firstVisibleItem) could index into it.
        if (nameList.size() == 0 || nameList == null) { // there are no attenders in the list
            return;
        }

        String s = "";
        // The header follows the first visible row: the initial of its current sort key, or blank
        // when that name part is empty.
        NameObject no = nameList.get(firstVisibleItem);

        // Favorited rows show a fixed marker instead of an initial.
        if (no.isFavorited()) {
            s = "???";
        } else {
            switch (this.currentSort) {
            case FIRST:
                String first = no.getFirstName();
                if (first.length() == 0) {
                    s = "";
                    break;
                }
                s = first.substring(0, 1);
                break;
            case LAST:
                String last = no.getLastName();
                if (last.length() == 0) {
                    s = "";
                    break;
                }
                s = last.substring(0, 1);
                break;
            default:
                break;
            }
        }

        this.sectionHeader.setText(" " + s); // add some indent

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (cfsv != null) {
            this.cfsv.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public Filter getFilter() {

        return null;
    };

    /**
     * Sets several attributes in the Activity that enable searching
     */
    @Override
    public boolean onSearchRequested() {

        Bundle appData = new Bundle();

        appData.putSerializable("listType", this.listType);
        appData.putString("title", this.titleTextView.getText().toString());

        // Pass along the file of the objects being searched
        System.out.println("onSearchRequested(): " + this.filename);
        appData.putString("Object", this.filename);

        // appData comes back as the "app_data" extra of the ACTION_SEARCH intent that onCreate
        // reads.
        startSearch(null, false, appData, false);

        // Returning true indicates we've set up search ourselves.
        return true;
    }



}
