package com.dv.pv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dv.database.CardType;
import com.dv.pv.activity.RecordsListActivity;

class TypeSelectionListener implements AdapterView.OnItemSelectedListener {

	final RecordEditorFragment owner;
	
	TypeSelectionListener(RecordEditorFragment owner) {
		
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
														long id) {

		//	Look up the selected type and pass its ID on to the editor;
		CardType type = RecordsListActivity.database.copyTypes().get(position);
		owner.typeId = type.id;
		// typeId is set first, so onTypeChanged sees the new type.
		owner.onTypeChanged();
	}	//	onItemSelected();

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}	//	class TypeSelectionListener;
