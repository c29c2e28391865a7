/*
 * Shows the stored bills, the activity rows of type 4, as a list, and lets the user add, edit, pay
 * or delete them next to a navigation drawer. onCreate opens one writable connection in db and
 * wires the list and the drawer. onResume closes the drawer and calls FillBills, which reloads the
 * cursor set. Because set's row order matches the list positions, the click handlers move set to
 * the clicked position before reading its columns. Paying a bill inserts a type 1 activity row,
 * lowers the linked account's balance and deletes the bill. The drawer also starts other screens,
 * changes the GlobalVars month and copies the database file to or from external storage.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bills extends Activity {
	
	/**
	 * Keys shared by the row maps built in FillBills and the SimpleAdapter's from-array; each one
	 * feeds one text view of bills_list_item.
	 */
	private static final String AMOUNT = "AMOUNT";
	private static final String CATEGORY = "CATEGORY";
	private static final String DAY = "DAY";
	
	/**
	 * Drawer menu adapter built by FillMenu; its item order fixes the numbers menuClick switches
	 * on.
	 */
	private MyCustomAdapter mAdapter;
	
	 DrawerLayout mDrawerLayout;
	 ListView ll;
    int gYear;
    int gMonth;
	/**
	 * One writable connection for the whole screen; restore closes and reopens it, and onDestroy
	 * closes it.
	 */
	SQLiteDatabase db;	
	ListView ll_bill;
	AdView adView;
	/**
	 * Reused by the pay action to hold the payment date; FillBills declares a local of the same
	 * name that hides it.
	 */
	Date t_d;
	/**
	 * Cursor over the listed bills, replaced on every FillBills call; its row positions equal the
	 * list positions, so handlers move it to a position before reading columns 0, 2, 3, 5 and 9.
	 */
	Cursor set;
	/**
	 * Holds the account row read while paying; it is closed as soon as the balance is read.
	 */
	Cursor set_temp1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.bills);
        
        // Builds a banner ad view, adds it to adLayout and starts loading it; onDestroy destroys
        // it.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		 layout.addView(adView);
	 adView.loadAd(new AdRequest());
	 
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		// The connection stays open for the life of the activity rather than per query.
		db = db_help.getWritableDatabase();
		
		     t_d = new Date();

		ll_bill = (ListView) findViewById(R.id.listTransactions);
		// Returning true from the long-click listener consumes the event, so the short-click
		// listener below does not also fire.
		ll_bill.setLongClickable(true);		
		ll_bill.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView < ? > av,
                View v, int index, long id) {
            	billLongClick(index);
                return true;
            }
        });
                ll_bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	

			// A short tap edits the bill: the position is also the cursor row, so column 0 goes to
			// GlobalVars.key and status is set to 2 before AddBill starts.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				set.moveToPosition(position);				
				GlobalVars.key = set.getInt(0);
			    GlobalVars.status = 2;		
			    Intent myIntent = new Intent(Bills.this, AddBill.class);
				Bills.this.startActivity(myIntent);					
			}

        });
                
        
         
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);	      
            ll = (ListView)findViewById(R.id.listNavigation);
            // Must run after ll is looked up, because FillMenu sets ll's adapter.
            FillMenu();
           ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	

       
			public void onItemClick(AdapterView<?> parent, View view, int item, long id) {		                           
				// Adds one so the cases in menuClick match menu positions: position 0 is the
				// header, so tapping position 1 (dashboard) passes 2 and opens Total.
				menuClick(item+1);
			}

        });
		                             
    }
	
	public void onMenuButtonClick(View v) { 
    	mDrawerLayout.openDrawer(Gravity.LEFT);
    }

  public void menuClick(int item) {
	  
	  // The drawer is opened here and closed again by onResume when this screen returns or a
	  // dialog calls it.
	  mDrawerLayout.openDrawer(Gravity.LEFT);
	  // Numbers 1, 8 and 14 are the header and the two separators, which have no case and do
	  // nothing.
	  switch (item){
			case 2: {			
				Intent myIntent = new Intent(this, Total.class);
				startActivity(myIntent);
				break;
			}
			case 3:{
				Intent myIntent = new Intent(this, Budgets.class);
				startActivity(myIntent);
				break;
			}
			case 4:{					   
	            // Starts a fresh Bills screen on top of this one instead of staying here.
	            Intent myIntent = new Intent(this, Bills.class);
	            startActivity(myIntent);
	            break;
			}
			case 5:{
				Intent myIntent = new Intent(this, Chart.class);
				startActivity(myIntent);
				break;
			}
			case 6:{
				Intent myIntent = new Intent(this, Accounts.class);
	            startActivity(myIntent);
	            break;
			}
			case 7:{
				Intent myIntent = new Intent(this, Transactions.class);
	            startActivity(myIntent);
	            break;
			}
			// Position 8 in the drawer, the change-month item, opens the month picker in place.
			case 9: chooseMonthButtonClick(); break;
			case 10:{
				Intent myIntent = new Intent(this, Categories.class);
	            startActivity(myIntent);
	            break;
			}
			case 11:{				
				Intent myIntent = new Intent(this, ChangePassword.class);
	            startActivity(myIntent);
	            break;
			}
			case 12:{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_backupConfirm)))
	        	       .setCancelable(false)
	        	       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	        	  // onResume is called directly so the drawer closes and the bill list
	        	        	  // is reloaded after the copy.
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
			}
			case 13:{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);		    	
		    	builder.setMessage(String.valueOf(getResources().getString(R.string.settings_src_restoreConfirm)))
		    	       .setCancelable(false)
		    	       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   // The reload through onResume reads from the connection that
		    	        	   // restore reopened.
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
		    	AlertDialog alert = builder.create();
		    	alert.show();
		    	break;
			}
			
			case 15:{
				// Shares a plain-text message with the store link through the system chooser.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");				
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MonthlyBudget Android");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(getResources().getString(R.string.total_res_share_text)) + ": https://play.google.com/store/apps/details?id=ro.an.monthlybudget");
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_share)));
				break;
			}
			case 16:{		
				// Opens a mail chooser addressed to the support address with a fixed subject.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");					
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@app-contact.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MonthlyBudget: to support");			
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.total_res_contact)));
				break;
			}
			case 17:{
				// Opens the app's store page in whatever handles the link.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
				        .parse("https://play.google.com/store/apps/details?id=ro.an.monthlybudget"));
				        startActivity(myIntent);
				break;
			}
			case 18:{
				Intent myIntent = new Intent(this, About.class);
				startActivity(myIntent);
				break;
			}			
		}
}
  
  public void FillMenu() {
		mAdapter = new MyCustomAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The order of these calls sets the positions menuClick relies on; inserting or removing
		// an item shifts the number of every entry after it. The header sits at position 0.
		mAdapter.addItemBigImage(getResources().getString( R.string.menu_title), getResources().getIdentifier("ro.an.monthlybudget:drawable/icon", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_dashboard), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_dashboard", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_budgets), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_budgets", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_bills), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_bills", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_analytics), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_analytics", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_accounts), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_accounts", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_blotter), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_transactions", null, null), ">");
		// Separator at position 7, which menuClick receives as 8 and ignores.
		mAdapter.addSeparatorItem(getResources().getString( R.string.menu_settings), 0);			
		mAdapter.addItem(getResources().getString( R.string.menu_changeMonth), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_month", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_categories), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_category", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_changePassword), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_password", null, null), ">");
		mAdapter.addItem(getResources().getString( R.string.menu_backUp), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_backup", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_restore), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_restore", null, null), "");
		 // Second separator at position 13, received as 14 and ignored.
		 mAdapter.addSeparatorItem(getResources().getString( R.string.menu_application), 0);
		mAdapter.addItem(getResources().getString( R.string.menu_share), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_share", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_contact), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_contact", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_rate), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_rate", null, null), "");
		mAdapter.addItem(getResources().getString( R.string.menu_about), getResources().getIdentifier("ro.an.monthlybudget:drawable/menu_about", null, null), ">");
		ll.setAdapter(mAdapter);
		
	}
	
   /**
    * Copies the app's database file to a file named MonthlyBudget in the external storage root,
    * and reports the result with a toast or one of three error dialogs.
    */
   public void backup(){
	    	
	    	  try {
	              File sd = Environment.getExternalStorageDirectory();
	              File data = Environment.getDataDirectory();

	              // Unwritable external storage gets its own dialog before any file path is built.
	              if (sd.canWrite()) {
	                  String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
	                  String backupDBPath = "MonthlyBudget";
	                  File currentDB = new File(data, currentDBPath);
	                  File backupDB = new File(sd, backupDBPath);

	                  if (currentDB.exists()) {
	                      // GlobalVars.copy takes the source first and the target second; restore
	                      // passes them in the reverse order.
	                      GlobalVars.copy(currentDB, backupDB);
	                      
	                     Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_backupDone)),Toast.LENGTH_SHORT).show();
	                  }
	                  else{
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
	              else{	            	  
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
	        	  // Any exception from the storage calls or the copy ends here with the export
	        	  // error dialog.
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
	 * Copies the MonthlyBudget file from external storage back over the app's database file,
	 * closing and reopening db around the copy.
	 */
	public void restore(){
    	
    	  try {
              File sd = Environment.getExternalStorageDirectory();
              File data = Environment.getDataDirectory();

              // Only readability of the external storage root is checked here; writability of the
              // data directory is not checked before the copy.
              if (sd.canRead()) {
                  String currentDBPath = "/data/ro.an.monthlybudget/databases/MonthlyBudget";
                  String backupDBPath = "MonthlyBudget";
                  File currentDB = new File(data, currentDBPath);
                  File backupDB = new File(sd, backupDBPath);

                  // This tests the app's own database file, not the backup file, before
                  // overwriting it.
                  if (currentDB.exists()) {
                      // Runs before db.close, so an exception from it leaves the connection open
                      // and goes to the import-error dialog in the catch.
                      GlobalVars.checkDatabase(backupDB);
                      // not copied under this screen's open connection, which opens again on the copy
                      db.close();
                      try {
                          GlobalVars.copy(backupDB, currentDB);
                      } finally {
                          // In a finally block so db is reopened even when the copy throws; the
                          // exception then still reaches the outer catch, and FillBills and
                          // onDestroy keep an open connection.
                          db = new GlobalVars.DatabaseHelper(getBaseContext()).getWritableDatabase();
                      }
                      
                     Toast.makeText(this, String.valueOf(getResources().getString(R.string.settings_src_restoreDone)),Toast.LENGTH_SHORT).show();
                  }
                  else{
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
              else{	            	  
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
          } catch (Exception e) {
        	  // Any exception from the check or the copy ends here with the import error dialog.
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
	 * Lists every month and year that has non-bill activity, newest first, as a single-choice
	 * dialog, and makes the picked one the current period in GlobalVars.
	 */
	public void chooseMonthButtonClick (){
		
		// GROUP BY year, month returns one row per month and year pair, so each pair appears once;
		// type 4 rows are left out.
		String query  = "SELECT * FROM activity WHERE type <> '" + String.valueOf(4) + "' GROUP BY year, month ORDER BY date DESC";
		// a cursor of its own, so that the list's cursor stays on its rows
		final Cursor set = db.rawQuery(query, null); 		
		    set.moveToFirst();
		    
			// Stays -1 when the current period is not among the rows, and -1 leaves no item
			// checked in the dialog.
			int pos = -1;
			int i = 0;
			Calendar calendar = Calendar.getInstance();
			ArrayList<String> list = new ArrayList<String>();
		while (! set.isAfterLast()){	
			// Column 7 indexes month_list and column 8 supplies the year text.
			String m_n = GlobalVars.month_list[set.getInt(7)] + ", " + String.valueOf(set.getString(8));
			list.add(m_n);
		    set.moveToNext();

		    // m_n was built before the cursor moved, so i still counts the matching row; for
		    // example, if the second row matches month_c and year_c, pos becomes 1.
		    if(m_n.equalsIgnoreCase(GlobalVars.month_list[GlobalVars.month_c] + ", " + String.valueOf(GlobalVars.year_c)) )
		    {
		    	pos = i;
		    }
		    i++;
		}
		// no recorded months yet: offer the current one
		if(set.getCount() == 0){
			// This lone item only closes the dialog when picked, because the handler checks for an
			// empty cursor.
			list.add(GlobalVars.month_list[calendar.get(Calendar.MONTH)] + ", " + String.valueOf(calendar.get(Calendar.YEAR)));
		}
		
		final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		
		AlertDialog.Builder chBuild = new AlertDialog.Builder(this);		
		chBuild.setTitle(String.valueOf(getResources().getString(R.string.total_src_chooseMonth)));	
		chBuild.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The item index equals the cursor row, since the list was built in cursor order.
		    	if( set.getCount() != 0){
		    		
		    		set.moveToPosition(item);			    		
					            			
				     String m_n = GlobalVars.month_list[set.getInt(7)];		
					 m_n += ", " + String.valueOf(set.getString(8));
					 // The same columns are parsed into month_c and year_c, so the next opening of
					 // this dialog checks the chosen item.
					 GlobalVars.period = m_n;					 
					 
					 GlobalVars.month_c = Integer.valueOf(set.getString(7));
					 GlobalVars.year_c = Integer.valueOf(set.getString(8));
												
		    	}
				 dialog.cancel();				
					  
					      // Reloads the bill list and closes the drawer after the choice.
					      onResume();
		    }		    
		});
		AlertDialog alert = chBuild.create();
		alert.show();
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the database is closed and the activity is torn down.
		if (adView != null) { 
			adView.destroy();
		}
		db.close();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {    	
        super.onResume();       
        // menuClick leaves the drawer open, so it is closed each time the screen comes back.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
         // The list is rebuilt on every resume, so edits made in AddBill show up on return.
         FillBills();		
	}
	
	/**
	 * Offers pay, edit and delete for the long-pressed bill, all reading the row that set is moved
	 * to here.
	 */
	public void billLongClick(int index){
		// The dialog handlers read set later, so they see this row only if no FillBills runs
		// before the choice.
		set.moveToPosition(index);	
        
		final CharSequence[] items = {String.valueOf(getResources().getString(R.string.bills_src_pay)), String.valueOf(getResources().getString(R.string.common_edit)), String.valueOf(getResources().getString(R.string.common_delete))};					
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.common_chooseAction)));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {			    	
		    	if(item==0){
		    		 // Pay: turns the bill into a type 1 activity dated now, charges its account
		    		 // and removes the bill.
		    		 Calendar c = Calendar.getInstance();
					    
					    // Copies today's calendar fields into t_d through the Date setters; its
					    // time and fields then fill the date columns below.
					    t_d.setYear(c.get(Calendar.YEAR));
					    t_d.setMonth(c.get(Calendar.MONTH));
					    t_d.setDate(c.get(Calendar.DAY_OF_MONTH));
					    
					    ContentValues cv = new ContentValues();
					    cv.put("type", "1");
					    cv.put("category_id", String.valueOf(set.getInt(2)));
						Formatter f = new Formatter();
			        	// Formats to two decimals and swaps a decimal comma for a period; for
			        	// example, 12.5 in a comma locale becomes "12,50", then "12.50".
			        	// Float.valueOf below would reject the comma form.
			        	final String res_f = f.format("%.2f", set.getFloat(3)).toString().replace(',', '.');		        	
						cv.put("sum", String.valueOf(res_f));						
						cv.put("date", String.valueOf(t_d.getTime()));
						cv.put("description", String.valueOf(set.getString(5).toString()));
						cv.put("dayofmonth", String.valueOf(t_d.getDate()));
						cv.put("month", String.valueOf(t_d.getMonth()));
						cv.put("year", String.valueOf(t_d.getYear()));
						cv.put("account_id", String.valueOf(set.getInt(9)));
						// type is given as the null-column hack for insert; cv always holds values
						// here.
						db.insert("activity", "type", cv);
						cv.clear();
						
						final String currentAccount = String.valueOf(set.getInt(9));						
						// Column 2 of the account row is read as the balance to reduce.
						set_temp1 = db.rawQuery("SELECT * FROM account WHERE _id ='" + currentAccount + "'", null);
				    	set_temp1.moveToFirst();
				    	
				    	float a_bal = set_temp1.getFloat(2);
				    	set_temp1.close();
				    	// For example, a balance of 100.0 and a bill of 12.50 store 87.5 as the
				    	// new balance text.
				    	a_bal -= Float.valueOf(String.valueOf(res_f));
				    	
				    	String sql = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + currentAccount +"'";
				    	db.execSQL(sql);
				    	// set.getInt(0) is read before DeleteBill calls FillBills, which closes
				    	// and replaces set.
				    	DeleteBill( set.getInt(0));
						ShowToast(String.valueOf(getResources().getString(R.string.bills_src_transactionAdded)));
		    	}
		    	// Edit does the same as a short tap. This is a plain if, so item 0 also checks it
		    	// and the else-if below, and matches neither.
		    	if(item==1){
		    		 GlobalVars.key = set.getInt(0);
				        GlobalVars.status = 2;		
				        Intent myIntent = new Intent(Bills.this, AddBill.class);
						Bills.this.startActivity(myIntent);		    		
		    	}
		    	else if(item==2){
		    		
		    			// Delete goes through a confirmation dialog rather than deleting at once.
		    			DeleteBillPrep();
		    	}
		    }
		       
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void ShowToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Deletes the activity row by _id and reloads the list, which replaces set.
	 */
	public void DeleteBill(int id){
		String sql = "DELETE FROM activity WHERE _id = '" + String.valueOf(id) + "'";
		db.execSQL(sql);
		FillBills();
	}
	
	public void DeleteBillPrep(){
		
		// The id is taken now, because set may be moved or replaced before the user confirms.
		final int id_c = set.getInt(0);		
	    
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(String.valueOf(getResources().getString(R.string.bills_src_deleteConfirm)))
    	       .setCancelable(false)
    	       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   DeleteBill(id_c);						 
    	           }
    	       })
    	       .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * Reloads every type 4 row, oldest date first, into set and into the list, one row map per
	 * cursor row in the same order.
	 */
	public void FillBills(){
		List < Map < String, String >> groupData = new ArrayList < Map < String, String >> ();
		
		String query = "SELECT * FROM activity WHERE type = '" + String.valueOf(4) + "' ORDER by date ASC"; 
	    // The previous cursor is closed before it is replaced; it is null on the first call.
	    if (set != null)
	    	set.close();
	    set = db.rawQuery(query, null); 	  	
	     		    set.moveToFirst();
	     		    
		    while (! set.isAfterLast()) {				
		      Map < String, String > curGroupMap = new HashMap < String, String > ();
		      groupData.add(curGroupMap);
		      
		     float amount = set.getFloat(3);
			 int categoryId = set.getInt(2);	
			  
		    Formatter f = new Formatter();
		    // Two decimals in the default locale, so the decimal sign may be a comma here, unlike
		    // the pay action.
		    curGroupMap.put(AMOUNT, String.valueOf(f.format("%.2f", amount).toString()));
		     
		    // One category lookup per bill; column 2 of the category row is the text shown.
		    String str = "SELECT * FROM category WHERE _id = '" + String.valueOf(categoryId) + "'";
			Cursor set1 = db.rawQuery(str, null); 			
			set1.moveToFirst();			
		    String cat = set1.getString(2);	
		    set1.close();
		    curGroupMap.put(CATEGORY, cat);
		    
		   
		    Date t_d = new Date();
		    t_d.setTime(set.getLong(4));
		    // Date months count from zero, so one is added; a bill dated on the fifth of the third
		    // month shows "5.3." followed by getYear.
		    curGroupMap.put(DAY, String.valueOf(t_d.getDate() + "." + (t_d.getMonth() + 1) + "." + t_d.getYear()));
		    set.moveToNext();
		    }
		         
		    // The key array and the view-id array pair up by position: AMOUNT to text1, CATEGORY
		    // to text2 and DAY to textdate.
		    ListAdapter adapter = new SimpleAdapter(
		      this,
		      groupData,
		      R.layout.bills_list_item,		
		      new String[] {
		        AMOUNT,			
		        CATEGORY,
                DAY
		      },
		      new int[] {
		        R.id.text1,			
		        R.id.text2,
		        R.id.textdate
		      }
		    );		
		    ll_bill.setAdapter(adapter);	       
	}
	public void onAddButtonClick(View v) {
		// Status 1 with no key set, unlike the edit paths, which set key and status 2 before
		// starting AddBill.
		GlobalVars.status = 1;
		Intent myIntent = new Intent(this, AddBill.class);
		startActivity(myIntent); 
	}	
	
}
