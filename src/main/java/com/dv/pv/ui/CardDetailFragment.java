/*
 * Shows stored records one per page in a ViewPager, filtered in onCreate by the category saved in
 * db_preferences and opened at the record whose id came in the arguments. Each page is a
 * CardDetailedView bound with the shared scrambled flag. The action bar shows the current record's
 * icon and name, and CardPageChangeListener updates it on page changes. The options menu can edit,
 * share, delete after a DeleteConfirmDialog, or toggle scrambling, which rebuilds the pages. Star
 * toggles write the current page's favorite flag back through the database.
 */
package com.dv.pv.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dv.database.CardDatabase;
import com.dv.database.FileUtils;
import com.dv.database.Record;
import com.dv.pv.activity.RecordDetailsActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.ShareRecordActivity;
import com.dv.pv.views.CardDetailedView;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CardDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	ViewPager pager;
	/**
	 * Category filter read from preferences: 0 means all records, -1 favorites only, and any other
	 * value a categoryId.
	 */
	int selectedType = 0;

	/**
	 * Passed to every page when it is bound; menu_unscramble flips it.
	 */
	boolean scrambled = true;
	CardDatabase recordStore;
	CardPagerAdapter pagerAdapter;
	/**
	 * Set just before DeleteConfirmDialog is shown; the dialog reads its icon and name.
	 */
	Record selectedRecord;
	/**
	 * The records shown, in pager order; pager positions index into this list.
	 */
	ArrayList<Record> records;
	ActionBar actionBar;

	@Override
	public void onResume() {
		// Setting the adapter again rebinds every page with the current scrambled value. The
		// position is saved first because setAdapter resets it.
		final int position = pager.getCurrentItem();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		// 0 is the standard navigation mode, so no list or tab navigation is shown.
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle((CharSequence) null);
		// This needs at least one record. iconType 1 means a custom image file at iconPath; any
		// other value is an index into FileUtils.iconResources.
		Record r = records.get(pager.getCurrentItem());
		if (r.iconType == 1) {
			actionBar.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(r.iconPath)));
		}
		else {
			actionBar.setIcon(FileUtils.iconResources[r.iconIndex]);
		}
		actionBar.setTitle(r.name);
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.card_detail_fragment, null);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pagerAdapter = new CardPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new CardPageChangeListener(this));
		
		// This runs after the adapter is set, because the pager ignores setCurrentItem while it
		// has no adapter.
		showRecordById();
		setHasOptionsMenu(true);
		return v;
	}
	
	public static class DeleteConfirmDialog extends DialogFragment {
		
		/**
		 * Set by onOptionsItemSelected before show(); its selectedRecord supplies the title and
		 * icon.
		 */
		WeakReference<CardDetailFragment> fragment;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recreated by the system (after a rotation, say), it no longer knows the record.
			if (fragment == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The icon choice matches the action bar's: a decoded file for iconType 1, otherwise
			// the bundled resource, wrapped as a BitmapDrawable for toDialogIcon.
			BitmapDrawable d;
			if (fragment.get().selectedRecord.iconType == 1) {
				d = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(fragment.get().selectedRecord.iconPath));
			}
			else {
				d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
						FileUtils.iconResources[fragment.get().selectedRecord.iconIndex]));
			}

			return new AlertDialog.Builder(getActivity())
				.setTitle(fragment.get().selectedRecord.name)
				.setIcon(FileUtils.toDialogIcon(d, getActivity()))
				.setMessage(R.string.deleteConfirmation_body)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
				.create();
		}
	}
	
	class CardPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return records.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions are zero-based, so page index 2 of 7 records reads "3 of 7".
			return String.valueOf(position + 1) + " of " + getCount();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (CardDetailedView)object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view is inflated and bound for each page the pager creates, using the
			// scrambled value at that moment.
			CardDetailedView cardView = (CardDetailedView) getActivity().getLayoutInflater().inflate(
					R.layout.card_detailed_view, null);
			Record r = records.get(position);
			cardView.bindCard(getActivity(), r, recordStore.findType(r.categoryId), scrambled);
			// The fragment itself receives star toggles and saves the favorite flag.
			cardView.starButton.setOnCheckedChangeListener(CardDetailFragment.this);
			((ViewPager)container).addView(cardView, 0);
			return cardView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((CardDetailedView)object);
			((View) object).setOnClickListener(null);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// The menu is cleared and inflated again on every prepare so that the icon matches the
		// current scrambled state.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.card_details, menu);
		final int position = pager.getCurrentItem();
		
		if (records.size() > 0) {
			ImageView iv;
			// While scrambled, the item offers unscrambling, so its icon comes from the unscramble
			// layout; otherwise it comes from the scramble layout. The drawable is taken from an
			// inflated ImageView.
			if (scrambled) iv = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.unscramble, null);
			else iv = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.scramble, null);
			menu.findItem(R.id.menu_unscramble).setIcon(iv.getDrawable());
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// This requires the host to be a RecordDetailsActivity, as does menu_edit.
		case android.R.id.home:
			final RecordDetailsActivity activity = (RecordDetailsActivity)getActivity();
			activity.closeScreen();
			break;
		case R.id.menu_edit:	
			Record r = records.get(pager.getCurrentItem());
			((RecordDetailsActivity)getActivity()).openEditRecord(r.id);
			break;
		case R.id.menu_delete:
			// Stored on the fragment because the dialog reads it back through its weak reference.
			selectedRecord = records.get(pager.getCurrentItem());
			DeleteConfirmDialog d = new DeleteConfirmDialog();
			d.fragment = new WeakReference<CardDetailFragment>(this);
			d.show(getActivity().getSupportFragmentManager(), "");
			break;
		case R.id.menu_unscramble:
			scrambled = !scrambled;
			final int position = pager.getCurrentItem();
			// notifyDataSetChanged would keep the existing pages because getItemPosition is not
			// overridden, so the adapter is set again to rebind every page with the new flag.
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position);
			actionBar.setSubtitle((CharSequence) null);
			updateScrambleIcon(item);
			break;
		case R.id.menu_share:
			Intent i = new Intent(getActivity(), ShareRecordActivity.class);
			// ShareRecordActivity receives the current record's id under the key id.
			i.putExtra("id", records.get(this.pager.getCurrentItem()).id);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setHasOptionsMenu(false);
		// This requires an AppCompatActivity host that has a support action bar.
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("db_preferences", Context.MODE_PRIVATE);
		selectedType = prefs.getInt("selectedtype", 0);
		
		ArrayList<Record> allRecords = RecordsListActivity.database.copyCards();
		records = new ArrayList<Record>();
		
		boolean fromSearch = false;
		
		// getArguments must not be null here; showRecordById also reads id from the same
		// arguments.
		fromSearch = getArguments().getBoolean("fromsearch", false);
		
		if (selectedType == 0 || fromSearch) { // all records or a list of search results
			records = allRecords;
		}
		else if (selectedType == -1) {
			for (int i=0; i<allRecords.size(); i++) {
				if (allRecords.get(i).favorite == 1) records.add(allRecords.get(i));
			}
		}
		else {
			for (int i=0; i<allRecords.size(); i++) {
				if (allRecords.get(i).categoryId == selectedType) records.add(allRecords.get(i));
			}
		}
		
		recordStore = RecordsListActivity.database;
		
		super.onCreate(savedInstanceState);
	}

	void updateScrambleIcon(MenuItem item) {

		int position = pager.getCurrentItem();
		
        if (item.getItemId() == R.id.menu_unscramble) {
			ImageView iv;
			if (scrambled) iv = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.unscramble, null);
			else iv = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.scramble, null);
			item.setIcon(iv.getDrawable());
        }
	}

	void showRecordById() {
		int targetId = getArguments().getInt("id");
		// The pager stays on page 0 when no id matches, and the last match wins if several do.
		for (int i=0; i<records.size(); i++) {
			if (records.get(i).id == targetId) {
				pager.setCurrentItem((int)i);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This acts on the record at the pager's current page, saves it, then notifies the
		// adapter.
		Record r = records.get(pager.getCurrentItem());
		
		if (isChecked) r.favorite = 1;
		else r.favorite = 0;
		
		recordStore.saveCard(r, false);
		pagerAdapter.notifyDataSetChanged();
	}
	
}
