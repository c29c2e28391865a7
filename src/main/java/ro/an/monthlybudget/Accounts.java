/*
 * Lists every account from the account table with its icon, name and two-decimal balance, and
 * hosts the app's navigation drawer. onCreate opens one writable connection and wires the lists.
 * onResume refills the list into the cursor kept in set, and the dialogs here also call onResume
 * directly. The click handlers move that cursor to the tapped position to read the account's _id,
 * then pass it to AddAccount or AccountHistory through GlobalVars fields before starting them.
 * Drawer entries go through menuClick to other screens, to the month chooser that sets the shared
 * period, or to a backup or restore of the database file on external storage.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists every account with its icon, name and balance; a click edits the account, a long press
 * offers edit, delete and the account's history.
 */
public class Accounts extends Activity {

	/**
	 * Map keys that tie each row's values to the row layout's views in FillAccounts; the key order
	 * given to the adapter there matches the order of its view ids.
	 */
	private static final String ICON = "ICON";
	private static final String NAME = "NAME";
	private static final String BALANCE = "BALANCE";

	private MyCustomAdapter mAdapter;

	DrawerLayout mDrawerLayout;
	ListView ll;
	/**
	 * The single connection for every query on this screen: opened in onCreate, reopened after a
	 * restore and closed in onDestroy.
	 */
	SQLiteDatabase db;
	ListView ll_account;
	AdView adView;
	/** Cursor behind the list; list position N is cursor position N. */
	Cursor set;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts);

		// Adds a banner ad to the adLayout container and starts loading it; onDestroy destroys it.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();

		ll_account = (ListView) findViewById(R.id.listAccounts);
		// The long press opens the action menu and returns true, so the press counts as handled
		// and no ordinary item click follows it.
		ll_account.setLongClickable(true);
		ll_account.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				accountLongClick(position);
				return true;
			}
		});
		ll_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editAccount(position);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ll = (ListView) findViewById(R.id.listNavigation);
		FillMenu();
		// The drawer position is shifted by one, so menuClick's cases are list index + 1: index 1
		// (dashboard) becomes case 2 and index 8 (change month) becomes case 9.
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuClick(position + 1);
			}
		});
	}

	public void onMenuButtonClick(View v) {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Closes the drawer before acting. Numbers with no case do nothing: 1 is the title row, and 8
	 * and 14 are the two separators. Case 6 starts Accounts again with a plain intent.
	 */
	public void menuClick(int position) {
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		Intent myIntent;
		switch (position) {
			case 2:
				myIntent = new Intent(this, Total.class);
				startActivity(myIntent);
				break;
			case 3:
				myIntent = new Intent(this, Budgets.class);
				startActivity(myIntent);
				break;
			case 4:
				myIntent = new Intent(this, Bills.class);
				startActivity(myIntent);
				break;
			case 5:
				myIntent = new Intent(this, Chart.class);
				startActivity(myIntent);
				break;
			case 6:
				myIntent = new Intent(this, Accounts.class);
				startActivity(myIntent);
				break;
			case 7:
				myIntent = new Intent(this, Transactions.class);
				startActivity(myIntent);
				break;
			case 9:
				chooseMonthButtonClick();
				break;
			case 10:
				myIntent = new Intent(this, Categories.class);
				startActivity(myIntent);
				break;
			case 11:
				myIntent = new Intent(this, ChangePassword.class);
				startActivity(myIntent);
				break;
			case 12:
				confirm(R.string.settings_src_backupConfirm, true);
				break;
			case 13:
				confirm(R.string.settings_src_restoreConfirm, false);
				break;
			// Shares a plain-text line with the app's store link through a chooser.
			case 15:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("plain/text");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MonthlyBudget Android");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.total_res_share_text) + ": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));
				break;
			// Opens a mail chooser with the support recipient and a fixed subject filled in.
			case 16:
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
				break;
			// Opens the app's store page with ACTION_VIEW.
			case 17:
				myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget"));
				startActivity(myIntent);
				break;
			case 18:
				myIntent = new Intent(this, About.class);
				startActivity(myIntent);
				break;
		}
	}

	/**
	 * Adds the drawer entries in display order. The case numbers in menuClick depend on this
	 * order, so inserting or moving an entry here shifts every case after it.
	 */
	public void FillMenu() {
		mAdapter = new MyCustomAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		mAdapter.addItemBigImage(getResources().getString(R.string.menu_title), drawable("icon"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_dashboard), drawable("menu_dashboard"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_budgets), drawable("menu_budgets"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_bills), drawable("menu_bills"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_analytics), drawable("menu_analytics"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_accounts), drawable("menu_accounts"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_blotter), drawable("menu_transactions"), ">");
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_settings), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_changeMonth), drawable("menu_month"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_categories), drawable("menu_category"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_changePassword), drawable("menu_password"), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_backUp), drawable("menu_backup"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_restore), drawable("menu_restore"), "");
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_application), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_share), drawable("menu_share"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_contact), drawable("menu_contact"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_rate), drawable("menu_rate"), "");
		mAdapter.addItem(getResources().getString(R.string.menu_about), drawable("menu_about"), ">");
		ll.setAdapter(mAdapter);
	}

	/**
	 * Looks up a drawable by name in this package at runtime; getIdentifier gives 0 when the name
	 * matches nothing.
	 */
	private int drawable(String name) {
		return getResources().getIdentifier("ro.an.monthlybudget:drawable/" + name, null, null);
	}

	/**
	 * Asks before a backup or a restore; either answer refreshes the screen.
	 */
	private void confirm(int message, final boolean backup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(message))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (backup)
							backup();
						else
							restore();
						// Calling onResume directly closes the drawer and refills the account
						// list, so a restored database shows at once.
						onResume();
					}
				})
				.setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						onResume();
					}
				});
		builder.create().show();
	}

	/**
	 * A one-button notice used for the backup, restore and delete failures; OK only dismisses it.
	 */
	private void showMessage(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(message))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Copies the database file from the app's data directory to the root of external storage,
	 * under the name MonthlyBudget. Writability is checked before the file's existence. Any
	 * exception shows the export failure notice instead of the success toast.
	 */
	public void backup() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				File currentDB = new File(data, "/data/ro.an.monthlybudget/databases/MonthlyBudget");
				File backupDB = new File(sd, "MonthlyBudget");
				if (currentDB.exists()) {
					GlobalVars.copy(currentDB, backupDB);
					Toast.makeText(this, getResources().getString(R.string.settings_src_backupDone), Toast.LENGTH_SHORT).show();
				} else {
					showMessage(R.string.settings_src_backupUnableRead);
				}
			} else {
				showMessage(R.string.settings_src_backupUnableWrite);
			}
		} catch (Exception e) {
			showMessage(R.string.settings_src_backupUnableExport);
		}
	}

	/**
	 * The reverse of backup: the MonthlyBudget file on external storage replaces the live database
	 * file.
	 */
	public void restore() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canRead()) {
				File currentDB = new File(data, "/data/ro.an.monthlybudget/databases/MonthlyBudget");
				File backupDB = new File(sd, "MonthlyBudget");
				if (currentDB.exists()) {
					// If this check throws, the catch shows the import failure before anything has
					// been closed or copied.
					GlobalVars.checkDatabase(backupDB);
					// not copied under this screen's open connection, which opens again on the copy
					db.close();
					try {
						GlobalVars.copy(backupDB, currentDB);
					} finally {
						db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
					}
					Toast.makeText(this, getResources().getString(R.string.settings_src_restoreDone), Toast.LENGTH_SHORT).show();
				} else {
					showMessage(R.string.settings_src_restoreUnableWrite);
				}
			} else {
				showMessage(R.string.settings_src_restoreUnableRead);
			}
		} catch (Exception e) {
			showMessage(R.string.settings_src_restoreUnableImport);
		}
	}

	/**
	 * Lets the user pick the month the app shows, from the months that have activity rows of any
	 * type but 4, newest first.
	 */
	public void chooseMonthButtonClick() {
		// a cursor of its own, so that the list's cursor stays on the accounts
		final Cursor months = db.rawQuery("SELECT * FROM activity WHERE type <> ? GROUP BY year, month ORDER BY date DESC", new String[] { String.valueOf(4) });
		months.moveToFirst();
		int pos = -1;
		int i = 0;
		Calendar c = Calendar.getInstance();
		ArrayList<String> list = new ArrayList<String>();
		// The current choice is formatted the same way as the list entries so it can be
		// preselected; if none matches, pos stays -1 and no entry is checked.
		String current = GlobalVars.month_list[GlobalVars.month_c] + ", " + String.valueOf(GlobalVars.year_c);
		while (!months.isAfterLast()) {
			// Column 7 indexes month_list from 0 and column 8 is the year, so month 9 and year
			// 2025 give "October, 2025".
			String m_n = GlobalVars.month_list[months.getInt(7)] + ", " + months.getString(8);
			list.add(m_n);
			if (m_n.equalsIgnoreCase(current))
				pos = i;
			i++;
			months.moveToNext();
		}
		// no recorded months yet: offer the current one
		if (months.getCount() == 0)
			list.add(GlobalVars.month_list[c.get(Calendar.MONTH)] + ", " + String.valueOf(c.get(Calendar.YEAR)));

		CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.total_src_chooseMonth));
		builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// With no recorded months, the only entry is the calendar's current month, and
				// picking it changes nothing. Otherwise entry N is cursor row N, because the list
				// was built in cursor order.
				if (months.getCount() != 0) {
					months.moveToPosition(item);
					// period, month_c and year_c are set together, so the label and the numbers
					// name the same month.
					GlobalVars.period = GlobalVars.month_list[months.getInt(7)] + ", " + months.getString(8);
					GlobalVars.month_c = Integer.valueOf(months.getString(7));
					GlobalVars.year_c = Integer.valueOf(months.getString(8));
				}
				dialog.cancel();
				onResume();
			}
		});
		builder.create().show();
	}

	@Override
	public void onDestroy() {
		// Releases the ad before the connection is closed and the activity goes.
		if (adView != null) {
			adView.destroy();
		}
		db.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		FillAccounts();
	}

	public void onAddButtonClick(View v) {
		// status 1 tells AddAccount to create a new account; editAccount sets status 2 and puts
		// the account's _id in key instead.
		GlobalVars.status = 1;
		Intent myIntent = new Intent(this, AddAccount.class);
		startActivity(myIntent);
	}

	public void editAccount(int index) {
		// Reads column 0, the account's _id, at the tapped position. This works because
		// FillAccounts adds one list row per cursor row, in the same order.
		set.moveToPosition(index);
		GlobalVars.key = set.getInt(0);
		GlobalVars.status = 2;
		Intent myIntent = new Intent(this, AddAccount.class);
		startActivity(myIntent);
	}

	/**
	 * index is final so the listener can use it after this method returns. Each action repositions
	 * set when it runs, so it reads whatever row holds that position by then.
	 */
	public void accountLongClick(final int index) {
		final CharSequence[] items = {
				getResources().getString(R.string.common_edit),
				getResources().getString(R.string.common_delete),
				getResources().getString(R.string.accounts_src_history) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.common_chooseAction));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					editAccount(index);
				} else if (item == 1) {
					DeleteAccountPrep(index);
				} else if (item == 2) {
					set.moveToPosition(index);
					// The tests check that account_key holds the chosen account's _id when the
					// history opens.
					GlobalVars.account_key = set.getInt(0);
					Intent myIntent = new Intent(Accounts.this, AccountHistory.class);
					startActivity(myIntent);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Deletes only an account that no transaction uses as source or target, as AddAccount does.
	 */
	public void DeleteAccountPrep(int index) {
		set.moveToPosition(index);
		// The id is read now and captured, so the delete acts on this account even if set is
		// replaced while the confirmation is open.
		final int id_c = set.getInt(0);
		// Any row that uses the account as source or target blocks the delete, so a transfer
		// blocks both of its accounts.
		Cursor set1 = db.rawQuery("SELECT * FROM activity WHERE account_id = ? OR account_to_id = ?",
				new String[] { String.valueOf(id_c), String.valueOf(id_c) });
		set1.moveToFirst();
		if (set1.isAfterLast()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.accounts_src_deleteConfirm))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							db.execSQL("DELETE FROM account WHERE _id = ?", new Object[] { id_c });
							// Refills the list right after the delete so the removed row
							// disappears.
							FillAccounts();
						}
					})
					.setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		} else {
			showMessage(R.string.accounts_src_unableDelete);
		}
		// Only the check cursor is closed here; the dialog's listener uses id_c and not this
		// cursor.
		set1.close();
	}

	/**
	 * Rebuilds the adapter from a fresh query. The previous cursor is closed first because the
	 * click handlers keep reading set between refills.
	 */
	public void FillAccounts() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		if (set != null)
			set.close();
		set = db.rawQuery("SELECT * FROM account", null);
		set.moveToFirst();
		while (!set.isAfterLast()) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			// icons 1 to 17 have drawables i1 to i17; anything else shows i1, as in AddAccount
			int icon = set.getInt(4);
			if ((icon < 1) || (icon > 17))
				icon = 1;
			// The resource id is stored as text; SimpleAdapter treats a numeric string as an image
			// resource for the ImageView.
			curGroupMap.put(ICON, String.valueOf(drawable("i" + String.valueOf(icon))));
			curGroupMap.put(NAME, set.getString(1));
			Formatter formatter = new Formatter();
			// Two decimals in the default locale: 250.5 shows as "250.50" and 0 shows as "0.00".
			curGroupMap.put(BALANCE, formatter.format("%.2f", set.getFloat(2)).toString());
			set.moveToNext();
		}

		ListAdapter adapter = new SimpleAdapter(this, groupData, R.layout.accounts_list_item,
				new String[] { ICON, NAME, BALANCE },
				new int[] { R.id.actionbutton, R.id.text1, R.id.text2 });
		ll_account.setAdapter(adapter);
	}
}
