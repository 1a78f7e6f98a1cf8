/*
 * Supplies the record editor's spinner with category names. The closed spinner and its dropdown
 * use the two standard spinner layouts, and bindName fills both. The row id is the category id.
 */
package com.dv.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The categories offered by the record editor's spinner; positions follow the given list.
 */
public class RecordTypeAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<CardType> types;

	public RecordTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setTypes(ArrayList<CardType> list) {
		types = list;
	}

	@Override
	public int getCount() {
		// With no list set, the spinner shows nothing instead of failing.
		if (types == null)
			return 0;
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return types.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindName(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindName(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * A reused view is cast straight to TextView. This works because both standard layouts inflate
	 * to a single TextView.
	 */
	private View bindName(int position, View convertView, ViewGroup parent, int layout) {
		TextView view;
		if (convertView == null) {
			view = (TextView) inflater.inflate(layout, parent, false);
		} else {
			view = (TextView) convertView;
		}

		view.setText(types.get(position).name);

		return view;
	}
}
