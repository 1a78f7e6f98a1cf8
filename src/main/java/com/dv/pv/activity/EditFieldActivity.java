package com.dv.pv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gs.saveit.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import com.dv.database.CardType;
import com.dv.database.Record;

/**
 * Edits one field name and its scramble flag. On OK it returns the "value" and "scramble" extras
 * with RESULT_OK.
 */
public class EditFieldActivity extends BaseActivity {

	EditText fieldNameInput;
	CheckBox scrambleCheckBox;
	CharSequence[] fieldNames; 
	Button fieldNamePicker;
	
	private void initFields()
	{
		fieldNameInput = (EditText) findViewById(R.id.fieldName);
		fieldNamePicker = (Button) findViewById(R.id.fieldNamePicker);
		scrambleCheckBox = (CheckBox) findViewById(R.id.field_scramble);
		fieldNamePicker.setOnClickListener(new EditFieldShowDialogListener(this));
		Intent intent = getIntent();
		fieldNameInput.setText(intent.getStringExtra("value"));
		scrambleCheckBox.setChecked(intent.getBooleanExtra("scramble", false));
		// The set removes duplicate names taken from every card type and record. The array is then
		// sorted with the locale's Collator for picker dialog 1.
		HashSet<String> set = new HashSet<String>();
		ArrayList<CardType> types = RecordsListActivity.database.getTypes();
		for (int i = 0; i < types.size(); i++)
			for (int j = 0; j < types.get(i).fieldNames.length; j++)
				set.add(types.get(i).fieldNames[j]);
		ArrayList<Record> records = RecordsListActivity.database.getCards();
		for (int i = 0; i < records.size(); i++)
			for (int j = 0; j < records.get(i).fieldNames.length; j++)
				set.add(records.get(i).fieldNames[j]);
		
		fieldNames = new String[set.size()];
		int count = 0;
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext())
		{
			fieldNames[count++] = iterator.next();				
		}
		Arrays.sort(fieldNames,Collator.getInstance());
		
		fieldNameInput.requestFocus();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Green);
	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       setContentView(R.layout.edit_field_layout);
       initFields();
    }

   @Override
	 protected Dialog onCreateDialog(int id) {
		 AlertDialog.Builder builder;
		 AlertDialog alert;
		 switch (id) {
		 case 1:
			 builder = new AlertDialog.Builder(this);
			 builder.setTitle(getString(R.string.pick_field_name));
			 builder.setItems(fieldNames, new EditFieldChoiceListener(this));
			 alert = builder.create();
			 return alert;
		 default:
			 return super.onCreateDialog(id);
		 }
	 }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
         // Both home and discard return RESULT_CANCELED without extras.
         case R.id.menu_discard_changes:
            setResult(RESULT_CANCELED);
            finish();
            break;
         case R.id.menu_field_ok:
            String s = fieldNameInput.getText().toString();
            // An empty name is rejected and the activity stays open; whitespace-only names are
            // accepted.
            if (s.equals("")) {
               fieldNameInput.setError(getString(R.string.field_cannot_be_empty));
               return true;
            }
            Intent intent = new Intent();
            intent.putExtra("value", s);
            intent.putExtra("scramble", scrambleCheckBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            break;
         default:
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater mi = getMenuInflater();
      mi.inflate(R.menu.edit_field, menu);
      return super.onCreateOptionsMenu(menu);
   }
}
