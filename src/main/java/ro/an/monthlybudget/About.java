/*
 * Shows the about layout; onBackButtonClick, a view click handler, finishes the activity to return
 * to the previous screen.
 */
package ro.an.monthlybudget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	public void onBackButtonClick(View v) {
		finish();
	}
}
