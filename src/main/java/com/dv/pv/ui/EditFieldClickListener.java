/*
 * Opens EditFieldActivity for one record field: the tapped row is stored as the editor's pending
 * field, and its name and editing flag are sent as the value and scramble extras under request
 * code 2.
 */
package com.dv.pv.ui;

import android.content.Intent;
import android.view.View;

import com.dv.database.FieldView;
import com.dv.pv.activity.EditFieldActivity;

class EditFieldClickListener implements View.OnClickListener {

	final RecordEditorFragment owner;
	final View view;
	
	EditFieldClickListener(RecordEditorFragment owner, View view) {
		
		this.owner = owner;
		this.view = view;
	}	//	ctor;

	@Override
	public void onClick(View v) {

		owner.pendingField = (FieldView) view;
		Intent edit = new Intent(owner.getActivity(), EditFieldActivity.class);
		edit.putExtra("value", owner.pendingField.getFieldName());
		edit.putExtra("scramble", owner.pendingField.editing);
		owner.startActivityForResult(edit, 2);
	}	//	onClick();
}	//	class EditFieldClickListener;
