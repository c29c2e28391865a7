/*
 * Lists the transactions of one category for the selected month and year, newest first, and lets
 * the user edit or delete them. Each resume rebuilds the list through FillTransactions, which
 * reads the filters from GlobalVars.month_c, year_c and budget_key, leaves out type 4 rows, and
 * keeps its cursor open in set so a list position is also a cursor position. A tap or the Edit
 * action moves set to that row, puts its _id in GlobalVars.key with status 2 and starts
 * AddTransaction. Delete asks for confirmation and then calls DeleteTransaction, which reverses
 * the row's effect on account balances, removes the row and refills the list.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BudgetHistory extends Activity {
	
	 ListView ll; 
	 /**
	  * Cursor behind the visible list; the click handlers move it to a list position, so it must
	  * be the cursor the current adapter was built from.
	  */
	 Cursor set;
	 Cursor set_temp;
	 SQLiteDatabase db;
	 Date t_d;
	 int gYear;
	 int gMonth;
	 AdView adView;
	 /**
	  * These keys link each row map to its text view through the SimpleAdapter in
	  * FillTransactions.
	  */
	 private static final String AMOUNT = "AMOUNT";
	 private static final String TYPE = "TYPE";	 
	 private static final String CATEGORY = "CATEGORY"; 	
	 private static final String DAY = "DAY";	
	 private static final String MONTH = "MONTH";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budgettransactions);
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		// Opens one writable connection for the activity's whole life; onDestroy closes it.
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db =  db_help.getWritableDatabase();
		t_d = new Date();	
		 ll = (ListView) findViewById(R.id.listTransactions);
	     ll.setLongClickable(true);
	     // Returning true consumes the long press, so the plain click handler below does not also
	     // run.
	     ll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
	         public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) { 
	        	transactionLongClick(position);
	            return true; 
	         }
	       });
	     ll.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	         public void onItemClick(AdapterView<?> adapter, View v, int position, long id) { 
	        	 // GlobalVars.key and status 2 (edit, per GlobalVars) are left in shared static
	        	 // state for AddTransaction, since the intent carries no extras.
	        	 set.moveToPosition(position);
	     		 GlobalVars.key = set.getInt(0);
	     		 GlobalVars.status = 2;
	        	 Intent myIntent = new Intent(BudgetHistory.this, AddTransaction.class);
	             startActivity(myIntent);
	         }
	       });
	     
		}
    
    public void onBackButtonClick(View v) {
    	finish();    	
    }
    
    @Override
    public void onDestroy() {
    	if (adView != null) {
    		adView.destroy();
    	}
    	db.close();
    	super.onDestroy();
    }

	@Override
	protected void onResume() { 
		super.onResume();
		// Refilling on every resume makes changes made in AddTransaction show up on return.
		FillTransactions();	
	}
	
	public void transactionLongClick(final int index) {
		// Positions set before the dialog opens, so the Edit branch reads the _id of the pressed
		// row.
		set.moveToPosition(index);
		final CharSequence[] items = { 
				String.valueOf(getResources().getString(R.string.common_edit)), 
				String.valueOf(getResources().getString(R.string.common_delete))};		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.common_chooseAction)));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if (item == 0) {
		    		GlobalVars.key = set.getInt(0);
		    		GlobalVars.status = 2;
		    		Intent myIntent = new Intent(BudgetHistory.this, AddTransaction.class);
		    		startActivity(myIntent);
		    	} else if (item == 1) {
		    		deleteTransactionPrep(index);
		    	}		    			    	
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Reverses the row's effect on balances, then deletes it. Indexes follow the activity schema:
	 * 1 type, 3 sum, 9 account_id, 10 account_to_id, and account column 2 is balance. An expense
	 * (type 1) of 25 on an account at 100 sets that account back to 125. An income (type 2) is
	 * subtracted. Any other type counts as a transfer: 30 moved from A (now 70) to B (now 130)
	 * gives A 100 and B 100.
	 */
	public void DeleteTransaction(int id) {
		float a_bal;
		// Reads the row by its id, since a refill (on a resume) while the confirmation was open
		// moves the list's cursor.
		set.close();
		set = db.rawQuery("SELECT * FROM activity WHERE _id = ?", new String[] { String.valueOf(id) });
		set.moveToFirst();
		set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(9)) + "'", null);
   	 	set_temp.moveToFirst();
   	 	a_bal = set_temp.getFloat(2);
   	 	set_temp.close();
   	 	if (set.getInt(1) == 1) {
   	 		a_bal = a_bal + Float.valueOf(set.getString(3));
   	 	} else if (set.getInt(1) == 2) {
   	 		a_bal = a_bal - Float.valueOf(set.getString(3));
   	 	} else {
	 		a_bal = a_bal + Float.valueOf(set.getString(3));
	 		set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(10)) + "'", null);
	   	 	set_temp.moveToFirst();
	   	 	float a2_bal = set_temp.getFloat(2);
	   	 	set_temp.close();
	   	 	a2_bal = a2_bal - Float.valueOf(set.getString(3));
	   	 	String s = "UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' " + "WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
	   	 	db.execSQL(s);
   	 	} 
   	 	// The source account (column 9) is written in every branch, including transfers.
   	 	String s = "UPDATE account SET balance = '" + String.valueOf(a_bal) + "' " + "WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
   	 	db.execSQL(s);
	 	// The row is removed only after the balances are updated.
	 	s = "DELETE FROM activity WHERE _id = '" + String.valueOf(id) + "'";
	 	db.execSQL(s);
	 	// Replaces the one-row cursor in set with the list query again, so later clicks map to
	 	// list positions.
	 	FillTransactions();
	}
	
	/**
	 * Reads the _id while set still matches the pressed row and captures it, so Yes deletes that
	 * row even if the list is refilled while the dialog is open.
	 */
	public void deleteTransactionPrep(int index) {
		set.moveToPosition(index);
		final int id_c = set.getInt(0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.valueOf(getResources().getString(R.string.budgetHistory_src_deleteConfirm)))
		       .setCancelable(false)
		       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		                DeleteTransaction(id_c);
		           }
		       })
		       .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Closes the old list cursor before replacing it, then builds one map per row for the adapter.
	 */
	public void FillTransactions() {
		Cursor set1;
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	    String ss = "SELECT * FROM activity WHERE month = '" + String.valueOf(GlobalVars.month_c) + "'" + 
	    			"AND year = '" + String.valueOf(GlobalVars.year_c) + "' " + "AND category_id = '" + String.valueOf(GlobalVars.budget_key) + 
	    			"'" + "AND type <> '" + String.valueOf(4) + "' " + "ORDER by date DESC";
		if (set != null)
			set.close();
		set = db.rawQuery(ss, null);
		set.moveToFirst();
		// With no rows the activity finishes with a notice; the loop then has nothing to read and
		// an empty adapter is set.
		if (set.getCount() == 0) {
			finish();
			Toast.makeText(BudgetHistory.this, String.valueOf(getResources().getString(R.string.budgetHistory_src_noTransactions)), Toast.LENGTH_SHORT).show();
		}
		while(!set.isAfterLast()) {
			int c;
			Map<String, String> curGroupMap = new HashMap<String, String>();
	        groupData.add(curGroupMap);	        
	        float s = set.getFloat(3);
	        c = set.getInt(2);
	        Formatter formatter = new Formatter();
	        // Formats the sum with two decimals in the default locale, for example 12.5 becomes
	        // "12.50".
	        curGroupMap.put(AMOUNT, String.valueOf(formatter.format("%.2f",s).toString()));
	        String cat;
	        // For expense and income rows the label is the category name (category column 2). For
	        // a transfer (type 3) it joins the source and destination account names (account
	        // column 1), as in "Cash > Bank".
	        if (set.getInt(1) != 3) {
				String ss1 = "SELECT * FROM category WHERE _id = '" + String.valueOf(c) + "'";
				set1 = db.rawQuery(ss1,null);
				set1.moveToFirst();
				cat = set1.getString(2);
				set1.close();
			} else {
				String ss1 = "SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
				set1 = db.rawQuery(ss1, null);
				set1.moveToFirst();
				String ss2 = "SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
				Cursor set2 = db.rawQuery(ss2, null);
				set2.moveToFirst();
				cat = set1.getString(1) + " > " + set2.getString(1);
				set1.close();
				set2.close();
			}
	        // Rows of a type other than 1, 2 or 3 get an empty type label.
	        String sq = "";
	        if (set.getInt(1) == 1){
	        	sq = String.valueOf(getResources().getString(R.string.common_expense));
	        }
	        else if (set.getInt(1) == 2){
	        	sq = String.valueOf(getResources().getString(R.string.common_income));
	        } else if (set.getInt(1) == 3) {
	        	sq = String.valueOf(getResources().getString(R.string.common_transfer));
	        }
	        curGroupMap.put(TYPE, sq);	        
	        curGroupMap.put(CATEGORY, cat);

	        curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
	        // Month column 7 indexes month_short_list, so it must be 0 to 11; 2 shows as "Mar".
	        // The spaces pad the label.
	        curGroupMap.put(MONTH, "  " + GlobalVars.month_short_list[set.getInt(7)] + "  ");
	        set.moveToNext();    
		}	
	    // The key array and the view id array pair by position, so AMOUNT fills text1 and TYPE
	    // fills text3.
	    ListAdapter adapter = new SimpleAdapter(this, groupData, R.layout.transactions_list_item,
	     	     new String[] {AMOUNT, CATEGORY, DAY, MONTH, TYPE },
	     	     new int[] { R.id.text1, R.id.text2, R.id.textdate, R.id.textmonth, R.id.text3 });
	    ll.setAdapter(adapter);
	    
	}
  
}
