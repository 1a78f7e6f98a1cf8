package com.dv.pv.ui;

class DeleteRecordThread extends Thread {

    final RecordsListDeleteListener owner;

    DeleteRecordThread(RecordsListDeleteListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Deletes by the selected record's id, then asks the handler to refilter and show
        // the deletion toast.
        owner.owner.owner.get().recordsStore.deleteCard(owner.owner.owner.get().selectedRecord.id);
        owner.owner.owner.get().handler.sendEmptyMessage(RecordsListFragment.REFRESH_LIST_DELETE);
        super.run();
    }
}
