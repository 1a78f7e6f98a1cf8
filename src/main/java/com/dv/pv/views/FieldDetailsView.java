/*
 * A single labelled field row with a copy button and a star toggle, whose value can be masked. The
 * hidden and scrambleEnabled flags decide masking together: the stored value shows as asterisks
 * only when both are true, and setFieldValue, updateScramble and setScrambleState all apply this
 * rule. The copy button puts the stored value, never the asterisks, on the clipboard.
 */
package com.dv.pv.views;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gs.saveit.R;

import java.lang.ref.WeakReference;

public class FieldDetailsView extends LinearLayout implements View.OnClickListener {

	TextView nameView;
	TextView valueView;
	public Button copyButton;
	public ToggleButton starButton;
	/**
	 * Held weakly so the row does not keep its context alive; onClick reads it through get().
	 */
	WeakReference<Context> contextRef;
	String value;
	private boolean hidden = false;
	private boolean scrambleEnabled = true;

	public FieldDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<Context>(context);
	}

	public void updateScramble(final boolean hidden, final boolean scrambleEnabled) {
		this.hidden = hidden;
		this.scrambleEnabled = scrambleEnabled;
		
		// When the field is not hidden, the text is left as it is.
		if (this.hidden) {
			if (this.scrambleEnabled) {
				valueView.setText("******");
			} else {
				valueView.setText(value);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		ClipboardManager cbm = (ClipboardManager) contextRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
		Toast.makeText(getContext(), contextRef.get().getString(R.string.field_value_copied),
				Toast.LENGTH_SHORT).show();
		cbm.setText(value);
	}

	@Override
	protected void onFinishInflate() {
		nameView = (TextView) findViewById(R.id.field_name);
		valueView = (TextView) findViewById(R.id.field_value);
		copyButton = (Button) findViewById(R.id.copy_button);
		starButton = (ToggleButton) findViewById(R.id.star_button);
		// Views are looked up here because child views exist only once inflation has finished;
		// setters called earlier would find null fields.
		copyButton.setOnClickListener(this);
		super.onFinishInflate();
	}

	public void setFieldName(String name) {
		nameView.setText(name);
	}
	
	public void setFieldValue(String value) {
		this.value = value;
		if (hidden && scrambleEnabled) {
			valueView.setText("******");
		} else {
			valueView.setText(this.value);
		}
		Linkify.addLinks(valueView, Linkify.ALL);
	}

	public void setScrambleState(boolean isScrambleEnabled) {
		scrambleEnabled = isScrambleEnabled;
		if (hidden) {
			if (scrambleEnabled) {
				valueView.setText("******");
			} else {
				valueView.setText(value);
			}
		}
	}

}
