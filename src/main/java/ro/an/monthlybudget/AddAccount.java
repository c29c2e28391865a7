/*
 * Shows a form to create or edit one row of the account table. GlobalVars.status picks the mode: 1
 * adds a new row, and 2 edits the row whose _id is GlobalVars.key. A writable database is opened
 * in onCreate and kept until onDestroy. onResume clears the form and, in edit mode, loads the row
 * into the fields and the icon preview; it leaves that row's cursor in set, where
 * onSubmitButtonClick reads the _id back. Submit inserts or updates the row, and delete removes it
 * only when no activity row points to the account.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Formatter;

public class AddAccount extends Activity {

	/**
	 * Cursor on the edited account row. onResume opens it in edit mode and onSubmitButtonClick
	 * reads its column 0 as the _id to update.
	 */
	Cursor set;
	SQLiteDatabase db;
	EditText name, sum, description;
	ImageView icon_image;
	/**
	 * Chosen icon number, kept between 1 and 17 when loaded. The picture is the drawable named "i"
	 * followed by this number.
	 */
	int icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaccount);
		// One database connection for the life of the activity; onDestroy closes it.
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();
		name = (EditText) findViewById(R.id.name);
		sum = (EditText) findViewById(R.id.sumvalue);
		description = (EditText) findViewById(R.id.descriptionvalue);
		icon_image = (ImageView) findViewById(R.id.icon);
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
		icon = 1;
		// Edit mode reads columns by position: 1 name, 2 balance, 3 description, 4 icon.
		if (GlobalVars.status == 2) {
			// onResume runs on every return to the screen, so the previous cursor is closed before
			// the query is run again.
			if (set != null)
				set.close();
			set = db.rawQuery("SELECT * FROM account WHERE _id ='" + GlobalVars.key + "'",
					null);
			// The reads below expect the query to find the row with that key.
			set.moveToFirst();
			name.setText(set.getString(1));
			// Shows the balance with two decimals, e.g. 12.5 becomes "12.50"; the separator is a
			// point whatever the locale, since the text is saved back as the number.
			Formatter formatter = new Formatter();
			String res_f = formatter.format("%.2f", set.getFloat(2))
					.toString().replace(',', '.');
			sum.setText(res_f);
			description.setText(set.getString(3));

			// A stored icon that is out of range or can't be read as an int falls back to 1. For
			// example, 0 or 20 becomes 1, so the resource name is always between i1 and i17.
			try {
				icon = set.getInt(4);
				if ((icon < 1) || (icon > 17))
					icon = 1;
			} catch (Exception e) {
				icon = 1;
			}

			String myImageName = "i" + String.valueOf(icon);
			// Looks up the drawable by name at run time. For example, icon 5 gives
			// "ro.an.monthlybudget:drawable/i5".
			int resID = getResources().getIdentifier(
					"ro.an.monthlybudget:drawable/" + myImageName, null, null);
			icon_image.setImageResource(resID);
		}
	}

	public void onIconClick(View v) {
		// Each icon view carries its number as a string tag, so tag "7" sets icon 7. A tag that is
		// not a number makes Integer.valueOf throw.
		icon = Integer.valueOf((String) v.getTag());
		String myImageName = "i" + String.valueOf(icon);
		int resID = getResources().getIdentifier(
				"ro.an.monthlybudget:drawable/" + myImageName, null, null);
		icon_image.setImageResource(resID);
	}

	public void onDeleteButtonClick(View v) {
		// In add mode nothing has been stored yet, so delete only leaves the form.
		if (GlobalVars.status == 1) {
			finish();
			clearform();
		} else {

			// first check if there are activities associated with this account
			Cursor set1 = db
					.rawQuery("SELECT * FROM activity WHERE account_id ='"
							+ String.valueOf(GlobalVars.key)
							+ "' OR account_to_id ='"
							+ String.valueOf(GlobalVars.key) + "'", null);
			// If the result is empty, the cursor is already after the last row once moveToFirst
			// has run, which is what the check below tests. An account counts as in use when it
			// appears in either account column.
			set1.moveToFirst();

			// if no activities continue the delete
			if (set1.isAfterLast()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						String.valueOf(getResources().getString(
								R.string.accounts_src_deleteConfirm)))
						.setCancelable(false)
						.setPositiveButton(
								String.valueOf(getResources().getString(
										R.string.common_yes)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Runs only when the user confirms, after the in-use check
										// has passed.
										String s = "DELETE FROM account WHERE _id = '"
												+ String.valueOf(GlobalVars.key)
												+ "'";
										db.execSQL(s);
										finish();
										clearform();
									}
								})
						.setNegativeButton(
								String.valueOf(getResources().getString(
										R.string.common_cancel)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String s = String.valueOf(getResources().getString(
						R.string.accounts_src_unableDelete));
				builder.setMessage(s)
						.setCancelable(false)
						.setPositiveButton(
								String.valueOf(getResources().getString(
										R.string.common_ok)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			// The dialogs do not read set1, so it can be closed while they are still showing.
			set1.close();
		}
	}

	public void onSubmitButtonClick(View v) {

		// A name is required. An empty balance is stored as "0". Every value is put as text, and
		// the icon goes in as its number.
		if (name.getText().length() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("name", String.valueOf(name.getText()));
			if (sum.getText().length() > 0)
				cv.put("balance", String.valueOf(sum.getText()));
			else
				cv.put("balance", "0");
			cv.put("description", String.valueOf(description.getText()));
			cv.put("icon", String.valueOf(icon));

			if (GlobalVars.status == 1) {
				db.insert("account", "name", cv);
				cv.clear();
				Toast.makeText(
						this,
						String.valueOf(getResources().getString(
								R.string.addAccount_src_added)),
						Toast.LENGTH_SHORT).show();
			} else {
				// Takes the _id from column 0 of the cursor that onResume loaded in edit mode.
				db.update("account", cv, "_id = " + set.getInt(0), null);
				cv.clear();
				Toast.makeText(
						this,
						String.valueOf(getResources().getString(
								R.string.addAccount_src_saved)),
						Toast.LENGTH_SHORT).show();
			}
			finish();
			clearform();
		} else {
			Toast.makeText(
					this,
					String.valueOf(getResources().getString(
							R.string.addAccount_src_enterName)),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets every field and shows icon 1 again, with the matching i1 picture.
	 */
	private void clearform() {
		name.setText("");
		sum.setText("");
		description.setText("");

		int resID = getResources().getIdentifier(
				"ro.an.monthlybudget:drawable/i1", null, null);
		icon_image.setImageResource(resID);
		icon = 1;
	}
}
