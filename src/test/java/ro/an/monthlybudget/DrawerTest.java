/*
 * Robolectric tests that drive the navigation drawer of the dashboard and of the transactions
 * list. They click drawer rows and check which activity, dialog, confirmation message or send
 * intent each position produces. menu turns a drawer position into a list row, and everyItemWorks
 * walks every known position on one screen. The last test seeds rows dated in the current month,
 * then opens the bills and transactions lists.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.string;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/** Drawer positions, as menuClick receives them, and the screens they open. */
	private static final Object[][] SCREENS = { { 2, Total.class }, { 3, Budgets.class }, { 4, Bills.class },
			{ 5, Chart.class }, { 6, Accounts.class }, { 7, Transactions.class }, { 10, Categories.class },
			{ 11, ChangePassword.class }, { 18, About.class } };

	/**
	 * Drawer positions count from 1 and list rows from 0, so position 7 clicks row 6.
	 */
	private static void menu(Activity screen, int position) {
		App.clickRow(screen, R.id.listNavigation, position - 1);
	}

	/**
	 * Each SCREENS position must start exactly its class. getNextStartedActivity takes the intent
	 * off the queue, so each click is checked on a fresh one. Positions 9, 12 and 13 show a dialog
	 * or a confirmation instead, and positions 15 to 17 send intents out of the app.
	 */
	private static void everyItemWorks(Activity screen) {
		for (Object[] item : SCREENS) {
			menu(screen, (Integer) item[0]);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
		}
		menu(screen, 9);
		assertEquals(string(R.string.total_src_chooseMonth), shadowOf(App.dialog()).getTitle().toString());
		menu(screen, 12);
		assertEquals(string(R.string.settings_src_backupConfirm), App.message());
		menu(screen, 13);
		assertEquals(string(R.string.settings_src_restoreConfirm), App.message());

		menu(screen, 15);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Only the prefix is checked: the localized share label, a colon and an https address.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(string(R.string.total_res_share_text) + ": https://"));

		menu(screen, 16);
		Intent contact = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
		Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		menu(screen, 17);
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating link must name the app's package in its id parameter.
		assertEquals("ro.an.monthlybudget", rate.getData().getQueryParameter("id"));
	}

	@Test
	public void everyItemOfTheDashboardsMenuWorks() {
		everyItemWorks(App.start());
	}

	@Test
	public void everyItemOfTheBlottersMenuWorks() {
		Total total = App.start();
		menu(total, 7);
		// App.open takes the Transactions activity that position 7 started, so the same checks run
		// again from the list's own drawer.
		everyItemWorks(App.open(total, Transactions.class));
	}

	@Test
	public void aboutOpensFromTheMenuAndBackClosesIt() {
		Total total = App.start();
		menu(total, 18);
		About about = App.open(total, About.class);
		App.press(about, string(R.string.common_back));
		assertTrue(about.isFinishing());
	}

	@Test
	public void backingOutOfTheMonthDialogLeavesTheListOnItsRows() {
		Total total = App.start();
		// The rows are dated in the current month and year so that they fall in the month the
		// lists show on opening. The Old row differs from them only by its year.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int cash = id("account", "Cash");
		// The arguments are type, category id, sum, description, day, month, year, account id and
		// destination account id, with -1 for no destination; the call returns the new key.
		row(2, id("category", "Salary"), 1000, "pay", 10, month, year, cash, -1);
		int snack = row(1, id("category", "Food"), 30, "Snack", 3, month, year, cash, -1);
		row(1, id("category", "Food"), 99, "Old", 3, month, year - 1, cash, -1);
		int gas = row(4, id("category", "Home"), 70, "Gas", 4, month, year, cash, -1);

		menu(total, 4);
		Bills bills = App.open(total, Bills.class);
		menu(bills, 9);
		// Backing out of the month chooser must leave the list unchanged. Row 0 must still open
		// the Gas bill, the only type 4 row, with its sum and key.
		App.dialog().onBackPressed();
		App.clickRow(bills, R.id.listTransactions, 0);
		assertEquals("70.00", App.text(App.open(bills, AddBill.class), R.id.sumtext1));
		assertEquals(gas, GlobalVars.key);

		menu(total, 7);
		Transactions blotter = App.open(total, Transactions.class);
		menu(blotter, 9);
		App.dialog().onBackPressed();
		// On the transactions list, row 1 must be the Snack expense, identified by its description
		// and key.
		App.clickRow(blotter, R.id.listTransactions, 1);
		assertEquals("Snack", App.text(App.open(blotter, AddTransaction.class), R.id.descriptionvalue));
		assertEquals(snack, GlobalVars.key);
	}
}
