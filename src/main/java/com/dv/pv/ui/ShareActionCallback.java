package com.dv.pv.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.ShareActionProvider;

import com.gs.saveit.R;

class ShareActionCallback implements androidx.appcompat.view.ActionMode.Callback {

    final RecordShareFragment owner;
    ShareActionCallback(RecordShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode b) {
        // Only the mode the owner currently stores is torn down; a null or different mode returns
        // early without touching the checkboxes.
        if (b==null || !b.equals(owner.actionMode)) {
            return;
        }
        // Uncheck all renderings
        CheckBox shareBox;
        int cards = owner.fieldHolder.getChildCount();
        for (int i=0; i<cards; i++) {
            // Every child of fieldHolder is expected to contain a mark_for_share CheckBox.
            shareBox = (CheckBox) owner.fieldHolder.getChildAt(i).findViewById(R.id.mark_for_share);
            if (shareBox.isChecked()) {
                shareBox.setChecked(false);
            }
        }
        owner.checkedCount = 0;
        owner.actionMode = null;
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.share, menu);
        owner.shareListener =
                (ShareActionProvider) androidx.core.view.MenuItemCompat
                        .getActionProvider(menu.findItem(R.id.menu_share));
        // The provider may be null, in which case the menu shows without a share intent.
        if (owner.shareListener!=null) {
            owner.shareListener.setShareHistoryFileName("custom_share_history.xml");
            owner.shareListener.setOnShareTargetSelectedListener(new ShareHistoryListener(this));
            Intent defaultIntent = new Intent(Intent.ACTION_SEND);
            defaultIntent.setType("text/*");
            defaultIntent.putExtra(Intent.EXTRA_TEXT, owner.buildShareText());
            owner.shareListener.setShareIntent(defaultIntent);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_share:
                // Tapping the share item just finishes the mode, which runs onDestroyActionMode.
                mode.finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        return false;
    }
}
