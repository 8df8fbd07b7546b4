/*
 * Shows the radio stations near the device as a list and handles taps on its rows and favorite
 * stars. On the first instantiate call, getNearByStations filters the shared station map from
 * appObj by distance into localStationList. populateList then hands that list, narrowed by any
 * search text from filterList, to a StationListFavAdapter, or shows an error text when nothing is
 * nearby. The adapter calls back into openThisStation and favoriteThisStation, which look stations
 * up by key in stationList. Zip-code results and CustomOKDialog results go through loadPassedlist
 * and loadFeedData, which replace stationList and the adapter.
 */
package com.cynomex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.ParsePush;
import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.R;
import com.cynomex.adapter.StationListFavAdapter;
import com.cynomex.data.StationInfo;
import com.cynomex.database.DBAdapter;
import com.cynomex.interfaces.StationListInterface;
import com.cynomex.interfaces.StationListListener;
import com.cynomex.modules.HeaderBar;
import com.cynomex.modules.tabviews.BrowseCitiesTabView;
import com.cynomex.radio.RadioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself to every StationListFavAdapter it creates, so the row and star callbacks of
 * StationListInterface and StationListListener land on the methods below.
 */
public class LocalListFragment extends BaseFragment implements StationListInterface, StationListListener {

    //rss url realted vars
    String feedUrl;
    private String[] listImgUrls;
    ImageButton nextArrow;
    ImageButton prevArrow;

    //data field realted vars
    private String feedTitle;
    /**
     * Page counter for the next/prev arrows; onCreateView sets it to 1, and setNextPrev hides the
     * prev arrow only at page 1.
     */
    private int pageNum;
    /**
     * Added to pageNum on a next click, and prevErrorCount is subtracted on a prev click, so a
     * click moves one page plus that count.
     */
    int nextErrorCount = 0;
    int prevErrorCount = 0;
    boolean boolPrevClicked;
    boolean boolNextClicked;
    boolean boolFeedError = false;
    int indx;

    private HeaderBar headerHoldr;
    private ScrollView scrollHoldr;
    private LinearLayout itemsHoldr;
    private LinearLayout mainHoldr;
    private LinearLayout articlesListHoldr;

    //for image loading
    protected AsyncTask<String, Void, Bitmap> currentTask;

    //for displaying multiple img views
    private ImageView[] listImgViews;

    //radiopup related vars
    private DBAdapter db;

    /**
     * Set to true in onCreateView; onActivityResult and onKeyDown use it to choose between
     * reloading or launching BrowseCitiesTabView and finishing the activity.
     */
    private boolean isFromTab = false;

    private boolean isSearchMode = false;
    private String searchTxt;

    /**
     * Station map whose keys are the tags read from rows and stars; openThisStation and
     * favoriteThisStation resolve those keys against it, and loadFeedData replaces it.
     */
    private HashMap<String, StationInfo> stationList;

    private int requestCode;
    /**
     * When true, openThisStation returns the chosen station to the calling activity instead of
     * starting RadioPlayer.
     */
    private boolean isForResult;

    private ArrayList<StationInfo> searchList;
    private boolean isFromParsedList = false;
    private boolean isPlayedListView = false;
    private boolean showFavIcon = true;
    /**
     * True puts the fragment in nearby-stations mode: instantiate loads nearby stations and
     * onResume skips its rebuild.
     */
    private boolean location = false;
    private ArrayList<StationInfo> list;
    private ArrayList<StationInfo> localStationList;
    /**
     * Makes instantiate load the list only on its first call, so later calls leave the current
     * list and filter alone.
     */
    private boolean firstTime = true;

