/*
 * Shows a form to set or remove a budget on one category. The budget is stored in that category
 * row as the flag enable_budget and the amount budget. onResume fills the cursor set with the
 * categories that have no budget yet. In edit mode (GlobalVars.status 2) it also adds the category
 * whose _id is GlobalVars.key and locks the spinner on it. Spinner positions map to cursor rows,
 * and onItemSelected reads the chosen _id into currentCategory. Submit turns the budget on with
 * the typed amount, and delete sets the flag back to 0.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Formatter;

public class AddBudget extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Opened in onResume and read later by FillCategories and onItemSelected. Spinner index i is
	 * cursor row i.
	 */
	Cursor set;
	ArrayAdapter<String> adapter;
	SQLiteDatabase db;
	/**
	 * Selected category _id, where -1 means none; submit refuses to save while it is -1.
	 */
	int currentCategory;
	Spinner categorySpinner;
	EditText sum_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbudget);
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		// One database connection for the life of the activity; onDestroy closes it.
		db = db_help.getWritableDatabase();
		categorySpinner = (Spinner) findViewById(R.id.categoryvalue);
		sum_text = (EditText) findViewById(R.id.sumtext);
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
		currentCategory = -1;
		// Enabled again on each resume because edit mode disables it below.
		categorySpinner.setEnabled(true);
		if (set != null)
			set.close();
		if (GlobalVars.status == 2) {
			// The edited category may already have enable_budget set to 1. It is therefore listed
			// by its _id as well, so it still appears alongside the categories without a budget.
			set = db.rawQuery("SELECT * FROM category WHERE _id ='" + GlobalVars.key
					+ "' OR enable_budget = '0'", null);
			categorySpinner.setEnabled(false);
		} else
			set = db.rawQuery("SELECT * FROM category WHERE enable_budget = '0'", null);
		set.moveToFirst();

		FillCategories();

		categorySpinner.setOnItemSelectedListener(this);

	}

	public void FillCategories() {
		// The cursor is moved to its first row again, so the loop covers every row.
		set.moveToFirst();
		int pos = -1;
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		while (!set.isAfterLast()) {
			String n = set.getString(2);
			list.add(n);
			// Only the category matching GlobalVars.key is preselected and its budget, column 6,
			// loaded, with a point whatever the locale since the text is saved back as the number;
			// a zero budget shows as an empty field.
			if ((GlobalVars.status == 2) && (set.getInt(0) == GlobalVars.key)) {
				pos = i;
				Formatter formatter = new Formatter();
				String res_f = formatter.format("%.2f", set.getFloat(6))
						.toString().replace(',', '.');

				if (set.getFloat(6) == 0)
					sum_text.setText("");
				else
					sum_text.setText(String.valueOf(res_f));
			}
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

	/**
	 * Clears only the enable_budget flag of the category GlobalVars.key and leaves the budget
	 * amount in place. There is no mode check, so it runs the same way in add mode.
	 */
	public void onDeleteButtonClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.valueOf(getResources().getString(R.string.budgets_src_deleteConfirm))).setCancelable(false)
				.setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						String s = "UPDATE category SET enable_budget = '"
								+ String.valueOf(0)
								+ "' WHERE _id = '"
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

	public void onSubmitButtonClick(View v) {
		if (currentCategory > -1) {
			// Uses bound arguments. The amount is written as the text typed in, so an empty field
			// writes an empty string.
			String s = "UPDATE category SET enable_budget = ?, budget = ? WHERE _id = ?";
			db.execSQL(s, new Object[] { String.valueOf(1),
					String.valueOf(sum_text.getText()),
					String.valueOf(currentCategory) });
			finish();
			Toast.makeText(this,
					String.valueOf(getResources().getString(R.string.addBudget_src_saved)), Toast.LENGTH_SHORT).show();
			clearform();
		} else {
			// No category has been selected, so nothing is saved and a notice is shown instead.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					String.valueOf(getResources().getString(
							R.string.addBudget_src_choose))).setCancelable(false)
					.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Only the amount needs resetting, because onResume rebuilds the category list each time.
	 */
	private void clearform() {
		sum_text.setText("");
	}

	public void onItemSelected(android.widget.AdapterView<?> parent, View v,
			int position, long id) {
		if (position > -1) {
			// Compares the adapter by identity before reading the row at this position; column 0
			// is parsed as the category _id.
			if (parent.getAdapter() == adapter) {

				set.moveToPosition(position);
				currentCategory = Integer.valueOf(set.getString(0));
			}
		}
	};

	public void onNothingSelected(AdapterView<?> parent) {
		currentCategory = -1;
	};
}
