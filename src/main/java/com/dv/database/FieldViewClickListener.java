/*
 * Click listener that holds a FieldView; its onClick body is empty, so clicks on the attached view
 * do nothing.
 */
package com.dv.database;

import android.view.View;

class FieldViewClickListener implements View.OnClickListener { 

	final FieldView fieldView; 

	FieldViewClickListener(FieldView fieldView) { 
		this.fieldView = fieldView; 
	} 
	
	@Override 
	public void onClick(View view) { 

	} 
}
