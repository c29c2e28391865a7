/*
 * Lists the categories of one type and lets the user add, edit or delete them. The two toggle
 * handlers act as a radio pair: they set GlobalVars.cat_type to 1 or 2 and call FillCategories,
 * which keeps the query cursor open in set2 so a list position maps to a category _id. Edit puts
 * that _id in GlobalVars.key with status 2, and add sets status 1, before starting AddCategory.
 * Delete first checks the activity table and offers confirmation only when no transaction uses the
 * category.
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
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Categories extends Activity {
	
	 ListView ll; 
	 /**
	  * Short-lived cursor for the usage check in deleteCategoryPrep.
	  */
	 Cursor set1;
	 /**
	  * Cursor behind the visible list, read by position when editing or deleting.
	  */
	 Cursor set2;
	 SQLiteDatabase db;
	 AdView adView;
	 private static final String NAME = "NAME";	 

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories);
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		GlobalVars.DatabaseHelper db_help = new GlobalVars.DatabaseHelper(getBaseContext());
		db =  db_help.getWritableDatabase();
		ll = (ListView) findViewById(R.id.listCategories);
	     ll.setLongClickable(true);
	     ll.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
	         public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) { 
	        	 categoryLongClick(position);
	            return true; 
	         }
	       });
	     ll.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	         public void onItemClick(AdapterView<?> adapter, View v, int position, long id) { 
	        	 editCategory(position); 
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
    
	/**
	 * Both toggles are set explicitly, so tapping the checked one keeps it checked and one type
	 * stays selected. The view argument is unused, which lets onResume pass null.
	 */
	public void onToggle1Click(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		b1.setChecked(true);
		b2.setChecked(false);
		GlobalVars.cat_type = 1;
		FillCategories();
	}
	
	public void onToggle2Click(View v) {
		ToggleButton b1 = (ToggleButton) findViewById(R.id.tog1);
		ToggleButton b2 = (ToggleButton) findViewById(R.id.tog2);
		b1.setChecked(false);
		b2.setChecked(true);
		GlobalVars.cat_type = 2;
		FillCategories();
	}
	
	public void categoryLongClick(final int index) {
		final CharSequence[] items = { 
				String.valueOf(getResources().getString(R.string.common_edit)), 
				String.valueOf(getResources().getString(R.string.common_delete))};		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.valueOf(getResources().getString(R.string.common_chooseAction)));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if (item == 0) {
		    		editCategory(index);
		    	} else if (item == 1) {
		    		deleteCategoryPrep(index);
		    	}		    			    	
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Refills with the current cat_type, so the list keeps showing the same type after a delete.
	 */
	public void DeleteCategory(int id) {
	 	String s = "DELETE FROM category WHERE _id = '" + String.valueOf(id) + "'";
	 	db.execSQL(s);
	 	FillCategories();
	}
	
	/**
	 * Depends on set2 matching the list; AddCategory gets the target through GlobalVars.key and
	 * status 2 (edit).
	 */
	public void editCategory(int index) {
		set2.moveToPosition(index);
		GlobalVars.key = set2.getInt(0);
		GlobalVars.status = 2;
		Intent myIntent = new Intent(Categories.this, AddCategory.class);
		startActivity(myIntent);
	}
	
	/**
	 * A category is deletable only when no activity row points to it. For example, if category 7
	 * is used by a single transaction, an OK-only notice is shown in place of the confirmation.
	 */
	public void deleteCategoryPrep(int index) {
		set2.moveToPosition(index);
		final Integer id_c = set2.getInt(0);		
		set1 = db.rawQuery("SELECT * FROM activity WHERE category_id ='" + id_c + "'", null);
		set1.moveToFirst();
		if (set1.isAfterLast()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.valueOf(getResources().getString(R.string.categories_src_deleteConfirm)))
			       .setCancelable(false)
			       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog, int id) {
			                // Uses the _id captured before the dialog, not the list position.
			                DeleteCategory(id_c);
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
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String s = String.valueOf(getResources().getString(R.string.categories_src_unableDelete));
			builder.setMessage(s)
			       .setCancelable(false)
			       .setPositiveButton(String.valueOf(getResources().getString(R.string.common_ok)), new DialogInterface.OnClickListener() {
			           @Override
					public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		// Safe to close here because the dialogs use only the captured id_c.
		set1.close();
	}
	
	
	/**
	 * Status 1 marks add mode for AddCategory; GlobalVars.key is left as it was.
	 */
	public void onAddButtonClick(View v) {
		GlobalVars.status = 1;
		Intent myIntent = new Intent(Categories.this, AddCategory.class);
        startActivity(myIntent);	
	}
	
	/**
	 * Rebuilds the list from category rows of the selected type, showing the name in column 2.
	 */
	public void FillCategories() {
		String ss;
		if (GlobalVars.cat_type == 1) {
			ss = "SELECT * FROM category WHERE type = '1' ORDER BY type";
		} else {
	   		ss = "SELECT * FROM category WHERE type = '2' ORDER BY type";
		}
		if (set2 != null)
			set2.close();
		set2 = db.rawQuery(ss,null);
		set2.moveToFirst();
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		while(!set2.isAfterLast()) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
	        groupData.add(curGroupMap);	        
	        curGroupMap.put(NAME, set2.getString(2));        
	        set2.moveToNext();    
		}	
	    ListAdapter adapter = new SimpleAdapter(this, groupData, R.layout.category_list_item,
	     	     new String[] {NAME},
	     	     new int[] { R.id.text1 });
	    ll.setAdapter(adapter);	    
	}
	
    @Override
	protected void onResume() { 
		super.onResume();
		// Every resume resets to type 1, even after viewing type 2 before opening AddCategory.
		onToggle1Click(null);
	}
}
