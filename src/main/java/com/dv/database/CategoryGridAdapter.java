/*
 * Shows CardType items in a grid, reusing a recycled CategoryGridItem or inflating one from
 * catgrid_item, then binding it to the item at its position. The item at selectedPosition gets a
 * pressed-style background.
 */
package com.dv.database;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gs.saveit.R;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<CardType> items;
    /**
     * -1 matches no position, so no cell is marked until a caller sets this.
     */
    public int selectedPosition = -1;

	public CategoryGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<CardType> list) {
		items = list;
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryGridItem view;
		if (convertView == null) {
			view = (CategoryGridItem) inflater.inflate(R.layout.catgrid_item, parent, false);
		} else {
			view = (CategoryGridItem) convertView;
		}
        
        // The transparent branch clears the marked background that a recycled cell may still hold.
        if (position==selectedPosition) {
            view.setBackgroundResource(R.drawable.list_pressed_holo_dark);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
		
		view.bind(items.get(position));
		
		return view;
	}
}
