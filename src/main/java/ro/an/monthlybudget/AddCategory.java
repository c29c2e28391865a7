/*
 * Edits one row of the category table. onResume either prepares the form for a new category or,
 * when GlobalVars.status is 2, loads the row whose _id equals GlobalVars.key into the name, the
 * type toggles, the budget checkbox and the budget field. Submitting inserts a new row when status
 * is 1, or updates the loaded row otherwise, and then finishes. Deleting is allowed only when no
 * activity row refers to the category. The database opened in onCreate stays open until onDestroy,
 * and every read and write goes through it.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Formatter;

public class AddCategory extends Activity 
{
	/**
	 * Writable database opened in onCreate and closed in onDestroy.
	 */
	SQLiteDatabase db;
	/**
	 * Cursor on the category row being edited. onSubmitButtonClick reads its _id from column 0
	 * when updating, so onResume must have filled it in edit mode.
	 */
	Cursor set;
	EditText name;
	EditText budget;
	ToggleButton expenseToggle;
	ToggleButton incomeToggle;
	CheckBox useBudgetBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcategory);
		
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();
		name = (EditText) findViewById(R.id.name);
		budget = (EditText) findViewById(R.id.budget);
		expenseToggle = (ToggleButton) findViewById(R.id.exp);
		incomeToggle = (ToggleButton) findViewById(R.id.inc);
		useBudgetBox = (CheckBox) findViewById(R.id.usebudget);
	}
	
	@Override
	public void onDestroy()
	{
		db.close();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Resets the toggles to expense first, so a new category starts as an expense and a loaded
		// row can then override it.
		clearform();
		if(GlobalVars.status==2)
		{
			// onResume runs each time the screen returns to the foreground, so the previous cursor
			// is closed before querying again.
			if (set != null)
				set.close();
			set = db.rawQuery("SELECT * FROM category WHERE _id ='"+GlobalVars.key+"'", null);
			// The key must match a stored row, because the column reads below need the cursor to
			// be on a row.
			set.moveToFirst();
			
			// A value of 1 in column 1 shows the row as an expense; any other value shows it as
			// income.
			if(set.getInt(1)==1)
			{
				expenseToggle.setChecked(true);
				incomeToggle.setChecked(false);
				useBudgetBox.setText("Enable Budget");
			}
			else
			{
				incomeToggle.setChecked(true);
				expenseToggle.setChecked(false);
				useBudgetBox.setText("Enable Plan");
			}
			
			name.setText(set.getString(2));
			// A value of 1 in column 5 checks the budget box; anything else unchecks it.
			if(set.getInt(5) == 1)
				useBudgetBox.setChecked(true);
			else useBudgetBox.setChecked(false);
			
			// Shows the stored budget with two decimals, so 12.5 appears as "12.50", with a point
			// whatever the locale, since the text is saved back as the number.
			Formatter formatter = new Formatter();
			String res_f = formatter.format("%.2f", set.getFloat(6)).toString().replace(',', '.');
			
			budget.setText(res_f);
		}
		
		// Runs in both modes, so that whether the budget field is enabled matches the checkbox as
		// it was just set.
		onUseBudgetClick(useBudgetBox);
	}
	
	public void onTypeClick1(View v)
	{
		expenseToggle.setChecked(true);
		incomeToggle.setChecked(false);
		useBudgetBox.setText("Budget to spend");
	}
	
	public void onTypeClick2(View v)
	{
		incomeToggle.setChecked(true);
		expenseToggle.setChecked(false);
		useBudgetBox.setText("Plan to earn");
	}
	
	/**
	 * Also called from onResume. It only enables or disables the field, and the field's text is
	 * still saved on submit either way.
	 */
	public void onUseBudgetClick(View v)
	{
		if(useBudgetBox.isChecked())
			budget.setEnabled(true);
		else 
        	budget.setEnabled(false);
	}
	
	/**
	 * With status 1 nothing is stored yet, so delete just closes the screen; otherwise it first
	 * looks for activity rows that use this category.
	 */
	public void onDeleteButtonClick(View v)
	{
		if(GlobalVars.status==1)
		{
			finish();
			clearform();
		}
		else
		{
			Cursor activityCursor = db.rawQuery("SELECT * FROM activity WHERE category_id ='"+ String.valueOf(GlobalVars.key) +"'", null);
			activityCursor.moveToFirst();
			//delete only if no transaction uses this category
			if(activityCursor.isAfterLast() == true)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(String.valueOf(getResources().getString(R.string.categories_src_deleteConfirm)))
				       .setCancelable(false)
				       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				                // Deletes by GlobalVars.key, the same key onResume used to load
				                // the row.
				                String sql  = "DELETE FROM category WHERE _id = '" +  String.valueOf(GlobalVars.key) + "'";
				                db.execSQL(sql);
				                finish();
				                clearform();
				           }
				       })
				       .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String s = String.valueOf(getResources().getString(R.string.categories_src_unableDelete));
				builder.setMessage(s)
				       .setCancelable(false)
				       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			activityCursor.close();
		}
	}
	
	public void onSubmitButtonClick(View v)
	{
		// An empty name stops the save and shows a prompt instead.
		if(name.getText().toString().length()!= 0)
		{
			ContentValues cv = new ContentValues();
			if (expenseToggle.isChecked())
			{
				// Type is stored as 1 for expense and 2 for income, which is how onResume reads
				// column 1 back.
				cv.put("type", "1");
			}
			else
			{
				cv.put("type", "2");
			}
			
			cv.put("name", String.valueOf(name.getText()));
			// Both insert and update write 0 to use_default and sum.
			cv.put("use_default", "0");
			cv.put("sum", "0");
			
			if (useBudgetBox.isChecked())
			{
				cv.put("enable_budget", "1");
			}
			else 
			{
				cv.put("enable_budget", "0");
			}
			// The budget text is stored as typed, even when the box is unchecked and the field is
			// disabled.
			cv.put("budget", String.valueOf(budget.getText()));
			if(GlobalVars.status==1)
			{
				db.insert("category", "type", cv);
				cv.clear();
				Toast.makeText(this, String.valueOf(getResources().getString(R.string.addCategory_src_added)), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Updates by the _id held in column 0 of the cursor loaded in onResume.
				db.update("category", cv, "_id = " + set.getInt(0), null);
				cv.clear();
				Toast.makeText(this, String.valueOf(getResources().getString(R.string.addCategory_src_saved)), Toast.LENGTH_SHORT).show();
			}
			finish();
			name.setText("");
		}
		else Toast.makeText(this, String.valueOf(getResources().getString(R.string.addCategory_src_enter)), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only resets the type toggles to expense; the name and budget text are left as they are.
	 */
	private void clearform()
	{
		expenseToggle.setChecked(true);
		incomeToggle.setChecked(false);
	}
	
}
