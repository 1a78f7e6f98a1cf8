package com.dv.pv.ui;

import android.app.AlertDialog;
import android.app.Dialog;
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
	int selectedType = 0;

	boolean unscrambled = true;
	CardDatabase recordStore;
	CardPagerAdapter pagerAdapter;
	Record selectedRecord;
	ArrayList<Record> records;
	ActionBar actionBar;

	@Override
	public void Q() {
		actionBar.d(0);
		actionBar.e(true);
		actionBar.a((CharSequence) null);
		Record r = records.get(pager.getCurrentItem());
		if (r.iconType == 1) {
			actionBar.c(new BitmapDrawable(u(), BitmapFactory.decodeFile(r.iconPath)));
		}
		else {
			actionBar.c(FileUtils.sIconResIds[r.iconIndex]);
		}
		actionBar.b(r.name);
		super.Q();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.card_detail_fragment, null);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pagerAdapter = new CardPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new CardPageChangeListener(this));
		
		showRecordById();
		f(true);
		return v;
	}
	
	public static class DeleteConfirmDialog extends DialogFragment {
		
		WeakReference<CardDetailFragment> fragment;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			BitmapDrawable d;
			if (fragment.get().selectedRecord.iconType == 1) {
				d = new BitmapDrawable(u(), BitmapFactory.decodeFile(fragment.get().selectedRecord.iconPath));
			}
			else {
				d = new BitmapDrawable(u(), BitmapFactory.decodeResource(u(),
						FileUtils.sIconResIds[fragment.get().selectedRecord.iconIndex]));
			}

			return new AlertDialog.Builder(d())
				.setTitle(fragment.get().selectedRecord.name)
				.setIcon(FileUtils.scaleIcon(d, d()))
				.setMessage(R.string.deleteConfirmation_body)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this))
				.create();
		}
	}
	
	class CardPagerAdapter extends PagerAdapter {
		@Override
		public int a() {
			return records.size();
		}
		@Override
		public CharSequence a(int position) {
			return String.valueOf(position + 1) + " of " + a();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (CardDetailedView)object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CardDetailedView cardView = (CardDetailedView) d().getLayoutInflater().inflate(
					R.layout.card_detailed_view, null);
			Record r = records.get(position);
			cardView.bindCard(d(), r, recordStore.findType(r.categoryId), unscrambled);
			cardView.starButton.setOnCheckedChangeListener(CardDetailFragment.this);
			((ViewPager)container).addView(cardView, 0);
			return cardView;
		}
		@Override
		public void a(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((CardDetailedView)object);
			((View) object).setOnClickListener(null);
		}
	}

	@Override
	public void b(Menu menu) {
		
		menu.clear();
		d().getMenuInflater().inflate(R.menu.card_details, menu);
		final int position = pager.getCurrentItem();
		
		if (records.size() > 0) {
			ImageView iv;
			if (unscrambled) iv = (ImageView) d().getLayoutInflater().inflate(R.layout.unscramble, null);
			else iv = (ImageView) d().getLayoutInflater().inflate(R.layout.scramble, null);
			menu.findItem(R.id.menu_unscramble).setIcon(iv.getDrawable());
		}
		super.b(menu);
	}
	
	@Override
	public boolean b(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			final RecordDetailsActivity activity = (RecordDetailsActivity)d();
			activity.closeScreen();
			break;
		case R.id.menu_edit:	
			Record r = records.get(pager.getCurrentItem());
			((RecordDetailsActivity)d()).openEditRecord(r.sortOrder);
			break;
		case R.id.menu_delete:
			selectedRecord = records.get(pager.getCurrentItem());
			DeleteConfirmDialog d = new DeleteConfirmDialog();
			d.fragment = new WeakReference<CardDetailFragment>(this);
			d.a(d().f(), "");
			break;
		case R.id.menu_unscramble:
			unscrambled = !unscrambled;
			final int position = pager.getCurrentItem();
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position);
			actionBar.a((CharSequence) null);
			updateScrambleIcon(item);
			break;
		case R.id.menu_share:
			Intent i = new Intent(d(), ShareRecordActivity.class);
			i.putExtra("id", records.get(this.pager.getCurrentItem()).sortOrder);
			startActivity(i);
			break;
		}
		return super.b(item);
	}

	@Override
	public void c(Bundle savedInstanceState) {
		
		f(false);
		actionBar = ((AppCompatActivity)d()).k();
		actionBar.d(true);
		
		SharedPreferences prefs = d().getSharedPreferences("db_preferences", 0);
		selectedType = prefs.getInt("selectedtype", 0);
		
		ArrayList<Record> allRecords = RecordsListActivity.recordStore.copyCards();
		records = new ArrayList<Record>();
		
		boolean fromSearch = false;
		
		fromSearch = i().getBoolean("fromsearch", false);
		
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
		
		recordStore = RecordsListActivity.recordStore;
		
		super.c(savedInstanceState);
	}

	void updateScrambleIcon(MenuItem item) {

		int position = pager.getCurrentItem();
		
        if (item.getItemId() == R.id.menu_unscramble) {
			ImageView iv;
			if (unscrambled) iv = (ImageView) d().getLayoutInflater().inflate(R.layout.unscramble, null);
			else iv = (ImageView) d().getLayoutInflater().inflate(R.layout.scramble, null);
			item.setIcon(iv.getDrawable());
        }
	}

	void showRecordById() {
		int targetId = i().getInt("id");
		for (int i=0; i<records.size(); i++) {
			if (records.get(i).sortOrder == targetId) {
				pager.setCurrentItem((int)i);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Record r = records.get(pager.getCurrentItem());
		
		if (isChecked) r.favorite = 1;
		else r.favorite = 0;
		
		recordStore.saveCard(r, false);
		pagerAdapter.b();
	}
	
}
