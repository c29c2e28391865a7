/*
 * Robolectric checks of a first start and of each screen's creation. The first test follows
 * Password into the dashboard, then reads back through a new DatabaseHelper the data that the
 * dashboard's setup seeded. The second test builds each listed activity in turn and only requires
 * that it has a window.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensTheDashboardAndSeedsTheDatabase() {
		// With this value and no PIN stored, Password starts the dashboard at once.
		GlobalVars.passwordValidator = -1;
		Activity password = Robolectric.buildActivity(Password.class).setup().get();
		Intent next = shadowOf(password).getNextStartedActivity();
		assertEquals(Total.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Total.class, next).setup();

		SQLiteDatabase db = new GlobalVars.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor account = db.rawQuery("SELECT name, balance FROM account", null);
		account.moveToFirst();
		assertEquals(1, account.getCount());
		assertEquals("Cash", account.getString(0));
		assertEquals(0, account.getFloat(1), 0);
		assertEquals(10, count(db, "SELECT * FROM category WHERE type = 1"));
		assertEquals(1, count(db, "SELECT * FROM category WHERE type = 2 AND name = 'Salary'"));
		// Ten type 1 categories plus Salary make eleven, so no other category is seeded.
		assertEquals(11, count(db, "SELECT * FROM category"));
	}

	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = { Password.class, Total.class, Transactions.class, AddTransaction.class, Accounts.class,
				AddAccount.class, AccountHistory.class, Categories.class, AddCategory.class, Budgets.class, AddBudget.class,
				BudgetHistory.class, Bills.class, AddBill.class, Chart.class, ChangePassword.class, About.class };
		for (Class<?> screen : screens) {
			// Set before each build to the value TransactionTest's add() uses, so that form
			// screens such as AddTransaction all start from the same status.
			GlobalVars.status = 1;
			assertNotNull(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().getWindow().getDecorView());
		}
	}

	/**
	 * Closes the cursor before returning the row count, so repeated calls leave no cursor open.
	 */
	static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
