/*
 * Lists the shown month's records from the activity table and lets the user open, edit or delete
 * them. Four toggle buttons pick the filter: every type but 4, income (type 2), expense (type 1)
 * or transfer (type 3). A search text narrows the list further. Each Fill method closes and
 * replaces the shared cursor `set`, builds one map per matching row for a SimpleAdapter, and fills
 * `realPosition` so click handlers can move `set` to the record behind a visible row. The month
 * shown comes from GlobalVars.month_c and year_c, and AddTransaction receives GlobalVars.key and
 * status. A drawer menu opens other screens, changes the month, or backs up and restores the
 * database file on external storage.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list is not filled in onCreate but in onResume, which Android runs right after onCreate and
 * again whenever the screen returns to the front.
 */
public class Transactions extends Activity {

	/**
	 * Map keys for each list row; the Fill methods bind them, in this order, to the views text1,
	 * text2, textdate, textmonth and text3.
	 */
	private static final String AMOUNT = "AMOUNT";
	private static final String CATEGORY = "CATEGORY";
	private static final String DAY = "DAY";
	private static final String MONTH = "MONTH";
	private static final String TYPE = "TYPE";

	/**
	 * Cursor behind the visible list. Each Fill method closes it and replaces it, and
	 * DeleteTransaction does the same, so click handlers must read it only by the cursor indexes
	 * stored in realPosition by the latest fill.
	 */
	Cursor set;
	/**
	 * Scratch cursor that DeleteTransaction uses to read one account row; it is closed as soon as
	 * the balance is read.
	 */
	Cursor set_temp;
	/**
	 * Writable connection opened in onCreate, closed and reopened by restore, and closed in
	 * onDestroy; every query on this screen goes through it.
	 */
	SQLiteDatabase db;

	/**
	 * onResume gives this field InputType.TYPE_NULL, so it opens no soft keyboard.
	 */
	EditText empty;

	ListView ll_transaction;
	EditText searchText;

	int gMonth;
	int gYear;
	Date t_d;
	
	/**
	 * Drawer adapter: the order of the add calls in FillMenu fixes the positions that menuClick
	 * switches on.
	 */
	private MyCustomAdapter mAdapter;
	ListView ll;
	AdView adView;
	DrawerLayout mDrawerLayout;

	/**
	 * The four toggles act as one radio group: onCreate and each toggle handler leave exactly one
	 * checked, and onResume and onSearchButtonClick pick the fill method by the first checked one.
	 */
	ToggleButton b1;
	ToggleButton b2;
	ToggleButton b3;
	ToggleButton b4;
	
