/*
 * Edits a category, meaning a title, an icon and an ordered list of named fields, each with a
 * masking flag. It either creates a new category or changes the one whose id arrives in the
 * arguments. onCreateView fills the form, the icon picker activity returns a chosen icon position
 * through onActivityResult, and the save menu item copies the form back into a CardType and writes
 * it to the shared database. Field rows live as children of fieldHolder, and their order becomes
 * the order of the saved field names. Closing goes through the DiscardListener set by setListener,
 * so it must be registered before the menu or the confirmation dialog is used.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dv.database.CardDatabase;
import com.dv.database.CardType;
import com.dv.database.CategoryField;
import com.dv.database.FileUtils;
import com.dv.database.IconEntry;
import com.dv.pv.activity.IconGridActivity;
import com.dv.pv.activity.RecordsListActivity;
import com.gs.saveit.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class CategoryEditFragment extends Fragment implements IconGridFragment.IconSelectionMarker {

	ImageView iconView;
	EditText titleInput;
	LinearLayout fieldHolder;
	CardDatabase store;
	/**
	 * Category being edited; loadCategory loads it for an existing category and addCategory builds
	 * it fresh for a new one.
	 */
	CardType category;
	Vibrator vibrator;
	LinearLayout iconHolder;
	/**
	 * categoryId is -1 for a new category; selectedIconIndex stays -99 until the picker returns,
	 * so -99 means no icon was picked in this session.
	 */
	int categoryId,
		selectedIconIndex = -99;
	/**
	 * New category ids come from this generator, which onCreate reseeds from the clock.
	 */
	Random random = new Random();
	/**
	 * Receives the request to close the editor; cleared in onDestroy.
	 */
	DiscardListener listener;
	/**
	 * Fades from fully opaque to transparent; its 300 ms duration is set in the constructor.
	 */
	AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
	/**
	 * Receives message 2 once onActivityResult has stored a new icon position in
	 * selectedIconIndex.
	 */
	Handler handler;
	
	public CategoryEditFragment() {
		
		fadeOut.setDuration(300);
		handler = new CategoryEditorHandler(this);
	} //	ctor;
	
	/**
	 *	Callback notified when the editor should be closed.
	 */
	public interface DiscardListener {
		
		public void onDiscard();
	}
	
	/**
	 * Asks before closing; OK notifies the editor's DiscardListener through DiscardClickListener,
	 * while Cancel only dismisses the dialog.
	 */
	public static class ConfirmDiscardDialog extends DialogFragment {

		/**
		 * Weak reference to the editor, set by showDiscardDialog, so the dialog does not keep the
		 * fragment reachable.
		 */
		WeakReference<CategoryEditFragment> fragment;

		@Override
		public Dialog onCreateDialog(Bundle state) {
			
			return new AlertDialog.Builder(getActivity())
						.setTitle(R.string.confirm_close)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.confirm_close_msg)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(
								android.R.string.ok, new DiscardClickListener(this)).create();
		}	//	onCreateDialog();
	}	//	class ConfirmDiscardDialog;
		
	@Override
	public View onCreateView(LayoutInflater inflater,
											ViewGroup container, Bundle savedInstanceState) {
		
		// Needed for onCreateOptionsMenu to be called, so that the add, save and discard items
		// appear.
		setHasOptionsMenu(true);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setSubtitle((CharSequence) null);
		
		View rootView = inflater.inflate(R.layout.addedit_category_layout, null);
		iconHolder = (LinearLayout) rootView.findViewById(R.id.icon_holder);
		// The database is the static instance held by RecordsListActivity, the same one the share
		// screen reads.
		store = RecordsListActivity.database;
		iconView = (ImageView) rootView.findViewById(R.id.icon);
		iconView.setOnClickListener(new CategoryIconClickListener(this));
		titleInput = (EditText) rootView.findViewById(R.id.category_title);
		fieldHolder = (LinearLayout) rootView.findViewById(R.id.field_holder);
		
		// A missing id argument yields -1, the marker for a new category; getArguments must not
		// return null here.
		categoryId = getArguments().getInt("id", -1);
		if (categoryId == -1) {
			
			// A new category starts with two default-named field rows.
			addFieldView();
			addFieldView();
			
			bar.setTitle(R.string.add_category);
		} else {
			
			bar.setTitle(R.string.edit_category);
			loadCategory();
		}	//	else - Editing an existing category;
		
		titleInput.requestFocus();
		return rootView;
	}	//	onCreateView();

	@Override
	public void onDestroy() {

		// Hides the soft keyboard that focusing the title may have opened.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(titleInput.getWindowToken(),0);

		listener = null;
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent data) {
		
		// Request code 1 is the one openIconPicker uses; a cancelled pick leaves selectedIconIndex
		// unchanged.
		if (requestcode == 1 && resultcode == Activity.RESULT_OK) {
			
			if (data != null) {
				
				// The returned position becomes the index into store.icons used on save; a missing
				// extra gives -1.
				selectedIconIndex = data.getIntExtra("position", -1);
				handler.sendEmptyMessage(2);
			}	//	if();
		}	//	if();
		
		super.onActivityResult(requestcode, resultcode, data);
	}	//	onActivityResult();
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.add_edit_category, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}	//	onCreateOptionsMenu();
	
	/**
	 *	Registers the callback that is notified when the editor should be closed.
	 */
	public void setListener(DiscardListener home) {	listener = home;}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case R.id.menu_category_add_field :
				
			    // Fields are capped at 50 rows; past that the device vibrates for 50 ms and a
			    // toast explains the limit.
			    if (fieldHolder.getChildCount() < 50) {
			    	
			    	// The inflated category_field row is a CategoryField, which exposes the name
			    	// editor focused here.
			    	CategoryField field = (CategoryField) addFieldView();
			    	field.nameEdit.requestFocus();
			    } else {
			    	
			    	if (vibrator != null)
			    		vibrator.vibrate(50);
			    	Toast.makeText(getActivity(), getString(R.string.field_limit_reached), Toast.LENGTH_SHORT).show();
			    } break;
			    	
			case R.id.menu_discard_category : 
			// The up arrow closes the editor exactly like the discard item, without showing the
			// confirmation dialog.
			case android.R.id.home :
				
				listener.onDiscard();
				break;
			
			case R.id.menu_save_category : 
				
				// A categoryId of -1 routes to addCategory and any other value to updateCategory;
				// the editor closes only when the save returned true, so an empty title keeps it
				// open.
				if ((categoryId == -1) ? addCategory() : updateCategory())
					//	All done. Go back to the list of categories.
					listener.onDiscard();
				break;
		}	//	switch();
				
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle state) {
		
		random.setSeed(System.currentTimeMillis());
		super.onCreate(state);
	}
	
	/**
	 * Validates the title, builds a new CardType from the form and adds it to the store. When the
	 * trimmed title is empty, it focuses the title, shows an error, vibrates for 50 ms and returns
	 * false without saving.
	 */
	protected boolean addCategory() {
		
		String categoryName = titleInput.getText().toString().trim();
		if (TextUtils.isEmpty(categoryName)) {
			
			titleInput.requestFocus();
			titleInput.setError(getString(R.string.title_cannot_be_empty));
			
			if (vibrator != null)
				vibrator.vibrate(50);
			
			return false;
		} else {
			
			int fields = fieldHolder.getChildCount();
			category = new CardType();
			category.id = random.nextInt();
			category.name = titleInput.getText().toString().trim();
			category.lastModified = System.currentTimeMillis();
			
			// With no pick, icon 0 of store.icons is used.
			if (selectedIconIndex == -99)
				selectedIconIndex = 0;
			IconEntry icon = store.icons.get(selectedIconIndex);
			// A customIndex of -1 marks a built-in icon, stored by its position; otherwise
			// iconType 1 and the icon's file path and name are stored, and iconIndex is left as
			// constructed.
			if (icon.customIndex == -1)
				category.iconIndex = selectedIconIndex;	//	A built-in icon;
			else {
				
				//	The selected icon is a custom (user-provided) icon;
				category.iconType = 1;
				category.iconPath = icon.filePath;
				category.photoPath = icon.fileName;
			}	//	else - A custom icon;
			
			// Both arrays are sized to the current row count and filled in row order, so entry i
			// holds row i's trimmed name and masking checkbox; with three rows there are three
			// entries even if one name is blank.
			category.fieldNames = new String[fields];
			boolean[] masks = category.fieldMasked = new boolean[fields];
			CategoryField field = null;
			for (int count = 0; count < fields; count++) {
				
				field = (CategoryField) fieldHolder.getChildAt(count);
				category.fieldNames[count] = field.getFieldName().trim();
				masks[count] = field.maskingCheck.isChecked();				
			}
			
			store.addType(this.category);
			return true;
		}	//	else - Title is present;
	}	//	addCategory();
	
	/**
	 * Fills the form from the stored category with id categoryId: one row per stored name with its
	 * masking flag, then the icon, decoded from its file when iconType is 1 or taken from
	 * FileUtils.iconResources by iconIndex otherwise.
	 */
	protected void loadCategory() {
		
		category = store.findType(categoryId);
		titleInput.setText(category.name);
		String[] fields = category.fieldNames;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		CategoryField field = null;
		
		for (int count = 0; count < fields.length; count++) {
			
			// Rows created here get a CategoryFieldClickListener on their remove button, while
			// rows from addFieldView get an AnimatedClickListener.
			field = (CategoryField) inflater.inflate(R.layout.category_field, null);
			field.findViewById(R.id.removefield).setOnClickListener(
														new CategoryFieldClickListener(this, field));
			fieldHolder.addView(field);
			field.nameEdit.setText(fields[count]);
			field.maskingCheck.setChecked(category.fieldMasked[count]);
		}	//	for();
		
		if (category.iconType == 1)
			iconView.setImageBitmap(BitmapFactory.decodeFile(category.iconPath));
		else	//	Built-in icon;
			iconView.setImageResource(FileUtils.iconResources[category.iconIndex]);
	}	//	loadCategory();
	
	/**
	 * Inflates one field row, wires its remove button and names it with the nthfield string plus
	 * its 1-based position, counted before the row is attached; with two rows present the new row
	 * is numbered 3.
	 */
	protected View addFieldView() {
		
		View view = getActivity().getLayoutInflater().inflate(R.layout.category_field, null);
		view.findViewById(R.id.removefield).setOnClickListener(new AnimatedClickListener(this, view));
		((EditText) view.findViewById(R.id.field_name)).setText(
						getString(R.string.nthfield) + " " + String.valueOf(fieldHolder.getChildCount() + 1));
		fieldHolder.addView(view);
		
		return view;
	}	//	View addFieldView();
	
	/**
	 * Works like addCategory but on the loaded category: an empty title fails without vibrating,
	 * the icon changes only when one was picked, and the field arrays are rebuilt from the rows
	 * before updateType stores the result.
	 */
	protected boolean updateCategory() {
		
		String categoryName = titleInput.getText().toString().trim();
		if (TextUtils.isEmpty(categoryName)) {
			
			titleInput.requestFocus();
			titleInput.setError(getString(R.string.title_cannot_be_empty));
			return false;
		} else {
			
			//	Update the category record in the database;
			int fields = fieldHolder.getChildCount();
			category.name = titleInput.getText().toString().trim();
			// lastModified is overwritten with the save time on every update.
			category.lastModified = System.currentTimeMillis();
			
			// -99 means no icon was picked, so the stored icon settings stay as they are.
			if (selectedIconIndex != -99) {
				
				IconEntry entry = store.icons.get(selectedIconIndex);
				if (entry.customIndex == -1) {
					
					category.iconIndex = selectedIconIndex;
					// Going back to a built-in icon resets iconType and clears photoPath. iconPath
					// keeps its old value.
					category.iconType = 0;
					category.photoPath = null;
				} else {
					
					//	Custom icon;
					category.iconType = 1;
					category.iconPath = entry.filePath;
					category.photoPath = entry.fileName;
				}	//	else - A custom icon;
			}	//	if(); - The icon was changed;
			
			category.fieldNames = new String[fields];
			boolean[] masks = category.fieldMasked = new boolean[fields];
			CategoryField field = null;
			for (int count = 0; count < fields; count++) {
				
				field = (CategoryField) fieldHolder.getChildAt(count);
				category.fieldNames[count] = field.getFieldName().trim();
				masks[count] = field.maskingCheck.isChecked();				
			}	//	for();
			
			store.updateType(category);
			return true;
		}	//	else;
	}	//	updateCategory();
	
	/**
	 * Returns true only when the title and every field name are blank after trimming; the first
	 * non-blank name ends the scan.
	 */
	public boolean isFormEmpty() {
		
		int count = fieldHolder.getChildCount();
		boolean saved = false;
		
		for (int index = 0; index < count; index++) {
			
			if (!TextUtils.isEmpty(((CategoryField) fieldHolder.getChildAt(index)).getFieldName().trim())) {
				
				saved = true;
				break;
			}	//	if();
		}	//	for();
		
		if (!saved && (!TextUtils.isEmpty(titleInput.getText().toString().trim())))
				saved = true;
		
		return !saved;
	}	//	isFormEmpty();
	
	/**
	 * Shows the confirmation dialog with a weak reference back to this fragment; its OK button
	 * runs the DiscardListener.
	 */
	public void showDiscardDialog() {
		
		ConfirmDiscardDialog dialog = new ConfirmDiscardDialog();
		dialog.fragment = new WeakReference<>(this);
		dialog.show(getActivity().getSupportFragmentManager(), "");
	}	//	showDiscardDialog();
	
	void openIconPicker() {
		
		// Request code 1 ties the picker's result to onActivityResult.
		startActivityForResult(new Intent(getActivity(), IconGridActivity.class), 1);
	}
}	//	class CategoryEditFragment;
