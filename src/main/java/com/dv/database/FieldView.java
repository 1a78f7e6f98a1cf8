/*
 * Row view for one record field, with the field's name on a button and its value in an edit box.
 * onFinishInflate looks up both views and attaches a FieldViewClickListener to the name button.
 * The getters and setters read or write the two texts directly, so they are usable only after
 * inflation.
 */
package com.dv.database;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gs.saveit.R;

/**
 * Custom view for a record field
 *
 */
public class FieldView extends LinearLayout {

    EditText valueEdit;
    Button nameButton;
    EditText editControl;
    public boolean editing = false;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditControl() {
        return editControl;
    }

    public String getFieldName() {
        return nameButton.getText().toString();
    }

    public String getFieldValue() {
        return valueEdit.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        valueEdit = findViewById(R.id.field_value_edit);
        nameButton = findViewById(R.id.field_name_text);

        // The listener receives this whole view, not just the button.
        nameButton.setOnClickListener(new FieldViewClickListener(this));
        super.onFinishInflate();
    }

    public void setFieldName(String name) {
        nameButton.setText(name);
    }

    public void setFieldValue(String value) {
        valueEdit.setText(value);
    }
}
