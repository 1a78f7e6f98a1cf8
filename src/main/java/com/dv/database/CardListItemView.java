/*
 * Row view for the records list. onFinishInflate looks up the child views; bind then fills them
 * from a Record: title, icon (a decoded image file or a bundled resource chosen by index),
 * category name from the shared RecordsListActivity.database, and favourite marker. bind must only
 * be called after inflation, since the child fields are null until then.
 */
package com.dv.database;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

/**
 * Custom view for an item of the records list
 *
 */
public class CardListItemView extends LinearLayout {

    /**
     * The record passed to the last bind call, public so other code can tell which record this row
     * shows.
     */
    public Record record;

    ImageView iconView;
    ImageView favoriteView;
    TextView titleView;
    TextView typeView;

    public CardListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Record record) {
        this.record = record;
        titleView.setText(record.name);

        // Icon type 1 is a custom image file, otherwise a bundled icon
        if (this.record.iconType == 1) {
            iconView.setImageBitmap(BitmapFactory.decodeFile(this.record.iconPath));
        } else {
            // iconIndex must be a valid index into FileUtils.iconResources, or this throws.
            iconView.setImageResource(FileUtils.iconResources[this.record.iconIndex]);
        }

        // A categoryId with no matching type returns null and is shown as "uncategorized".
        CardType category = RecordsListActivity.database.findType(record.categoryId);
        if (category == null) {
            typeView.setText(R.string.uncategorized);
        } else {
            typeView.setText(category.name);
        }

        // favorite is an int flag; only the value 1 shows the filled icon, and any other value
        // shows the empty one.
        if (this.record.favorite == 1) {
            this.favoriteView.setImageResource(R.drawable.icon_fav_card);
        } else {
            this.favoriteView.setImageResource(R.drawable.icon_not_fav_card);
        }
    }

    @Override
    protected void onFinishInflate() {
        // These ids must exist in the inflated layout, or bind fails on a null view.
        iconView = (ImageView) findViewById(R.id.card_icon);
        titleView = (TextView) findViewById(R.id.card_title);
        favoriteView = (ImageView) findViewById(R.id.favorite_icon);
        typeView = (TextView) findViewById(R.id.type_name);
        super.onFinishInflate();
    }
}
