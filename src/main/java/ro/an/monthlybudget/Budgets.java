/*
 * Shows the categories that have a budget enabled. Each row shows the category's amount and the
 * total of the selected month's activity rows for it, and the user can add, edit, hide or open the
 * history of a budget. The selected month lives in GlobalVars (month_c, year_c); the month chooser
 * rewrites it and then calls onResume, which refills the list. Three toggles pick all enabled
 * categories, type 1 only or type 2 only. Each fill method closes and requeries set1, rebuilds the
 * parallel String arrays in cursor order and attaches a new BudgetsAdapter, so list position,
 * array index and set1 row match for the click handlers. A drawer menu built by FillMenu leads to
 * other screens, the month dialog, and file backup and restore of the database.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

/**
 * Activity that keeps one database connection in db for its whole life: opened in onCreate, closed
 * in onDestroy, and replaced by restore.
 */
public class Budgets extends Activity
{
	/**
	 * Parallel arrays with one entry per row of set1, indexed by list position; each fill method
	 * reallocates all of them to set1.getCount(). layColor holds "1" when a category is on track
	 * and "2" when it is not.
	 */
	String[] layColor, progress, name, budget, postfix, balance, exp_inc, spentText, spent, budget_plan;
	
	AdView adView;
	SQLiteDatabase db;
	/**
	 * 1 for categories whose type column is 1, 0 for every other type, filled alongside the arrays
	 * above.
	 */
	int [] b_p;
	/**
	 * set1 is the category cursor behind the budget list and stays open so clicks can move to the
	 * clicked row; set is the month cursor behind the month chooser and stays open until the
	 * chooser runs again.
	 */
	Cursor set1, set;
	/**
	 * ll_budgets shows the budgets; ll is the drawer's navigation list.
	 */
	ListView ll_budgets, ll;
	DrawerLayout mDrawerLayout;
	private MyCustomAdapter mAdapter;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.budgets);

		// The banner is created in code, added into the adLayout container and released in
		// onDestroy.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		// One writable connection serves every query on this screen; restore closes and replaces
		// it.
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
	    db = db_help.getWritableDatabase();
	   
		ll_budgets = (ListView) findViewById(R.id.listBudgets);
		ll_budgets.setLongClickable(true);
		// A long press opens the edit/delete/history dialog; returning true consumes the event so
		// the plain click listener does not also fire.
		ll_budgets.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                            int position, long id) {
            	budgetLongClick(position);
                    return true;
            }
        });
		ll_budgets.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position equals the set1 row because the adapter was built from the same cursor
				// in order; set1 exists here because onResume fills it before the list can be
				// touched.
				set1.moveToPosition(position);
				// status 2 with key set to the category _id from column 0 tells AddBudget which
				// category to edit.
				GlobalVars.status = 2;
				GlobalVars.key = set1.getInt(0);
				Intent myIntent = new Intent(Budgets.this, AddBudget.class);
				startActivity(myIntent);
			}
		});
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ll = (ListView) findViewById(R.id.listNavigation);
		// The menu is filled before its listener is attached; the listener adds 1, so case numbers
		// in menuClick count items from 1.
		FillMenu();
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Example: the header at index 0 maps to 1, which has no case; Bills at index 3
				// maps to case 4.
				menuClick(position+1);
			}
		});
	}
	
	/**
	 * Bound from the layout's menu button; it only opens the drawer.
	 */
	public void onMenuButtonClick(View v)
    {
   	 	mDrawerLayout.openDrawer(Gravity.LEFT);
    }
	
	/**
	 * Case numbers follow FillMenu order plus one: 2 to 7 are the navigation entries, 9 to 13 the
	 * settings group and 15 to 18 the application group, while 1, 8 and 14 are the header and the
	 * two separators and match no case. The drawer stays open here; onResume closes it when this
	 * screen returns or when a dialog below calls it.
	 */
	public void menuClick(int position){
		mDrawerLayout.openDrawer(Gravity.LEFT);
		switch(position)
		{			
		case 2:
			Intent myIntent = new Intent(Budgets.this, Total.class);
			startActivity(myIntent);
			break;
		case 3:
			// Starts a fresh Budgets activity on top of this one rather than refreshing in place.
			myIntent = new Intent(Budgets.this, Budgets.class);
			startActivity(myIntent);
			break;
		case 4:
			myIntent = new Intent(Budgets.this, Bills.class);
			startActivity(myIntent);
			break;
		case 5:
			myIntent = new Intent(Budgets.this, Chart.class);
			startActivity(myIntent);
			break;
		case 6:
			myIntent = new Intent(Budgets.this, Accounts.class);
			startActivity(myIntent);
			break;
		case 7:
			myIntent = new Intent(Budgets.this, Transactions.class);
			startActivity(myIntent);
			break;
		case 9:
			chooseMonthButtonClick();
			break;
		case 10:
			myIntent = new Intent(Budgets.this, Categories.class);
			startActivity(myIntent);
			break;
		case 11:
			myIntent = new Intent(Budgets.this, ChangePassword.class);
			startActivity(myIntent);
			break;
		case 12:
			// Backup runs only after the user confirms; both buttons call onResume so the drawer
			// closes and the list is rebuilt.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupConfirm)))
		    	   .setCancelable(false)
		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener(){
		               public void onClick(DialogInterface dialog, int id){
		            	   backup();
		            	   onResume();
		               }})
		           .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.cancel();
		            	   onResume();
		               }});
		    AlertDialog alert = builder.create();
		    alert.show();
			break;
		case 13:
			// Restore also asks first, since it replaces the live database file with the external
			// copy.
			builder = new AlertDialog.Builder(this);
		    builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreConfirm)))
		    	   .setCancelable(false)
		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener(){
		               public void onClick(DialogInterface dialog, int id){
		            	   restore();
		            	   onResume();
		               }})
		           .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.cancel();
		            	   onResume();
		               }});
		    alert = builder.create();
		    alert.show();
			break;
		case 15:
			// Share sends plain text through the system chooser, so any app that accepts
			// text/plain can take it.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MonthlyBudget Android");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(getResources().getString(R.string.total_res_share_text))+ ": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));
			break;
		case 16:
			// EXTRA_EMAIL takes an array of recipients; with type text/plain the chooser may list
			// apps other than mail clients.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
			break;
		case 17:
			myIntent = new Intent(Intent.ACTION_VIEW,
		            Uri.parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget"));
		    startActivity(myIntent);
			break;
		case 18:
			myIntent = new Intent(this, About.class);
			startActivity(myIntent);
			break;
		}
	}
	
	/**
	 * Item order here fixes the case numbers in menuClick, so inserting or moving an entry shifts
	 * every later case. Each icon is looked up by name among this package's drawables, and
	 * getIdentifier returns 0 when none has that name. The third argument is > for entries that
	 * open another screen of this app and empty for the rest.
	 */
	public void FillMenu(){
		mAdapter = new MyCustomAdapter((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		mAdapter.addItemBigImage(getResources().getString(R.string.menu_title), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "icon", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_dashboard), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_dashboard", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_budgets), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_budgets", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_bills), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_bills", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_analytics), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_analytics", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_accounts), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_accounts", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_blotter), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_transactions", null, null), ">");

		// Each separator takes a position of its own (8 and 14 in menuClick's numbering), which no
		// case handles.
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_settings), 0);		
		mAdapter.addItem(getResources().getString(R.string.menu_changeMonth), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_month", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_categories), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_category", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_changePassword), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_password", null, null), ">");
		mAdapter.addItem(getResources().getString(R.string.menu_backUp), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_backup", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_restore), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_restore", null, null), "");
		
		mAdapter.addSeparatorItem(getResources().getString(R.string.menu_application), 0);
		mAdapter.addItem(getResources().getString(R.string.menu_share), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_share", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_contact), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_contact", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_rate), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_rate", null, null), "");
		mAdapter.addItem(getResources().getString(R.string.menu_about), getResources().getIdentifier("ro.an.monthlybudget:drawable/"+ "menu_about", null, null), ">");
		
		ll.setAdapter(mAdapter);
	}
	
	/**
	 * Copies the database file from the app's data directory to a file of the same name at the
	 * root of external storage. Three failures each show an OK dialog with its own message:
	 * storage not writable, database file missing, or any exception. Success shows a short toast.
	 */
	public void backup()
    {
 	    try
 	    {
 		    File sd = Environment.getExternalStorageDirectory();
 		    File data = Environment.getDataDirectory();
 		    // Checked before any paths are built, so unwritable storage never reaches the copy.
 		    if (sd.canWrite())
 		    {
 		        String currentDBPath =  "/data/ro.an.monthlybudget/databases/MonthlyBudget";
 		        String backupDBPath  =  "MonthlyBudget";
 		        // new File(parent, child) joins the two even though child starts with a slash, so
 		        // the result lies under the data directory.
 		        File currentDB = new File(data, currentDBPath);
 				File backupDB = new File(sd, backupDBPath);
 				 if (currentDB.exists())
 				 {
 				     GlobalVars.copy(currentDB, backupDB);
 				     Toast.makeText(Budgets.this, String.valueOf(getResources().getString(R.string.settings_src_backupDone)), Toast.LENGTH_SHORT).show();
 				 }
 				 else{
	 		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
         		    builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableRead)))
         		    	   .setCancelable(false)
         		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
         		               public void onClick(DialogInterface dialog, int id){
         		            	   dialog.cancel();
         		               }});
         		    AlertDialog alert = builder.create();
         		    alert.show();
				}
 			 }
 		    else{
 		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		    	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableWrite)))
 		    	   .setCancelable(false)
 		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
 		               public void onClick(DialogInterface dialog, int id){
 		            	   dialog.cancel();
 		               }});
 		    	AlertDialog alert = builder.create();
 		    	alert.show();
 		    }
 	    }
 	    catch (Exception e)
 	    {
 	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupUnableExport)))
		    	   .setCancelable(false)
		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
		               public void onClick(DialogInterface dialog, int id){
		            	   dialog.cancel();
		               }});
		    AlertDialog alert = builder.create();
		    alert.show();
 	    }
    }
	
	/**
	 * Reverse of backup: copies the external file over the live database file. The storage check
	 * is canRead because only the external file is read; a missing live database file shows the
	 * write-failure message instead.
	 */
	public void restore()
    {
 	    try 
 	    {
 	    	File sd = Environment.getExternalStorageDirectory();
 	        File data = Environment.getDataDirectory();
 	        if (sd.canRead()) 
 	        {
 	            String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
 	            String backupDBPath = "MonthlyBudget";
 	            File currentDB = new File(data, currentDBPath);
 	            File backupDB = new File(sd, backupDBPath);
 				if (currentDB.exists())
 				{
 				    // Runs before the connection is closed, so if this check throws, the outer
 				    // catch shows the import-failure dialog and db stays open and untouched.
 				    GlobalVars.checkDatabase(backupDB);
 				    // not copied under this screen's open connection, which opens again on the copy
 				    db.close();
 				    // The finally block reopens db whether or not the copy succeeds, so later
 				    // queries and onDestroy's close always find an open connection. A copy failure
 				    // still reaches the outer catch after the reopen.
 				    try {
 				        GlobalVars.copy(backupDB, currentDB);
 				    } finally {
 				        // Cursors set1 and set belong to the closed connection; the onResume that
 				        // the confirm dialog calls after restore rebuilds set1 on this one.
 				        db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
 				    }
 				    Toast.makeText(Budgets.this, String.valueOf(getResources().getString(R.string.settings_src_restoreDone)), Toast.LENGTH_SHORT).show();
 				}
 				else{
	 		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		    	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableWrite)))
     		    	   .setCancelable(false)
     		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
     		               public void onClick(DialogInterface dialog, int id){
     		            	   dialog.cancel();
     		               }});
     		    	AlertDialog alert = builder.create();
     		    	alert.show();
				}
 	        }
 	        else{
 	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableRead)))
		    	   .setCancelable(false)
		    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
		               public void onClick(DialogInterface dialog, int id){
		            	   dialog.cancel();
		               }});
		    	AlertDialog alert = builder.create();
		    	alert.show();
 	        }
 	    } 
 	    catch (Exception e)
 	    {
 	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	    	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreUnableImport)))
 	    	   .setCancelable(false)
 	    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener(){
 	               public void onClick(DialogInterface dialog, int id){
 	            	   dialog.cancel();
 	               }});
 	    	AlertDialog alert = builder.create();
 	    	alert.show();
 	    }
    }
	
	/**
	 * Lists each month that has at least one activity row other than type 4, newest first, as
	 * month name and year, and pre-checks the month now held in GlobalVars. Picking an item writes
	 * that month into GlobalVars and calls onResume to refill.
	 */
	public void chooseMonthButtonClick()
	{
		if (set != null)
			set.close();
		// GROUP BY year, month gives one row per month; column 7 is read as the month index into
		// month_list and column 8 as the year.
		set = db.rawQuery("SELECT * FROM activity WHERE type <> '" + String.valueOf(4) + "' GROUP BY year, month ORDER BY date DESC", null );
		set.moveToFirst();
		int i = 0, j=0;
		Calendar c = Calendar.getInstance();
		i = -1; // no month is checked unless the one shown is listed
		ArrayList<String> list = new ArrayList<String> ();
		// Each cursor row adds exactly one label, so list index, dialog item and set row line up.
		while(!set.isAfterLast()){ 	
			String m_n = GlobalVars.month_list[set.getInt(7)];
			final String ss = m_n + ", " + set.getString(8);
			list.add(ss);
			set.moveToNext();
			String ss1 = GlobalVars.month_list[GlobalVars.month_c]+ ", " + GlobalVars.year_c;
			// Example: with three months listed and the selected month second, i ends at 1 and
			// that item is pre-checked; if the selected month has no activity, i stays -1 and
			// nothing is checked.
			if(ss.equalsIgnoreCase(ss1))i=j;
			j++;
		}
		// With no activity at all the dialog still offers the device's current month, but picking
		// it changes nothing because the click handler checks the count first.
		if(set.getCount()==0){
			//current month
			String ss = GlobalVars.month_list[c.get(Calendar.MONTH)];
			ss = ss + ", " + c.get(Calendar.YEAR);
			list.add(ss);
		}
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.total_src_chooseMonth)));
			builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener()
		    {	
				public void onClick(DialogInterface dialog, int item)
				{
					 if(set.getCount()!=0){
						// The item index is the cursor row, by the one-label-per-row rule above.
						set.moveToPosition(item);
						String m_n = GlobalVars.month_list[set.getInt(7)];
						GlobalVars.period = m_n + ", "+ String.valueOf(set.getString(8));
						// month_c and year_c drive the month filter in every fill query, so they
						// are set together with period.
						GlobalVars.month_c = Integer.valueOf(set.getString(7));
						GlobalVars.year_c = Integer.valueOf(set.getString(8));
					}
					dialog.cancel();
					// Refills the list for the new month and resets the toggles to the first
					// filter.
					onResume();
		        }
		    });
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	
	/**
	 * Releases the banner and closes whichever connection db holds, including one reopened by
	 * restore.
	 */
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		db.close();
		super.onDestroy();
	}
	
	/**
	 * The three toggles act as one exclusive group: each handler checks its own button, unchecks
	 * the other two and refills with its filter. This one shows every enabled category.
	 */
	public void onToggle1Click(View v)
	{
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);
		FillBudgets();
 	}
	
	/**
	 * Restricts the list to type 1 categories, which get the budget and spent labels.
	 */
	public void onToggle2Click(View v)
	{
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(false);
		b2.setChecked(true);
		b3.setChecked(false);
		FillBudgetsBudget();
 	}
	
	/**
	 * Restricts the list to type 2 categories, which get the plan and income labels.
	 */
	public void onToggle3Click(View v)
	{
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(false);
		b2.setChecked(false);
		b3.setChecked(true);
		FillBudgetsPlan();
 	}
	
	/**
	 * status 1 is set without touching key, unlike the edit paths, which set status 2 and key.
	 */
	public void onAddButtonClick(View v)
 	{
		GlobalVars.status = 1;
		Intent myIntent = new Intent(Budgets.this, AddBudget.class);
		startActivity(myIntent);
 	}
	
	/**
	 * Runs after onCreate, after every return to this screen and when dialogs call it directly.
	 * Each time it closes the drawer and goes back to the all-categories filter, so an earlier
	 * toggle choice is not kept.
	 */
	protected void onResume()
	{
		super.onResume();
		mDrawerLayout.closeDrawer(Gravity.LEFT); 
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		ToggleButton b3 = (ToggleButton) findViewById(R.id.tog3);
		b1.setChecked(true);
		b2.setChecked(false);
		b3.setChecked(false);
		FillBudgets();
	}
	
	/**
	 * Builds one row for every category with enable_budget '1', sorted by type. For each category
	 * it sums column 3 of that category's activity rows for the selected month and year, leaving
	 * out type 4. It then fills the parallel arrays at the same index and attaches a new adapter.
	 */
	public void FillBudgets()
	{
		// The old cursor is closed before it is replaced; the new set1 must stay open after this
		// method because the click handlers move within it.
		if (set1 != null)
			set1.close();
		set1 = db.rawQuery("SELECT * FROM category WHERE enable_budget = '1' ORDER BY type", null );
		set1.moveToFirst();
		
		// All arrays are sized from the same count, so an empty result gives zero-length arrays
		// and an empty list.
		progress = new String [set1.getCount()];
		name = new String [set1.getCount()];
		budget = new String [set1.getCount()];
		spentText = new String [set1.getCount()];
		spent = new String[set1.getCount()];
		balance = new String[set1.getCount()];
		postfix = new String [set1.getCount()];
		layColor = new String [set1.getCount()];
		exp_inc = new String [set1.getCount()];
		budget_plan = new String [set1.getCount()];
		b_p = new int [set1.getCount()];
		int ind = 0;
		while(!set1.isAfterLast())
		{
			float value_c = 0;
			// Category column 0 is its _id, matched against category_id; type 4 rows are left out
			// here as they are in the month chooser.
			Cursor set2 = db.rawQuery("SELECT * FROM activity WHERE month = '" + String.valueOf(GlobalVars.month_c) + "' AND year = '" + String.valueOf(GlobalVars.year_c) + "' AND category_id = '" + set1.getString(0) + "'AND type <> '"+ String.valueOf(4)+"'", null);
			set2.moveToFirst();
			while(!set2.isAfterLast())
			{
				// Each amount in column 3 must parse as a float; a value that does not parse
				// throws out of this method.
				value_c = value_c + Float.valueOf(set2.getString(3));
				set2.moveToNext();
			}
			set2.close();

			// Type 1 categories are handled as spending against a limit; every other type takes
			// the else branch and is handled as income against a plan.
			if(set1.getInt(1)==1)
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_expense));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_budget));
				b_p [ind] = 1;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_spent));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				// Balance is limit minus spent, stored as its absolute value with the sign moved
				// into layColor. Example: limit 200, spent 50 gives balance 150.00 and layColor 1;
				// spent 250 gives 50.00 and layColor 2.
				if(set1.getFloat(6)-value_c>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", set1.getFloat(6)-value_c).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f", -1*(set1.getFloat(6)-value_c)).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				// The first branch is taken only when spent is negative, giving progress 0.
				// Otherwise progress is the remaining share of the limit, truncated to int: limit
				// 200, spent 50 gives 75; spent 250 gives -25. Float division by a zero limit does
				// not throw.
				if(set1.getFloat(6)-value_c > set1.getFloat(6)) bal_proc = 0;
				else bal_proc = (set1.getFloat(6)-value_c)*100/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			else
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_plan));
				b_p [ind] = 0;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				// For income the balance is received minus plan. Example: plan 400, received 300
				// gives 100.00 and layColor 2; received 450 gives 50.00 and layColor 1.
				if(value_c-set1.getFloat(6)>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", value_c-set1.getFloat(6)).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f",  -1*(value_c-set1.getFloat(6))).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				// Progress is capped at 100 once the plan is exceeded; otherwise it is the
				// received share, so plan 400 and received 300 give 75.
				if(value_c > set1.getFloat(6)) bal_proc = 100;
				else bal_proc = 100*value_c/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			ind++;
			set1.moveToNext();
		}
		// The adapter is built from name, but getView reads the other arrays at the same position,
		// so every one of them is filled before this line.
		BudgetsAdapter adapter = new BudgetsAdapter(this, 0, name);
		ll_budgets.setAdapter(adapter);
	}	
		
	/**
	 * Binds one row per entry of name, reading the matching entries of budget, budget_plan,
	 * spentText, spent and layColor from the enclosing activity's fields.
	 */
	public class BudgetsAdapter extends ArrayAdapter<String>
	{
		private LayoutInflater mInflater;

	    public BudgetsAdapter(Context context, int textViewResourceId, String[] objects) {
	            // The resource id 0 is never used, because getView inflates budget_list_item
	            // itself.
	            super(context, textViewResourceId, objects);
	            mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to reinflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.

	        if (convertView == null){
	                convertView = mInflater.inflate(R.layout.budget_list_item, null);

	                // Creates a ViewHolder and store references to the children views
	                // we want to bind data to.
	                holder = new ViewHolder();
	                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
	                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
	                holder.text7 = (TextView) convertView.findViewById(R.id.text7);
	                holder.text11 = (TextView) convertView.findViewById(R.id.text11);
	                holder.text12 = (TextView) convertView.findViewById(R.id.text12);
	                convertView.setTag(holder);
	        } else {
	                // Get the ViewHolder back to get fast access to the TextView.
	                holder = (ViewHolder) convertView.getTag();
	        }
	        // Bind the data efficiently with the holder.
	        holder.text1.setText(name[position]);
	        holder.text3.setText(budget[position]);
	        holder.text7.setText(budget_plan[position]);
	        holder.text11.setText(spentText[position]);
	        holder.text12.setText(spent[position]);
	        // The spent text takes the first color when layColor is "1" and the second for any
	        // other value.
	        if(layColor[position].equals("1"))holder.text12.setTextColor(Color.parseColor("#7D9601"));
	        else holder.text12.setTextColor(Color.parseColor("#CF0000"));
	        
	        return convertView;
	    }

	    private class ViewHolder {
	        TextView text1;
	        TextView text11;
	        TextView text12;
	        TextView text3;
	        TextView text4;
	        TextView text5;
	        TextView text7;
	    }
	}
	
	/**
	 * Same per-row computation as FillBudgets, but the query keeps only type 1 categories, so
	 * every row takes the spending branch.
	 */
	public void FillBudgetsBudget()
	{	
		if (set1 != null)
			set1.close();
		set1 = db.rawQuery("SELECT * FROM category WHERE enable_budget = '1' AND type = '1' ORDER BY type", null );
		set1.moveToFirst();
		
		progress = new String [set1.getCount()];
		name = new String [set1.getCount()];
		budget = new String [set1.getCount()];
		spentText = new String [set1.getCount()];
		spent = new String[set1.getCount()];
		balance = new String[set1.getCount()];
		postfix = new String [set1.getCount()];
		layColor = new String [set1.getCount()];
		exp_inc = new String [set1.getCount()];
		budget_plan = new String [set1.getCount()];
		b_p = new int [set1.getCount()];
		int ind = 0;
		while(!set1.isAfterLast())
		{
			float value_c = 0;
			Cursor set2 = db.rawQuery("SELECT * FROM activity WHERE month = '" + String.valueOf(GlobalVars.month_c) + "' AND year = '" + String.valueOf(GlobalVars.year_c) + "' AND category_id = '" + set1.getString(0) + "'AND type <> '"+ String.valueOf(4)+"'", null);
			set2.moveToFirst();
			while(!set2.isAfterLast())
			{
				value_c = value_c + Float.valueOf(set2.getString(3));
				set2.moveToNext();
			}
			set2.close();
			if(set1.getInt(1)==1)
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_expense));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_budget));
				b_p [ind] = 1;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_spent));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				if(set1.getFloat(6)-value_c>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", set1.getFloat(6)-value_c).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f", -1*(set1.getFloat(6)-value_c)).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				if(set1.getFloat(6)-value_c > set1.getFloat(6)) bal_proc = 0;
				else bal_proc = (set1.getFloat(6)-value_c)*100/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			else
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_plan));
				b_p [ind] = 0;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				if(value_c-set1.getFloat(6)>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", value_c-set1.getFloat(6)).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f",  -1*(value_c-set1.getFloat(6))).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				if(value_c > set1.getFloat(6)) bal_proc = 100;
				else bal_proc = 100*value_c/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			ind++;
			set1.moveToNext();
		}
		// Replacing the adapter together with set1 and the arrays keeps list positions aligned for
		// the click handlers.
		BudgetsAdapter adapter = new BudgetsAdapter(this, 0, name);
		ll_budgets.setAdapter(adapter);
	}	
	
	/**
	 * Same computation as FillBudgets limited to type 2 categories, which take the income branch
	 * where progress is capped at 100.
	 */
	public void FillBudgetsPlan()
	{	
		if (set1 != null)
			set1.close();
		set1 = db.rawQuery("SELECT * FROM category WHERE enable_budget = '1' and type = '2' ORDER BY type", null );
		set1.moveToFirst();
		
		progress = new String [set1.getCount()];
		name = new String [set1.getCount()];
		budget = new String [set1.getCount()];
		spentText = new String [set1.getCount()];
		spent = new String[set1.getCount()];
		balance = new String[set1.getCount()];
		postfix = new String [set1.getCount()];
		layColor = new String [set1.getCount()];
		exp_inc = new String [set1.getCount()];
		budget_plan = new String [set1.getCount()];
		b_p = new int [set1.getCount()];
		int ind = 0;
		while(!set1.isAfterLast())
		{
			float value_c = 0;
			// One query runs per category, with the month filter read from GlobalVars, so it
			// follows the chooser's last pick.
			Cursor set2 = db.rawQuery("SELECT * FROM activity WHERE month = '" + String.valueOf(GlobalVars.month_c) + "' AND year = '" + String.valueOf(GlobalVars.year_c) + "' AND category_id = '" + set1.getString(0) + "'AND type <> '"+ String.valueOf(4)+"'", null);
			set2.moveToFirst();
			while(!set2.isAfterLast())
			{
				value_c = value_c + Float.valueOf(set2.getString(3));
				set2.moveToNext();
			}
			set2.close();
			if(set1.getInt(1)==1)
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_expense));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_budget));
				b_p [ind] = 1;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_spent));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				if(set1.getFloat(6)-value_c>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", set1.getFloat(6)-value_c).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f", -1*(set1.getFloat(6)-value_c)).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				if(set1.getFloat(6)-value_c > set1.getFloat(6)) bal_proc = 0;
				else bal_proc = (set1.getFloat(6)-value_c)*100/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			else
			{
				exp_inc [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				name [ind] = String.valueOf(set1.getString(2));
				Formatter formatter = new Formatter();
				String bud = formatter.format("%.2f", set1.getFloat(6)).toString();
				budget_plan [ind] = String.valueOf(getResources().getString(R.string.budgets_src_plan));
				b_p [ind] = 0;
				budget [ind] = " "+bud;
				Formatter formatter1 = new Formatter();
				bud = formatter1.format("%.2f", value_c).toString();
				spentText [ind] = String.valueOf(getResources().getString(R.string.budgets_src_income));
				spent [ind] = " "+bud;
				Formatter formatter2 = new Formatter();
				if(value_c-set1.getFloat(6)>=0)
				{
					layColor [ind] = "1";
					bud = formatter2.format("%.2f", value_c-set1.getFloat(6)).toString();
				}
				else 
				{
					layColor [ind] = "2";
					bud = formatter2.format("%.2f",  -1*(value_c-set1.getFloat(6))).toString();
				}
				balance [ind] = String.valueOf(bud);
				float bal_proc;
				if(value_c > set1.getFloat(6)) bal_proc = 100;
				else bal_proc = 100*value_c/set1.getFloat(6);
				progress [ind] = String.valueOf((int) bal_proc);
			}
			ind++;
			set1.moveToNext();
		}
		BudgetsAdapter adapter = new BudgetsAdapter(this, 0, name);
		ll_budgets.setAdapter(adapter);
	}	
	
	/**
	 * Moves set1 to the pressed row before showing the dialog; the handler reads column 0 from
	 * set1 later, so no fill must run in between.
	 */
	public void budgetLongClick(int index) {
		set1.moveToPosition(index);
		final CharSequence[] items = {String.valueOf(getResources().getString(R.string.common_edit)), 
									  String.valueOf(getResources().getString(R.string.common_delete)),
									  String.valueOf(getResources().getString(R.string.budgets_src_history))};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.common_chooseAction)));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{	
			public void onClick(DialogInterface dialog, int item)
			{
	            // Edit uses the same status 2 and key handoff as a plain tap.
	            if(item == 0)
	            {
	            	GlobalVars.status = 2;
					GlobalVars.key = set1.getInt(0);
					Intent myIntent = new Intent(Budgets.this, AddBudget.class);
					startActivity(myIntent);
	            }
	            else if(item == 1){
	            	// Delete asks again before changing anything.
	            	DeleteBudget(set1.getInt(0));
	            }
	            else if(item == 2){
	            	// History receives the category _id through budget_key rather than key.
	            	GlobalVars.budget_key = set1.getInt(0);
					Intent myIntent = new Intent(Budgets.this, BudgetHistory.class);
					startActivity(myIntent);
	            }
	        }
	    });
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * After confirmation, sets enable_budget to 0 for the category whose _id is k instead of
	 * deleting the row, so the category and its activity stay and it drops out of every fill
	 * query. k is final so the listener can capture it.
	 */
	public void DeleteBudget(final int k)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(String.valueOf(getResources().getString(R.string.budgets_src_deleteConfirm)))
	    	   .setCancelable(false)
	    	   .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener(){
	               public void onClick(DialogInterface dialog, int id){
	            	   String s = "UPDATE category SET enable_budget = '" + String.valueOf(0) +"' WHERE _id = '" + String.valueOf(k) + "'";
	   	    	   	   db.execSQL(s);
	   	    	   	   // Refills with the all-categories query so the hidden budget leaves the
	   	    	   	   // list at once.
	   	    	   	   FillBudgets();
	               }})
	           .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.cancel();
	               }});
	    AlertDialog alert = builder.create();
	    alert.show();
	}	
}
