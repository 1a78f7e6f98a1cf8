package com.dv.pv.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dv.pv.activity.RecordDetailsActivity;
import com.gs.saveit.R;

/**
 * Confirm button of the card delete dialog: deletes the selected record by id, closes
 * RecordDetailsActivity, then shows a toast.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final CardDetailFragment.DeleteConfirmDialog dialog;

    DeleteConfirmListener(CardDetailFragment.DeleteConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.fragment.get().recordStore.deleteCard(this.dialog.fragment.get().selectedRecord.id);
        ((RecordDetailsActivity) this.dialog.getActivity()).closeScreen();
        Toast.makeText(this.dialog.getActivity(), this.dialog.getString(R.string.record_deleted), Toast.LENGTH_SHORT).show();
    }
}
