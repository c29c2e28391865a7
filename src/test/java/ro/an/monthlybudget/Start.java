/*
 * Prints the dashboard that a start from the launcher shows, label by label. It asserts nothing,
 * so its output is read rather than checked. When Password starts no activity because a PIN is
 * set, it prints the PIN prompt and stops.
 */
package ro.an.monthlybudget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does: the manifest's launcher activity, Password, then the screen that
 * it opens, and prints what the dashboard shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity password = Robolectric.buildActivity(Password.class).setup().get();
		Intent next = shadowOf(password).getNextStartedActivity();
		if (next == null) {
			System.out.println(password.getString(R.string.password_res_enterPassword));
			return;
		}
		// Total is built from the intent Password started, so it receives whatever that intent
		// carries.
		Activity total = Robolectric.buildActivity(Total.class, next).setup().get();
		System.out.println(total.getString(R.string.app_name) + ": " + total.getString(R.string.menu_dashboard));
		System.out.println(text(total, R.id.month));
		line(total, R.string.common_income, R.id.income);
		line(total, R.string.common_expense, R.id.expense);
		line(total, R.string.total_res_balance, R.id.balance);
		System.out.println(text(total, R.id.percentSpent));
		line(total, R.string.total_res_yearAverage, R.id.year_avarage);
		line(total, R.string.total_res_totalFunds, R.id.total_funds);
		System.out.println(total.getString(R.string.total_res_topexpenses) + ":");
		System.out.println("  " + text(total, R.id.cat1_name) + "  " + text(total, R.id.cat1_value));
		System.out.println("  " + text(total, R.id.cat2_name) + "  " + text(total, R.id.cat2_value));
		System.out.println("  " + text(total, R.id.cat3_name) + "  " + text(total, R.id.cat3_value));
	}

	private static void line(Activity activity, int label, int value) {
		System.out.println(activity.getString(label) + ": " + text(activity, value));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not found in the layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
