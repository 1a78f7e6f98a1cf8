package com.dv.database;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gs.saveit.R;

/**
 * Custom view for a category grid item
 *
 */
public class CategoryGridItem extends LinearLayout {

    CardType category;

    ImageView iconView;
    TextView nameView;

    public CategoryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call only after inflation has set the child views.
     */
    public void bind(CardType category) {
        this.category = category;
        nameView.setText(category.name);

        // Icon type 1 is a custom image file, otherwise a bundled icon
        if (this.category.iconType == 1) {
            // A missing or unreadable file gives a null bitmap, which leaves the icon empty.
            iconView.setImageBitmap(BitmapFactory.decodeFile(this.category.iconPath));
        } else {
            // iconIndex must be a valid index into FileUtils.iconResources, or this throws.
            iconView.setImageResource(FileUtils.iconResources[this.category.iconIndex]);
        }
    }

    @Override
    protected void onFinishInflate() {
        iconView = (ImageView) findViewById(R.id.type_icon);
        nameView = (TextView) findViewById(R.id.type_name);
        super.onFinishInflate();
    }
}
