/*
 * Robolectric tests of one account's history. The setup gives Cash and Bank six March 2026
 * activity rows and opens Cash's history the way a user does, through the dashboard's drawer, the
 * Accounts screen, a long press and the History action. The tests check the list's order, the type
 * filters, and how deleting a transfer changes both balances.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {

	private AccountHistory history;
	private int income;

	/** Cash's history, opened from the long press on Cash in Accounts. */
	@Before
	public void openCashsHistory() {
		Total total = App.start();
		int cash = id("account", "Cash");
		int bank = App.account("Bank", 0);
		int food = id("category", "Food");
		// Rows b, c and d touch Cash as account or target; the type 4 row f and the Bank-only row
		// e do not show in Cash's list.
		row(1, food, 20, "a", 5, 3, 2026, cash, -1);
		income = row(2, id("category", "Salary"), 100, "b", 8, 3, 2026, cash, -1);
		row(3, -1, 30, "c", 9, 3, 2026, bank, cash);
		row(3, -1, 10, "d", 2, 3, 2026, cash, bank);
		row(1, food, 7, "e", 6, 3, 2026, bank, -1);
		row(4, food, 40, "f", 7, 3, 2026, cash, -1);

		App.clickRow(total, R.id.listNavigation, 5);
		Accounts accounts = App.open(total, Accounts.class);
		// Cash is row 0, and item 2 of the action menu is History.
		App.longClickRow(accounts, R.id.listAccounts, 0);
		App.choose(2);
		history = App.open(accounts, AccountHistory.class);
	}

	private String sums() {
		String s = "";
		for (int i = 0; i < rows(history, R.id.listTransactions); i++)
			s += App.row(history, R.id.listTransactions, i, R.id.text1) + " ";
		return s.trim();
	}

	@Test
	public void theHistoryListsTheAccountsTransactionsNewestFirstAndAClickEdits() {
		assertEquals(id("account", "Cash"), GlobalVars.account_key);
		// Newest first by day: c on the 9th (30), b on the 8th (100), a on the 5th (20), d on the
		// 2nd (10).
		assertEquals("30.00 100.00 20.00 10.00", sums());
		// Row 0 is transfer c, from Bank to Cash.
		assertEquals("Bank > Cash", App.row(history, R.id.listTransactions, 0, R.id.text2));
		App.clickRow(history, R.id.listTransactions, 1);
		App.open(history, AddTransaction.class);
		assertEquals(2, GlobalVars.status);
		assertEquals(income, GlobalVars.key);
	}

	@Test
	public void theFourFiltersPickTheType() {
		App.click(history, R.id.tog2);
		assertEquals("100.00", sums());
		App.click(history, R.id.tog3);
		assertEquals("20.00", sums());
		App.click(history, R.id.tog4);
		assertEquals("30.00 10.00", sums());
		App.click(history, R.id.tog1);
		assertEquals("30.00 100.00 20.00 10.00", sums());
	}

	@Test
	public void deletingATransferGivesTheSumBackToTheSourceAndTakesItFromTheTarget() {
		// Deleting the 30 transfer moves it back: Bank goes from 0 to 30 and Cash from 0 to -30.
		App.longClickRow(history, R.id.listTransactions, 0);
		App.choose(1);
		// left and come back to while the confirmation shows
		App.resume(history);
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(30, balance("Bank"), 0.001);
		assertEquals(-30, balance("Cash"), 0.001);
		assertEquals("100.00 20.00 10.00", sums());

		App.longClickRow(history, R.id.listTransactions, 0);
		App.choose(1);
		App.answer(AlertDialog.BUTTON_POSITIVE);
		// The income of 100 is now at the top, so deleting it takes 100 more from Cash: -30 - 100
		// = -130.
		assertEquals(-130, balance("Cash"), 0.001);
	}
}
