/*
 * Shows, for one category type, how much each category adds up to over the chosen month, year or
 * all time, as a list ranked by amount with a bar, the amount and its share of the total. The
 * screen's choices live in GlobalVars: status picks the category type, chart_status picks the
 * period, and month_c and year_c pick the month; the toggle handlers and the month dialog change
 * these and then call one of the three fill methods. Each fill method queries the categories, sums
 * the activity rows of each one, sorts the sums, and fills parallel arrays that the inner
 * ChartAdapter reads by row position. The drawer menu built in FillMenu sends its clicks through
 * menuClick, which starts other screens, backs up or restores the database file, or opens the
 * month dialog. onResume resets the choices and redraws, and the dialogs also call it directly
 * afterwards.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

public class Chart extends Activity {
	/**
	 * Writable connection opened in onCreate. restore closes it and opens it again, and onDestroy
	 * closes it; every query on this screen runs on it.
	 */
	SQLiteDatabase db;
	/**
	 * set holds the outer query: the category list in the fill methods, or the grouped month list
	 * in chooseMonthButtonClick, whose click listener reads it later. Each new query closes the
	 * old one first. set1 is the activity query for one category and is closed after that category
	 * is summed.
	 */
	Cursor set, set1;
	ListView ll;
	ListView ll_chart;
	private MyCustomAdapter mAdapter;
	DrawerLayout mDrawerLayout;
	ProgressBar p;
	TextView period;
	TextView eichart, eivaluechart;
	/**
	 * Parallel arrays that the fill methods rebuild together and ChartAdapter.getView reads at the
	 * same row index. categoryName is also the adapter's backing array, so its length sets the
	 * number of rows.
	 */
	int[] progressBarValue;
	String[] categoryName, categoryValue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);

		// The same helper is built again in restore to reopen the connection after the file is
		// replaced.
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();

		ll_chart = (ListView)findViewById(R.id.listChart);
		period = (TextView)findViewById(R.id.period);
		eichart = (TextView)findViewById(R.id.expincchart);
		eivaluechart = (TextView)findViewById(R.id.expincvaluechart);


		GlobalVars.chart_status=1;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		ll = (ListView) findViewById(R.id.listNavigation);
		FillMenu();

		// Adapter positions start at 0 with the title row, while menuClick numbers from 1, so the
		// row at position p reaches case p+1. For example, the dashboard row at position 1 reaches
		// case 2, and the month row at position 8 reaches case 9.
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuClick(position+1);
			}
		});
	}

	/**
	 * Only opens the drawer; onResume is what closes it again.
	 */
	public void onMenuButtonClick(View v) {
		mDrawerLayout.openDrawer(Gravity.LEFT);		
	}

	/**
	 * Maps a 1-based drawer position to an action. The drawer is opened first and stays open under
	 * a screen that is started. Positions 1, 8 and 14 (the title and the two separators), and any
	 * unlisted value, fall to default and do nothing. Case 5 starts a new instance of this same
	 * screen.
	 */
	public void menuClick(int position) {
		mDrawerLayout.openDrawer(Gravity.LEFT);
		switch(position) {
		case 2:
			Intent myIntent = new Intent(this, Total.class);
			startActivity(myIntent);
			break;
		case 3:
			Intent myIntent3 = new Intent(this, Budgets.class);
			startActivity(myIntent3);
			break;
		case 4:
			Intent myIntent4 = new Intent(this, Bills.class);
			startActivity(myIntent4);
			break;
		case 5:
			Intent myIntent5 = new Intent(this, Chart.class);
			startActivity(myIntent5);
			break;
		case 6:
			Intent myIntent6 = new Intent(this, Accounts.class);
			startActivity(myIntent6);
			break;
		case 7:
			Intent myIntent7 = new Intent(this, Transactions.class);
			startActivity(myIntent7);
			break;
		case 9:
			chooseMonthButtonClick();
			break;
		case 10:
			Intent myIntent10 = new Intent(this, Categories.class);
			startActivity(myIntent10);
			break;				
		case 11:
			Intent myIntent11 = new Intent(this, ChangePassword.class);
			startActivity(myIntent11);
			break;
		case 12:
			// The dialog can't be cancelled, so only its two buttons close it. Both buttons call
			// onResume, so the drawer closes and the chart redraws even when the backup is
			// refused.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupConfirm)))
			.setCancelable(false)
			.setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					backup();
					onResume();
				}
			})
			.setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					onResume();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case 13:
			// Same pattern for restore; after a restore, the redraw reads the copied database
			// through the reopened connection.
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreConfirm)))
			.setCancelable(false)
			.setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					restore();
					onResume();
				}
			})
			.setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					onResume();
				}
			});
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case 15:
			// Plain-text share through the system chooser; the text is the localized share string
			// followed by the store page link.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget Android");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.valueOf(getResources().getString(R.string.total_res_share_text))+": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));
			break;
		case 16:
			// EXTRA_EMAIL takes an array of addresses. Only a subject is set, and the body is left
			// to the user.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
			break;
		case 17:
			// Opens the store page link with whichever app handles ACTION_VIEW for it.
			Intent myIntent17 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget"));
			startActivity(myIntent17);
			break;
		case 18:
			Intent myIntent18 = new Intent(this, About.class);
			startActivity(myIntent18);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds 18 drawer rows in the order menuClick's cases assume: the title at 0, six screens at
	 * 1 to 6, a separator at 7, five settings rows at 8 to 12, a separator at 13 and four
	 * application rows at 14 to 17. Inserting or moving a row shifts every later case by one.
	 * Icons are looked up by name with getIdentifier, which returns 0 when no drawable has that
	 * name.
	 */
	public void FillMenu() {
		mAdapter = new MyCustomAdapter((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		mAdapter.addItemBigImage(getResources().getString(R.string.menu_title), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/icon", null, null), 
				"");
		// The third argument is '>' exactly on the rows whose case starts another screen of this
		// app, and empty on the rest.
		mAdapter.addItem(getResources().getString(R.string.menu_dashboard), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_dashboard", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_budgets), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_budgets", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_bills), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_bills", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_analytics), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_analytics", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_accounts), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_accounts", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_blotter), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_transactions", null, null), 
				">");
		// Separator rows still take a position, which is why cases 8 and 14 do nothing.
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_settings), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_changeMonth), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_month", null, null), 
				"");
		mAdapter.addItem(getResources().getString(R.string.menu_categories), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_category", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_changePassword), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_password", null, null), 
				">");
		mAdapter.addItem(getResources().getString(R.string.menu_backUp), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_backup", null, null), 
				"");
		mAdapter.addItem(getResources().getString(R.string.menu_restore), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_restore", null, null), 
				"");
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_application), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_share), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_share", null, null), 
				"");
		mAdapter.addItem(getResources().getString(R.string.menu_contact), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_contact", null, null), 
				"");
		mAdapter.addItem(getResources().getString(R.string.menu_rate), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_rate", null, null), 
				"");
		mAdapter.addItem(getResources().getString(R.string.menu_about), 
				getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_about", null, null), 
				">");
		ll.setAdapter(mAdapter);
	}

	/**
	 * Copies the database file from the app data directory to a file named MonthlyBudget at the
	 * root of external storage, using GlobalVars.copy. Three failure paths each end in a dialog
	 * with only an OK button: external storage is not writable, no database file is at the
	 * expected path, or any exception is thrown on the way.
	 */
	public void backup() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				// The path is fixed to this package name and a database file named MonthlyBudget,
				// so both must match what the helper creates; otherwise currentDB.exists() is
				// false and the unable-to-read dialog appears.
				String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
				String backupDBPath = "MonthlyBudget";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if (currentDB.exists()) {
					GlobalVars.copy(currentDB, backupDB);
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_backupDone)),
							Toast.LENGTH_SHORT).show();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableRead)))
					.setCancelable(false)
					.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableWrite)))
				.setCancelable(false)
				.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableExport)))
			.setCancelable(false)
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
	 * Reverse of backup: it writes the external MonthlyBudget file over the live database file.
	 * The exists() test is on the live file; the backup file is handled only by checkDatabase and
	 * copy, and any exception from them ends in the import failure dialog.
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
					// Runs before the connection is closed, so if it throws, the catch shows the
					// failure and both the live file and db are left as they were.
					GlobalVars.checkDatabase(backupDB);
					// not copied under this screen's open connection, which opens again on the copy
					db.close();
					try {
						GlobalVars.copy(backupDB, currentDB);
					} finally {
						// finally reopens the connection even when the copy throws, so db is never
						// left closed for the next fill or for onDestroy. The exception still
						// reaches the outer catch afterwards.
						db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
					}
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_restoreDone)),
							Toast.LENGTH_SHORT).show();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableWrite)))
					.setCancelable(false)
					.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableRead)))
				.setCancelable(false)
				.setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableImport)))
			.setCancelable(false)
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
	 * Lists every month that has activity rows whose type is not 4, newest first, in a
	 * single-choice dialog, and makes the picked month current in GlobalVars. GROUP BY year, month
	 * gives one row per month. Columns 7 and 8 of that row are read as the index into
	 * GlobalVars.month_list and as the year.
	 */
	public void chooseMonthButtonClick(){
		if (set != null)
			set.close();
		set = db.rawQuery("SELECT * FROM activity" +
				" WHERE type <> '"+String.valueOf(4)+"'" +
				" GROUP BY year, month" +
				" ORDER BY date DESC", null);
		set.moveToFirst();

		// index of the preselected month in the dialog
		int i=0;
		int j=0;
		Calendar c = Calendar.getInstance(); 
		i = -1; // no month is checked unless the one shown is listed
		ArrayList<String> list = new ArrayList<String>();

		// Each label is compared with the month held in GlobalVars.month_c and year_c, so the
		// checked entry is the month currently drawn. For example, with groups for months 5 and 4
		// of one year and month_c at 4, the second label matches and i becomes 1.
		while(set.isAfterLast()==false){
			String m_n = GlobalVars.month_list[set.getInt(7)]; 
			String ss = m_n + ", " + String.valueOf(set.getString(8));
			list.add(ss);
			set.moveToNext();
			String ss1 = GlobalVars.month_list[GlobalVars.month_c] + ", " + String.valueOf(GlobalVars.year_c);
			if(ss.equalsIgnoreCase(ss1)) i=j;
			j++;
		}

		// With no qualifying rows, the dialog still shows one entry, the device's current month
		// from Calendar, and i stays -1. Picking that entry changes nothing but closes the dialog
		// and redraws.
		if (set.getCount()==0){
			String ss = GlobalVars.month_list[c.get(Calendar.MONTH)];
			ss +=  ", " + String.valueOf(c.get(Calendar.YEAR));
			list.add(ss);
		}

		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(Chart.this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.total_src_chooseMonth)));

		// The listener reads set after the dialog opens, so set must still hold this month query
		// when an item is clicked. The globals are read before onResume, whose fill method closes
		// and replaces set.
		builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if (set.getCount()==0){
				}
				else {
					// Dialog positions equal cursor rows because the list was built with one label
					// per row, in cursor order.
					set.moveToPosition(item);
					String m_n = GlobalVars.month_list[set.getInt(7)];
					GlobalVars.period = m_n + ", " + String.valueOf(set.getString(8));
					// month_c and year_c are parsed back from the same columns. FillChartMonth
					// filters activity by both, and FillChartYear by year_c.
					GlobalVars.month_c = Integer.valueOf(set.getString(7));
					GlobalVars.year_c = Integer.valueOf(set.getString(8));
				}
				dialog.cancel();
				// onResume resets to the month view and type 1, so picking a month always shows
				// the month chart for type 1.
				onResume();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDestroy() {
		// db always holds the current connection, including one reopened by restore, so this
		// closes the right one.
		db.close();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs each time the screen returns and is also called directly after the dialogs. It closes
	 * the drawer, checks the first button of both toggle groups, and sets status and chart_status
	 * to 1, so it always draws the month chart for type 1. The year and all-time charts appear
	 * only after onToggle2Click or onToggle3Click has set chart_status.
	 */
	public void onResume() {
		super.onResume();
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		GlobalVars.status=1;

		ToggleButton b11 = (ToggleButton) findViewById(R.id.togbutton1);
		ToggleButton b22 = (ToggleButton) findViewById(R.id.togbutton2);

		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);

		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);

		b11.setChecked(true);
		b22.setChecked(false);

		GlobalVars.chart_status=1;

		switch (GlobalVars.chart_status) {
		case 1:
			FillChartMonth();
			break;
		case 2:
			FillChartYear();
			break;
		case 3:
			FillChartAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the chart for month_c and year_c. For each category of the selected type, it sums
	 * column 3 of the matching activity rows into value_c and adds the same amounts to sum_v; it
	 * then sorts, drops empty categories and fills the three arrays the adapter reads. Amounts are
	 * read as strings and parsed with Float.valueOf, so a value that can't be parsed throws
	 * NumberFormatException.
	 */
	public void FillChartMonth() {
		float sum_v = 0;
		period.setText(GlobalVars.period);
		if (set != null)
			set.close();
		// status is compared as a quoted string with category.type. Column 0 of each category row
		// is used as its id against activity.category_id, and column 2 as its name.
		set = db.rawQuery("SELECT * FROM category" +
				" WHERE category.type = '" + (GlobalVars.status) +"'", null);
		set.moveToFirst();
		int i=0;
		// a type with no category shows an empty list, not the last chart's
		categoryName = new String[0];

		if (set.isAfterLast()==false){
			String[] name_c = new String[set.getCount()];
			float[] value_c = new float[set.getCount()];

			while(set.isAfterLast()==false){
				value_c[i]=0;
				// One query per category. The preceding string ends with a quote and the next part
				// starts with AND, and SQLite still reads them as separate tokens.
				set1 = db.rawQuery("SELECT * FROM activity" +
						" WHERE month = '" + String.valueOf(GlobalVars.month_c) + "'" +
						" AND year = '" + String.valueOf(GlobalVars.year_c) + "'" +
						" AND category_id = '" + set.getString(0) + "'" +
						"AND type <> '"+String.valueOf(4)+"'", null);
				set1.moveToFirst();
				while(set1.isAfterLast()==false){
					value_c[i] = value_c[i] + Float.valueOf(set1.getString(3));
					sum_v = sum_v + Float.valueOf(set1.getString(3));
					set1.moveToNext();
				}
				set1.close();
				name_c[i] = set.getString(2);
				i++;
				set.moveToNext();
			}

			//sort by sum
			for (i=0; i< set.getCount(); i++){
				for (int j=set.getCount()-1;j>i;j--){
					if (value_c[j-1]<value_c[j]){
						float x_v = value_c[j-1];
						value_c[j-1] = value_c[j];
						value_c[j] = x_v;

						String x_n = name_c[j-1]; 
						name_c[j-1] = name_c[j];
						name_c[j]=x_n;
					}
				}
			}

			// With non-negative sums the zeros end up last, so count is how many leading entries
			// to keep. In the example, count is 2 and the empty category is dropped.
			int count=0;
			for (int j=0; j< set.getCount(); j++){
				if (value_c[j] != 0) count = count+1;
			}

			progressBarValue = new int[count]; 
			categoryName = new String[count]; 
			categoryValue = new String[count];

			// Bars are scaled to the largest sum and percentages to the total. With 70 and 30, big
			// is 70, the bars are 100 and (int)42.857 = 42, and with a point as decimal separator
			// the labels read 70.00 (70.00 %) and 30.00 (30.00 %).
			float big = value_c[0];
			for (int j=0; j<count; j++){
				progressBarValue[j]=(int)(value_c[j]/big*100);
				float x = value_c[j]/sum_v*100;
				// new BigDecimal(float) widens the float to double and keeps its exact binary
				// value, so setScale(2, ROUND_HALF_UP) rounds that exact value rather than a
				// decimal approximation.
				BigDecimal x1 = new BigDecimal(x);
				x1 = x1.setScale(2, BigDecimal.ROUND_HALF_UP);  
				// Formatter uses the default locale, so the amount's decimal separator follows the
				// device, while the percentage from BigDecimal always uses a point.
				Formatter f = new Formatter();
				String res_f = f.format("%.2f", value_c[j]).toString();
				categoryName[j] = name_c[j];
				categoryValue[j] = String.valueOf(res_f) + " (" + String.valueOf(x1) + " %)";
			}
		}

		// status 1 gets the expense label and any other value the income label. The total is shown
		// with String.valueOf(float) rather than with two decimals, for example 100.0.
		if (GlobalVars.status==1){
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_expense)));
			eivaluechart.setText(String.valueOf(sum_v));
		}
		else {
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_income)));
			eivaluechart.setText(String.valueOf(sum_v));
		}

		// The adapter takes categoryName as its items, so it shows count rows; a new adapter is
		// set on every fill instead of notifying the old one.
		ChartAdapter adapter = new ChartAdapter(this, 0, categoryName);
		ll_chart.setAdapter(adapter);
	}

	/**
	 * Same steps as FillChartMonth, except that the activity query filters by year_c only and the
	 * year is shown as the period.
	 */
	public void FillChartYear() {
		float sum_v = 0;
		period.setText(String.valueOf(GlobalVars.year_c));
		if (set != null)
			set.close();
		set = db.rawQuery("SELECT * FROM category" +
				" WHERE category.type = '" + (GlobalVars.status) +"'", null);
		set.moveToFirst();
		int i=0;
		// a type with no category shows an empty list, not the last chart's
		categoryName = new String[0];

		if (set.isAfterLast()==false){
			String[] name_c = new String[set.getCount()];
			float[] value_c = new float[set.getCount()];

			while(set.isAfterLast()==false){
				value_c[i]=0;
				// Without the month condition, every month of year_c counts towards each category.
				set1 = db.rawQuery("SELECT * FROM activity" +
						" WHERE year = '" + String.valueOf(GlobalVars.year_c) + "'" +
						" AND category_id = '" + set.getString(0) + "'" +
						"AND type <> '"+String.valueOf(4)+"'", null);
				set1.moveToFirst();
				while(set1.isAfterLast()==false){
					value_c[i] = value_c[i] + Float.valueOf(set1.getString(3));
					sum_v = sum_v + Float.valueOf(set1.getString(3));
					set1.moveToNext();
				}
				set1.close();
				name_c[i] = set.getString(2);
				i++;
				set.moveToNext();
			}

			//sort by sum
			for (i=0; i< set.getCount(); i++){
				for (int j=set.getCount()-1;j>i;j--){
					if (value_c[j-1]<value_c[j]){
						float x_v = value_c[j-1];
						value_c[j-1] = value_c[j];
						value_c[j] = x_v;

						String x_n = name_c[j-1]; 
						name_c[j-1] = name_c[j];
						name_c[j]=x_n;
					}
				}
			}

			int count=0;
			for (int j=0; j< set.getCount(); j++){
				if (value_c[j] != 0) count = count+1;
			}

			progressBarValue = new int[count]; 
			categoryName = new String[count]; 
			categoryValue = new String[count];

			// After the sort, value_c[0] is the largest sum. It is read only when at least one
			// category exists, which the enclosing test ensures; if every sum is zero, count is 0
			// and the loop doesn't run.
			float big = value_c[0];
			for (int j=0; j<count; j++){
				progressBarValue[j]=(int)(value_c[j]/big*100);

				float x = value_c[j]/sum_v*100;
				BigDecimal x1 = new BigDecimal(x);
				x1 = x1.setScale(2, BigDecimal.ROUND_HALF_UP);  

				Formatter f = new Formatter();
				String res_f = f.format("%.2f", value_c[j]).toString();

				categoryName[j] = name_c[j];
				categoryValue[j] = String.valueOf(res_f) + " (" + String.valueOf(x1) + " %)";
			}

		}

		if (GlobalVars.status==1){
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_expense)));
			eivaluechart.setText(String.valueOf(sum_v));
		}
		else {
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_income)));
			eivaluechart.setText(String.valueOf(sum_v));
		}

		ChartAdapter adapter = new ChartAdapter(this, 0, categoryName);
		ll_chart.setAdapter(adapter);
	}

	/**
	 * Same steps again with no date filter: every activity row of the category whose type is not 4
	 * counts, and the period shows the all-time string.
	 */
	public void FillChartAll() {
		float sum_v = 0;
		period.setText(String.valueOf(getResources().getString(R.string.chart_src_allTime)));
		if (set != null)
			set.close();
		set = db.rawQuery("SELECT * FROM category" +
				" WHERE category.type = '" + (GlobalVars.status) +"'", null);
		set.moveToFirst();
		int i=0;
		// a type with no category shows an empty list, not the last chart's
		categoryName = new String[0];

		if (set.isAfterLast()==false){
			String[] name_c = new String[set.getCount()];
			float[] value_c = new float[set.getCount()];

			while(set.isAfterLast()==false){
				value_c[i]=0;
				set1 = db.rawQuery("SELECT * FROM activity" +
						" WHERE category_id = '" + set.getString(0) + "'" +
						"AND type <> '"+String.valueOf(4)+"'", null);
				set1.moveToFirst();
				while(set1.isAfterLast()==false){
					value_c[i] = value_c[i] + Float.valueOf(set1.getString(3));
					sum_v = sum_v + Float.valueOf(set1.getString(3));
					set1.moveToNext();
				}
				set1.close();
				name_c[i] = set.getString(2);
				i++;
				set.moveToNext();
			}

			//sort by sum
			for (i=0; i< set.getCount(); i++){
				for (int j=set.getCount()-1;j>i;j--){
					if (value_c[j-1]<value_c[j]){
						float x_v = value_c[j-1];
						value_c[j-1] = value_c[j];
						value_c[j] = x_v;

						String x_n = name_c[j-1]; 
						name_c[j-1] = name_c[j];
						name_c[j]=x_n;
					}
				}
			}

			int count=0;
			for (int j=0; j< set.getCount(); j++){
				if (value_c[j] != 0) count = count+1;
			}

			progressBarValue = new int[count]; 
			categoryName = new String[count]; 
			categoryValue = new String[count];

			float big = value_c[0];
			for (int j=0; j<count; j++){
				progressBarValue[j]=(int)(value_c[j]/big*100);

				float x = value_c[j]/sum_v*100;
				BigDecimal x1 = new BigDecimal(x);
				x1 = x1.setScale(2, BigDecimal.ROUND_HALF_UP);  

				Formatter f = new Formatter();
				String res_f = f.format("%.2f", value_c[j]).toString();

				categoryName[j] = name_c[j];
				categoryValue[j] = String.valueOf(res_f) + " (" + String.valueOf(x1) + " %)";
			}
		}

		// The label and total follow the same rule as in the month chart.
		if (GlobalVars.status==1){
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_expense)));
			eivaluechart.setText(String.valueOf(sum_v));
		}
		else {
			eichart.setText(String.valueOf(getResources().getString(R.string.chart_src_income)));
			eivaluechart.setText(String.valueOf(sum_v));
		}

		ChartAdapter adapter = new ChartAdapter(this, 0, categoryName);
		ll_chart.setAdapter(adapter);
	}

	/**
	 * Selects category type 1 and redraws whichever period chart_status holds. Unlike onResume, it
	 * keeps the current period.
	 */
	public void onToggleButtonClick1(View v) {
		ToggleButton b2 = (ToggleButton) findViewById(R.id.togbutton2);
		ToggleButton b1 = (ToggleButton) findViewById(R.id.togbutton1);
		GlobalVars.status=1;
		b2.setChecked(false);
		b1.setChecked(true);

		switch (GlobalVars.chart_status) {
		case 1:
			FillChartMonth();
			break;
		case 2:
			FillChartYear();
			break;
		case 3:
			FillChartAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Same for type 2. The two buttons stay exclusive only because each handler checks its own
	 * button and unchecks the other.
	 */
	public void onToggleButtonClick2(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.togbutton1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.togbutton2);
		GlobalVars.status=2;
		b1.setChecked(false);
		b2.setChecked(true);
		switch (GlobalVars.chart_status) {
		case 1:
			FillChartMonth();
			break;
		case 2:
			FillChartYear();
			break;
		case 3:
			FillChartAll();
			break;
		default:
			break;
		}
	}

	/**
	 * The three period toggles tog1 to tog3 map to chart_status 1 to 3. Each draws its chart
	 * directly and keeps the current status.
	 */
	public void onToggle1Click(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);
		GlobalVars.chart_status = 1;
		FillChartMonth();
	}

	public void onToggle2Click(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(false);
		b2.setChecked(true);
		b3.setChecked(false);
		GlobalVars.chart_status = 2;
		FillChartYear();
	}

	/**
	 * Selecting all time keeps the chosen type and ignores month_c and year_c.
	 */
	public void onToggle3Click(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(false);
		b2.setChecked(false);
		b3.setChecked(true);
		GlobalVars.chart_status = 3;
		FillChartAll();
	}

	/**
	 * ArrayAdapter over the category names whose rows also read progressBarValue and categoryValue
	 * from the enclosing activity at the same position. All three arrays must therefore match the
	 * length of the array passed in, and each fill replaces them before creating a new adapter.
	 * Resource id 0 is passed because getView inflates its own layout instead of using it.
	 */
	public class ChartAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		public ChartAdapter(Context context, int textViewResourceId, String[] objects) 
		{
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;

			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated. Inflating with a null parent drops the layout params of the item
			// layout's root.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.chart_list_item, null);
				holder = new ViewHolder();
				holder.pb_chart = (ProgressBar)convertView.findViewById(R.id.pb_chart);
				holder.text1 = (TextView)convertView.findViewById(R.id.text1);
				holder.text2 = (TextView)convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// The bar value runs from 0 to 100 as computed in the fill methods, where 100 is the
			// largest category.
			holder.pb_chart.setProgress(progressBarValue[position]);
			holder.text1.setText(categoryName[position]);
			holder.text2.setText(categoryValue[position]);

			return convertView;
		}

		/**
		 * Caches the three child views of one row.
		 */
		private class ViewHolder 
		{
			ProgressBar pb_chart;
			TextView text1;
			TextView text2;
		}
	}
}
