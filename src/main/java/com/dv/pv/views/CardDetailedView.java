/*
 * Builds a read-only card for a record: bindCard clears the holder, then adds rows for the title,
 * the category, each non-empty custom field and any notes. onFinishInflate must have run first,
 * because it finds the holder and takes the divider that the rows show.
 */
package com.dv.pv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dv.database.CardType;
import com.dv.database.Record;
import com.gs.saveit.R;

public class CardDetailedView extends LinearLayout {

	LinearLayout fieldHolder;
	boolean scrambled = true;
	Drawable divider;
	public ToggleButton starButton;
	
	public CardDetailedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindCard(Context context, Record record, CardType cardType, boolean scrambleOverride) {

		// Clearing first lets bindCard be called again on the same view without duplicating rows.
		fieldHolder.removeAllViews();
		
		scrambled = scrambleOverride;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FieldDetailsView detailField = null;

		// add title field
		detailField = (FieldDetailsView) inflater.inflate(R.layout.card_field_detail, null);
		((ImageView)detailField.findViewById(R.id.titleDivider)).setImageDrawable(divider);
		detailField.setFieldName(context.getString(R.string.title) + " :");
		detailField.setFieldValue(record.name);
		detailField.copyButton.setVisibility(View.GONE);
		detailField.starButton.setVisibility(View.GONE);
		fieldHolder.addView(detailField);

		// add category field
		detailField = (FieldDetailsView) inflater.inflate(R.layout.card_field_detail, null);
		((ImageView)detailField.findViewById(R.id.titleDivider)).setImageDrawable(divider);
		detailField.setFieldName(context.getString(R.string.category) + " :");
		detailField.setFieldValue((cardType != null) ? cardType.name : context.getString(R.string.uncategorized));
		detailField.copyButton.setVisibility(View.GONE);
		detailField.starButton.setVisibility(View.VISIBLE);
		starButton = detailField.starButton;
		// Only a favorite value of 1 checks the star; any other value leaves it unchecked.
		if(record.favorite == 1) {
			starButton.setChecked(true);
		} else {
			starButton.setChecked(false);
		}
		fieldHolder.addView(detailField);

		// only the custom fields below count as the last field
		detailField = null;
		// The loop runs over fieldNames' length, so fieldValues and fieldMasked need at least as
		// many entries.
		for (int index = 0; index < record.fieldNames.length; index++) {

			final String fieldValue = record.fieldValues[index];

			// Null or empty values produce no row, so detailField ends up holding the last custom
			// row added, or null if none was added.
			if (fieldValue != null && !fieldValue.equals("")) {
				detailField = (FieldDetailsView) inflater.inflate(R.layout.card_field_detail, null);
				detailField.setFieldName(record.fieldNames[index] + " :");
				// setFieldValue reads the hidden and scramble flags, so updateScramble must run
				// before it. The title and notes rows never set these flags and show their text
				// plainly.
				detailField.updateScramble(record.fieldMasked[index], scrambled);
				detailField.setFieldValue(fieldValue);
				((ImageView)detailField.findViewById(R.id.titleDivider)).setImageDrawable(divider);
				fieldHolder.addView(detailField);
			}

		}

		// The last custom row's divider is hidden only when no notes row follows it; INVISIBLE
		// keeps its space.
		if(detailField != null && TextUtils.isEmpty(record.notes)) {
			((ImageView)detailField.findViewById(R.id.titleDivider)).setVisibility(View.INVISIBLE);
		}
		
		if (!TextUtils.isEmpty(record.notes)) {
			detailField = (FieldDetailsView) inflater.inflate(R.layout.card_field_detail, null);
			detailField.setFieldName(getResources().getString(R.string.note) + " :");
			detailField.setFieldValue(record.notes);
			fieldHolder.addView(detailField);
		}

	}

	@Override
	protected void onFinishInflate() {
		// A throwaway ListView supplies the platform's default divider drawable.
		divider = (new ListView(getContext())).getDivider();
		fieldHolder = (LinearLayout) findViewById(R.id.field_holder);
		super.onFinishInflate();
	}

}
