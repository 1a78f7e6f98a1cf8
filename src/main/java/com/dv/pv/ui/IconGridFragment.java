/*
 * Shows a grid of icons from the shared store and lets the user pick one or import an image as a
 * new icon. Taps report the position to the OnIconSelectedListener. The import menu item launches
 * an image picker with request code 10, and SaveIconRunnable saves a returned image on a
 * background thread. That runnable then messages this fragment's handler, which reloads the
 * store's icons and refreshes the adapter. The adapter reads store.icons directly, so onCreateView
 * must set the store before the grid draws.
 */
package com.dv.pv.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dv.database.CardDatabase;
import com.dv.database.IconEntry;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

public class IconGridFragment extends Fragment {

    GridView gridView;
    /**
     * Receives picks and home presses. It is set through setListener and cleared in onDestroy.
     */
    OnIconSelectedListener listener;
    CardDatabase store;
    IconAdapter adapter;
    /**
     * Receives SaveIconRunnable's message after an import and is created together with the
     * fragment.
     */
    Handler handler = new IconGridHandler(this);

    class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts the store's icon list directly, so each redraw reflects whatever that list
            // holds at the time.
            return store.icons.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not tracked here; callers work from the position instead, as
            // IconGridItemClickListener does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so a new view is inflated only when no view is offered for
            // reuse.
            if(convertView == null)
                convertView = getActivity()
                        .getLayoutInflater().inflate(R.layout.icon_grid_item, null);

            IconEntry entry = store.icons.get(position);
            // -1 marks a built-in icon resource; others are loaded from their file
            if(entry.customIndex == -1)
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(entry.iconResource);
            else
                ((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(BitmapFactory.decodeFile(entry.filePath));
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.select_icon);
        setHasOptionsMenu(true);
        store = RecordsListActivity.database;

        View root = inflater.inflate(R.layout.icon_grid_layout, null);
        gridView = (GridView) root.findViewById(R.id.icon_grid);
        adapter = new IconAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new IconGridItemClickListener(this));
        return root;
    }

    public static interface IconSelectionMarker {
    }

    /**
     * Builds a GET_CONTENT request for any image type. Its extras ask for a 1:1 crop scaled to 96
     * by 96 and for the bitmap to come back in the result's "data" extra, which SaveIconRunnable
     * reads.
     */
    public static Intent createImagePickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the import request (code 10) with an OK result is handled, and the file write runs
        // off the UI thread.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            new Thread(new SaveIconRunnable(this, data)).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.icon_grid, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static interface OnIconSelectedListener {
        public void onIconSelected(int index);

        public void onHomeClicked();
    }

    public void setListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // listener must be set through setListener before the home item is used; onDestroy() sets
                // it back to null.
                listener.onHomeClicked();
                break;
            case R.id.menu_import_icon:
                Intent intent = createImagePickIntent();
                startActivityForResult(intent, 10);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
