/*
 * One field row in the category editor. After inflation it holds the name box, the remove icon and
 * the masking checkbox; getFieldName returns whatever text is typed.
 */
package com.dv.database;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gs.saveit.R;

/**
 * Custom view for a field entry on the category editor
 *
 */
public class CategoryField extends LinearLayout {

    public EditText nameEdit;
    ImageView removeView;
    public CheckBox maskingCheck;

    public CategoryField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the current text, which may be empty.
     */
    public String getFieldName() {
        return nameEdit.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        nameEdit = (EditText) findViewById(R.id.field_name);
        removeView = (ImageView) findViewById(R.id.removefield);
        maskingCheck = (CheckBox) findViewById(R.id.fieldmasking);
        super.onFinishInflate();
    }
}
