/*
 * Applies two UI changes for its CategoryEditFragment as messages: what 1 removes the view in
 * msg.obj from fieldHolder, and what 2 shows the icon at selectedIconIndex in the store's icon
 * list.
 */
package com.dv.pv.ui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dv.database.IconEntry;

class CategoryEditorHandler extends Handler {

    final CategoryEditFragment owner;

    CategoryEditorHandler(CategoryEditFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            // Remove the view carried by the message
            case 1:
                View removable = (View) msg.obj;
                if (removable != null) {
                    owner.fieldHolder.removeView(removable);
                }
                break;
            // Show the selected icon
            case 2:
                IconEntry iconEntry = owner.store.icons.get(owner.selectedIconIndex);
                // customIndex -1 marks a built-in icon shown from its resource id; any other value
                // loads the bitmap from filePath.
                if (iconEntry.customIndex == -1) {
                    owner.iconView.setImageResource(iconEntry.iconResource);
                }
                else {
                    owner.iconView.setImageBitmap(BitmapFactory.decodeFile(iconEntry.filePath));
                }
                break;
        }
    }
}
