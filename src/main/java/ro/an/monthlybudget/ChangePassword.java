/*
 * Collects a four-digit code from an on-screen keypad and saves it to the private "preferences"
 * store under "password", or stores an empty string there. state points to the next field to fill:
 * each digit handler writes its digit into field state and then advances. C and each resume clear
 * the fields and reset state to 1. Enter saves only once all four fields are filled, joining the
 * digits with separators, so 1, 2, 3, 4 is saved as " 1  -  2  -  3  -  4 ".
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ChangePassword extends Activity {
	
	TextView f1;
	TextView f2;
	TextView f3;
	TextView f4;
	/**
	 * Next field to fill, 1 to 4. Values of 5 or more mean all four are filled; more presses keep
	 * raising it without writing anything.
	 */
	int state;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.changepassword);
	    f1 = (TextView) findViewById(R.id.field1);
	    f2 = (TextView) findViewById(R.id.field2);
	    f3 = (TextView) findViewById(R.id.field3);
	    f4 = (TextView) findViewById(R.id.field4);
	    state = 1;
	    prefs = this.getSharedPreferences("preferences", MODE_PRIVATE);
	    editor = prefs.edit(); 
	}	
	
	public void onBackButtonClick(View v) {
    	finish();    	
    }
	
	@Override
	protected void onResume() { 
		// Clears the fields shown and starts again at the first one.
		super.onResume();
		f1.setText("");
	    f2.setText("");
	    f3.setText("");
	    f4.setText("");		
	    state = 1;
	}
	
	/**
	 * state above 4 means every field is filled, because each digit press fills exactly one field
	 * in order.
	 */
	public void onEnterClick(View v) {
		if (state > 4) {
			String pass = " " + f1.getText().toString() + "  -  " + f2.getText().toString() + "  -  " + 
								f3.getText().toString() + "  -  " + f4.getText().toString() + " ";
			editor.putString("password", pass);
			// commit writes synchronously, so the value is stored before the activity finishes.
			editor.commit();
			finish();
			Toast.makeText(ChangePassword.this, String.valueOf(getResources().getString(R.string.changePassword_src_saved)), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ChangePassword.this, String.valueOf(getResources().getString(R.string.changePassword_src_enter)), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onCancelPasswordClick(View v) {
		// Stores an empty string as the password value in place of a code.
		String pass = "";
		editor.putString("password", pass);
		editor.commit();
		finish();
		Toast.makeText(ChangePassword.this, String.valueOf(getResources().getString(R.string.changePassword_src_disabled)), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The ten digit handlers differ only in the digit they write.
	 */
	public void on1ButtonClick(View v) {
    	String s = "1";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on2ButtonClick(View v) {
    	String s = "2";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on3ButtonClick(View v) {
    	String s = "3";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on4ButtonClick(View v) {
    	String s = "4";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on5ButtonClick(View v) {
    	String s = "5";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on6ButtonClick(View v) {
    	String s = "6";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on7ButtonClick(View v) {
    	String s = "7";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on8ButtonClick(View v) {
    	String s = "8";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on9ButtonClick(View v) {
    	String s = "9";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void on0ButtonClick(View v) {
    	String s = "0";
    	if (state == 1) {
    		f1.setText(s);
    	} else if (state == 2) {
    		f2.setText(s);
    	} else if (state == 3) {
    		f3.setText(s);
    	} else if (state == 4) {
    		f4.setText(s);
    	}
    	state = state + 1;
    }
    
    public void onCButtonClick(View v) {
		f1.setText("");
	    f2.setText("");
	    f3.setText("");
	    f4.setText("");
	    state = 1;
	}
	
}
