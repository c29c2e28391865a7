/*
 * Shows a form to add or edit a bill, stored as an activity row with type 4 that links one expense
 * category (a category of type 1) to one account. GlobalVars.status 1 adds a row, and 2 edits the
 * row whose _id is GlobalVars.key; that row is loaded into set_activity in onResume. The spinners
 * are filled from cursors in list order, so onItemSelected turns a spinner position back into a
 * cursor row and reads its id into currentCategory or currentAccount. The date lives in t_d and is
 * changed through a managed DatePickerDialog. Submit writes t_d both as milliseconds and as
 * separate day, month and year columns.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class AddBill extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * set holds the categories, set_account the accounts and set_activity the edited row. Each
	 * stays open so that its spinner positions can be read back later.
	 */
	Cursor set, set_account, set_account_to, set_activity, set_temp;
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter_account;
	SQLiteDatabase db;
	/**
	 * Selected category and account ids. A value of -1 means nothing is selected, and add mode
	 * refuses to save in that case.
	 */
	int currentCategory;
	int currentAccount;
	int currentMonth;
	int currentYear;
	Spinner categorySpinner;
	Spinner s_account;
	EditText sum_text;
	EditText description;
	Button datePicker;
	/**
	 * Holds the chosen date. The year given to setYear comes back unchanged from getYear, so the
	 * picker and the button text both work with the calendar year.
	 */
	Date t_d;
	
	/**
	 * Copies the picked date into t_d and refreshes the button text. The month arrives 0-based,
	 * which is the same base t_d uses.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			t_d.setYear(year);
			t_d.setMonth(monthOfYear);
			t_d.setDate(dayOfMonth);
			updateDisplay();
			
		}
		
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbill);
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		// One database connection for the life of the activity; onDestroy closes it.
		db = db_help.getWritableDatabase();
		categorySpinner = (Spinner) findViewById(R.id.categoryvalue);
		s_account = (Spinner) findViewById(R.id.accountvalue);
		datePicker = (Button) findViewById(R.id.DatePicker);
		sum_text = (EditText) findViewById(R.id.sumtext1);
		description = (EditText) findViewById(R.id.descriptionvalue);
		t_d = new Date();		
	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		clearform();
		currentAccount = -1;
		currentCategory = -1;
		// Edit mode reads columns by position: 2 category, 3 sum, 4 date in milliseconds, 5
		// description, 9 account.
		if (GlobalVars.status == 2) {
			if (set_activity != null)
				set_activity.close();
			set_activity = db.rawQuery(
					"SELECT * FROM activity WHERE _id ='" + GlobalVars.key + "'", null);
			set_activity.moveToFirst();
			Formatter formatter = new Formatter();
			String res_f = formatter.format("%.2f", set_activity.getFloat(3))
					.toString().replace(',', '.');
			// A zero sum formats as "0.00" and parses to 0, so the field is left empty rather than
			// showing 0.
			if (Float.valueOf(String.valueOf(res_f)) != 0)
				sum_text.setText(String.valueOf(res_f));
			description.setText(set_activity.getString(5).toString());
			
			t_d.setTime(set_activity.getLong(4));
			datePicker.setText(new StringBuilder()
			// Month is 0 based so add 1
					.append(t_d.getDate()).append(".").append(t_d.getMonth() + 1).append(".")
					.append(t_d.getYear()));
			
			// These preset ids cover the case where no spinner reports a selection.
			currentAccount = set_activity.getInt(9);
			currentCategory = set_activity.getInt(2);
		}

		// Both fill methods read set_activity to preselect the stored ids, so they must run after
		// the row has been loaded above.
		FillCategories();
		FillAccount();
		categorySpinner.setOnItemSelectedListener(this);
		s_account.setOnItemSelectedListener(this);		
	}

	public void FillAccount() {
		if (set_account != null)
			set_account.close();
		set_account = db.rawQuery("SELECT * FROM account", null);
		set_account.moveToFirst();

		int pos = -1;
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		while (!set_account.isAfterLast()) {
			String n = set_account.getString(1);
			list.add(n);
			// Remembers which list index holds the edited bill's account. The list and the cursor
			// share the same order, so index i is cursor row i.
			if ((GlobalVars.status == 2) && (set_account.getInt(0) == set_activity.getInt(9)))
				pos = i;
			i++;
			set_account.moveToNext();
		}
		adapter_account = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter_account
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_account.setAdapter(adapter_account);
		if (pos > -1)
			s_account.setSelection(pos);
	}

	/**
	 * Lists the category names from column 2, only for categories whose type is '1'. In edit mode
	 * it preselects the bill's category.
	 */
	public void FillCategories() {
		if (set != null)
			set.close();
		set = db.rawQuery("SELECT * FROM category WHERE type = '1'", null);
		set.moveToFirst();

		int pos = -1;
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		while (!set.isAfterLast()) {
			String n = set.getString(2);
			list.add(n);
			if ((GlobalVars.status == 2) && (set.getInt(0) == set_activity.getInt(2)))
				pos = i;
			i++;
			set.moveToNext();
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(adapter);
		if (pos > -1)
			categorySpinner.setSelection(pos);
	}

	public void onDeleteButtonClick(View v) {
		// In add mode nothing has been stored yet, so delete only leaves the form.
		if (GlobalVars.status == 1) {
			finish();
			clearform();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.bills_src_deleteConfirm))).setCancelable(false)
					.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Deletes the bill row only after the user confirms.
							String s = "DELETE FROM activity WHERE _id = '"
									+ String.valueOf(GlobalVars.key) + "'";
							db.execSQL(s);
							finish();
						}
					})
					.setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void onSubmitButtonClick(View v) {
		if (GlobalVars.status == 1) {
			// Add
			if ((currentCategory > -1) && (currentAccount > -1)) {
				ContentValues cv = new ContentValues();
				// Every row this form saves gets type 4.
				cv.put("type", "4");
				cv.put("category_id", String.valueOf(currentCategory));
				// An empty sum is stored as "0", and the field itself is set to "0" too.
				if (sum_text.getText().toString().length() == 0)
					sum_text.setText("0");
				cv.put("sum", String.valueOf((sum_text.getText())));
				// Stores the date twice: as the milliseconds of t_d and as separate day, month and
				// year. The month is 0-based, so March is stored as 2.
				cv.put("date", String.valueOf(t_d.getTime()));
				cv.put("description", String.valueOf(description.getText()));
				cv.put("dayofmonth", String.valueOf(t_d.getDate()));
				cv.put("month", String.valueOf(t_d.getMonth()));
				cv.put("year", String.valueOf(t_d.getYear()));
				cv.put("account_id", String.valueOf(currentAccount));
				db.insert("activity", "type", cv);
				cv.clear();
				finish();
				Toast.makeText(this,
						String.valueOf(getResources().getString(R.string.addBill_src_added)),
						Toast.LENGTH_SHORT).show();
				clearform();
			} else {
				Toast.makeText(this,
						String.valueOf(getResources().getString(R.string.addBill_src_choose)),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// Update
			ContentValues cv = new ContentValues();
			cv.put("type", "4");
			cv.put("category_id", String.valueOf(currentCategory));
			if (sum_text.getText().toString().length() == 0)
				sum_text.setText("0");
			cv.put("sum", String.valueOf((sum_text.getText())));
			cv.put("date", String.valueOf(t_d.getTime()));
			cv.put("description", String.valueOf(description.getText()));
			cv.put("dayofmonth", String.valueOf(t_d.getDate()));
			cv.put("month", String.valueOf(t_d.getMonth()));
			cv.put("year", String.valueOf(t_d.getYear()));
			cv.put("account_id", String.valueOf(currentAccount));			
			// Updates the row by the _id in column 0 of the cursor loaded in onResume.
			db.update("activity", cv, "_id = " + set_activity.getInt(0), null);
			cv.clear();
			Toast.makeText(this,
					String.valueOf(getResources().getString(R.string.addBill_src_saved)),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void clearform() {
		// Only add mode resets the date to today. In edit mode onResume loads the stored date
		// right after this call.
		if (GlobalVars.status == 1) {
			final Calendar c = Calendar.getInstance();
			t_d.setYear(c.get(Calendar.YEAR));
			t_d.setMonth(c.get(Calendar.MONTH));
			t_d.setDate(c.get(Calendar.DAY_OF_MONTH));
			datePicker.setText(new StringBuilder()
			// Month is 0 based so add 1
					.append(t_d.getDate()).append(".").append(t_d.getMonth() + 1).append(".")
					.append(t_d.getYear()));
		}
		sum_text.setText("");
		description.setText("");
	}

	public void onItemSelected(android.widget.AdapterView<?> parent, View v,
			int position, long id) {
		if (position > -1) {
			// Both spinners share this listener, and comparing the adapter by identity tells them
			// apart. The position indexes the matching cursor, and column 0 is parsed as the id.
			if (parent.getAdapter() == adapter) {

				set.moveToPosition(position);
				currentCategory = Integer.valueOf(set.getString(0));
			}
			if (parent.getAdapter() == adapter_account) {
				set_account.moveToPosition(position);
				currentAccount = Integer.valueOf(set_account.getString(0));
			}
		}
	};

	/**
	 * A report from either spinner clears both ids, so add mode then asks for a choice again.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		currentCategory = -1;
		currentAccount = -1;
	};

	public void onDatePickerButtonClick(View v) {
		// The managed dialog calls onCreateDialog the first time id 0 is shown and onPrepareDialog
		// every time it is shown, so the picker always opens on the date held in t_d.
		showDialog(0);
		
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {

        return new DatePickerDialog(this,
            mDateSetListener,
            t_d.getYear(),
            t_d.getMonth(), 
            t_d.getDate());
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        ((DatePickerDialog) dialog).updateDate(t_d.getYear(),
                t_d.getMonth(), 
                t_d.getDate());
    }
	
    /**
     * Writes the date as day.month.year with a 1-based month. For example, 5 March 2024 shows as
     * "5.3.2024".
     */
    private void updateDisplay() {

        datePicker.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(t_d.getDate()).append(".")
    				.append(t_d.getMonth() + 1).append(".")
                    .append(t_d.getYear()));
    }
}
