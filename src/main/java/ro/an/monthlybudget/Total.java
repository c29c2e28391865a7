/*
 * Shows a dashboard of expense, income, balance, average monthly income, total funds and the top
 * three expense categories for one selected month, and hosts a navigation drawer that opens the
 * other screens and runs backup, restore and month selection. onCreate fills the shared month-name
 * arrays, opens the database, seeds starter rows when the shared first-launch flag matches, and
 * selects the current month. onResume calls FillTotal, which calls fillTopExpenses, so every
 * refresh goes through onResume; the dialog handlers call onResume directly to redraw after a
 * change. The selected month and year live in GlobalVars.month_c and GlobalVars.year_c, and every
 * query here filters on them.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

public class Total extends Activity {
	
	/**
	 * Connection used by every query on this screen; restore closes it and replaces it with a new
	 * one, so code must read this field at call time rather than keep an old reference.
	 */
	SQLiteDatabase db;
	/**
	 * Cursor shared by chooseMonthButtonClick and fillTopExpenses; each closes the previous cursor
	 * before replacing it, and the month dialog's click handler reads whatever this field holds at
	 * the moment of the click.
	 */
	Cursor set;
	ProgressBar pb;
	TextView month;
	
	DrawerLayout mDrawerLayout;
    ListView ll;
	private MyCustomAdapter mAdapter;
	
	/**
	 * Loads the shared month names first, because the header text below indexes them by
	 * Calendar.MONTH, which runs 0 for January to 11 for December.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.total);
        
        // Both arrays are indexed 0 to 11 to match Calendar.MONTH and the month values stored in
        // activity rows, which chooseMonthButtonClick also uses as indexes into month_list.
        GlobalVars.month_list[0] = String.valueOf(getResources().getString(R.string.months_january));
        GlobalVars.month_list[1] = String.valueOf(getResources().getString(R.string.months_february));
        GlobalVars.month_list[2] = String.valueOf(getResources().getString(R.string.months_march));
        GlobalVars.month_list[3] = String.valueOf(getResources().getString(R.string.months_april));
        GlobalVars.month_list[4] = String.valueOf(getResources().getString(R.string.months_may));
        GlobalVars.month_list[5] = String.valueOf(getResources().getString(R.string.months_june));
        GlobalVars.month_list[6] = String.valueOf(getResources().getString(R.string.months_july));
        GlobalVars.month_list[7] = String.valueOf(getResources().getString(R.string.months_august));
        GlobalVars.month_list[8] = String.valueOf(getResources().getString(R.string.months_september));
        GlobalVars.month_list[9] = String.valueOf(getResources().getString(R.string.months_october));
        GlobalVars.month_list[10] = String.valueOf(getResources().getString(R.string.months_november));
        GlobalVars.month_list[11] = String.valueOf(getResources().getString(R.string.months_december));
        GlobalVars.month_short_list[0] = String.valueOf(getResources().getString(R.string.months_short_january));
        GlobalVars.month_short_list[1] = String.valueOf(getResources().getString(R.string.months_short_february));
        GlobalVars.month_short_list[2] = String.valueOf(getResources().getString(R.string.months_short_march));
        GlobalVars.month_short_list[3] = String.valueOf(getResources().getString(R.string.months_short_april));
        GlobalVars.month_short_list[4] = String.valueOf(getResources().getString(R.string.months_short_may));
        GlobalVars.month_short_list[5] = String.valueOf(getResources().getString(R.string.months_short_june));
        GlobalVars.month_short_list[6] = String.valueOf(getResources().getString(R.string.months_short_july));
        GlobalVars.month_short_list[7] = String.valueOf(getResources().getString(R.string.months_short_august));
        GlobalVars.month_short_list[8] = String.valueOf(getResources().getString(R.string.months_short_september));
        GlobalVars.month_short_list[9] = String.valueOf(getResources().getString(R.string.months_short_october));
        GlobalVars.month_short_list[10] = String.valueOf(getResources().getString(R.string.months_short_november));
        GlobalVars.month_short_list[11] = String.valueOf(getResources().getString(R.string.months_short_december));
        
        //connect and create database structure if necessary
        GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper( getBaseContext() );
        // getWritableDatabase creates the schema through the helper when needed, so the seed
        // inserts below can rely on the account and category tables existing.
        db = db_help.getWritableDatabase();
        
        // Seeds one account with a zero balance plus starter categories only when the shared flag
        // holds this exact value; the flag is changed at the end of the block so the branch is not
        // taken again while it keeps the new value.
        if (GlobalVars.isFirstLaunch == 34) {
        	//insert initial data
        	db.execSQL ("INSERT INTO account ( name, balance, icon ) VALUES ( '"+getResources().getString(R.string.initialData_cash)+"', '0', 'i1' )");
        	
            // Ten categories are inserted with type 1, the type that fillTopExpenses lists and
            // that FillTotal sums as expense.
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_food)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_eatery)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_clothes)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_transport)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_home)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_mobile)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_gifts)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_entertainment)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_sport)+"', '0', '0' )");
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '1', '"+getResources().getString(R.string.initialData_other)+"', '0', '0' )");
            
            // The single type 2 category; type 2 rows are the ones FillTotal counts as income and
            // averages per month.
            db.execSQL ("INSERT INTO category ( type, name , use_default, enable_budget) VALUES ( '2', '"+getResources().getString(R.string.initialData_salary)+"', '0', '0' )");
            GlobalVars.isFirstLaunch = 16;
        }
        
        pb = (ProgressBar)findViewById(R.id.pb1);
		
		// Every onCreate resets the selected period to today, so opening this screen again from
		// the drawer brings it back to the current month.
		Calendar c = Calendar.getInstance();
		String ss = GlobalVars.month_short_list[c.get(Calendar.MONTH)]; 
    	ss = ss + ", " + String.valueOf(c.get(Calendar.YEAR));
    	// month_c is zero-based (March gives 2) and is compared directly with the month column in
    	// the activity queries.
    	GlobalVars.month_c = c.get(Calendar.MONTH);
    	GlobalVars.year_c = c.get(Calendar.YEAR);
    	GlobalVars.period = ss;
    	
    	month = (TextView) Total.this.findViewById(R.id.month);
    	// The header shows the full month name, while GlobalVars.period above uses the short form,
    	// e.g. a March label here versus its short name in period.
    	ss =  GlobalVars.month_list[c.get(Calendar.MONTH)]; 
    	ss = ss + ", " + String.valueOf(c.get(Calendar.YEAR));
    	month.setText(ss);
    	
    	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ll = (ListView) findViewById(R.id.listNavigation);
        
        // The adapter must be set before the click listener can receive positions, and the order
        // of items in FillMenu fixes which position means what.
        FillMenu();
        
        ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	// Adding one shifts the zero-based list position so the header row becomes 1,
    	    	// dashboard 2 and so on, matching the case labels in menuClick.
    	    	menuClick(position+1);
    	    }
    	});
    }
    
    /**
     * Opens the drawer from a view click; its View parameter lets a layout attach it as an onClick
     * handler.
     */
    public void onMenuButtonClick(View v) {
    	mDrawerLayout.openDrawer(Gravity.LEFT);
    }
    
    /**
     * Position 1 (the header) and 8 and 14 (the separators) have no case, so tapping them only
     * closes the drawer.
     */
    public void menuClick(int position) {
    	 mDrawerLayout.closeDrawer(Gravity.LEFT);
    	 
    	 Intent myIntent;
     	 switch(position) {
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
         // Change month opens the month picker in place instead of starting another screen.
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
			 // Backup runs only after confirmation; both buttons call onResume so the totals are
			 // redrawn after the dialog closes.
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
        	 // Restore also asks first, and calling onResume after it redraws the dashboard from
        	 // the restored database.
        	 builder = new AlertDialog.Builder(this);
		     builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreConfirm)))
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
		     alert = builder.create();
		     alert.show();
			 break;
         case 15:
        	 // Hands a plain-text share message to whichever app the user picks in the system
        	 // chooser.
        	 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        	 sharingIntent.setType("text/plain");
        	 sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget Android");
        	 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.valueOf(getResources().getString(R.string.total_res_share_text))+": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
        	 startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));	
			 break;
         case 16:
        	 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	 emailIntent.setType("text/plain");
        	 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@budget-app.example"});
        	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");
        	 startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
        	 break;
         case 17:
        	 myIntent = new Intent( Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget") );
        	 startActivity(myIntent);
        	 break;
         case 18:
        	 myIntent = new Intent(this, About.class);
     		 startActivity(myIntent);
        	 break;
		 }
    }
    
    /**
     * Item order here must stay in step with the case numbers in menuClick: inserting or removing
     * a row shifts every later position and sends taps to the wrong action.
     */
    public void FillMenu() {     
        mAdapter = new MyCustomAdapter((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        
        // getIdentifier resolves each drawable by its full resource name at run time and yields 0
        // if no drawable has that name.
        mAdapter.addItemBigImage(getResources().getString(R.string.menu_title), getResources().getIdentifier("ro.an.monthlybudget:drawable/icon", null, null), "");
        
        mAdapter.addItem(getResources().getString(R.string.menu_dashboard), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_dashboard", null, null), ">");
        mAdapter.addItem(getResources().getString(R.string.menu_budgets), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_budgets", null, null), ">");
        mAdapter.addItem(getResources().getString(R.string.menu_bills), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_bills", null, null), ">");
        mAdapter.addItem(getResources().getString(R.string.menu_analytics), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_analytics", null, null), ">");
        mAdapter.addItem(getResources().getString(R.string.menu_accounts), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_accounts", null, null), ">");
        mAdapter.addItem(getResources().getString(R.string.menu_blotter), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_transactions", null, null), ">");
        
        // Separator rows take list positions too, which is why menuClick skips 8 and 14.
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
	 * Closes whichever connection db holds at that time, including one reopened by restore.
	 */
	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
	/**
	 * Closing the drawer here means returning from any screen started from the menu shows the
	 * dashboard with the drawer shut, and FillTotal re-reads all figures for the selected month.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        FillTotal();
	}

	/**
	 * The shared status is set before the screen is started, so it is already in place when
	 * AddTransaction runs.
	 */
	public void onNewTransactionClick(View v) {
		GlobalVars.status = 1;
		Intent myIntent = new Intent(this, AddTransaction.class);
  	 	startActivity(myIntent);
	}
	
	/**
	 * Copies the database file from the app's data directory to a file of the same name at the
	 * root of external storage, replacing any earlier copy there.
	 */
	public void backup() {
		try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
		    // Each failure path shows its own message: external storage not writable, database
		    // file missing, or any exception raised while copying.
		    if (sd.canWrite()) {
		        String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
		        String backupDBPath = "MonthlyBudget";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = new File(sd, backupDBPath);

		        // The copy runs only when the database file exists; otherwise the user sees an
		        // unable-to-read message and nothing is written.
		        if (currentDB.exists()) {
		            GlobalVars.copy(currentDB, backupDB);
		            Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_backupDone)), Toast.LENGTH_SHORT).show();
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
		} catch (Exception e) {
			// Any exception, including one from GlobalVars.copy, ends here with an export-failed
			// message, and no success toast is shown.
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
	 * Replaces the app's database file with the copy at the root of external storage, the same
	 * file that backup writes.
	 */
	public void restore() {
    	try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
		    // Restore requires readable external storage and an existing current database file; a
		    // missing current file shows the restoreUnableWrite message.
		    if (sd.canRead()) {
		        String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
		        String backupDBPath = "MonthlyBudget";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = new File(sd, backupDBPath);

		        if (currentDB.exists()) {
		            GlobalVars.checkDatabase(backupDB);
		            // not copied under this screen's open connection, which opens again on the copy
		            db.close();
		            try {
		                GlobalVars.copy(backupDB, currentDB);
		            } finally {
		                // Reopening in finally keeps db usable even if the copy throws; the
		                // exception then reaches the outer catch and shows the import-failed
		                // message.
		                db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
		            }
		            // The toast appears only when the copy returned normally, and the caller's
		            // onResume then redraws every figure from the new file.
		            Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_restoreDone)), Toast.LENGTH_SHORT).show();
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
	 * Lists one entry per month that has activity rows of a type other than 4, newest first, and
	 * applies the picked month to the shared period before refreshing.
	 */
	public void chooseMonthButtonClick() {
		//choose date
		if (set != null)
			set.close();
		// GROUP BY year, month yields one row per calendar month, so dialog entries and cursor
		// rows line up one to one and the picked index can be used to reposition the cursor.
		set = db.rawQuery( "SELECT * FROM activity WHERE type <> '"+String.valueOf(4)+"' GROUP BY year, month ORDER BY date DESC", null );
		set.moveToFirst();
		int i = 0, j = 0;
		Calendar c = Calendar.getInstance();
		
		i = -1; // no month is checked unless the one shown is listed
		
		ArrayList<String> list = new ArrayList<String>();
		
		while ( !(set.isAfterLast()) ) {
			// Column 7 holds the zero-based month and column 8 the year, e.g. 2 and 2024 give the
			// label for March, 2024.
			String m_n = GlobalVars.month_list[set.getInt(7)]; 
	    	String ss = m_n + ", " + String.valueOf(set.getString(8));
			list.add(ss);
	    	
	    	// The cursor advances only after the label is built, so the comparison below uses this
	    	// row's label, not the next one's.
	    	set.moveToNext();
	    	
        	// When the label equals the selected month, its index j becomes the checked item; if
        	// no label matches, i stays -1 and nothing is checked.
        	String ss1 = GlobalVars.month_list[GlobalVars.month_c] + ", " + String.valueOf(GlobalVars.year_c); 
	    	if (ss.equalsIgnoreCase(ss1)) {
	    		i = j;
	    	}
			
			++j;
		}

		// With no qualifying rows the list holds only the current calendar month, so the dialog is
		// never empty; picking it changes nothing and only refreshes.
		if (set.getCount() == 0) {
			String ss = GlobalVars.month_list[c.get(Calendar.MONTH)]; 
	    	ss = ss + ", " + String.valueOf(c.get(Calendar.YEAR));
			list.add(ss);
		}

		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.total_src_chooseMonth)));
		// setSingleChoiceItems receives i as the checked index, so the month now shown appears
		// selected when the list opens.
		builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The handler reads the shared set field when an item is tapped, so it needs set
		    	// to still be this month query at that moment; fillTopExpenses replaces that
		    	// field.
		    	if (set.getCount() != 0) {
		    		set.moveToPosition(item);
		    		
		    		String m_n = GlobalVars.month_list[set.getInt(7)]; 
			    	String ss = m_n + ", " + String.valueOf(set.getString(8));
		    		GlobalVars.period = ss;
		    		
			    	// The year and month are parsed from the same row columns used for the label,
			    	// and every later query on this screen filters by them.
			    	GlobalVars.month_c = Integer.valueOf(set.getString(7));
		    		GlobalVars.year_c = Integer.valueOf(set.getString(8));
			    	
			    	ss = GlobalVars.month_list[GlobalVars.month_c] + ", " + String.valueOf(GlobalVars.year_c); 
		    		month.setText(ss);
		    	}
		        
		        dialog.cancel();
		        // Cancelling first and then calling onResume redraws all totals for the newly
		        // chosen month.
		        onResume();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sums the selected month's expense and income, derives the balance and the share of income
	 * spent, then fills the average income, total funds and top categories.
	 */
	public void FillTotal() {
		//count expense and income
    	TextView expense = (TextView) Total.this.findViewById(R.id.expense);
    	TextView income = (TextView) Total.this.findViewById(R.id.income);
    	TextView balance = (TextView) Total.this.findViewById(R.id.balance);
    	
    	float res = 0;
    	float res_income = 0;
    	
    	// Rows of type 4 are excluded here, matching the month picker, so both count the same
    	// rows.
    	Cursor set1 = db.rawQuery( "SELECT * FROM activity WHERE month = '"+String.valueOf(GlobalVars.month_c)+"'" 
				+ "AND year = '"+String.valueOf(GlobalVars.year_c)+"'"
				+ "AND type <> '"+String.valueOf(4)+"'", null );
		
		set1.moveToFirst();
		 
		while ( !(set1.isAfterLast()) ) {
			// Column 1 is the row type and column 3 the amount; rows of any type other than 1 or 2
			// are read but add to neither sum.
			int t = set1.getInt(1);
			if (t == 1) 
				res += set1.getFloat(3);
			else if (t == 2) 
				res_income += set1.getFloat(3);
			
			set1.moveToNext();
		}
		set1.close();
		
    	// A Formatter built with no arguments uses the default locale, so the decimal separator
    	// shown can be a comma or a point.
    	Formatter formatter = new Formatter();
    	String res_f = formatter.format("%.2f", res).toString();
    	expense.setText(String.valueOf(res_f));
    	// The formatted strings and the raw sums are also written to GlobalVars, so they hold the
    	// last refreshed month's figures.
    	GlobalVars.exp_value = res_f;
    	
    	formatter = new Formatter();
    	String res_income_f = formatter.format("%.2f", res_income).toString();
    	income.setText(String.valueOf(res_income_f));
    	GlobalVars.inc_value = res_income_f;
    	
    	formatter = new Formatter();
    	float bal = res_income - res;
    	String balance_f = formatter.format("%.2f", bal).toString();
    	balance.setText(String.valueOf(balance_f));
    	
    	GlobalVars.inc_c = res_income;
    	GlobalVars.exp_c = res;
    	
    	//set progress bar and its full status
    	TextView pr = (TextView) Total.this.findViewById(R.id.percentSpent);
    	// With income 2000 and expense 500 the ratio is 0.25: the label reads 25% and the bar is
    	// set to 75, the share still unspent.
    	if (res_income > 0) {
    		float bal_proc = res/res_income;
    		formatter = new Formatter();
	    	String proc_f = formatter.format("%.0f", (100*bal_proc)).toString();
	    	pr.setText(proc_f +"% "+String.valueOf(getResources().getString(R.string.total_res_incomeSpent)));
	    	pb.setProgress((int) (100 - (100*bal_proc)));
    	}
    	else {
    		// Zero income would make the ratio a division by zero, so this branch shows the
    		// no-income message and empties the bar instead.
    		pr.setText(String.valueOf(getResources().getString(R.string.total_src_noIncome)));
        	pb.setProgress(0);
    	}

    	//get year avarage
    	float yearAvarage = 0;
		// Sums type 2 rows of the selected year whose month is below month_c+1, i.e. January
		// through the selected month.
		set1 = db.rawQuery( "SELECT * FROM activity WHERE year = '"+String.valueOf(GlobalVars.year_c)+"'" 
				+ "AND month < '"+String.valueOf(GlobalVars.month_c+1)+"'"
                + " AND type = '2'", null );
		
		set1.moveToFirst();
		 
		while ( !(set1.isAfterLast()) ) {
			yearAvarage += set1.getFloat(3);
			set1.moveToNext();
		}
		set1.close();
		// Dividing by month_c+1 averages over every month up to the selected one, including months
		// with no income, e.g. 3000 over January to March (month_c 2) gives 1000.00.
		yearAvarage /= (GlobalVars.month_c+1);
		
		formatter = new Formatter();
    	String yearAvarage_f = formatter.format("%.2f", yearAvarage).toString();
    	TextView ya = (TextView) Total.this.findViewById(R.id.year_avarage);
		ya.setText(yearAvarage_f);
		
		
		//get total funds available
		float totalFunds = 0;
		// Adds column 2 of every account row regardless of the selected month, so this figure does
		// not change when another month is picked.
		set1 = db.rawQuery( "SELECT * FROM account", null );
		
		set1.moveToFirst();
		 
		while ( !(set1.isAfterLast()) ) {
			totalFunds += set1.getFloat(2);
			set1.moveToNext();
		}
		set1.close();
		
		formatter = new Formatter();
    	String totalFunds_f = formatter.format("%.2f", totalFunds).toString();
    	TextView tf = (TextView) Total.this.findViewById(R.id.total_funds);
    	tf.setText(String.valueOf(totalFunds_f));
    	
    	//set top expense categories
    	fillTopExpenses();
	}
	
	/**
	 * Totals each type 1 category's type 1 activity for the selected month, sorts the totals in
	 * descending order and shows up to three non-zero entries.
	 */
	public void fillTopExpenses() {
		//init
		TextView t1n = (TextView) findViewById(R.id.cat1_name);
		TextView t1v = (TextView) findViewById(R.id.cat1_value);
		TextView t2n = (TextView) findViewById(R.id.cat2_name);
		TextView t2v = (TextView) findViewById(R.id.cat2_value);
		TextView t3n = (TextView) findViewById(R.id.cat3_name);
		TextView t3v = (TextView) findViewById(R.id.cat3_value);
		// Dashes stay in any slot not filled below, e.g. when fewer than three categories have
		// spending this month.
		t1n.setText("-");
		t1v.setText("-");
		t2n.setText("-");
		t2v.setText("-");
		t3n.setText("-");
		t3v.setText("-");
		
		//cursors
		if (set != null)
			set.close();
		// This closes and replaces the shared set cursor, so after a refresh the month dialog's
		// handler no longer reads the month list.
		set = db.rawQuery( "SELECT * FROM category WHERE category.type = '1'", null );
		set.moveToFirst();
		Cursor set1;
		int i = 0;
		
		if ( !(set.isAfterLast()) ) {
			//get data to arrays
			String[] name_c = new String[set.getCount()];
			float[] value_c = new float[set.getCount()];
			
			while ( !(set.isAfterLast()) ) {  
				value_c[i] = 0;
				// One query per category, keyed by the category id in column 0; the two arrays are
				// filled in the cursor's order using index i.
				set1 = db.rawQuery( "SELECT * FROM activity WHERE month = '"+String.valueOf(GlobalVars.month_c)+"'" 
						+ " AND year = '"+String.valueOf(GlobalVars.year_c)+"'"
						+ " AND category_id = '"+set.getString(0)+"'"
		                + "AND type = '1'", null );
				
				set1.moveToFirst();
				 
				while ( !(set1.isAfterLast()) ) {
					// Amounts are parsed from their string form here, unlike FillTotal, which
					// reads them with getFloat.
					value_c[i] += Float.valueOf(set1.getString(3));
					set1.moveToNext();
				}
				set1.close();
				// Column 2 of the category row is taken as the name shown beside its total.
				name_c[i] = set.getString(2);
				
				++i;
				set.moveToNext();
			}
			
			//sort
			for (i = 0; i < set.getCount(); ++i) {
				// Bubble sort: each pass moves the largest remaining total up to index i and swaps
				// names along with values so the pairs stay together.
				for (int j = set.getCount()-1; j > i; --j) { 
					// Only a strictly smaller left value swaps, so equal totals keep their query
					// order; e.g. 120, 45, 0, 80 sort to 120, 80, 45, 0.
					if (value_c[j-1] < value_c[j]) {
						float x_v = value_c[j-1];
						value_c[j-1] = value_c[j];
						value_c[j] = x_v;
						String x_n = name_c[j-1];
						name_c[j-1] = name_c[j];
						name_c[j] = x_n;
					}
				}
			}
				
			//show  top three or less
			if (set.getCount() == 0) return;
			// At most three slots are filled: the loop stops after index 2 or at the first zero
			// total.
			for (int j = 0; j < set.getCount(); ++j) {
				if (j > 2) break;
				// After the descending sort a zero means every later total is zero as well, so
				// those categories stay as dashes.
				if (value_c[j] == 0) break;
				Formatter formatter = new Formatter();
		    	String x1 = formatter.format("%.2f", value_c[j]).toString();
				if (j == 0) {
					t1n.setText(name_c[j]);
					t1v.setText(x1);
				}
				else if (j == 1) {
					t2n.setText(name_c[j]);
					t2v.setText(x1);
				}
				else if (j == 2) {
					t3n.setText(name_c[j]);
					t3v.setText(x1);
				}
			}
		}
	}
}
