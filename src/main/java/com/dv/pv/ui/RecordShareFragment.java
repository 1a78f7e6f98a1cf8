/*
 * Lets the user pick parts of one record to share as text. populateFields builds a row with a
 * checkbox for the title, for each non-empty field and for a non-empty note. Each checkbox change
 * updates a count that starts or finishes an action mode and, when a share provider is set,
 * rebuilds the ACTION_SEND intent from buildShareText. Each field or note row's view tag records
 * which record value it shows, which is how buildShareText finds values after empty fields are
 * skipped.
 */
package com.dv.pv.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.fragment.app.Fragment;

import com.dv.database.CardDatabase;
import com.dv.database.FileUtils;
import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

public class RecordShareFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	LinearLayout fieldHolder;
	androidx.appcompat.view.ActionMode actionMode;
	Vibrator vibrator;
	boolean anyChecked = false;
	/**
	 * Number of checked boxes; the action mode is started when it rises above zero and finished
	 * when it drops back to zero.
	 */
	int checkedCount = 0;
	/**
	 * While this is null, checkbox changes build no share intent.
	 */
	ShareActionProvider shareListener;
	CardDatabase store;
	Record record;
	AppCompatActivity activity;
	ActionBar actionBar;
	
	private androidx.appcompat.view.ActionMode.Callback actionModeCallback = new ShareActionCallback(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.share_card, null);
		populateFields(rootView, inflater);
		
		return rootView;
	}	//	onCreateView();
	
	@Override
	public void onCreate(Bundle state) {

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		super.onCreate(state);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

		// Only checkboxes of masked fields carry a tag, so checking one warns with a toast and a
		// 50 ms vibration; the box stays checked.
		if (checkbox.getTag() != null && isChecked) {
			
			Toast.makeText(getActivity(), getString(R.string.scrambled_field_sel), Toast.LENGTH_SHORT).show();
			if (vibrator != null)
				vibrator.vibrate(50);
		}	//	if(); - A scrambled field was selected;
		
		// The count follows every change, so checking and then unchecking one box returns it to
		// zero.
		checkedCount = (isChecked) ? checkedCount + 1 : checkedCount - 1;
		
		if (checkedCount > 0) {
			
			// A new action mode starts only when none is held, so a second checked box does not
			// start another.
			if (actionMode == null)
				actionMode = activity.startSupportActionMode(actionModeCallback);
		} else if (actionMode != null)
			actionMode.finish();
		
		if (shareListener != null) {
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/*");
			// The text is rebuilt from all rows on every change rather than adjusted.
			intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
			shareListener.setShareIntent(intent);
		}	//	if();
	}	//	onCheckedChanged();
	
	/**
	 * Concatenates a "name: value" line for each checked row in display order. Row 0 is the title
	 * and uses record.name; other rows use their tag, -1 for the note and otherwise an index into
	 * record.fieldValues. Masked fields contribute their stored value, not the asterisks shown on
	 * screen. If a record's second field is empty, the rows carry tags 0 and 2, so the third child
	 * reads fieldValues[2].
	 */
	final String buildShareText() {
		
		int count = fieldHolder.getChildCount();
		CheckBox checkBox = null;
		String text = "";
		Integer tag = null;
		View field = null;
		
		for (int index = 0; index < count; index++) {
			
			field = fieldHolder.getChildAt(index);
			checkBox = (CheckBox) field.findViewById(R.id.mark_for_share);
			if (checkBox.isChecked()) {	//	The field is selected;
				
				text += ((TextView) field.findViewById(R.id.field_name)).getText();
				if (index > 0) {	//	A field or the note;
					
					tag = (Integer) field.getTag();
					if (tag == -1) {	//	This is the note;
						
						text += ": " + record.notes + "\n";
						continue;	//	Next field...
					} //	if(); - The note;
					
					text += ": " + record.fieldValues[tag.intValue()] + "\n";
				} else	//	The title field;
					text += ": " + record.name + "\n";
			}	//	if();
		}	//	for();
		// An empty string means no box is checked.
		return text;
	}
	
	/**
	 * Loads the record named by the id argument (0 when absent) from the shared database and shows
	 * its icon and name in the action bar. It then adds the title row, one row for each non-empty
	 * field and the note row.
	 */
	private void populateFields(View rootView, LayoutInflater inflater) {

		activity = (AppCompatActivity) getActivity();
		actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		store = RecordsListActivity.database;
		// Reuses the default divider drawable of a throwaway ListView to separate rows.
		Drawable divider = new ListView(getActivity()).getDivider();
		store.loadCards();
		
		Bundle extras = getArguments();
		int recordId = extras.getInt("id", 0);
		record = store.findCard(recordId);
		
		// iconType 1 means a custom icon decoded from its file; any other value picks a built-in
		// resource by iconIndex.
		if (record.iconType == 1)
			actionBar.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(record.iconPath)));
		else	//	Standard icon;
			actionBar.setIcon(FileUtils.iconResources[record.iconIndex]);
		actionBar.setTitle(record.name);
		
		View field = null;
		CheckBox checkbox = null;
		
		fieldHolder = (LinearLayout) rootView.findViewById(R.id.field_holder);
		
		// The title row gets no view tag; buildShareText recognises it by its position as child 0.
		field = inflater.inflate(R.layout.field_for_sharing, null);
		((TextView) field.findViewById(R.id.field_name)).setText(getText(R.string.title));
		((TextView) field.findViewById(R.id.field_value)).setText(record.name);
		((ImageView) field.findViewById(R.id.titleDivider)).setImageDrawable(divider);
		//	As divider;
		checkbox = ((CheckBox) field.findViewById(R.id.mark_for_share));
		checkbox.setOnCheckedChangeListener(this);
		fieldHolder.addView(field);
		int count = record.fieldNames.length;
		boolean markedScrambled = false;
		TextView fieldValue;
		
		for (int index = 0; index < count; index++) {
			
			// Empty values get no row, which is why child positions and field indices can differ.
			if (record.fieldValues[index].equals(""))
				continue;	//	Next field. This one is empty;
			
			field = inflater.inflate(R.layout.field_for_sharing, null);
			((TextView) field.findViewById(R.id.field_name)).setText(record.fieldNames[index]);
			checkbox = (CheckBox) field.findViewById(R.id.mark_for_share);
			markedScrambled = record.fieldMasked[index];
			fieldValue = (TextView) field.findViewById(R.id.field_value);
			
			if (markedScrambled) {
				
				// Masked values are hidden behind asterisks, and their checkbox gets a tag and red
				// text so that onCheckedChanged can warn about them.
				fieldValue.setText("******");
				checkbox.setTag("dummy");
				checkbox.setTextColor(Color.RED);
			} else	//	A normal field;
				fieldValue.setText(record.fieldValues[index]);
			
			//	Set the field's index as its tag; it is needed to look up the field value,
			//	since empty fields are skipped and the child position doesn't match the field index.
			field.setTag(Integer.valueOf(index));
			checkbox.setOnCheckedChangeListener(this);
			// Each field row except the one at the last field index gets a divider; that last one
			// gets it only when a note row follows.
			if (index != record.fieldNames.length - 1)
				((ImageView) field.findViewById(R.id.titleDivider)).setImageDrawable(divider);
			else if (!TextUtils.isEmpty(record.notes)) //	Divider for the last field, if a note follows;
				((ImageView) field.findViewById(R.id.titleDivider)).setImageDrawable(divider);
			fieldHolder.addView(field);
		}	//	for();
		
		if (!TextUtils.isEmpty(record.notes)) {
			
			field = inflater.inflate(R.layout.field_for_sharing, null);
			// Tag -1 marks the note row for buildShareText.
			field.setTag(-1);
			((TextView) field.findViewById(R.id.field_name)).setText(getString(R.string.note));
			((TextView) field.findViewById(R.id.field_value)).setText(record.notes);
			checkbox = (CheckBox) field.findViewById(R.id.mark_for_share);
			checkbox.setOnCheckedChangeListener(this);
			fieldHolder.addView(field);
		}	//	Add note;
	}	//	populateFields();
}	//	class RecordShareFragment();