    private ImageView temparrow;
    private ImageView tempstar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, sets nearby mode and fixes the feed URL; the list itself is
        // filled later by instantiate, not here.
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.radiopup_noheader_listview, null);
        pageNum = 1;

        getArguments();
        isFromTab = true;

        location = true;
        feedUrl = "http://mobile.radio.example/api2/?device=android";

        db = DBAdapter.sharedManager();
        return mView;
    }

    @Override
    public void instantiate() {
        if (firstTime) {
            firstTime = false;
            // Both GPS states lead to getNearByStations; showNoLocalStations later picks its
            // message by GPS state.
            if (location) {
                if (appObj.isGPSTurnedOn())
                    getNearByStations();
                else
                    getNearByStations();
            }
        }
    }

    private void getNearByStations() {
        Log.i(LOG_TAG, "getNearByStations");
        // stationList keeps the whole shared map rather than the nearby subset, so any key shown
        // in the nearby rows still resolves in openThisStation and favoriteThisStation.
        stationList = appObj.getStationsList();
        list = new ArrayList<StationInfo>(stationList.values());
        localStationList = new ArrayList<StationInfo>();
        for (int i = 0; i < list.size(); i++) {
            // Keeps a station only when getStationDistance for its coordinates is at most 40234,
            // in the units that method returns.
            if (appObj.getStationDistance(list.get(i).latitude(), list.get(i).longitude()) <= 40234) {
                localStationList.add(list.get(i));
            }
            Log.i(LOG_TAG, "resultSize : " + localStationList.size());
        }
        populateList();
    }

    private void populateList() {
        // An empty nearby list shows the error text even while a search is active, but a search
        // that matches nothing sets an adapter with no rows and no message.
        if (localStationList.size() > 0) {
            ListView listView = mView.findViewById(R.id.radiopup_listview_row_holder);
            if (!isSearchMode) {
                listView.setAdapter(new StationListFavAdapter(mView.getContext(), this, localStationList.toArray(), showFavIcon));
            } else {
                // Works on a copy of the list so removals leave localStationList whole for the
                // next search.
                searchList = (ArrayList<StationInfo>) localStationList.clone();
                for (int i = 0; i < searchList.size(); i++) {
                    Log.i(LOG_TAG, "StationName:" + searchList.get(i).stationName() + " SearchText:" + searchTxt + " comp:" + searchList.get(i).stationName().toLowerCase().indexOf(searchTxt.toLowerCase()));
                    if (searchList.get(i).stationName().toLowerCase().indexOf(searchTxt.toLowerCase()) == -1) {
                        // Stepping i back after a removal makes the loop test the element that
                        // shifted into slot i. For example, with Alpha, Beta, Alps and search
                        // "al", Beta is removed at i=1, i becomes 0, and the next pass checks Alps
                        // at index 1.
                        searchList.remove(i);
                        i--;
                    }
                }
                listView.setAdapter(new StationListFavAdapter(mView.getContext(), this, searchList.toArray(), showFavIcon));
            }
        } else {
            showNoLocalStations();
        }
    }

    private void showNoLocalStations() {
        // Hides the list view and shows the layout's error text view instead, with a message that
        // depends on whether GPS is on.
        mView.findViewById(R.id.radiopup_listview_row_holder).setVisibility(View.GONE);
        String msg = "";
        if (!appObj.isGPSTurnedOn()) {
            msg = "Location services is not turned on. Try browsing A-Z.";
        } else {
            msg = "Sorry! No stations found in your area.  Try browsing A-Z.";
        }
        ((TextView) mView.findViewById(R.id.noheader_errorText)).setText(msg);
        mView.findViewById(R.id.noheader_errorText).setVisibility(View.VISIBLE);
    }

    @Override
    public void filterList(String searchKeyWord) {
        // populateList reads localStationList, so this must follow getNearByStations. An empty
        // keyword turns search mode off and shows every nearby station, and a null keyword would
        // throw at length().
        super.filterList(searchKeyWord);
        this.searchTxt = searchKeyWord;
        this.isSearchMode = searchKeyWord.length() > 0 ? true : false;
        populateList();
    }

    @Override
    public void resetFilter() {
        super.resetFilter();
        // Passes an empty keyword, which clears isSearchMode and redraws the full nearby list.
        filterList("");
    }

    private void showGoBackDialog() {
        // Dialog whose "go_back" action makes onActivityResult finish the host activity.
        Intent dialogIntent = new Intent(mView.getContext(), CustomOKDialog.class);
        dialogIntent.putExtra("showNo", false);
        dialogIntent.putExtra("title", "radioPup");
        dialogIntent.putExtra("message", "No Stations found for this category. Try again later.");
        dialogIntent.putExtra("action", "go_back");
        dialogIntent.putExtra("OkLabel", "OK");
        startActivityForResult(dialogIntent, 0);
    }

    private void displaySortedStations() {
        HashMap<String, StationInfo> myList = appObj.getStationsList();
        ArrayList<StationInfo> stationsList = new ArrayList<StationInfo>(myList.values());

        ArrayList<StationInfo> list = new ArrayList<StationInfo>(myList.values());
        // Compares o2 against o1 to sort in descending order; play counts 3, 10 and 7 come out as
        // 10, 7, 3.
        Collections.sort(list, new Comparator<StationInfo>() {
            public int compare(StationInfo o1, StationInfo o2) {
                return o2.playCount().compareTo(o1.playCount()); // the most played first
            }
        });
        ((ListView) mView.findViewById(R.id.radiopup_listview_row_holder)).setAdapter(new StationListFavAdapter(mView.getContext(), this, list.toArray(), showFavIcon));
    }

    /**
     * Builds a map of only the requested keys that exist in the shared station map. For example,
     * keys "a" and "b" with only "a" present give a one-entry map, and "b" is logged and skipped.
     */
    private void loadPassedlist(ArrayList<String> arrStringHolder) {
        HashMap<String, StationInfo> newBaseStnList = appObj.getStationsList();

        // With no shared stations, or with no requested key found, the user gets the go-back
        // dialog instead of a list.
        if (newBaseStnList == null || newBaseStnList.size() <= 0) {
            Log.e("StationListBaseView : loadPassedlist : Error", "baseList is null");
            showGoBackDialog();
        } else {
            HashMap<String, StationInfo> filteredStationList = new HashMap<String, StationInfo>();
            for (int i = 0; i < arrStringHolder.size(); i++) {
                if (newBaseStnList.get(arrStringHolder.get(i)) != null) {
                    filteredStationList.put(arrStringHolder.get(i), newBaseStnList.get(arrStringHolder.get(i)));
                } else {
                    Log.e("StationListBaseView : loadPassedlist : Error", "null in the for loop : " + i);
                }
            }
            if (filteredStationList != null && filteredStationList.size() > 0) {
                loadFeedData(filteredStationList);
            } else {
                Log.e("StationListBaseView : loadPassedlist : Error", "filtered station list is null or length is 0");
                showGoBackDialog();
            }
        }
    }

    private void loadPassedStationID(ArrayList<String> arrStringHolder) {

    }

    private void loadFeedData(HashMap<String, StationInfo> stationList) {
        ListView listView = mView.findViewById(R.id.radiopup_listview_row_holder);
        // A non-empty map becomes the new stationList, so later row and star clicks resolve
        // against it. An empty or null map removes the list view and shows a centered white "No
        // Stations Found." text.
        if (stationList != null && stationList.size() > 0) {
            this.stationList = stationList;
            listView.setAdapter(new StationListFavAdapter(mView.getContext(), this, this.stationList.values().toArray(), showFavIcon));
        } else {
            RelativeLayout mainHolder = mView.findViewById(R.id.radiopup_main_holder);
            mainHolder.removeView(listView);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView txtView = new TextView(mainHolder.getContext());
            txtView.setText("No Stations Found.");
            txtView.setTextSize(20);
            txtView.setTextColor(Color.WHITE);
            txtView.setLayoutParams(param);
            mainHolder.addView(txtView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside nearby mode, clears the list's child views and builds a fresh adapter from the
        // current stationList values.
        if (!location) {
            if (stationList != null && stationList.size() > 0) {
                ListView listView = mView.findViewById(R.id.radiopup_listview_row_holder);
                listView.removeAllViewsInLayout();
                listView.setAdapter(new StationListFavAdapter(mView.getContext(), this, stationList.values().toArray(), showFavIcon));
            }
        }
    }

    private void setNextPrev() {
        // The next arrow is always shown; the prev arrow is hidden only on page 1.
        nextArrow.setVisibility(View.VISIBLE);
        if (pageNum == 1) {
            prevArrow.setVisibility(View.INVISIBLE);
        } else {
            prevArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishes the host activity, so destroying this fragment also ends the screen that holds
        // it.
        this.getActivity().finish();
    }

    private void loadFeed() {
        // itemsHoldr and scrollHoldr must be assigned before this runs; the items are hidden and
        // the scroll view is reset to the top.
        itemsHoldr.setVisibility(View.INVISIBLE);
        scrollHoldr.scrollTo(0, 0);

        try {
            String url = feedUrl;
        } catch (Throwable t) {
            Log.e("radioPup StationListRSS", t.getMessage(), t);
        }
    }

    /**
     * NextArrow OnClickListener & PrevArrow OnClickListener
     */
    View.OnClickListener onNextClick = new View.OnClickListener() {
        public void onClick(View v) {
            Map<String, String> psParams = new HashMap<String, String>();
            psParams.put("SOURCE:", "ARTICLE NAV - NEXT");
            FlurryAgent.onEvent("SONG_HISTORY_VIEW", psParams);

            boolNextClicked = true;

            // Moves forward one page plus nextErrorCount; page 2 with a count of 0 becomes 3, and
            // with a count of 1 it becomes 4.
            pageNum++;
            pageNum = pageNum + nextErrorCount;
            setNextPrev();
            loadFeed();

        }
    };

    View.OnClickListener onPrevClick = new View.OnClickListener() {
        public void onClick(View v) {
            Map<String, String> psParams = new HashMap<String, String>();
            psParams.put("SOURCE:", "ARTICLE NAV - PREV");
            FlurryAgent.onEvent("SONG_HISTORY_VIEW", psParams);

            boolPrevClicked = true;

            // Moves back one page minus prevErrorCount; page 3 with a count of 1 becomes 1, and
            // setNextPrev then hides the prev arrow.
            pageNum--;
            pageNum = pageNum - prevErrorCount;

            setNextPrev();
            loadFeed();
        }
    };

    DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog and ends the host activity.
            dialog.cancel();
            LocalListFragment.this.getActivity().finish();

        }
    };

    int rowid = 1;
    int thumbid = 2;
    int descid = 3;
    int dateid = 4;
    int buyid = 5;

    //dialog for quiting
    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            LocalListFragment.this.getActivity().finish();
        }
    };

    /**
     * Opens the station whose key is the tag of the row holding the clicked view
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Takes the station key from the tag on the clicked view's grandparent, so the
            // clickable view must sit two levels below a tagged RelativeLayout row, or the cast
            // fails.
            RelativeLayout rowHolder = (RelativeLayout) v.getParent().getParent();
            openThisStation(rowHolder.getTag().toString());
        }
    };

    /**
     * Toggles the favorite state of the station tagged on the clicked star
     */
    View.OnClickListener onFavClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The star's tag is the station key that favoriteThisStation looks up in stationList.
            ImageView star = (ImageView) v;
            favoriteThisStation((String) star.getTag(), star);
        }
    };

    protected void cancelTask() {
        if (currentTask != null) {
            // cancel(true) also interrupts the task's thread if it is already running.
            currentTask.cancel(true);
        }
    }

    /**
     * Open selected station
     */
    @Override
    public void openThisStation(String stationName) {
        // stationName must be a key in stationList, because both branches call mountID() on the
        // lookup result. The StationInfo is passed as a Parcelable extra along with its mount ID.
        // Normally RadioPlayer is started and appObj records the station as current; in result
        // mode the activity returns RESULT_OK with the same extras and finishes.
        Map<String, String> psParams = new HashMap<String, String>();
        psParams.put("SOURCE:", "STATION LIST");
        FlurryAgent.onEvent("STATION_LIST_VIEW");
        if (!isForResult) {
            Intent intent = new Intent(this.getActivity(), RadioPlayer.class);
            intent.putExtra("selectedStationInfo", (Parcelable) stationList.get(stationName));
            appObj.setCurrentStationData(stationList.get(stationName));

            intent.putExtra("selectedMountID", stationList.get(stationName).mountID());
            intent.putExtra("fromStationList", true);
            intent.putExtra("isFromPlayedListView", isPlayedListView);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("selectedStationInfo", (Parcelable) stationList.get(stationName));
            intent.putExtra("selectedMountID", stationList.get(stationName).mountID());
            this.getActivity().setResult(Activity.RESULT_OK, intent); // If intent is for REsult
            this.getActivity().finish();

        }
    }

    /**
     * Favorites selected station
     */
    @Override
    public void favoriteThisStation(String mountID, ImageView img) {
        // Toggles favorite state in three places: the looked-up StationInfo, the matching entry in
        // the shared station map, and the database. The star image is updated to match, and the
        // database is opened before the change and closed after either branch.
        StationInfo tempStationInfo = stationList.get(mountID);
        db.open();
        if (!tempStationInfo.isFavorited()) {
            tempStationInfo.isFavorited(true);

            HashMap<String, StationInfo> baseStationList = appObj.getStationsList();
            baseStationList.get(tempStationInfo.mountID()).isFavorited(true);

            img.setImageResource(R.drawable.star_select);
            db.insertFavStation(tempStationInfo);

            // - start parse -
            String stationChannelfav = tempStationInfo.mountID().trim();
            // Push channel names are the trimmed value with every character outside A-Z, a-z and
            // 0-9 removed; " WXYZ-FM " becomes "WXYZFM".
            String mountChannel = stationChannelfav.replaceAll("[^A-Za-z0-9]", "");
            ParsePush.subscribeInBackground(mountChannel);

            String stationMarketfav = tempStationInfo.market().trim();
            String marketChannel = stationMarketfav.replaceAll("[^A-Za-z0-9]", "");
            ParsePush.subscribeInBackground(marketChannel);

            // Also subscribes to each genre whose station list contains this mount ID, using the
            // genre key cleaned the same way.
            HashMap<String, List<String>> genreList = appObj.getGenreList();
            if (genreList != null) {
                for (Map.Entry<String, List<String>> entry : genreList.entrySet()) {
                    List<String> value = entry.getValue();
                    if (tempStationInfo != null && value.contains(tempStationInfo.mountID())) {
                        if (entry.getKey().toString() != null)
                            ParsePush.subscribeInBackground(entry.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
                    }
                }
            }

            // - end parse -

            showToast("You have favorited this station");
        } else {
            // Mirrors the favorite branch, undoing the flags, the database row and the mount,
            // market and genre subscriptions.
            tempStationInfo.isFavorited(false);

            HashMap<String, StationInfo> baseStationList = appObj.getStationsList();
            baseStationList.get(tempStationInfo.mountID()).isFavorited(false);

            img.setImageResource(R.drawable.star_unselect);
            db.deleteFavStation(tempStationInfo.mountID());

            //- start parse -
            String stationChannelfav = tempStationInfo.mountID().trim();
            String mountChannel = stationChannelfav.replaceAll("[^A-Za-z0-9]", "");

            ParsePush.unsubscribeInBackground(mountChannel);

            String stationMarketfav = tempStationInfo.market().trim();
            String marketChannel = stationMarketfav.replaceAll("[^A-Za-z0-9]", "");
            ParsePush.unsubscribeInBackground(marketChannel);

            HashMap<String, List<String>> genreList = appObj.getGenreList();
            if (genreList != null) {
                for (Map.Entry<String, List<String>> entry : genreList.entrySet()) {
                    List<String> value = entry.getValue();
                    if (tempStationInfo != null && value.contains(tempStationInfo.mountID())) {
                        if (entry.getKey().toString() != null)
                            ParsePush.unsubscribeInBackground(entry.getKey().toString().trim().replaceAll("[^A-Za-z0-9]", ""));
                    }
                }
            }

            // - end parse -

            String playStationMountID = appObj.getSharedString("playAtStartStationID");
            // Unfavoriting the station set to play at start also clears that stored setting.
            if (tempStationInfo.mountID().equals(playStationMountID)) {
                appObj.setSharedData("playAtStartStationID", "");
            }

            showToast("You have unfavorited this station");
        }
        db.close();
    }

    /**
     * Handle result from CustomOKDialog in case of Error
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Action strings come from the dialogs started here. "show_all_stations" reloads the full
        // shared map in tab mode, or else opens BrowseCitiesTabView and finishes. "go_back"
        // finishes the host activity. The superclass is called in every case.
        if (data != null) {
            String action = data.getAction();
            if (data.getAction().equals("show_all_stations")) {
                if (!isFromTab) {
                    startActivity(new Intent(this.getActivity(), BrowseCitiesTabView.class));
                    this.getActivity().finish();
                } else {
                    loadFeedData(appObj.getStationsList());
                }
            } else if (action.equals("go_back")) {
                this.getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true; every other key returns false so it is handled
        // elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFromTab)
                this.getActivity().finish();
            else
                startActivity(new Intent(this.getActivity(), BrowseCitiesTabView.class));
            return true;
        }
        return false;
    }

    @Override
    public void setZipResult(String zipCode) {
        // The zip code is stored in appObj even when it is empty. A known zip loads its listed
        // station keys through loadPassedlist. An unknown zip or an empty list of keys shows the
        // A-Z dialog, and any exception retries with an empty code, which reaches the else branch
        // and shows that same dialog.
        Log.i("StationListView", "Got the Zip Code : " + zipCode);
        appObj.setZipCode(zipCode);
        if (zipCode != null && !zipCode.equals("")) {
            Log.i("StationListView", "Trying to load the stations with zip code");
            try {
                ArrayList<String> arrLocStation = (ArrayList<String>) appObj.getLocationList().get(zipCode.toString());

                if (arrLocStation == null || arrLocStation.size() == 0) {
                    Intent dialogIntent = new Intent(mView.getContext(), CustomOKDialog.class);
                    dialogIntent.putExtra("showNo", false);
                    dialogIntent.putExtra("title", "radioPup");
                    dialogIntent.putExtra("message", "No stations found in your area.  Please click \"Ok\" to browse cities from A-Z");
                    dialogIntent.putExtra("OkLabel", "Ok");
                    dialogIntent.putExtra("action", "show_all_stations");
                    startActivityForResult(dialogIntent, 0);
                } else {
                    loadPassedlist(arrLocStation);
                }
            } catch (Exception e) {
                setZipResult("");
            }
        } else {
            Intent dialogIntent = new Intent(mView.getContext(), CustomOKDialog.class);
            dialogIntent.putExtra("showNo", false);
            dialogIntent.putExtra("title", "radioPup");
            dialogIntent.putExtra("message", "No stations found in your area.  Please click \"Ok\" to browse cities from A-Z");
            dialogIntent.putExtra("OkLabel", "Ok");
            dialogIntent.putExtra("action", "show_all_stations");
            startActivityForResult(dialogIntent, 0);
        }
    }
}
