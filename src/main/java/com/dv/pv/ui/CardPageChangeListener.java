/*
 * Keeps the action bar in step with the page the user swipes to. On each page selection it shows
 * that record's name as the title and its icon: decoded from its file when iconType is 1,
 * otherwise taken from FileUtils.iconResources. The scroll callbacks do nothing.
 */
package com.dv.pv.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.viewpager.widget.ViewPager;

import com.dv.database.FileUtils;
import com.dv.database.Record;

class CardPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final CardDetailFragment fragment;
	
	CardPageChangeListener(CardDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Record r = fragment.records.get(position);
		
		if (r.iconType == 1) {
			fragment.actionBar.setIcon(new BitmapDrawable(fragment.getResources(), BitmapFactory.decodeFile(r.iconPath)));
		}
		else {
			fragment.actionBar.setIcon(FileUtils.iconResources[r.iconIndex]);
		}
		fragment.actionBar.setTitle(r.name);
	}

}