	// maps visible list rows to cursor positions after search filtering
	int[] realPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactions);

		// Banner placed into adLayout and requested at once; onDestroy destroys it.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		// The connection must be open before onResume runs its first fill.
		db = db_help.getWritableDatabase();

		empty = (EditText) findViewById(R.id.empty);
		searchText = (EditText)findViewById(R.id.searchvalue);

		b1 = (ToggleButton) findViewById(R.id.tog1);
		b2 = (ToggleButton) findViewById(R.id.tog2);
		b3 = (ToggleButton) findViewById(R.id.tog3);
		b4 = (ToggleButton) findViewById(R.id.tog4);

		// The unfiltered view (every type but 4) is the default on start.
		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);
		b4.setChecked(false);

		t_d = new Date();
		
		ll_transaction = (ListView) findViewById(R.id.listTransactions);
		ll_transaction.setLongClickable(true);
		// Long click opens the edit/delete choice for the record behind the row.
		ll_transaction.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Visible rows skip records the search hides, so the row index is mapped to a
				// cursor index. For example, if cursor rows 0–3 exist and only 1 and 3 match,
				// realPosition starts {1, 3}, and row 1 leads to cursor row 3.
				transactionLongClick(realPosition[position]);
				return true;

			}
		});

		ll_transaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Column 0 is the record's _id; status 2 is the value used for an existing record,
				// where onAddButtonClick uses 1 for a new one.
				set.moveToPosition(realPosition[position]);
				GlobalVars.key = set.getInt(0);
				GlobalVars.status = 2;
				Intent myIntent = new Intent(Transactions.this, AddTransaction.class);
				startActivity(myIntent);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ll = (ListView) findViewById(R.id.listNavigation);
		FillMenu();
		// Drawer positions start at 0; adding 1 makes the header row 1, dashboard 2, the Settings
		// separator 8 and the Application separator 14, which matches menuClick's cases.
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuClick(position + 1);
			}
		});
	}

	public void onMenuButtonClick(View v) {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Keeps the drawer open while a dialog runs; the dialogs' buttons call onResume, which closes
	 * it again. Positions with no case (1, 8, 14) only reopen the drawer, and case 7 starts
	 * another instance of this same screen.
	 */
	public void menuClick(int position) {
		mDrawerLayout.openDrawer(Gravity.LEFT);
		switch (position) {
			case 2:
				Intent myIntent = new Intent(Transactions.this, Total.class);
				startActivity(myIntent);
				break;
			case 3:
				myIntent = new Intent(Transactions.this, Budgets.class);
				startActivity(myIntent);
				break;
			case 4:
				myIntent = new Intent(Transactions.this, Bills.class);
				startActivity(myIntent);
				break;
			case 5:
				myIntent = new Intent(Transactions.this, Chart.class);
				startActivity(myIntent);
				break;
			case 6:
				myIntent = new Intent(Transactions.this, Accounts.class);
				startActivity(myIntent);
				break;
			case 7:
				myIntent = new Intent(Transactions.this, Transactions.class);
				startActivity(myIntent);
				break;
			// Settings : 8
			case 9:
				chooseMonthButtonClick();
				break;
			case 10:
				myIntent = new Intent(Transactions.this, Categories.class);
				startActivity(myIntent);
				break;
			case 11:
				myIntent = new Intent(Transactions.this, ChangePassword.class);
				startActivity(myIntent);
				break;
			case 12:
				// backup
				AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
				// Non-cancelable confirmation; both answers end in onResume, so the list is
				// refilled and the drawer closed whether or not the backup ran.
				builder.setMessage(getResources().getString(R.string.settings_src_backupConfirm))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.common_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										backup();
										onResume();
									}
								})
						.setNegativeButton(getResources().getString(R.string.common_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										onResume();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 13:
				// restore
				builder = new AlertDialog.Builder(Transactions.this);
				// Same pattern as the backup dialog; after a restore, onResume refills the list
				// from the reopened connection.
				builder.setMessage(getResources().getString(R.string.settings_src_restoreConfirm))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.common_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										restore();
										onResume();
									}
								})
						.setNegativeButton(getResources().getString(R.string.common_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										onResume();
									}
								});
				alert = builder.create();
				alert.show();
				break;
			// Application : 14
			case 15:
				// Plain-text share through the system chooser, with a store link to this app in
				// the text.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"MonthlyBudget Android");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.total_res_share_text) + ": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));
				break;
			case 16:
				// Chooser for a plain-text message to the support address with a fixed subject.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
				break;
			case 17:
				myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget"));
				startActivity(myIntent);
				break;
			case 18:
				myIntent = new Intent(Transactions.this, About.class);
				startActivity(myIntent);
				break;
		}
	}

	/**
	 * The order here must stay in step with menuClick: inserting or removing an item shifts every
	 * case number after it. Drawables are looked up by name at run time, and getIdentifier returns
	 * 0 when no resource of that name exists.
	 */
	public void FillMenu() {
		mAdapter = new MyCustomAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		mAdapter.addItemBigImage(getResources().getString(R.string.menu_title), getResources().getIdentifier("ro.an.monthlybudget:drawable/icon", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_dashboard), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_dashboard", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_budgets), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_budgets", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_bills), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_bills", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_analytics), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_analytics", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_accounts), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_accounts", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_blotter), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_transactions", null, null), ">");
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_settings), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_changeMonth), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_month", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_categories), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_category", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_changePassword), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_password", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_backUp), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_backup", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_restore), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_restore", null, null), "");
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_application), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_share), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_share", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_contact), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_contact", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_rate), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_rate", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_about), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_about", null, null), ">");
		ll.setAdapter(mAdapter);
	}

	/**
	 * Copies the database file from the app's data directory to the root of external storage under
	 * the same file name. Three outcomes show a dialog instead of the toast: external storage not
	 * writable, the database file not found, and any exception thrown during the work.
	 */
	public void backup() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				// Resolved under Environment.getDataDirectory(); it must match the name the helper
				// opens, or the exists check fails.
				String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
				String backupDBPath = "MonthlyBudget";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					GlobalVars.copy(currentDB, backupDB);
					Toast.makeText(this, getResources().getString(R.string.settings_src_backupDone), Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
					builder.setMessage(getResources().getString(R.string.settings_src_backupUnableRead))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.common_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
							);
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
				builder.setMessage(getResources().getString(R.string.settings_src_backupUnableWrite))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}
						);
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
			builder.setMessage(getResources().getString(R.string.settings_src_backupUnableExport))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}
					);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Reverse of backup: copies the file from external storage over the app's database file.
	 * Before the copy it requires readable external storage and an existing database file, and it
	 * passes the backup to GlobalVars.checkDatabase. Any exception, from the check or the copy,
	 * falls into the catch dialog.
	 */
	public void restore() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canRead()) {
				String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
				String backupDBPath = "MonthlyBudget";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					// An exception here happens before db is closed, so the connection and the
					// current file stay as they were.
					GlobalVars.checkDatabase(backupDB);
					// not copied under this screen's open connection, which opens again on the copy
					db.close();
					try {
						GlobalVars.copy(backupDB, currentDB);
					} finally {
						// Reopening in finally means the db field holds an open connection
						// afterwards, even when the copy throws.
						db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
					}
					Toast.makeText(this, getResources().getString(R.string.settings_src_restoreDone), Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
					builder.setMessage(getResources().getString(R.string.settings_src_restoreUnableWrite))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.common_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
							);
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
				builder.setMessage(getResources().getString(R.string.settings_src_restoreUnableRead))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}
						);
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
			builder.setMessage(getResources().getString(R.string.settings_src_restoreUnableImport))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}
					);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Builds a single-choice list of the months that have records other than type 4, newest first,
	 * one entry per year/month group, and preselects the month being shown. Picking an entry
	 * stores that month in GlobalVars and refills through onResume. Column 7 holds the month index
	 * into month_list and column 8 the year.
	 */
	public void chooseMonthButtonClick() {
		// a cursor of its own, so that the list's cursor stays on its rows
		final Cursor set = db.rawQuery("SELECT * FROM activity WHERE type <> '"
				+ String.valueOf(4) + "' GROUP BY year, month ORDER BY date DESC",
				null);
		set.moveToFirst();

		int i = 0;
		int j = 0;
		Calendar c = Calendar.getInstance();
		i = -1; // no month is checked unless the one shown is listed
		String m_n, ss, ss1;

		ArrayList<String> list = new ArrayList<String>();
		while (set.isAfterLast() == false) {
			// Labels are built as "<month name>, <year>" so they can be compared with the label of
			// the shown month.
			m_n = GlobalVars.month_list[set.getInt(7)];
			ss = m_n + ", " + String.valueOf(set.getString(8));
			list.add(ss);
			set.moveToNext();
			ss1 = GlobalVars.month_list[GlobalVars.month_c] + ", "
					+ String.valueOf(GlobalVars.year_c);
			// Case-insensitive match of the labels. For example, if the third group equals the
			// shown month, i becomes 2 and that entry starts checked; j counts the entries as they
			// are added.
			if (ss.equalsIgnoreCase(ss1))
				i = j;
			j++;
		}

		// With no records, the dialog still offers the current calendar month. Calendar.MONTH
		// counts from 0 for January.
		if (set.getCount() == 0) {
			ss = GlobalVars.month_list[c.get(Calendar.MONTH)];
			ss = ss + ", " + String.valueOf(c.get(Calendar.YEAR));
			list.add(ss);
		}

		CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
		builder.setTitle(getResources().getString(R.string.total_src_chooseMonth));
		builder.setSingleChoiceItems(items, i,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Entry index equals cursor position, since the list was built in cursor
						// order. In the empty case the single entry has no row behind it, so
						// choosing it changes nothing.
						if (set.getCount() != 0) {
							set.moveToPosition(item);
							String m_n = GlobalVars.month_list[set.getInt(7)];
							GlobalVars.period = m_n + ", "
									+ String.valueOf(set.getString(8));
							// Month and year are parsed from the string values of columns 7 and 8;
							// these drive the WHERE clause of every Fill method.
							GlobalVars.month_c = Integer.valueOf(set
									.getString(7));
							GlobalVars.year_c = Integer.valueOf(set
									.getString(8));
						}
						dialog.cancel();
						onResume();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Releases the banner, then closes the connection before the Activity is torn down.
	 */
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		db.close();
		super.onDestroy();
	}

	/**
	 * A ToggleButton flips its own state before the click handler runs, so re-checking the tapped
	 * button keeps it on even when it was already checked. The other three are cleared.
	 */
	public void onToggle1Click(View v) {
		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);
		b4.setChecked(false);
		FillTransactions();
	}

	public void onToggle2Click(View v) {
		b1.setChecked(false);
		b2.setChecked(true);
		b3.setChecked(false);
		b4.setChecked(false);
		FillTransactionsIncome();
	}

	public void onToggle3Click(View v) {
		b1.setChecked(false);
		b2.setChecked(false);
		b3.setChecked(true);
		b4.setChecked(false);
		FillTransactionsExpense();
	}

	public void onToggle4Click(View v) {
		b1.setChecked(false);
		b2.setChecked(false);
		b3.setChecked(false);
		b4.setChecked(true);
		FillTransactionsTransfer();
	}

	/**
	 * Besides the system calls, dialogs call this directly to refill after a month change, backup
	 * or restore. If no toggle is checked, the transfer fill is the fallback.
	 */
	protected void onResume() {
		super.onResume();
		mDrawerLayout.closeDrawer(Gravity.LEFT);

		empty.setInputType(InputType.TYPE_NULL);
		if (b1.isChecked() == true) {
			FillTransactions();
		} else if (b2.isChecked() == true) {
			FillTransactionsIncome();
		} else if (b3.isChecked() == true) {
			FillTransactionsExpense();
		} else {
			FillTransactionsTransfer();
		}
	}

	/**
	 * index is a cursor position, already mapped through realPosition. Moving `set` there lets
	 * Edit read the _id, and lets DeleteTransactionPrep capture it, from the current row.
	 */
	public void transactionLongClick(int index) {
		set.moveToPosition(index);
		CharSequence[] items = {
				getResources().getString(R.string.common_edit),
				getResources().getString(R.string.common_delete)};
		AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
		builder.setTitle(getResources().getString(R.string.common_chooseAction));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					GlobalVars.key = set.getInt(0);
					GlobalVars.status = 2;
					Intent myIntent = new Intent(Transactions.this, AddTransaction.class);
					startActivity(myIntent);
				} else if (item == 1) {
					DeleteTransactionPrep();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Undoes the record's effect on account balances, then deletes it. Column 1 is the type,
	 * column 3 the amount, column 9 the first account and column 10 the second; account column 2
	 * is the balance. Example: an expense (type 1) of 25.50 on an account at 100 sets it to
	 * 125.50. A transfer of 40 from an account at 60 to one at 70 sets them to 100 and 30.
	 */
	public void DeleteTransaction(int id) {
		// the row by its id, since a refill (on a resume) while the confirmation was open moves
		// the list's cursor
		set.close();
		set = db.rawQuery("SELECT * FROM activity WHERE _id = ?", new String[] { String.valueOf(id) });
		set.moveToFirst();
		set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(9)) + "'", null);
		set_temp.moveToFirst();
		float a_bal = set_temp.getFloat(2);
		set_temp.close();
		// If column 3 does not parse as a float, Float.valueOf throws before any UPDATE has run.
		if (set.getInt(1) == 1) {
			a_bal = a_bal + Float.valueOf(set.getString(3));
		} else if (set.getInt(1) == 2) {
			a_bal = a_bal - Float.valueOf(set.getString(3));
		} else {
			// Any type other than 1 or 2 is treated as a transfer: the first account gets the
			// amount back and the second gives it up.
			a_bal = a_bal + Float.valueOf(set.getString(3));
			set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(10)) + "'", null);
			set_temp.moveToFirst();
			float a2_bal = set_temp.getFloat(2);
			set_temp.close();
			a2_bal = a2_bal - Float.valueOf(set.getString(3));
			String s = "UPDATE account SET balance ="
					+ " '" + String.valueOf(a2_bal) + "' WHERE _id ="
					+ " '" + String.valueOf(set.getInt(10)) + "'";
			db.execSQL(s);
		}
		// The new balance is written as the text form of the float; the first account is updated
		// after the second in the transfer case.
		String s = "UPDATE account SET balance ="
				+ " '" + String.valueOf(a_bal) + "' WHERE _id ="
				+ " '" + String.valueOf(set.getInt(9)) + "'";
		db.execSQL(s);
		// The record is removed only after the balances are adjusted; each of these statements
		// runs on its own.
		s = "DELETE FROM activity WHERE _id = '" + String.valueOf(id) + "'";
		db.execSQL(s);
		// refills with the filter that is checked
		onSearchButtonClick(null);
	}

	/**
	 * Reads the _id while `set` still sits on the long-clicked row, and keeps it in a final local,
	 * so the later confirmation deletes that record whatever happens to `set` meanwhile.
	 */
	public void DeleteTransactionPrep() {

		final int id_c = set.getInt(0);
		AlertDialog.Builder builder = new AlertDialog.Builder(Transactions.this);
		builder.setMessage(getResources().getString(R.string.transactions_src_deleteConfirm))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.common_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DeleteTransaction(id_c);
							}
						})
				.setNegativeButton(getResources().getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows every record of the shown month except type 4, newest date first. A row is kept when
	 * column 5 contains the search text; the match is case-sensitive, and an empty search keeps
	 * every row. realPosition is sized to the full cursor count, but only the first `index`
	 * entries are filled.
	 */
	public void FillTransactions() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String ss = "SELECT * FROM activity WHERE month = '"
				+ String.valueOf(GlobalVars.month_c) + "'" + "AND year = '"
				+ String.valueOf(GlobalVars.year_c) + "'" + "AND " + "type <> '"
				+ String.valueOf(4) + "' ORDER by date DESC";
		if (set != null)
			set.close();
		set = db.rawQuery(ss, null);
		set.moveToFirst();
		Map<String, String> curGroupMap;
		int c;
		float s;
		String cat;
		String ss1;
		Cursor set1, set2;
		String sq;
		String ss2;
		// Each kept row writes its cursor index here, so visible row k maps to realPosition[k].
		realPosition = new int[set.getCount()];
		int index = 0;
		int cursorPosition = 0; 
		while (set.isAfterLast() == false) {
			if (set.getString(5).contains(searchText.getText()))
			{
				curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				s = set.getFloat(3);
				c = set.getInt(2);
				Formatter formatter = new Formatter();
				// Two decimals in the default locale; for example, 12.5 becomes "12.50".
				curGroupMap.put(AMOUNT,
						String.valueOf(formatter.format("%.2f", s).toString()));
				// Non-transfers show the category name (category column 2) looked up by the
				// record's column 2. Transfers show "<first account> > <second account>", built
				// from account column 1 of the accounts in columns 9 and 10.
				if (set.getInt(1) != 3) {
					ss1 = "SELECT * FROM category WHERE _id = '"
							+ String.valueOf(c) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					cat = set1.getString(2);
					set1.close();
				} else {
					ss1 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(9)) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					ss2 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(10)) + "'";
					set2 = db.rawQuery(ss2, null);
					set2.moveToFirst();
					cat = set1.getString(1) + " > " + set2.getString(1);
					set1.close();
					set2.close();
				}
				sq = "";
				// Type label: 1 expense, 2 income, 3 transfer; any other type gets an empty label.
				if (set.getInt(1) == 1) {
					sq = getResources().getString(R.string.common_expense);
				} else if (set.getInt(1) == 2) {
					sq = getResources().getString(R.string.common_income);
				} else if (set.getInt(1) == 3) {
					sq = getResources().getString(R.string.common_transfer);
				}
				curGroupMap.put(TYPE, sq);
				curGroupMap.put(CATEGORY, cat);
				curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
				// Day of month from column 6, and the short month name from column 7 padded with
				// two spaces on each side.
				curGroupMap.put(MONTH, "  "
						+ GlobalVars.month_short_list[set.getInt(7)] + "  ");
				realPosition[index] = cursorPosition;
				index++;
			}
			cursorPosition ++;
			set.moveToNext();
		}

		// A new adapter on each fill replaces the previous rows; the key array and view-id array
		// must keep the same order.
		android.widget.ListAdapter adapter = new SimpleAdapter(
				this,
				groupData,
				R.layout.transactions_list_item,
				new String[] { AMOUNT, CATEGORY, DAY, MONTH, TYPE  },
				new int[] { R.id.text1, R.id.text2, R.id.textdate,
						R.id.textmonth, R.id.text3 });
		ll_transaction.setAdapter(adapter);
	}

	/**
	 * Same row building as FillTransactions, but the query keeps only type 2, so every row takes
	 * the category branch and the income label.
	 */
	public void FillTransactionsIncome() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String ss = "SELECT * FROM activity WHERE month = '"
				+ String.valueOf(GlobalVars.month_c) + "'" + "AND year = '"
				+ String.valueOf(GlobalVars.year_c) + "'" + "AND " + "type = '"
				+ String.valueOf(2) + "' ORDER by date DESC";
		if (set != null)
			set.close();
		set = db.rawQuery(ss, null);
		set.moveToFirst();
		Map<String, String> curGroupMap;
		int c;
		float s;
		String cat;
		String ss1;
		Cursor set1, set2;
		String sq;
		String ss2;
		// Indexes stored here are positions in this income cursor, which the click handlers read
		// from `set`.
		realPosition = new int[set.getCount()];
		int index = 0;
		int cursorPosition = 0; 
		while (set.isAfterLast() == false) {
			if (set.getString(5).contains(searchText.getText()))
			{
				curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				s = set.getFloat(3);
				c = set.getInt(2);

				Formatter formatter = new Formatter();
				curGroupMap.put(AMOUNT,
						String.valueOf(formatter.format("%.2f", s).toString()));
				if (set.getInt(1) != 3) {
					ss1 = "SELECT * FROM category WHERE _id = '"
							+ String.valueOf(c) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					cat = set1.getString(2);
					set1.close();
				} else {
					ss1 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(9)) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					ss2 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(10)) + "'";
					set2 = db.rawQuery(ss2, null);
					set2.moveToFirst();
					cat = set1.getString(1) + " > " + set2.getString(1);
					set1.close();
					set2.close();
				}
				sq = "";
				if (set.getInt(1) == 1) {
					sq = getResources().getString(R.string.common_expense);
				} else if (set.getInt(1) == 2) {
					sq = getResources().getString(R.string.common_income);
				} else if (set.getInt(1) == 3) {
					sq = getResources().getString(R.string.common_transfer);
				}
				curGroupMap.put(TYPE, sq);
				curGroupMap.put(CATEGORY, cat);
				curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
				curGroupMap.put(MONTH, "  "
						+ GlobalVars.month_short_list[set.getInt(7)] + "  ");
				realPosition[index] = cursorPosition;
				index++;
			}
			cursorPosition ++;
			set.moveToNext();
		}

		android.widget.ListAdapter adapter = new SimpleAdapter(
				this,
				groupData,
				R.layout.transactions_list_item,
				new String[] { AMOUNT, CATEGORY, DAY, MONTH, TYPE },
				new int[] { R.id.text1, R.id.text2, R.id.textdate,
						R.id.textmonth, R.id.text3 });
		ll_transaction.setAdapter(adapter);
	}

	/**
	 * Same row building as FillTransactions, but the query keeps only type 1, so every row takes
	 * the category branch and the expense label.
	 */
	public void FillTransactionsExpense() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String ss = "SELECT * FROM activity WHERE month = '"
				+ String.valueOf(GlobalVars.month_c) + "'" + "AND year = '"
				+ String.valueOf(GlobalVars.year_c) + "'" + "AND " + "type = '"
				+ String.valueOf(1) + "' ORDER by date DESC";
		if (set != null)
			set.close();
		set = db.rawQuery(ss, null);
		set.moveToFirst();
		Map<String, String> curGroupMap;
		int c;
		float s;
		String cat;
		String ss1;
		Cursor set1, set2;
		String sq;
		String ss2;
		// Indexes stored here are positions in this expense cursor, which the click handlers read
		// from `set`.
		realPosition = new int[set.getCount()];
		int index = 0;
		int cursorPosition = 0; 
		while (set.isAfterLast() == false) {
			if (set.getString(5).contains(searchText.getText()))
			{
				curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				s = set.getFloat(3);
				c = set.getInt(2);
	
				Formatter formatter = new Formatter();
				curGroupMap.put(AMOUNT,
						String.valueOf(formatter.format("%.2f", s).toString()));
				if (set.getInt(1) != 3) {
					ss1 = "SELECT * FROM category WHERE _id = '"
							+ String.valueOf(c) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					cat = set1.getString(2);
					set1.close();
				} else {
					ss1 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(9)) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					ss2 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(10)) + "'";
					set2 = db.rawQuery(ss2, null);
					set2.moveToFirst();
					cat = set1.getString(1) + " > " + set2.getString(1);
					set1.close();
					set2.close();
				}
				sq = "";
				if (set.getInt(1) == 1) {
					sq = getResources().getString(R.string.common_expense);
				} else if (set.getInt(1) == 2) {
					sq = getResources().getString(R.string.common_income);
				} else if (set.getInt(1) == 3) {
					sq = getResources().getString(R.string.common_transfer);
				}
				curGroupMap.put(TYPE, sq);
				curGroupMap.put(CATEGORY, cat);
				curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
				curGroupMap.put(MONTH, "  "
						+ GlobalVars.month_short_list[set.getInt(7)] + "  ");
				realPosition[index] = cursorPosition;
				index++;
			}
			cursorPosition ++;
			set.moveToNext();
		}

		android.widget.ListAdapter adapter = new SimpleAdapter(
				this,
				groupData,
				R.layout.transactions_list_item,
				new String[] { AMOUNT, CATEGORY, DAY, MONTH, TYPE },
				new int[] { R.id.text1, R.id.text2, R.id.textdate,
						R.id.textmonth, R.id.text3 });
		ll_transaction.setAdapter(adapter);
	}

	/**
	 * Same row building as FillTransactions, but the query keeps only type 3, so every row shows
	 * the "first > second" account names and the transfer label.
	 */
	public void FillTransactionsTransfer() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String ss = "SELECT * FROM activity WHERE month = '"
				+ String.valueOf(GlobalVars.month_c) + "'" + "AND year = '"
				+ String.valueOf(GlobalVars.year_c) + "'" + "AND " + "type = '"
				+ String.valueOf(3) + "' ORDER by date DESC";
		if (set != null)
			set.close();
		set = db.rawQuery(ss, null);
		set.moveToFirst();
		Map<String, String> curGroupMap;
		int c;
		float s;
		String cat;
		String ss1;
		Cursor set1, set2;
		String sq;
		String ss2;
		// Indexes stored here are positions in this transfer cursor, which the click handlers read
		// from `set`.
		realPosition = new int[set.getCount()];
		int index = 0;
		int cursorPosition = 0; 
		while (set.isAfterLast() == false) {
			if (set.getString(5).contains(searchText.getText()))
			{
				curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				s = set.getFloat(3);
				c = set.getInt(2);
				Formatter formatter = new Formatter();
				curGroupMap.put(AMOUNT,
						String.valueOf(formatter.format("%.2f", s).toString()));
				if (set.getInt(1) != 3) {
					ss1 = "SELECT * FROM category WHERE _id = '"
							+ String.valueOf(c) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					cat = set1.getString(2);
					set1.close();
				} else {
					ss1 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(9)) + "'";
					set1 = db.rawQuery(ss1, null);
					set1.moveToFirst();
					ss2 = "SELECT * FROM account WHERE _id = '"
							+ String.valueOf(set.getInt(10)) + "'";
					set2 = db.rawQuery(ss2, null);
					set2.moveToFirst();
					cat = set1.getString(1) + " > " + set2.getString(1);
					set1.close();
					set2.close();
				}
				sq = "";
				if (set.getInt(1) == 1) {
					sq = getResources().getString(R.string.common_expense);
				} else if (set.getInt(1) == 2) {
					sq = getResources().getString(R.string.common_income);
				} else if (set.getInt(1) == 3) {
					sq = getResources().getString(R.string.common_transfer);
				}
				curGroupMap.put(TYPE, sq);
				curGroupMap.put(CATEGORY, cat);
				curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
				curGroupMap.put(MONTH, "  "
						+ GlobalVars.month_short_list[set.getInt(7)] + "  ");
				realPosition[index] = cursorPosition;
				index++;
			}
			cursorPosition ++;
			set.moveToNext();
		}

		android.widget.ListAdapter adapter = new SimpleAdapter(
				this,
				groupData,
				R.layout.transactions_list_item,
				new String[] { AMOUNT, CATEGORY, DAY, MONTH, TYPE },
				new int[] { R.id.text1, R.id.text2, R.id.textdate,
						R.id.textmonth, R.id.text3 });
		ll_transaction.setAdapter(adapter);

	}
	
	/**
	 * Status 1 starts AddTransaction for a new record; key is left unchanged here.
	 */
	public void onAddButtonClick(View v) {
		GlobalVars.status = 1;
		Intent myIntent = new Intent(Transactions.this,
				AddTransaction.class);
		startActivity(myIntent);
	}

	/**
	 * Refilling with the checked filter applies the current search text. The View argument is not
	 * read, which lets DeleteTransaction pass null.
	 */
	public void onSearchButtonClick(View v) {
		if (b1.isChecked() == true) {
			FillTransactions();
		} else if (b2.isChecked() == true) {
			FillTransactionsIncome();
		} else if (b3.isChecked() == true) {
			FillTransactionsExpense();
		} else {
			FillTransactionsTransfer();
		}
	}
}
