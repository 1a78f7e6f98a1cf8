/*
 * Shows the stored records in a list beside a drawer of categories (All, Starred, then the store's
 * types), filters the list by the chosen category and keeps per-category counts in the drawer.
 * Data comes from the shared CardDatabase, which posts to RecordsHandler: CATEGORIES_LOADED
 * rebuilds the drawer, CARD_LIST_LOADED dismisses the loading dialog and refilters, and
 * REFRESH_LIST_DELETE, sent after a DeleteRecordThread deletes, shows a toast and refilters. Each
 * refilter and drawer rebuild calls startCountUpdate, which starts a RecordCountTask thread once
 * data is ready. The handler is made in onCreate, registered in onActivityCreated before
 * initViews, and unregistered in onDestroy.
 */
package com.dv.pv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;
import androidx.fragment.app.DialogFragment;

import com.dv.database.CardDatabase;
import com.dv.database.CardListAdapter;
import com.dv.database.CardType;
import com.dv.database.DrawerAdapter;
import com.dv.database.FileUtils;
import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordsListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    Menu optionsMenu;
    /**
     * 0 shows every record, -1 only starred ones, any other value one category id; initViews reads
     * it from the selectedtype preference and onItemClick writes it back.
     */
    protected int selectedType = 0;
    protected Record selectedRecord;
    CardListAdapter recordsAdapter;
    Handler handler;
    ListView recordList;
    androidx.appcompat.view.ActionMode actionMode;
    CardDatabase recordsStore;
    ProgressDialog loadingDialog;
    BitmapDrawable listHighlight = null;
    /**
     * Keys are category ids as strings, with "0" for the total and "-1" for starred records;
     * RecordCountTask clears and refills it on a background thread and shares the same map with
     * drawerAdapter.
     */
    HashMap<String, Integer> typeCounts;

    /**
     * -1 means nothing saved; onPause stores the first visible row only when the list has items,
     * and initViews scrolls back to it.
     */
    int savedFirstPosition = -1;
    /**
     * First visible row and its pixel offset from the list top, captured in onPause and applied in
     * onResume unless still -1.
     */
    private int savedScrollPosition = -1;
    private int savedScrollTop = 0;

    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBar actionBar;
    RelativeLayout adHolder, adHolderContainer;
    ImageView adImage;
    ListView drawerList;
    ArrayList<CardType> categories;
    DrawerAdapter drawerAdapter;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    static int longPressedPosition = 0;
    public SearchView searchView;

    // Message codes handled by RecordsHandler
    final static int CATEGORIES_LOADED = 1, CARD_LIST_LOADED = 2;
    /**
     * Sent by DeleteRecordThread once the selected record is deleted from the store.
     */
    final static int REFRESH_LIST_DELETE = 9;

    androidx.appcompat.view.ActionMode.Callback actionCallback = new RecordActionModeCallback(this);

    /**
     * Opens the link with an ACTION_VIEW intent; when no installed app can handle it,
     * startActivity throws ActivityNotFoundException and a long toast is shown instead.
     */
    private void openMarketLink(String link) {
        String ml = link;
        Uri uri = Uri.parse(ml);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(it);
        }
        catch(ActivityNotFoundException anf){
            Toast.makeText(getActivity(),
                    "Couldn't launch the market",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the adapter's items with the records of one category: 0 takes every card, -1 keeps
     * those with favorite 1, and other values keep one category. It then sets the subtitle and
     * starts a count update, so the drawer counts follow each refilter.
     */
    private void filterRecords(int categoryId) {
        String title;
        if (categoryId == 0) {
            recordsAdapter.setItems(RecordsListActivity.database.getCards());
        } else if (categoryId == -1) {
            ArrayList<Record> recordsList = RecordsListActivity.database.getCards();
            ArrayList<Record> recordsFilteredList = new ArrayList<Record>();
            for (int i = 0; i < recordsList.size(); i++) {
                if ((recordsList.get(i)).favorite == 1) {
                    recordsFilteredList.add(recordsList.get(i));
                }
            }
            recordsAdapter.setItems(recordsFilteredList);
        } else {
            ArrayList<Record> allRecords = RecordsListActivity.database.getCards();
            ArrayList<Record> filteredRecords = new ArrayList<Record>();
            for (int i=0; i<allRecords.size(); i++) {
                if (allRecords.get(i).categoryId == selectedType) {
                    filteredRecords.add(allRecords.get(i));
                }
            }
            recordsAdapter.setItems(filteredRecords);
        }
        recordsAdapter.notifyDataSetChanged();
        // The string's xyz placeholder becomes the shown count, so 12 filtered records put 12 in
        // its place.
        title = getString(R.string.displaying_n_records).replace("xyz", ""+recordsAdapter.getCount());
        actionBar.setSubtitle(title);
        startCountUpdate();
    }

    /**
     * Rebuilds the drawer list from a copy of the store's types with All inserted at position 0
     * and Starred at 1, so drawer position i from 2 on matches type index i-2, as onItemClick
     * assumes.
     */
    private void loadDrawerCategories() {
        int activeCategory = 0;
        categories = recordsStore.copyTypes();
        categories.add(0, recordsStore.createAllType(getActivity()));
        categories.add(1, recordsStore.createStarredType(getActivity()));
        // The adapter and the preference need an attached activity; when the fragment is not
        // added, drawerAdapter stays as it was and startCountUpdate may find it null and do
        // nothing.
        if (isAdded()) {
            drawerAdapter = new DrawerAdapter(getActivity());
            drawerAdapter.setCategories(categories);
            drawerList.setAdapter(drawerAdapter);
            SharedPreferences preferences = getActivity().getSharedPreferences("db_preferences",Context.MODE_PRIVATE);
            activeCategory = preferences.getInt("selectedtype",0);
            // Finds the first drawer entry whose id equals the saved selectedtype, titles the
            // action bar with it and marks that row selected; with no match the title and
            // selection stay unchanged.
            for (int i=0; i<categories.size(); i++) {
                CardType cardType = categories.get(i);
                if (cardType.id==activeCategory) {
                    actionBar.setTitle(cardType.name);
                    drawerAdapter.selectedPosition = i;
                    break;
                }
            }
        }
        if (recordsAdapter!=null) {
            recordsAdapter.notifyDataSetChanged();
        }
        startCountUpdate();
    }


    /**
     * Builds the upgrade link by appending the package id to the market_link_upgrade string, then
     * opens it as openMarketLink does.
     */
    final void openUpgradeMarket() {
        String ml = getString(R.string.market_link_upgrade)+"com.gs.saveitplus";
        Uri uri = Uri.parse(ml);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(it);
        }
        catch(ActivityNotFoundException anf){
            Toast.makeText(getActivity(),
                    "Couldn't launch the market",
                    Toast.LENGTH_LONG).show();
        }
    }

    // Alternates the banner between the two promoted apps on each call
    private void updateAdBanner() {
        SharedPreferences preferences = this.getActivity().getSharedPreferences("db_preferences",Context.MODE_PRIVATE);
        // The stored value flips on every call: 0 shows ad0 and saves 1, anything else shows ad
        // and saves 0, so consecutive calls, even across launches, show the two banners in turn.
        int myadint = preferences.getInt("myad",0);
        if (myadint==0) {
            adImage.setImageResource(R.drawable.ad0);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarketLink("https://play.google.com/store/apps/details?id=com.sleepwalkers.rss.news");
                }
            });
            savePreference("myad", 1);
        }
        else {
            adImage.setImageResource(R.drawable.ad);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarketLink("https://play.google.com/store/apps/details?id=com.gs.stickit");
                }
            });
            savePreference("myad", 0);
        }
    }

    /**
     * Counting needs the drawer adapter, the loaded cards and the built categories, so until all
     * three exist the call is skipped; each accepted call starts a new thread.
     */
    private void startCountUpdate() {
        if ((drawerAdapter!=null) && recordsStore.cardsLoaded && (categories!=null)) {
            new Thread(new RecordCountTask(this)).start();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler added in onActivityCreated(Bundle), so the store stops posting to this fragment.
        this.recordsStore.removeHandler(handler);
        // The loading dialog is dismissed if still showing, so it does not outlive the fragment.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        if (recordsAdapter.getCount() > 0) {
            savedFirstPosition = recordList.getFirstVisiblePosition();
        }
        // The top of the first child gives the pixel offset, 0 when there is none. onResume() restores it
        // with setSelectionFromTop. Any failure is logged and skipped.
        try {
            savedScrollPosition = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            savedScrollTop = (v == null) ? 0 : v.getTop();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        androidx.appcompat.app.ActionBar actionBar = ((RecordsListActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        // The adapter is reattached and data reloaded on every resume: the drawer when types are
        // loaded, the list when cards are; otherwise the loading dialog shows until
        // CARD_LIST_LOADED dismisses it.
        recordList.setAdapter(recordsAdapter);
        if (recordsStore.typesLoaded) {
            loadDrawerCategories();
        }
        if (recordsStore.cardsLoaded) {
            filterRecords(selectedType);
        }
        else {
            this.loadingDialog.show();
        }
        // Scroll restore comes after filterRecords so the saved row exists in the adapter when it
        // is selected.
        if (savedScrollPosition!=-1) {
            this.recordList.setSelectionFromTop(savedScrollPosition, savedScrollTop);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.recordslist, null);
        // drawerLayout and dl hold the same view; the toggle is attached as the drawer listener
        // and synced, and a transparent scrim leaves the list undimmed while the drawer is open.
        drawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        DrawerLayout dl = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle myDraw = new androidx.appcompat.app.ActionBarDrawerToggle(getActivity(), dl, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.setDrawerListener(myDraw);
        dl.setScrimColor(Color.TRANSPARENT);
        myDraw.syncState();
        drawerList = (ListView) v.findViewById(R.id.left_drawer);
        drawerList.setItemsCanFocus(false);

        adHolder = (RelativeLayout) v.findViewById(R.id.ad_holder);
        adImage = (ImageView) v.findViewById(R.id.my_ad);
        adHolderContainer = (RelativeLayout) v.findViewById(R.id.ad_holder_container);

        View fabView = v.findViewById(R.id.fab);
        fabView.setOnClickListener(new AddRecordClickListener(this));

        // Drawer rows are handled by this fragment's onItemClick, separate from the record list's
        // listeners set in initViews.
        drawerList.setOnItemClickListener(this);

        View adMessageView = v.findViewById(R.id.ad_message);
        adMessageView.setOnClickListener(new FinishClickListener(this));
        // Called on each view creation, so every recreated view flips the banner preference once.
        updateAdBanner();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        // The menu is only inflated while the ad container is hidden; with the ad showing no
        // search or upgrade item exists and home finishes the activity instead.
        if (adHolderContainer.getVisibility() != View.VISIBLE) {
            inflater.inflate(R.menu.activity_main, menu);
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView =(SearchView)androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
            String storeCode = getString(R.string.store_code);
            // The upgrade item is kept only when store_code matches one of the two codes, ignoring
            // case.
            if (!storeCode.equalsIgnoreCase("gp") &&
                    !storeCode.equalsIgnoreCase("am")) {
                menu.removeItem(R.id.menu_upgrade);
            }
            if (searchView != null) {
                searchView.setIconifiedByDefault(true);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            else {
                Log.d("PV", "could not find search view");
            }
        }
    }

    /**
     * Writes one int to the db_preferences file that the other preference reads use; commit()
     * writes synchronously on the calling thread.
     */
    protected void savePreference(String key,int value) {
        SharedPreferences preferences = getActivity(). getSharedPreferences("db_preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // handler is created in onCreate(Bundle) and must exist before this registration.
        this.recordsStore = RecordsListActivity.database;
        recordsStore.addHandler(handler);
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With the ad container visible, home closes the activity; otherwise it toggles
                // the left drawer.
                if (!(adHolderContainer.getVisibility() ==View.VISIBLE)) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
                else {
                    getActivity().finish();
                }
                break;
            case R.id.menu_upgrade:
                UpgradeDialogFragment df = new UpgradeDialogFragment();
                // The owner is set before showing, because the purchase button opens the market
                // through it. A weak reference keeps the dialog from holding the fragment.
                df.owner = new WeakReference<RecordsListFragment>(this);
                df.show(getActivity().getSupportFragmentManager(),"");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate and before onActivityCreated registers it; the weak
        // reference lets a fragment with queued messages still be collected.
        this.handler = new RecordsHandler(new WeakReference<RecordsListFragment>(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("PV", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the loading dialog, the saved selectedType, the action bar and the record list with
     * its click listeners, then restores the row saved in savedFirstPosition if any.
     */
    public void initViews() {
        setHasOptionsMenu(true);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so it stays until CARD_LIST_LOADED or REFRESH_LIST_DELETE dismisses it.
        loadingDialog.setCancelable(false);

        SharedPreferences preferences = getActivity(). getSharedPreferences("db_preferences",Context.MODE_PRIVATE);
        selectedType = preferences.getInt("selectedtype",0);

        actionBar = ((RecordsListActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        recordList = getListView();
        recordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        recordsAdapter = new CardListAdapter(getActivity());
        recordList.setOnItemClickListener(new RecordClickListener(this));
        recordList.setOnItemLongClickListener(new RecordLongClickListener(this));

        listHighlight = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.list_pressed_holo_dark));
        if (savedFirstPosition!=-1) {
            recordList.setSelection(savedFirstPosition);
        }
    }

    /**
     * Maps the tapped drawer row to selectedType, titles the action bar, refilters, reattaches the
     * adapter and saves the choice.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        drawerAdapter.selectedPosition = i;
        drawerAdapter.notifyDataSetChanged();
        if (i==0) { // All records item
            selectedType = 0;
        }
        else if (i==1) { // Starred records
            selectedType = -1;
        }
        else {
            // Row i from 2 on takes the id of type i-2 in the store's type list, matching the
            // order loadDrawerCategories builds; for example row 3 selects the second type.
            selectedType = ((CardType)RecordsListActivity.database.getTypes().get(i-2)).id;
        }
        CardType selectedCat = categories.get(i);
        actionBar.setTitle(selectedCat.name);

        filterRecords(selectedType);
        recordList.setAdapter(recordsAdapter);
        savePreference("selectedtype", selectedType);
    }

    /**
     * Static handler that reaches the fragment through a weak reference and drops messages once
     * the fragment has been collected.
     */
    static class RecordsHandler extends Handler {

        WeakReference<RecordsListFragment> owner;

        public RecordsHandler(WeakReference<RecordsListFragment> owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            RecordsListFragment hostFragment = owner.get();
            if (hostFragment!=null) {
                switch (msg.what) {
                    case CATEGORIES_LOADED:
                        hostFragment.loadDrawerCategories();
                        break;
                    // No break: after dismissing the dialog this falls into the next case, where
                    // the inner check skips the toast, and ends at filterRecords.
                    case CARD_LIST_LOADED:
                        if (hostFragment.loadingDialog!=null && hostFragment.loadingDialog.isShowing()) {
                            hostFragment.loadingDialog.dismiss();
                        }
                    case REFRESH_LIST_DELETE:
                        if (msg.what==REFRESH_LIST_DELETE) {
                            if (hostFragment.loadingDialog!=null && hostFragment.loadingDialog.isShowing()) {
                                hostFragment.loadingDialog.dismiss();
                            }
                            Activity myActivity = hostFragment.getActivity();
                            // A delete arriving after the activity is gone breaks out before the
                            // toast and also skips the refilter.
                            if (myActivity==null) {
                                break;
                            }
                            Toast.makeText(myActivity, myActivity.getString(R.string.record_deleted), Toast.LENGTH_SHORT).show();
                        }
                        hostFragment.filterRecords(hostFragment.selectedType);
                        break;
                }

            }

        }
    }

    /**
     * owner and its selectedRecord must be set before onCreateDialog() runs. iconType 1 loads the icon from
     * iconPath; otherwise iconIndex indexes FileUtils.iconResources.
     */
    public static class DeleteDialogFragment extends DialogFragment {

        WeakReference<RecordsListFragment> owner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system (after a rotation, say), it no longer knows the record.
            if (owner == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BitmapDrawable icon;
            if (owner.get().selectedRecord.iconType==1) {
                icon = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(owner.get().selectedRecord.iconPath));

            }
            else {
                icon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), FileUtils.iconResources[owner.get().selectedRecord.iconIndex]));
            }

            // Cancel has no listener and just dismisses; OK hands the deletion to
            // RecordsListDeleteListener, which runs it on a DeleteRecordThread.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(owner.get().selectedRecord.name)
                    .setIcon(FileUtils.toDialogIcon(icon, getActivity()))
                    .setMessage(R.string.deleteConfirmation_body)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new RecordsListDeleteListener(this))
                    .create();
        }
    }

    public static class UpgradeDialogFragment extends DialogFragment {

        /**
         * Set by onOptionsItemSelected before show(); UpgradeConfirmListener reads it when
         * purchase is pressed.
         */
        WeakReference<RecordsListFragment> owner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.upgrade)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.go_adfree_msg)
                    .setNegativeButton(R.string.i_love_ads, null)
                    .setPositiveButton(R.string.purchase, new UpgradeConfirmListener(this))
                    .create();
        }
    }
}
