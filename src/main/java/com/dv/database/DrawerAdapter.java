/*
 * Supplies the navigation drawer's rows: one horizontal row per category, with its name on the
 * left and its record count on the right, and the row at selectedPosition highlighted. The
 * category list comes in through setCategories and the counts through the public counts field,
 * both set from outside. Rows are built in code by createRow and reused through convertView.
 */
package com.dv.database;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories of the navigation drawer, each with its number of records. The list holds the
 * "All" (id 0) and "Starred" (id -1) entries first, then the stored categories.
 */
public class DrawerAdapter extends BaseAdapter {
	/**
	 * A translucent blue (alpha 0x40) drawn behind the selected row.
	 */
	private static final int SELECTED_COLOR = 0x4033B5E5;

	private final Context context;
	private ArrayList<CardType> categories;

	/**
	 * While this stays -1 no row is highlighted, since positions start at 0.
	 */
	public int selectedPosition = -1;
	/**
	 * Record counts keyed by the category id as text; filled by RecordCountTask.
	 */
	public HashMap<String, Integer> counts;

	public DrawerAdapter(Context context) {
		this.context = context;
	}

	public void setCategories(ArrayList<CardType> list) {
		categories = list;
	}

	@Override
	public int getCount() {
		// Before setCategories is called the drawer is empty rather than failing.
		if (categories == null)
			return 0;
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		TextView nameView;
		TextView countView;
		if (convertView == null) {
			row = createRow();
		} else {
			row = (LinearLayout) convertView;
		}
		// Child 0 is the name and child 1 the count, in the order createRow adds them, so a reused
		// row must also come from createRow.
		nameView = (TextView) row.getChildAt(0);
		countView = (TextView) row.getChildAt(1);

		CardType category = categories.get(position);
		nameView.setText(category.name);

		Integer count = null;
		if (counts != null) {
			// The category id is turned into text for the lookup, so id 5 reads the key "5"; a
			// missing key or an unset map leaves the count blank.
			count = counts.get(category.id + "");
		}
		countView.setText(count == null ? "" : count.toString());

		// Both branches set the background because a recycled row may still carry the highlight
		// from its previous position.
		if (position == selectedPosition) {
			row.setBackgroundColor(SELECTED_COLOR);
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
		}

		return row;
	}

	private LinearLayout createRow() {
		// dp scales by screen density, so 16 dp at density 2.0 becomes 32 pixels.
		int padding = dp(16);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(padding, 0, padding, 0);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		TextView nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameView.setSingleLine(true);
		// A width of 0 with weight 1 lets the name take all the width the count leaves free.
		row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView countView = new TextView(context);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		countView.setPadding(padding, 0, 0, 0);
		row.addView(countView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return row;
	}

	private int dp(int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}
