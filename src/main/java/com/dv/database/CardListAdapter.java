/*
 * Shows a list of Record items, reusing a recycled CardListItemView or inflating one from
 * card_view, then binding it to the record at its position. Callers supply the list with setItems
 * and may set selectedPosition and highlightDrawable to mark one row.
 */
package com.dv.database;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gs.saveit.R;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<Record> items;

    /**
     * -1 matches no position, so no row is highlighted until a caller sets this.
     */
    public int selectedPosition = -1;
    public Drawable highlightDrawable;

    public CardListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<Record> list) {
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
		CardListItemView view;
		if (convertView == null) {
			view = (CardListItemView) inflater.inflate(R.layout.card_view, parent, false);
		} else {
			view = (CardListItemView) convertView;
		}

        // The background is set on every call because a recycled view may still carry the
        // highlight of an earlier row.
        if (position==selectedPosition && highlightDrawable!=null) {
            view.setBackground(highlightDrawable);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

		view.bind(items.get(position));

		return view;
	}
}
