/*
 * Holds static state that the activities share, plus file helpers and the database schema.
 * Activities hand selections to each other through these fields: for example, BudgetHistory reads
 * month_c, year_c and budget_key, and Categories reads cat_type. They do not use intent extras.
 * DatabaseHelper creates the activity, account and category tables, and the other classes read
 * them by column index.
 */
package ro.an.monthlybudget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class GlobalVars {
	
	/**
	 * _id of the row to edit, set before an edit screen is opened.
	 */
	static int key  = -1;
	
	// 1 - add, 2 - edit
	static int status = -1;
	
	static int account_key = -1;
	
	static int budget_key = -1;
	
	static int cat_type = -1;
	
	static int chart_status = -1;
	
	static int month_c = -1;
	
	static int year_c = -1;
	
	static float inc_c = 0;
	
	static float exp_c = 0;
	
	static int passwordValidator = -1;	
	
	/**
	 * Indexed 0 to 11, like month_short_list.
	 */
	static String[] month_list =  { "January", "February", "March", "April", "May", "June", 
		    "July", "August", "September", "October", "November", "December" };
	
	static String[] month_short_list =  { "Jan", "Feb", "Mar", "Apr", "May", "Jun", 
		    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	
	/**
	 * Set in DatabaseHelper.onCreate when the tables are first created.
	 */
	static int isFirstLaunch = -1;
	
	static String period;
	
	static String inc_value;
	
	static String exp_value;
	
	/**
	 * Throws unless the file begins with the header of an SQLite database file, so that a restore
	 * copies no other file over the database.
	 */
	static void checkDatabase(File file) throws IOException {
		// readFully throws if the file is shorter than 16 bytes, so very short files are rejected
		// as well.
		byte[] header = new byte[16];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(header);
		} finally {
			in.close();
		}
		if (!new String(header, "US-ASCII").equals("SQLite format 3\0"))
			throw new IOException(file + " is not a database");
	}
	
	/**
	 * Copies a file over another, as backup and restore do; both files are closed even when the
	 * copy fails.
	 */
	static void copy(File from, File to) throws IOException {
		// FileOutputStream truncates the target first, and transferFrom copies src.size() bytes
		// starting at position 0.
		FileChannel src = new FileInputStream(from).getChannel();
		try {
			FileChannel dst = new FileOutputStream(to).getChannel();
			try {
				dst.transferFrom(src, 0, src.size());
			} finally {
				dst.close();
			}
		} finally {
			src.close();
		}
	}
	
	static class DatabaseHelper extends SQLiteOpenHelper {
	
		private static final String DATABASE_NAME = "MonthlyBudget";
	
		public DatabaseHelper(Context context) {
			// Version 21; opening the database with a different stored version runs onUpgrade.
			super(context, DATABASE_NAME, null, 21);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {	 
			// Column order matters because callers read by index: activity 1 type, 2 category_id,
			// 3 sum, 6 dayofmonth, 7 month, 9 account_id and 10 account_to_id.
			String ss = "CREATE TABLE activity (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, category_id INTEGER," + 
		    		" sum REAL, date INTEGER, description TEXT, dayofmonth INTEGER, month INTEGER, year INTEGER, account_id INTEGER, account_to_id INTEGER);";
			db.execSQL(ss);
			ss = "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, balance REAL, description TEXT, icon TEXT);";
			db.execSQL(ss);
			ss = "CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, use_default INTEGER, sum REAL," +
		    		" enable_budget INTEGER, budget REAL);";
		 	db.execSQL(ss);
		 	GlobalVars.isFirstLaunch = 34;
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DATABASE_NAME","Upgrading database, which will destroy all old\tdata");
			db.execSQL("DROP TABLE IF EXISTS activity");
			db.execSQL("DROP TABLE IF EXISTS account");
			db.execSQL("DROP TABLE IF EXISTS category");
			onCreate(db);
		}
	
	}
	
}
