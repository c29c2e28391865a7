/*
 * Shows a four-digit PIN keypad in front of the Total screen. Digit buttons fill four text fields
 * in order, tracked by state, and the clear button empties them. The enter button joins the digits
 * into a fixed spaced format and compares it with the preference named password. A match, or a
 * stored value shorter than seven characters, starts Total and sets GlobalVars.passwordValidator
 * to 54; when this activity next resumes with that value, it sets 17 and finishes itself.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Password extends Activity {
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView field1;	
	TextView field2;
	TextView field3;
	TextView field4;
	/**
	 * Number of the next field to fill, 1 to 4; extra digit presses keep raising it past 5 and
	 * write nothing.
	 */
	int state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password);
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		editor = prefs.edit();

		field1 = (TextView) findViewById(R.id.field1);
		field2 = (TextView) findViewById(R.id.field2);
		field3 = (TextView) findViewById(R.id.field3);
		field4 = (TextView) findViewById(R.id.field4);

		state = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Fields and state are reset on every resume, so a PIN typed earlier is not shown again.
		field1.setText("");
		field2.setText("");
		field3.setText("");
		field4.setText("");
		state = 1;
		Intent myIntent;
		
		//daca trebuie sa iesim din aplicatie
		if (GlobalVars.passwordValidator == 54 ) {
			GlobalVars.passwordValidator = 17;
			finish();
		//daca nu exista parola
		} else if (prefs.getString("password", "").length() < 7) {
			GlobalVars.passwordValidator = 54;
			myIntent = new Intent(this, Total.class);			
			startActivity(myIntent);
		}
	}
	
	
	public void onEnterClick(View v) {
		// state above 4 means all four fields hold a digit, since only clear or a resume lowers it
		// again.
		if (state > 4) {
			// For digits 1, 2, 3, 4 this builds " 1  -  2  -  3  -  4 ", 21 characters, so the
			// stored value must use exactly this spacing; the comparison ignores case.
			String pass = " " +field1.getText().toString() + "  -  " + field2.getText().toString() 
					+ "  -  " + field3.getText().toString() + "  -  " + field4.getText().toString() + " ";
			String pass_stored = prefs.getString("password", "");
			if (String.valueOf(pass_stored).equalsIgnoreCase(String.valueOf(pass))){
				GlobalVars.passwordValidator = 54;
				Intent myIntent = new Intent(this, Total.class);			
				startActivity(myIntent);
			} else {
			Toast.makeText(this, String.valueOf(getResources().getString(R.string.password_src_wrong)),
					   Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(this, String.valueOf(getResources().getString(R.string.password_src_enter)),
					   Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Every digit handler writes its digit into the field chosen by state and then advances state;
	 * the ten handlers differ only in the digit, and once state is beyond 4 the digit is dropped.
	 */
	public void on1ButtonClick(View v) {
		String s = "1";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on2ButtonClick(View v) {
		String s = "2";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on3ButtonClick(View v) {
		String s = "3";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on4ButtonClick(View v) {
		String s = "4";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on5ButtonClick(View v) {
		String s = "5";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on6ButtonClick(View v) {
		String s = "6";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on7ButtonClick(View v) {
		String s = "7";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on8ButtonClick(View v) {
		String s = "8";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on9ButtonClick(View v) {
		String s = "9";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}
	public void on0ButtonClick(View v) {
		String s = "0";	
		if (state == 1) {
			field1.setText(s);
		} else if (state == 2) {
			field2.setText(s);
		} else if (state == 3) {
			field3.setText(s);
		} else if (state == 4) {
			field4.setText(s);
		}
		state++;		
	}	

	/**
	 * Resetting state to 1 sends the next digit back to the first field.
	 */
	public void onCButtonClick(View v) {		
		field1.setText("");
		field2.setText("");
		field3.setText("");
		field4.setText("");
		state = 1;		
	}	
}
