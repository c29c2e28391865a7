/*
 * Creates or edits a row of the activity table and keeps account balances in step with it. When
 * GlobalVars.status is 2, onResume loads the activity whose _id is GlobalVars.key and keeps its
 * account, category and target-account ids. FillCategories and FillAccount then fill the two
 * spinners and preselect those ids. The three toggles choose expense, income or transfer; in
 * transfer mode the category spinner lists accounts instead of categories. onItemSelected turns
 * each spinner choice into currentCategory, currentAccount or currentAccountTo.
 * onSubmitButtonClick writes these to the row and adds or subtracts the sum from the balances;
 * when editing, it first reverses the old row's effect.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class AddTransaction extends Activity implements AdapterView.OnItemSelectedListener 
{
	
	SQLiteDatabase db;
	/**
	 * set holds the categories listed in the spinner, set_activity the row being edited, and
	 * set_temp short-lived account reads during submit.
	 */
	Cursor set, set_temp, set_activity;
	/**
	 * Account cursors behind the account spinner and, in transfer mode, the category spinner.
	 * onItemSelected maps a spinner position back to a row through them, so each must stay open
	 * and in the same order as its adapter's list.
	 */
	Cursor set_account, set_account_to;
	EditText description;
	EditText sum_text;
	Button datePicker;
	ToggleButton expenseToggle;
	ToggleButton incomeToggle;
	ToggleButton transferToggle;
	Spinner categorySpinner, s_account;
	/**
	 * onItemSelected compares the parent's adapter with these by identity to tell which list
	 * fired.
	 */
	ArrayAdapter<String> adapter, adapter_account, adapter_account_to;
	/**
	 * The current ids use -1 to mean nothing chosen, and onSubmitButtonClick checks them against
	 * -1 before inserting.
	 */
	int currentMonth, currentYear, currentAccount, currentAccountTo, currentCategory;
	TextView cat_label;
	
	/**
	 * Date of the transaction. On submit, getTime() is stored in the date column and the day,
	 * month and year parts in their own columns.
	 */
	Date t_d;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtransaction);
		
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();
		categorySpinner = (Spinner)findViewById(R.id.categoryvalue);
		s_account = (Spinner) findViewById(R.id.accountvalue);
		datePicker = (Button)findViewById(R.id.DatePicker);
		sum_text = (EditText)findViewById(R.id.sumtext);
		description = (EditText)findViewById(R.id.descriptionvalue);
		
		t_d = new Date();
		
		expenseToggle = (ToggleButton)findViewById(R.id.togbutton1);
		incomeToggle = (ToggleButton)findViewById(R.id.togbutton2);
		transferToggle = (ToggleButton)findViewById(R.id.togbutton3);
		cat_label = (TextView)findViewById(R.id.categorylabel);
	}
	
	@Override
	public void onDestroy()
	{
		if (set_activity != null)
			set_activity.close();
		db.close();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		clearform();
		// The ids are reset on every resume and set from the stored row only in edit mode, so a
		// new transaction starts with none until the spinners report a selection.
		currentAccount = -1;
		currentCategory = -1;
		currentAccountTo = -1;
		if(GlobalVars.status==2)
		{
			if (set_activity != null)
				set_activity.close();
			set_activity = db.rawQuery("SELECT * FROM activity WHERE _id ='"+GlobalVars.key+"'", null);
			set_activity.moveToFirst();
			Formatter formatter = new Formatter();
			// Formats the stored sum with two decimals and a point, so 7.5 becomes "7.50".
			String res_f = formatter.format("%.2f", set_activity.getFloat(3)).toString().replace(',','.');
			// A zero sum leaves the field blank instead of showing 0.00.
			if(Float.valueOf(String.valueOf(res_f)) != 0.00f)
				sum_text.setText(String.valueOf(res_f));
			description.setText(set_activity.getString(5).toString());
			// Column 1 holds the type: 1 expense, 2 income, 3 transfer, the same values written on
			// submit.
			if(set_activity.getInt(1) == 1)
			{
				expenseToggle.setChecked(true);
				incomeToggle.setChecked(false);
				transferToggle.setChecked(false);
			}
			else if(set_activity.getInt(1) == 2)
			{
				incomeToggle.setChecked(true);
				expenseToggle.setChecked(false);
				transferToggle.setChecked(false);
			}
			else if(set_activity.getInt(1) == 3)
			{
				transferToggle.setChecked(true);
				expenseToggle.setChecked(false);
				incomeToggle.setChecked(false);
			}
			
			// Column 4 holds the date in milliseconds, as written from t_d.getTime() on submit.
			t_d.setTime(set_activity.getLong(4));
			
			// getMonth is zero-based, hence the +1, so 5 March shows with day 5 and month 3.
			datePicker.setText(new StringBuilder().append(t_d.getDate()).append(".")
	                .append(t_d.getMonth() + 1).append(".")
	                .append(t_d.getYear()));
			
			// Columns 9, 2 and 10 hold the account, category and target-account ids; FillAccount
			// and FillCategories compare the same columns to pick the preselected entry.
			currentAccount = set_activity.getInt(9);
			currentCategory = set_activity.getInt(2);
			currentAccountTo = set_activity.getInt(10);
			
			
		}
		// FillCategories reads the toggles set above, so it must run after them. The listeners are
		// attached only once both adapters are in place.
		FillCategories();
		FillAccount();
		categorySpinner.setOnItemSelectedListener(this);
		s_account.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Rebuilds the account spinner from all account rows, taking names from column 1. In edit mode
	 * it remembers the index whose _id matches the loaded activity's account and selects it. The
	 * list follows the cursor's order, which onItemSelected relies on to map a position back to an
	 * id.
	 */
	public void FillAccount()
	{
		
		if (set_account != null)
			set_account.close();
		set_account = db.rawQuery("SELECT * FROM account", null);

		set_account.moveToFirst();
		
		int pos = -1, index = 0;
		
		ArrayList<String> list =  new ArrayList<String>();
		
		while(set_account.isAfterLast() == false)
		{
			String n = set_account.getString(1);
			list.add(n);
			// set_activity is read only when status is 2, because only then has onResume loaded
			// it.
			if(GlobalVars.status == 2 && set_account.getInt(0) == set_activity.getInt(9))
				pos = index;
			index++;
			set_account.moveToNext();
		}
		adapter_account =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter_account.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_account.setAdapter(adapter_account);
        if(pos > -1)
        	s_account.setSelection(pos);
	}
	
	/**
	 * Fills the category spinner. In transfer mode it lists all accounts as targets; otherwise it
	 * lists categories of the type chosen by the expense or income toggle. Each branch preselects
	 * the loaded activity's entry in edit mode and installs its own adapter, which is how
	 * onItemSelected knows which list is shown.
	 */
	public void FillCategories()
	{
		
		if(transferToggle.isChecked())
		{
			if (set_account_to != null)
				set_account_to.close();
			set_account_to = db.rawQuery("SELECT * FROM account", null);
			set_account_to.moveToFirst();
			int pos = -1, index = 0;
			ArrayList<String> list =  new ArrayList<String>();
			while(set_account_to.isAfterLast() == false)
			{
				String n = set_account_to.getString(1);
				list.add(n);
				if(GlobalVars.status == 2 && set_account_to.getInt(0) == set_activity.getInt(10))
					pos = index;
				index++;
				set_account_to.moveToNext();
			}
			adapter_account_to =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	        adapter_account_to.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        categorySpinner.setAdapter(adapter_account_to);
	        if(pos > -1)
	        	categorySpinner.setSelection(pos);
		}
		else
		{
			if (set != null)
				set.close();
			// Expense lists type 1 categories; anything else lists type 2.
			if (expenseToggle.isChecked())
				set = db.rawQuery("SELECT * FROM category WHERE type = '1'", null);
			else
				set = db.rawQuery("SELECT * FROM category WHERE type = '2'", null);
		
			set.moveToFirst();
			int pos = -1, index = 0;
			ArrayList<String> list =  new ArrayList<String>();
			while(set.isAfterLast() == false)
			{
				String n = set.getString(2);
				list.add(n);
				if(GlobalVars.status == 2 && set.getInt(0) == set_activity.getInt(2))
					pos = index;
				index++;
				set.moveToNext();
			}
			adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        categorySpinner.setAdapter(adapter);
	        if(pos > -1)
	        	categorySpinner.setSelection(pos);
		}
	}
	
	/**
	 * Each toggle handler keeps exactly one of the three toggles checked and refills the category
	 * spinner, since its contents depend on the type.
	 */
	public void onToggleButtonClick1(View v)
	{
		expenseToggle.setChecked(true);
		incomeToggle.setChecked(false);
		transferToggle.setChecked(false);
		FillCategories();
	}

	public void onToggleButtonClick2(View v)
	{
		incomeToggle.setChecked(true);
		expenseToggle.setChecked(false);
		transferToggle.setChecked(false);
		FillCategories();
	}
	
	public void onToggleButtonClick3(View v)
	{
		transferToggle.setChecked(true);
		expenseToggle.setChecked(false);
		incomeToggle.setChecked(false);
		FillCategories();
	}
	
	/**
	 * A new transaction has nothing stored, so delete just closes the screen; a stored one needs
	 * confirmation before deleteTransaction undoes it.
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.transactions_src_deleteConfirm)))
			       .setCancelable(false)
			       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() 
			       {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                deleteTransaction();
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
	}
	
	/**
	 * Reverses the stored transaction on the account balances before deleting it. An expense adds
	 * the sum back to its account, income subtracts it, and a transfer adds it back to the source
	 * and subtracts it from the target. For example, deleting a 20 expense from an account with
	 * balance 80 sets the balance to 100. The sum is read as text from column 3 and parsed as a
	 * float.
	 */
	public void deleteTransaction()
	{
		Cursor activityCursor = db.rawQuery("SELECT * FROM activity WHERE _id ='"+ String.valueOf(GlobalVars.key) +"'", null);
		activityCursor.moveToFirst();

		Cursor accountCursor = db.rawQuery("SELECT * FROM account WHERE _id ='"+ String.valueOf(activityCursor.getInt(9)) +"'", null);
		accountCursor.moveToFirst();
		
		float a_bal = accountCursor.getFloat(2);
		accountCursor.close();
		
		if(activityCursor.getInt(1) == 1)
			a_bal += Float.valueOf( activityCursor.getString(3));
		else if(activityCursor.getInt(1) == 2)
			a_bal -= Float.valueOf( activityCursor.getString(3));
		else
		{
			// Any type other than 1 or 2 is handled as a transfer, with column 10 as the target
			// account.
			a_bal += Float.valueOf( activityCursor.getString(3));
			accountCursor = db.rawQuery("SELECT * FROM account WHERE _id ='"+ String.valueOf(activityCursor.getInt(10)) +"'", null);
			accountCursor.moveToFirst();
			
			float a2_bal = accountCursor.getFloat(2);
			accountCursor.close();
			a2_bal -= Float.valueOf( activityCursor.getString(3));
			String sql  = "UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' WHERE _id = '" + 
		 			/*current record*/ String.valueOf(activityCursor.getInt(10)) +"'"; 
			db.execSQL(sql);
		}
		String sql  = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + 
				/*current record*/ String.valueOf(activityCursor.getInt(9)) +"'"; 
		db.execSQL(sql);
	    // The row is deleted only after the balances are written, using the same key it was read
	    // by.
	    sql  = "DELETE FROM activity WHERE _id = '" +  String.valueOf(GlobalVars.key) + "'";
        db.execSQL(sql);
        activityCursor.close();
        finish();
        clearform();
	}
	
	public void onSubmitButtonClick(View v)
	{
		if(GlobalVars.status==1)
		{
			
			// A non-transfer needs both a category and an account chosen; a transfer is checked
			// only for a target account.
			if( ( (currentCategory > -1 && currentAccount > -1) && (!transferToggle.isChecked()) ) || (currentAccountTo > -1 && transferToggle.isChecked()) )
			{
			
				ContentValues cv = new ContentValues();
				if (expenseToggle.isChecked())
				{
					cv.put("type", "1");
				}
				else if(incomeToggle.isChecked())
				{
					cv.put("type", "2");
				}
				else
				{
					cv.put("type", "3");
				}
					
				// Both ids are written whatever the type; onItemSelected sets the unused one to -1
				// when the list changes.
				cv.put("category_id", String.valueOf(currentCategory));
				
				// An empty sum is written back into the field as "0", so the Float.valueOf calls
				// below can parse it too.
				if (sum_text.getText().toString().length() == 0)
					sum_text.setText("0");
				cv.put("sum", String.valueOf(sum_text.getText()));
				
				// The date is stored both as milliseconds and as separate day, zero-based month
				// and year columns.
				cv.put("date", String.valueOf(t_d.getTime()));
				
				cv.put("description", String.valueOf(description.getText()));
				
				cv.put("dayofmonth", String.valueOf(t_d.getDate()));
				cv.put("month", String.valueOf(t_d.getMonth()));
				cv.put("year", String.valueOf(t_d.getYear()));
				cv.put("account_id", String.valueOf(currentAccount));
				cv.put("account_to_id", String.valueOf(currentAccountTo));
				
				db.insert("activity", "type", cv);
				cv.clear();	
				
				// set_activity is reopened over all activity rows; onDestroy closes it.
				set_activity = db.rawQuery("SELECT * FROM activity", null);
				
				set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ currentAccount +"'", null);
				set_temp.moveToFirst();

				float a_bal = set_temp.getFloat(2);
				set_temp.close();
				
				// Applies the new transaction: an expense subtracts the sum from currentAccount,
				// income adds it, and a transfer subtracts it there and adds it to
				// currentAccountTo. For example, a 15 transfer from a balance of 50 to a balance
				// of 10 leaves 35 and 25.
				if(expenseToggle.isChecked())
				{
					a_bal -= Float.valueOf(sum_text.getText().toString());	
				}
				else if(incomeToggle.isChecked())
				{
					a_bal += Float.valueOf(sum_text.getText().toString());
				}
				else
				{
					a_bal -= Float.valueOf(sum_text.getText().toString());
					set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ currentAccountTo +"'", null);
					set_temp.moveToFirst();

					float a2_bal = set_temp.getFloat(2);
					set_temp.close();
					a2_bal += Float.valueOf(sum_text.getText().toString());
					String sql  = "UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' WHERE _id = '" + 
				 			/*current record*/ String.valueOf(currentAccountTo) +"'"; 
					db.execSQL(sql);
				}
				  
				String sql  = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + 
						/*current record*/ String.valueOf(currentAccount) +"'"; 
				db.execSQL(sql);

				// finish only schedules the close, so the toast and clearform below still run.
				finish();
				
				Toast.makeText(this, String.valueOf(getResources().getString(R.string.addTransaction_src_added)), Toast.LENGTH_SHORT).show();
				clearform();
			}
			else
			{
				if(transferToggle.isChecked())
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.addTransaction_src_chooseAccount)), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.addTransaction_src_chooseAccountCategory)), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			
			// Editing first undoes the stored row on its old accounts, as deleteTransaction does,
			// and then applies the form's values to the chosen accounts. This keeps both the old
			// and the new balances right when a transaction moves between accounts or types. For
			// example, an expense of 10 changed to 25 on an account at 90 gives 100 after the undo
			// and 75 after the new sum.
			if (sum_text.getText().toString().length() == 0)
				sum_text.setText("0");
			
			// The old account comes from column 9 of the row loaded in onResume, which may differ
			// from currentAccount.
			set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ String.valueOf(set_activity.getInt(9)) +"'", null);
			set_temp.moveToFirst();

			float a_bal = set_temp.getFloat(2);
			set_temp.close();
			
			if (set_activity.getInt(1) == 1)
			   a_bal += Float.valueOf(set_activity.getString(3));
			else if (set_activity.getInt(1) == 2)
				a_bal -= Float.valueOf(set_activity.getString(3));
			else
		    {
				a_bal += Float.valueOf( set_activity.getString(3));
				set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ String.valueOf(set_activity.getInt(10)) +"'", null);
				set_temp.moveToFirst();

				float a2_bal = set_temp.getFloat(2);
				set_temp.close();
				a2_bal -= Float.valueOf( set_activity.getString(3));
				String sql  = "UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' WHERE _id = '" + 
				/*current record*/ String.valueOf(set_activity.getInt(10)) +"'"; 
		         db.execSQL(sql);
		    }
				
			String sql  = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + 
					/*current record*/ String.valueOf(set_activity.getInt(9)) +"'"; 
			db.execSQL(sql);
			
			// Read again after the undo above, so when the old and new accounts are the same, the
			// balance already includes the reversal.
			set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ currentAccount +"'", null);
			set_temp.moveToFirst();

			a_bal = set_temp.getFloat(2);
			set_temp.close();
			
		    if(expenseToggle.isChecked())
			{
				a_bal -= Float.valueOf(sum_text.getText().toString());	
			}
		    else if(incomeToggle.isChecked())
			{
				a_bal += Float.valueOf(sum_text.getText().toString());
			}
		    else
			{
				a_bal -= Float.valueOf(sum_text.getText().toString());
				set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='"+ currentAccountTo +"'", null);
				set_temp.moveToFirst();

				float a2_bal = set_temp.getFloat(2);
				set_temp.close();
				a2_bal += Float.valueOf(sum_text.getText().toString());
				 sql  = "UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' WHERE _id = '" + 
				 			/*current record*/ String.valueOf(currentAccountTo) +"'"; 
				db.execSQL(sql);
			}
			 
			sql  = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + 
					/*current record*/ String.valueOf(currentAccount) +"'"; 
			db.execSQL(sql);
		    

			ContentValues cv = new ContentValues();
			if (expenseToggle.isChecked())
			{
				cv.put("type", "1");
			}
			else if(incomeToggle.isChecked())
			{
				cv.put("type", "2");
			}
			else
			{
				cv.put("type", "3");
			}
			cv.put("category_id", String.valueOf(currentCategory));
			
			if (sum_text.getText().toString().length() == 0)
				sum_text.setText("0");
			
			cv.put("sum", String.valueOf(sum_text.getText()));
			
			cv.put("date", String.valueOf(t_d.getTime()));

			cv.put("description", String.valueOf(description.getText()));
			cv.put("dayofmonth", String.valueOf(t_d.getDate()));
			cv.put("month", String.valueOf(t_d.getMonth()));
			cv.put("year", String.valueOf(t_d.getYear()));
			cv.put("account_id", String.valueOf(currentAccount));
			cv.put("account_to_id", String.valueOf(currentAccountTo));
			
			// Updates by the _id from column 0 of the row loaded in onResume.
			db.update("activity", cv, "_id = " + set_activity.getInt(0), null);	 
	        cv.clear();
	        
	        Toast.makeText(this, String.valueOf(getResources().getString(R.string.addTransaction_src_saved)), Toast.LENGTH_SHORT).show();
	        finish();
	        
		}
	}



	/**
	 * In new mode, sets t_d to today and shows it on the date button; in edit mode, keeps the
	 * loaded date. Both modes blank the sum and description, which onResume then refills from the
	 * stored row in edit mode.
	 */
	private void clearform()
	{
		if(GlobalVars.status==1)
		{
			final Calendar c = Calendar.getInstance();
			// setYear and getYear give back the same number, so the button and the date dialog
			// show the year as set here.
			t_d.setYear(c.get(Calendar.YEAR));
			t_d.setMonth(c.get(Calendar.MONTH));
			t_d.setDate(c.get(Calendar.DAY_OF_MONTH));
			datePicker.setText(new StringBuilder().append(t_d.getDate()).append(".")
	                .append(t_d.getMonth() + 1).append(".")
	                .append(t_d.getYear()));
		}
		
		sum_text.setText("");
		description.setText("");
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
		// Positions start at 0, so this holds for every real selection.
		if(position > -1)
		{
			
			// The adapter's identity tells which list fired: the category list, the account list,
			// or otherwise the target-account list shown in transfer mode.
			if(parent.getAdapter() == adapter)
			{
				// Relies on the adapter list having been built from this cursor in the same order,
				// so the position maps to the right row.
				set.moveToPosition(position);
				currentCategory = Integer.valueOf(set.getString(0));
				currentAccountTo = -1;
				// Choosing a category clears the transfer target, and choosing a target below
				// clears the category, so only one of the two ids is set.
				cat_label.setText("Category ");
			}
			else if(parent.getAdapter() == adapter_account)
			{
				set_account.moveToPosition(position);
				currentAccount = Integer.valueOf(set_account.getString(0));
				
			}
			else
			{
				set_account_to.moveToPosition(position);
				currentAccountTo = Integer.valueOf(set_account_to.getString(0));
				currentCategory = -1;	
				cat_label.setText("To Account ");
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		// Any spinner reporting no selection clears all three ids, so submit refuses until a new
		// choice arrives.
		currentCategory = -1;
		currentAccount = -1;
		currentAccountTo = -1;
	}
	
	public void onDatePickerButtonClick(View v)
	{
		// Dialog id 0 is passed to onCreateDialog and onPrepareDialog, which ignore it because
		// there is only one dialog.
		showDialog(0);
	}
	
	protected Dialog onCreateDialog(int id) 
	{
	    // Opens on t_d's year, zero-based month and day, the same form in which onDateSet writes
	    // them back.
	    return new DatePickerDialog(this, mDateSetListener, t_d.getYear(), t_d.getMonth(), t_d.getDate());
	}
	
	/**
	 * Runs each time the managed dialog is shown again, so it reflects t_d after a resume or an
	 * earlier pick.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
	    ((DatePickerDialog) dialog).updateDate(t_d.getYear(), t_d.getMonth(), t_d.getDate());
	}
	
	private void updateDisplay() 
	{
	    this.datePicker.setText(new StringBuilder().append(t_d.getDate()).append(".")
	            .append(t_d.getMonth() + 1).append(".")
	            .append(t_d.getYear()));
	}
	
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {

	                // Copies the picked year, zero-based month and day into t_d and redraws the
	                // button; the time of day in t_d stays as it was.
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) 
	                {
	                	t_d.setYear(year);
	                    t_d.setMonth(monthOfYear);
	                    t_d.setDate(dayOfMonth);
	                    updateDisplay();
	                }
	            };
	            
}
