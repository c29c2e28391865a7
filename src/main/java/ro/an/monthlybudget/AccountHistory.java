/*
 * Shows the transaction history of the account whose id is in GlobalVars.account_key. Four toggles
 * filter the list to all rows except type 4, or to income, expense or transfer rows only. Each
 * fill method queries the activity table into the shared cursor set, builds one map per row and
 * binds the maps to the list, so list positions match cursor positions. A tap, or the Edit choice
 * of a long press, stores the row id in GlobalVars.key with status 2 and opens AddTransaction;
 * onResume then refills the list with the unfiltered view. Delete asks for confirmation, reverses
 * the row's effect on account balances, removes the row and reloads the list.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the database open from onCreate to onDestroy. Every handler reads or replaces set, so the
 * cursor and the list it backs must always be refilled together.
 */
public class AccountHistory extends Activity{
	/**
	 * Map keys that tie each row's values to the list item's views in the SimpleAdapter built by
	 * every fill method.
	 */
	private static final String AMOUNT = "AMOUNT";
	private static final String CATEGORY = "CATEGORY";
	private static final String DAY = "DAY";
	private static final String TYPE = "TYPE";
	private static final String MONTH = "MONTH";
	/**
	 * Opened writable in onCreate and closed in onDestroy; all queries and balance updates go
	 * through this one handle.
	 */
	SQLiteDatabase db;
	Date t_d;
	/**
	 * set holds the rows currently shown, in list order, and each fill method closes and replaces
	 * it. set_temp is a scratch cursor for the account lookups in DeleteTransaction.
	 */
	Cursor set,set_temp;
	ListView ll;
	int gYear, gMonth;
	/**
	 * Banner added to the adLayout container in onCreate and destroyed in onDestroy.
	 */
	AdView adView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		setContentView(R.layout.accounttransactions);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);
	
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	
		// The handle is kept for the whole life of the activity rather than opened per query.
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db = db_help.getWritableDatabase();
		t_d = new Date();
		ll = (ListView) findViewById(R.id.listTransactions);
		// A long press opens the Edit/Delete menu; returning true consumes it, so no plain click
		// follows.
		ll.setLongClickable(true);
		ll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		   public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
		     long id) {
		    transactionLongClick(position);
		    return true;
		   }
		  });
		  
		ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {		 
		 public void onItemClick( AdapterView<?> parent, View view, int position,long id) { 	
		// Positions match the cursor because each fill method adds one map per cursor row in the
		// same order. Column 0 is the row id, which AddTransaction reads from GlobalVars.key
		// together with status 2.
		set.moveToPosition(position);			
		GlobalVars.key = set.getInt(0);	
		GlobalVars.status = 2; // Edit							
		Intent myIntent = new Intent(AccountHistory.this, AddTransaction.class);		
		AccountHistory.this.startActivity(myIntent);			
		 	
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
			// Releases the database opened in onCreate; no query may run after this.
			db.close();
		
		    super.onDestroy();
		}
		
		 /**
		  * The four toggles act as one choice: each handler checks its own button, clears the
		  * other three, then refills the list with its filter. v is not read, so DeleteTransaction
		  * can call this with null.
		  */
		 public void onToggle1Click(View v) {
		    	ToggleButton b1 = (ToggleButton)findViewById(R.id.tog1);
		    	ToggleButton b2 = (ToggleButton)findViewById(R.id.tog2);
		    	ToggleButton b3 = (ToggleButton)findViewById(R.id.tog3);
		    	ToggleButton b4 = (ToggleButton)findViewById(R.id.tog4);
		    	
		    	b1.setChecked(true);
				b2.setChecked(false);
				b3.setChecked(false);
				b4.setChecked(false);
				FillTransactions();
		    }
		    /**
		     * Shows only income rows, those of type 2.
		     */
		    public void onToggle2Click(View v) {
		    	ToggleButton b1 = (ToggleButton)findViewById(R.id.tog1);
		    	ToggleButton b2 = (ToggleButton)findViewById(R.id.tog2);
		    	ToggleButton b3 = (ToggleButton)findViewById(R.id.tog3);
		    	ToggleButton b4 = (ToggleButton)findViewById(R.id.tog4);
		    	
		    	b1.setChecked(false);
				b2.setChecked(true);
				b3.setChecked(false);
				b4.setChecked(false);
				FillTransactionsIncome();
		    }
		    /**
		     * Shows only expense rows, those of type 1.
		     */
		    public void onToggle3Click(View v) {
		    	ToggleButton b1 = (ToggleButton)findViewById(R.id.tog1);
		    	ToggleButton b2 = (ToggleButton)findViewById(R.id.tog2);
		    	ToggleButton b3 = (ToggleButton)findViewById(R.id.tog3);
		    	ToggleButton b4 = (ToggleButton)findViewById(R.id.tog4);
		    	
		    	b1.setChecked(false);
				b2.setChecked(false);
				b3.setChecked(true);
				b4.setChecked(false);
				FillTransactionsExpense();
		    }
		    /**
		     * Shows only transfer rows, those of type 3.
		     */
		    public void onToggle4Click(View v) {
		    	ToggleButton b1 = (ToggleButton)findViewById(R.id.tog1);
		    	ToggleButton b2 = (ToggleButton)findViewById(R.id.tog2);
		    	ToggleButton b3 = (ToggleButton)findViewById(R.id.tog3);
		    	ToggleButton b4 = (ToggleButton)findViewById(R.id.tog4);
		    	
		    	b1.setChecked(false);
				b2.setChecked(false);
				b3.setChecked(false);
				b4.setChecked(true);
				FillTransactionsTransfer();
		    }
		/**
		 * Runs on first show and again on return from AddTransaction, so edits appear in the list.
		 * It always resets the view to the first toggle, dropping any filter chosen before.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			ToggleButton b1 = (ToggleButton)findViewById(R.id.tog1);
	    	ToggleButton b2 = (ToggleButton)findViewById(R.id.tog2);
	    	ToggleButton b3 = (ToggleButton)findViewById(R.id.tog3);
	    	ToggleButton b4 = (ToggleButton)findViewById(R.id.tog4);
	    	
	    	b1.setChecked(true);
			b2.setChecked(false);
			b3.setChecked(false);
			b4.setChecked(false);
			
		    FillTransactions();
		}
		
		
		/**
		 * index is a list position; the cursor is moved there so that Edit reads that row's id.
		 * Item 0 edits exactly as a plain tap does, and item 1 goes through the confirmation in
		 * deleteTransactionPrep.
		 */
		public void transactionLongClick(int index){

			set.moveToPosition(index);

			final CharSequence[] items = { String.valueOf(getResources().getString(R.string.common_edit)), String.valueOf(getResources().getString(R.string.common_delete)) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(String.valueOf(getResources().getString(R.string.common_chooseAction)));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    
			    	//Edit
			    	if (item ==0){		
			    		// Read when the choice is made, from the row set points at at that moment.
			    		GlobalVars.key = set.getInt(0);	
			    		GlobalVars.status = 2; // Edit							
						Intent myIntent = new Intent(AccountHistory.this, AddTransaction.class);		
						AccountHistory.this.startActivity(myIntent);		
			    	}
			    	//Delete
			    	else if(item ==1 ){		    		
			    		// Passes the position on; deleteTransactionPrep turns it into a row id
			    		// before confirming.
			    		deleteTransactionPrep(index);
	
			    	}
			    }
			});
			
			AlertDialog alert = builder.create();			
			alert.show();
			
		}
			
		/**
		 * id is an activity row id, not a list position.
		 */
		public void DeleteTransaction(int id){
			float a_bal;
			String s;
			// Reverses the balance effect of activity row id, then deletes it. The row is read by its
			// id, since a refill (on a resume) while the confirmation was open moves the list's
			// cursor. Column 9 holds the source account id and column 3 the amount, stored as text.
			set.close();
			set = db.rawQuery("SELECT * FROM activity WHERE _id = ?", new String[] { String.valueOf(id) });
			set.moveToFirst();
			set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(9))+ "'", null);
			set_temp.moveToFirst();
			// Column 2 of the account row is its balance.
			a_bal = set_temp.getFloat(2);
			set_temp.close();
			
			// Restore accounts balances if transaction will be deleted
			
			// Expense
			if(set.getInt(1) == 1){
				// An expense took the amount out of the source account, so deleting it adds the
				// amount back. A balance of 100 with an amount of 25.5 becomes 125.5.
				a_bal = a_bal + Float.valueOf(set.getString(3));			
			}
			// Income
			else if(set.getInt(1) == 2){
				// Income had been added to the account, so deleting it takes the amount back out.
				a_bal = a_bal - Float.valueOf(set.getString(3));			
			}
			// Transfer
			else{
				// Any other type is handled as a transfer: the source gets the amount back and the
				// destination in column 10 loses it. Moving 30 from a balance of 70 to one of 130
				// leaves both accounts at 100 after the delete.
				a_bal = a_bal + Float.valueOf(set.getString(3));
							
				set_temp = db.rawQuery("SELECT * FROM account WHERE _id ='" + String.valueOf(set.getInt(10))+ "'", null);
				set_temp.moveToFirst();
				float a2_bal = set_temp.getFloat(2);				
				set_temp.close();
				a2_bal = a2_bal - Float.valueOf(set.getString(3));
				// The new balance is written as the text of the float.
				s="UPDATE account SET balance = '" + String.valueOf(a2_bal) + "' WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
				db.execSQL(s);				
			}
			// The source balance, read before any update, is written after the destination's.
			s="UPDATE account SET balance = '" + String.valueOf(a_bal) + "' WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
			db.execSQL(s);
			
			// The row is removed only after both balances are updated, since the updates read its
			// columns through set.
			s="DELETE FROM activity WHERE _id = '" + String.valueOf(id) + "'";
			db.execSQL(s);
			// This reloads the unfiltered list and checks its toggle, as a resume does. It also
			// replaces set, so positions taken from the old list are no longer valid.
			onToggle1Click(null);
		
		}
		
		/**
		 * Reads the row id from the list position now, into id_c, so Yes deletes that row even if
		 * set is moved or replaced before it is pressed.
		 */
		public void deleteTransactionPrep(int index){
			set.moveToPosition(index);
			
			final int id_c = set.getInt(0);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through Yes or Cancel.
			builder.setMessage(String.valueOf(getResources().getString(R.string.accountHistory_src_deleteConfirm)))
			       .setCancelable(false)
			       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
			           // id here identifies the clicked button, not a row; the row comes from
			           // id_c.
			           public void onClick(DialogInterface dialog, int id) {
			                DeleteTransaction(id_c);
			           }  
			       
			       })
			       .setNegativeButton(String.valueOf(getResources().getString(R.string.common_cancel)), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			
			AlertDialog alert = builder.create(); // Create AlertDialog from
			// the Builder
			alert.show(); // Display the AlertDialog

			
			
		}
	
	/**
	 * Builds the unfiltered list: one map per activity row of the account, in cursor order, then
	 * bound to the ListView.
	 */
	public void FillTransactions(){
		Cursor set1,set2;
				List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
			
				// Matches either side of the account, so a transfer into the account is listed as
				// well as one out of it. Rows of type 4 are left out, and the newest dates come
				// first.
				String ss="SELECT * FROM activity WHERE ( account_id = '" + String.valueOf(GlobalVars.account_key)  + "'OR account_to_id = '" + String.valueOf(GlobalVars.account_key)  
				+ "' ) AND type <> '"  + String.valueOf(4) 
				+ "'"
				+ " ORDER by date DESC";
				// The old cursor is closed before it is replaced; it is null only on the first
				// fill.
				if (set != null)
					set.close();
				set = db.rawQuery(ss, null);		
				set.moveToFirst();
				// With no rows the loop below is skipped and an empty adapter is set, which clears
				// the old list.
				if(set.getCount()== 0){
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.accountHistory_src_noTransactions)), Toast.LENGTH_SHORT).show();
				}
		    while(!set.isAfterLast()){
		    	Map<String, String> curGroupMap = new HashMap<String, String>();
		    	groupData.add(curGroupMap);
		    	// Column 3 is read as a float and shown with two decimals, so 12.5 becomes 12.50.
		    	// A new Formatter uses the default locale, so the separator may be a comma.
		    	float s=set.getFloat(3);
		    	int c=set.getInt(2);
		    	Formatter formatter = new Formatter();
		    	curGroupMap.put(AMOUNT, String.valueOf(formatter.format("%.2f", s).toString()));	
		    	//Category Name depending on the transaction type
		    	
					if(set.getInt(1) !=3){
						// Non-transfers show the name in column 2 of their category row, found by
						// the id in activity column 2.
						String ss1="SELECT * FROM category WHERE _id = '" + String.valueOf(c) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						curGroupMap.put(CATEGORY, set1.getString(2));
						set1.close();
					}else{
						// Transfers show the source and destination account names from column 1,
						// joined as "Cash > Bank".
						String ss1="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						String ss2="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
						set2 = db.rawQuery(ss2, null);	
						set2.moveToFirst();
						curGroupMap.put(CATEGORY, String.valueOf(set1.getString(1) + " > " + set2.getString(1)));
						set1.close();
						set2.close();
					}
				String sq = "";
				// Types other than 1, 2 or 3 get an empty label.
				if(set.getInt(1)==1)
					sq = String.valueOf(getResources().getString(R.string.common_expense));
				else if(set.getInt(1)==2)
					sq = String.valueOf(getResources().getString(R.string.common_income));
				else if(set.getInt(1)==3)
					sq = String.valueOf(getResources().getString(R.string.common_transfer));		
	
				curGroupMap.put(TYPE, sq);	
			
				
		    	// Column 6 is shown as the day. Column 7 is an index into
		    	// GlobalVars.month_short_list, padded with two spaces on each side.
		    	curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
		    	curGroupMap.put(MONTH, "  " + String.valueOf(GlobalVars.month_short_list[set.getInt(7)]) + "  ");
		    	
		    	set.moveToNext();
		    }
		   
			
			// Keys and view ids pair by position: amount to text1, category to text2, day to
			// textdate, month to textmonth and type to text3.
			SimpleAdapter adapter = new SimpleAdapter(this, groupData,
            R.layout.transactions_list_item, 
            new String[] {AMOUNT,CATEGORY,DAY,MONTH,TYPE }, 
            new int[] {R.id.text1, R.id.text2 ,R.id.textdate , R.id.textmonth, R.id.text3});
			
			
			
			// Replacing the adapter drops the rows of the previous fill.
			ll.setAdapter(adapter);
			
		}
	
	/**
	 * Same steps as FillTransactions, but keeps only rows whose type matches 2.
	 */
	public void FillTransactionsIncome(){
		
		Cursor set1,set2;
				List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
			
				// Either side of the account matches, as in FillTransactions.
				String ss="SELECT * FROM activity WHERE ( account_id = '" + String.valueOf(GlobalVars.account_key)  + "'OR account_to_id = '" + String.valueOf(GlobalVars.account_key)  
				+ "' ) AND type = '"  + String.valueOf(2) 
				+ "'"
				+ " ORDER by date DESC";
				if (set != null)
					set.close();
				set = db.rawQuery(ss, null);		
				set.moveToFirst();
				// An empty result shows the same notice and leaves an empty list.
				if(set.getCount()== 0){
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.accountHistory_src_noTransactions)), Toast.LENGTH_SHORT).show();
				}
		    while(!set.isAfterLast()){
		    	Map<String, String> curGroupMap = new HashMap<String, String>();
		    	groupData.add(curGroupMap);
		    	float s=set.getFloat(3);
		    	int c=set.getInt(2);
		    	Formatter formatter = new Formatter();
		    	curGroupMap.put(AMOUNT, String.valueOf(formatter.format("%.2f", s).toString()));	
		    	//Category Name depending on the transaction type
		    	
					if(set.getInt(1) !=3){
						String ss1="SELECT * FROM category WHERE _id = '" + String.valueOf(c) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						curGroupMap.put(CATEGORY, set1.getString(2));
						set1.close();
					}else{
						String ss1="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						String ss2="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
						set2 = db.rawQuery(ss2, null);	
						set2.moveToFirst();
						curGroupMap.put(CATEGORY, String.valueOf(set1.getString(1) + " > " + set2.getString(1)));
						set1.close();
						set2.close();
					}
				String sq = "";
				if(set.getInt(1)==1)
					sq = String.valueOf(getResources().getString(R.string.common_expense));
				else if(set.getInt(1)==2)
					sq = String.valueOf(getResources().getString(R.string.common_income));
				else if(set.getInt(1)==3)
					sq = String.valueOf(getResources().getString(R.string.common_transfer));		
	
				curGroupMap.put(TYPE, sq);	
			
				
		    	curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
		    	curGroupMap.put(MONTH, "  " + String.valueOf(GlobalVars.month_short_list[set.getInt(7)]) + "  ");
		    	
		    	set.moveToNext();
		    }
		   
			
			// Same key-to-view pairing as in FillTransactions.
			SimpleAdapter adapter = new SimpleAdapter(this, groupData,
            R.layout.transactions_list_item, 
            new String[] {AMOUNT,CATEGORY,DAY,MONTH,TYPE }, 
            new int[] {R.id.text1, R.id.text2 ,R.id.textdate , R.id.textmonth, R.id.text3});
			
			
			
			ll.setAdapter(adapter);
			
		}
		
	/**
	 * Same steps as FillTransactions, but keeps only rows whose type matches 1.
	 */
	public void FillTransactionsExpense(){
				
		Cursor set1,set2;
				List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
			
				String ss="SELECT * FROM activity WHERE ( account_id = '" + String.valueOf(GlobalVars.account_key)  + "'OR account_to_id = '" + String.valueOf(GlobalVars.account_key) 
				+ "' ) AND type = '"  + String.valueOf(1) 
				+ "'"
				+ " ORDER by date DESC";
				// Closing here keeps set and the shown list in step, which clicks and deletes rely
				// on.
				if (set != null)
					set.close();
				set = db.rawQuery(ss, null);		
				set.moveToFirst();
				if(set.getCount()== 0){
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.accountHistory_src_noTransactions)), Toast.LENGTH_SHORT).show();
				}
		    while(!set.isAfterLast()){
		    	Map<String, String> curGroupMap = new HashMap<String, String>();
		    	groupData.add(curGroupMap);
		    	float s=set.getFloat(3);
		    	int c=set.getInt(2);
		    	Formatter formatter = new Formatter();
		    	curGroupMap.put(AMOUNT, String.valueOf(formatter.format("%.2f", s).toString()));	
		    	//Category Name depending on the transaction type
		    	
					if(set.getInt(1) !=3){
						String ss1="SELECT * FROM category WHERE _id = '" + String.valueOf(c) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						curGroupMap.put(CATEGORY, set1.getString(2));
						set1.close();
					}else{
						String ss1="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						String ss2="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
						set2 = db.rawQuery(ss2, null);	
						set2.moveToFirst();
						curGroupMap.put(CATEGORY, String.valueOf(set1.getString(1) + " > " + set2.getString(1)));
						set1.close();
						set2.close();
					}
				String sq = "";
				if(set.getInt(1)==1)
					sq = String.valueOf(getResources().getString(R.string.common_expense));
				else if(set.getInt(1)==2)
					sq = String.valueOf(getResources().getString(R.string.common_income));
				else if(set.getInt(1)==3)
					sq = String.valueOf(getResources().getString(R.string.common_transfer));		
	
				curGroupMap.put(TYPE, sq);	
			
				
		    	curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
		    	curGroupMap.put(MONTH, "  " + String.valueOf(GlobalVars.month_short_list[set.getInt(7)]) + "  ");
		    	
		    	set.moveToNext();
		    }
		   
			
			// Same key-to-view pairing as in FillTransactions.
			SimpleAdapter adapter = new SimpleAdapter(this, groupData,
            R.layout.transactions_list_item, 
            new String[] {AMOUNT,CATEGORY,DAY,MONTH,TYPE }, 
            new int[] {R.id.text1, R.id.text2 ,R.id.textdate , R.id.textmonth, R.id.text3});
			
			
			
			ll.setAdapter(adapter);
			
		}
	
	/**
	 * Same steps as FillTransactions, but keeps only rows whose type matches 3.
	 */
	public void FillTransactionsTransfer(){
		
		Cursor set1,set2;
				List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
			
				// A transfer appears whether this account is its source or its destination.
				String ss="SELECT * FROM activity WHERE ( account_id = '" + String.valueOf(GlobalVars.account_key)  + "'OR account_to_id = '" + String.valueOf(GlobalVars.account_key) 
				+ "' ) AND type = '"  + String.valueOf(3) 
				+ "'"
				+ " ORDER by date DESC";
				if (set != null)
					set.close();
				set = db.rawQuery(ss, null);		
				set.moveToFirst();
				if(set.getCount()== 0){
					Toast.makeText(this, String.valueOf(getResources().getString(R.string.accountHistory_src_noTransactions)), Toast.LENGTH_SHORT).show();
				}
		    while(!set.isAfterLast()){
		    	Map<String, String> curGroupMap = new HashMap<String, String>();
		    	groupData.add(curGroupMap);
		    	float s=set.getFloat(3);
		    	int c=set.getInt(2);
		    	Formatter formatter = new Formatter();
		    	curGroupMap.put(AMOUNT, String.valueOf(formatter.format("%.2f", s).toString()));	
		    	//Category Name depending on the transaction type
		    	
					if(set.getInt(1) !=3){
						String ss1="SELECT * FROM category WHERE _id = '" + String.valueOf(c) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						curGroupMap.put(CATEGORY, set1.getString(2));
						set1.close();
					}else{
						String ss1="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(9)) + "'";
						set1 = db.rawQuery(ss1, null);	
						set1.moveToFirst();
						String ss2="SELECT * FROM account WHERE _id = '" + String.valueOf(set.getInt(10)) + "'";
						set2 = db.rawQuery(ss2, null);	
						set2.moveToFirst();
						// The label reads source first, so it looks the same from either account.
						curGroupMap.put(CATEGORY, String.valueOf(set1.getString(1) + " > " + set2.getString(1)));
						set1.close();
						set2.close();
					}
				String sq = "";
				if(set.getInt(1)==1)
					sq = String.valueOf(getResources().getString(R.string.common_expense));
				else if(set.getInt(1)==2)
					sq = String.valueOf(getResources().getString(R.string.common_income));
				else if(set.getInt(1)==3)
					sq = String.valueOf(getResources().getString(R.string.common_transfer));		
	
				curGroupMap.put(TYPE, sq);	
			
				
		    	curGroupMap.put(DAY, String.valueOf(set.getInt(6)));
		    	curGroupMap.put(MONTH, "  " + String.valueOf(GlobalVars.month_short_list[set.getInt(7)]) + "  ");
		    	
		    	set.moveToNext();
		    }
		   
			
			// Same key-to-view pairing as in FillTransactions.
			SimpleAdapter adapter = new SimpleAdapter(this, groupData,
            R.layout.transactions_list_item, 
            new String[] {AMOUNT,CATEGORY,DAY,MONTH,TYPE }, 
            new int[] {R.id.text1, R.id.text2 ,R.id.textdate , R.id.textmonth, R.id.text3});
			
			
			
			ll.setAdapter(adapter);
			
		}
		
}
