/*
 * Fragment for adding a new record or editing an existing one, chosen by the "id" argument, where
 * -1 means a new record. onCreateView builds the form from the shared RecordsListActivity.database
 * and fills the type spinner. It then either loads the record or restores the last used type from
 * preferences. onTypeChanged reshapes the field rows to the type in typeId, and the icon and
 * field-name pickers report back through onActivityResult. Saving goes to saveNewRecord or
 * updateRecord, which copy the form into a Record, store it and call listener.onEditFinished;
 * closing a non-empty form asks first through ConfirmDiscardDialog.
 */
package com.dv.pv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dv.database.CardType;
import com.dv.database.FieldView;
import com.dv.database.FileUtils;
import com.dv.database.CardDatabase;
import com.dv.database.IconEntry;
import com.dv.database.Record;
import com.dv.database.RecordTypeAdapter;
import com.dv.pv.activity.IconGridActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class RecordEditorFragment extends androidx.fragment.app.Fragment implements IconGridFragment.IconSelectionMarker {

	protected CardDatabase recordStore;
	/**
	 * Searched by id to map typeId to a CardType; its indexes are also used as spinner positions,
	 * which assumes copyTypes returns the same order as the adapter's own copy.
	 */
	protected ArrayList<CardType> types;
	/**
	 * Id of the chosen type; it is stored as the record's categoryId and used by onTypeChanged to
	 * find selectedType.
	 */
	int typeId;
	Spinner typeSpinner;
	LinearLayout fieldContainer;
	EditText titleInput, noteInput;
	ImageView iconView;
	/**
	 * Its icon is copied into the record when no icon was picked, or when iconPosition is -1.
	 */
	CardType selectedType;
	// Icon position chosen in the icon picker; -1 uses the type's icon, -99 keeps the current one
	int iconPosition = -99;
	/**
	 * Row whose name is being edited; an RQ_FIELD_NAME result writes the name and mask flag to it.
	 */
	protected FieldView pendingField;
	Record record;
	/**
	 * Must be set by the host before any save or close, since those paths call it without a null
	 * check.
	 */
	public OnEditFinishedListener listener;
	Vibrator vibrator;

	/**
	 * -1 for a new record, otherwise the id of the record being edited.
	 */
	int recordId = -99;
	/**
	 * Lets onTypeChanged reload the record's own fields on its first run only.
	 */
	int restoreCount = 0;

	Random random = new Random();

	private static final int RQ_ICON = 1, RQ_FIELD_NAME = 2;
	
	AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
	{
		fadeAnimation.setDuration(300);
	}
	
	public interface OnEditFinishedListener {
		public void onEditFinished();
	}
	
	public RecordEditorFragment() {
	}

	/**
	 * Hides the soft keyboard using the title input's window token, so it does not stay open after
	 * the editor goes.
	 */
	@Override
	public void onDestroy() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				titleInput.getWindowToken(), 0);
		super.onDestroy();
	}

	/**
	 * Reads an int from the private "db_preferences" store, for example the last selected type id.
	 */
	public int getPreferenceInt(String pref, int defaultValue) {
		return getActivity().getSharedPreferences("db_preferences", Context.MODE_PRIVATE).getInt(pref, defaultValue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		setHasOptionsMenu(true);

		// Seeded from the clock because saveNewRecord draws each new record's id from this
		// generator.
		random.setSeed(System.currentTimeMillis());

		recordStore = RecordsListActivity.database;
		// A missing argument also gives -1, so the form opens in add mode.
		recordId = getArguments().getInt("id", -1);
		if (recordId != -1) {
			record = RecordsListActivity.database.findCard(recordId);
		}

		// Inflate your custom layout
		View layout = inflater.inflate(R.layout.addcard, null);
		noteInput = (EditText) layout.findViewById(R.id.note);
		iconView = (ImageView) layout.findViewById(R.id.icon);
		iconView.setOnClickListener(new IconClickListener(this));

		titleInput = (EditText) layout.findViewById(R.id.title);

		fieldContainer = (LinearLayout) layout.findViewById(R.id.field_holder);
		typeSpinner = (Spinner) layout.findViewById(R.id.type_selector);

		types = RecordsListActivity.database.copyTypes();

		// This second copy feeds the spinner adapter, while types is used for id lookups.
		ArrayList<CardType> residentTypes = RecordsListActivity.database.copyTypes();

		String[] names = new String[residentTypes.size()];
		for (int i = 0; i < residentTypes.size(); i++) {
			names[i] = residentTypes.get(i).name;
		}

		androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setSubtitle((CharSequence) null);
		bar.setNavigationMode(0);
		bar.setDisplayShowTitleEnabled(true);

		RecordTypeAdapter adapter = new RecordTypeAdapter(getActivity());
		adapter.setTypes(residentTypes);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new TypeSelectionListener(this));

		// In edit mode the form is filled here, and onTypeChanged fills it once more on its first
		// run (restoreCount 0). That lets the record's own rows replace the ones the type change
		// produced.
		if (recordId != -1) {
			selectTypeFromRecord();
			populateForm();
			bar.setTitle(R.string.edit_record);
		} else {
			bar.setTitle(R.string.add_record);
			restoreSelectedType();
		}

		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RQ_ICON:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// A missing extra gives -1, which makes saving use the type's icon; the handler is
				// then sent message 2.
				int position = data.getIntExtra("position", -1);
				iconPosition = position;
				handler.sendEmptyMessage(2);
			}
			break;
		case RQ_FIELD_NAME:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			String name = data.getStringExtra("value");
			// A null name leaves pendingField unchanged; the "scramble" flag becomes the row's
			// mask state.
			if (name != null) {
				pendingField.setFieldName(name);
				boolean locked = data.getBooleanExtra("scramble", false);
				pendingField.editing = locked;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	Handler handler = new RecordEditorHandler(this);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_edit_record, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.menu_discard_record:
			if (isFormEmpty()) {
				listener.onEditFinished();
			} else {
				showDiscardDialog();
			}
			break;
		case R.id.menu_record_add_field:
			// At 50 or more rows the add is refused with a 50 ms vibration and a toast.
			if (fieldContainer.getChildCount() >= 50) {
				if (vibrator != null) {
					vibrator.vibrate(50);
				}
				Toast.makeText(getActivity(), getString(R.string.field_limit_reached), Toast.LENGTH_SHORT).show();
			} else {
				addFieldRow(true);
			}
			break;
		case R.id.menu_save_record:
			if (recordId == -1) {
				saveNewRecord();
			} else {
				updateRecord();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rejects a blank title with an error, focus and a vibration. Otherwise it builds a new Record
	 * with a random id from the trimmed form, adds it to the database and closes the editor.
	 */
	protected void saveNewRecord() {
		Record card = new Record();
		if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
			titleInput.requestFocus();
			titleInput.setError(getString(R.string.title_cannot_be_empty));
			if (vibrator != null) {
				vibrator.vibrate(50);
			}
			return;
		}

		// id is random, so new records are not kept in insertion order.
		card.id = random.nextInt();

		card.name = titleInput.getText().toString().trim();
		card.notes = noteInput.getText().toString().trim();

		// The arrays are sized to the row count, so a form with no rows stores empty arrays, not
		// null.
		int count = fieldContainer.getChildCount();
		card.fieldNames = new String[count];
		card.fieldValues = new String[count];
		card.fieldMasked = new boolean[count];
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				FieldView entry = ((FieldView) fieldContainer.getChildAt(i));
				card.fieldNames[i] = entry.getFieldName().trim();
				card.fieldValues[i] = entry.getFieldValue().trim();
				card.fieldMasked[i] = entry.editing;
			}
		}

		card.categoryId = typeId;

		// A picked icon wins when iconPosition is neither -1 nor -99. A built-in entry
		// (customIndex -1) stores its grid position, so picking position 5 gives iconType 0 and
		// iconIndex 5. A custom entry stores its file path and name. Otherwise the selected type's
		// icon is copied.
		if (iconPosition != -1 && iconPosition != -99) {
			IconEntry entry = recordStore.icons.get(iconPosition);
			if (entry.customIndex == -1) {
				card.iconIndex = iconPosition;
				card.iconType = 0;
			} else {
				card.iconType = 1;
				card.iconPath = entry.filePath;
				card.photoPath = entry.fileName;
			}
		} else {
			if (selectedType.iconType != 1) {
				card.iconType = 0;
				card.iconIndex = selectedType.iconIndex;
			} else {
				card.iconType = 1;
				card.iconPath = selectedType.iconPath;
				card.photoPath = selectedType.photoPath;
			}
		}

		RecordsListActivity.database.addCard(card);
		Toast.makeText(getActivity(), R.string.record_added, Toast.LENGTH_SHORT).show();
		listener.onEditFinished();
	}

	/**
	 * Applies the type in typeId to the form: it shows the type's icon, sets iconPosition to -1
	 * and matches the rows to the type's field names and mask flags.
	 */
	protected void onTypeChanged() {
		// Type entry selected on edit screen.

		// Find selected type
		for (int i = 0; i < types.size(); i++) {
			// There is no break, so if several types share the id the last one wins; with no
			// match, selectedType keeps its previous value.
			if (types.get(i).id == typeId) {
				selectedType = types.get(i);
			}
		}

		if (selectedType != null) {
			iconPosition = -1;

			if (selectedType.iconType == 1) {
				iconView.setImageBitmap(BitmapFactory.decodeFile(selectedType.iconPath));
			} else {
				iconView.setImageResource(FileUtils.iconResources[selectedType.iconIndex]);
			}

			int fieldCount = fieldContainer.getChildCount();

			int typeFieldCount = selectedType.fieldNames.length;
			// update the field array
			if (fieldCount < typeFieldCount) {
				// For example, 2 rows and a type with 4 fields: rows 0 and 1 are renamed, and rows
				// 2 and 3 are added and named.
				LayoutInflater inflater = getActivity().getLayoutInflater();
				int i;
				for (i = 0; i < fieldCount; i++) {
					((FieldView) fieldContainer.getChildAt(i)).setFieldName(selectedType.fieldNames[i]);
					((FieldView) fieldContainer.getChildAt(i)).editing = selectedType.fieldMasked[i];
				}

				for (; i < typeFieldCount; i++) {
					View lo = addFieldRow(false);
					((EditText) lo.findViewById(R.id.field_value_edit)).requestFocus();
					((FieldView) lo).setFieldName(selectedType.fieldNames[i]);
					((FieldView) fieldContainer.getChildAt(i)).editing = selectedType.fieldMasked[i];
				}
			}

			// If the new type has no more fields than there are rows, rename the
			// existing rows instead of deleting them, so values already entered
			// are kept. Extra rows are removed only when they are empty.
			if (typeFieldCount <= fieldCount) {
				int i;
				for (i = 0; i < typeFieldCount; i++) {
					((FieldView) fieldContainer.getChildAt(i)).setFieldName(selectedType.fieldNames[i]);
					((FieldView) fieldContainer.getChildAt(i)).editing = selectedType.fieldMasked[i];
				}
				// For example, 5 rows and a type with 3 fields: rows 0–2 are renamed, empty rows 3
				// and 4 are removed, and filled ones stay with their old names.
				for (; i < fieldContainer.getChildCount(); i++) {
					if (((FieldView) fieldContainer.getChildAt(i)).getFieldValue().equals("")) {
						fieldContainer.removeViewAt(i);
						// removeViewAt shifts the next row into index i, so i steps back and the
						// bound is read again each pass.
						i--;
					}
				}
			}
		}

		// Only the first call in edit mode reloads the record's rows, so later type changes keep
		// what the user typed.
		if (restoreCount == 0 && recordId != -1) {
			// Set the name and value of each field
			populateForm();
			restoreCount++;
		}
		titleInput.requestFocus();
	}

	/**
	 * Clears every row and rebuilds the form from record, one row per stored field; it assumes the
	 * three field arrays have equal length.
	 */
	private void populateForm() {
		fieldContainer.removeAllViews();

		titleInput.setText(record.name);
		// -99 tells updateRecord to keep the record's stored icon unless another one is picked
		// later.
		iconPosition = -99;

		if (record.iconType == 1) {
			iconView.setImageBitmap(BitmapFactory.decodeFile(record.iconPath));
		} else {
			iconView.setImageResource(FileUtils.iconResources[record.iconIndex]);
		}

		for (int i = 0; i < record.fieldNames.length; i++) {
			FieldView holder = (FieldView) addFieldRow(false);

			holder.setFieldValue(record.fieldValues[i]);
			holder.setFieldName(record.fieldNames[i]);
			holder.editing = record.fieldMasked[i];
		}
		noteInput.setText(record.notes);
	}

	/**
	 * Moves the spinner to the position of the record's type in types; with no match the selection
	 * is left unchanged.
	 */
	private void selectTypeFromRecord() {
		int cnt = types.size();
		for (int i = 0; i < cnt; i++) {
			if (types.get(i).id == record.categoryId) {
				typeSpinner.setSelection(i);
				break;
			}
		}
	}

	private void restoreSelectedType() {
		// Restore from shared prefs
		int typeId = getPreferenceInt("selectedtype", 0);
		// 0 counts as nothing saved; an id not found in types also leaves the spinner as it is.
		// The local typeId hides the field, so this only moves the spinner.
		if (typeId != 0) {
			boolean found = false;
			int len = types.size();
			int j = 0;
			for (j = 0; j < len; j++) {
				if (types.get(j).id == typeId) {
					found = true;
					break;
				}
			}
			if (found) {
				typeSpinner.setSelection(j);
			}
		}
	}

	/**
	 * Inflates a field row, wires its remove and name-edit clicks, appends it, and names it after
	 * the new row count, so the third row becomes "Field 3". animate only decides whether its
	 * value box takes focus.
	 */
	protected View addFieldRow(boolean animate) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View lo = inflater.inflate(R.layout.field_name_value, null);

		View del = lo.findViewById(R.id.removefield);
		del.setOnClickListener(new RemoveFieldClickListener(this, lo));

		fieldContainer.addView(lo);

		if (animate) {
			((EditText) lo.findViewById(R.id.field_value_edit)).requestFocus();
		}
		
		((FieldView) lo).setFieldName("Field " + (fieldContainer.getChildCount()));
		
		// Clicking the name opens the name editor for this row.
		lo.findViewById(R.id.field_name_text).setOnClickListener(new EditFieldClickListener(this, lo));
		return lo;
	}

	/**
	 * The form counts as empty when every trimmed field value, the title and the note are all
	 * blank; field names are ignored.
	 */
	public boolean isFormEmpty() {
		boolean entered = false;

		int cnt = fieldContainer.getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (!TextUtils.isEmpty(((FieldView) fieldContainer.getChildAt(i)).getFieldValue().trim())) {
				entered = true;
				break;
			}
		}
		if (!entered) {
			if (!TextUtils.isEmpty(titleInput.getText().toString().trim()) || !TextUtils.isEmpty(noteInput.getText().toString().trim())) {
				entered = true;
			}
		}
		return !entered;
	}

	/**
	 * The dialog holds this fragment weakly, and its buttons reach it through that reference.
	 */
	public void showDiscardDialog() {
		ConfirmDiscardDialog frag = new ConfirmDiscardDialog();
		frag.fragment = new WeakReference<RecordEditorFragment>(this);
		frag.show(getActivity().getSupportFragmentManager(), "");
	}

	/**
	 * Asks before closing an edited form; cancel keeps the form, OK closes it without saving.
	 */
	public static class ConfirmDiscardDialog extends androidx.fragment.app.DialogFragment {

		WeakReference<RecordEditorFragment> fragment;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_close)
					.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.confirm_close_msg)
					.setNegativeButton(android.R.string.cancel, new DiscardNegativeListener(this))
					.setPositiveButton(android.R.string.ok, new DiscardPositiveListener(this)).create();
		}
	}

	/**
	 * The chosen grid position comes back to onActivityResult under RQ_ICON.
	 */
	void openIconPicker() {
		Intent intent = new Intent(getActivity(), IconGridActivity.class);
		startActivityForResult(intent, RQ_ICON);
	}

	/**
	 * Like saveNewRecord but without a vibration, and it changes the loaded record in place before
	 * saving it with saveCard(record, true).
	 */
	protected void updateRecord() {
		if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
			titleInput.requestFocus();
			titleInput.setError(getString(R.string.title_cannot_be_empty));
			return;
		}

		record.name = titleInput.getText().toString().trim();
		record.notes = noteInput.getText().toString().trim();

		int count = fieldContainer.getChildCount();
		record.fieldNames = new String[count];
		record.fieldValues = new String[count];
		record.fieldMasked = new boolean[count];
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				FieldView entry = ((FieldView) fieldContainer.getChildAt(i));
				record.fieldNames[i] = entry.getFieldName().trim();
				record.fieldValues[i] = entry.getFieldValue().trim();
				record.fieldMasked[i] = entry.editing;
			}
		}

		// -99 keeps the stored icon, -1 takes the selected type's icon, and any other value uses
		// the picked grid entry.
		if (iconPosition != -99) {
			if (iconPosition == -1) {
				if (selectedType.iconType != 1) {
					record.iconType = 0;
					record.iconIndex = selectedType.iconIndex;
				} else {
					record.iconType = 1;
					record.iconPath = selectedType.iconPath;
					record.photoPath = selectedType.photoPath;
				}
			} else {
				IconEntry entry = recordStore.icons.get(iconPosition);
				if (entry.customIndex == -1) {
					record.iconIndex = iconPosition;
					record.iconType = 0;
					// A built-in icon clears photoPath here, which saveNewRecord does not need
					// since its record is new.
					record.photoPath = null;
				} else {
					record.iconType = 1;
					record.iconPath = entry.filePath;
					record.photoPath = entry.fileName;
				}
			}
		}

		record.categoryId = typeId;

		RecordsListActivity.database.saveCard(record, true);

		Toast.makeText(getActivity(), R.string.record_updated, Toast.LENGTH_SHORT).show();
		listener.onEditFinished();
	}
}
