/*
 * Checks the blotter, which lists the current month's transactions. The setup inserts one expense,
 * one income and one Cash-to-Bank transfer this month, plus one expense from the previous year and
 * one bill. The blotter shows only the three current-month rows, newest day first, with toggle
 * filters, a description search and a long-press menu. line() joins a row's sum, label, day, short
 * month and kind so that one assertion checks a whole row.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BlotterTest {

	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private Total total;
	private int pay;

	@Before
	public void aMonthOfTransactions() {
		total = App.start();
		int cash = id("account", "Cash");
		// The Bank account is created with a 0 amount, so that the transfer's reversal can be read
		// directly from the balances.
		int bank = App.account("Bank", 0);
		row(1, id("category", "Food"), 12.5f, "groceries", 3, month, year, cash, -1);
		pay = row(2, id("category", "Salary"), 1000, "pay", 10, month, year, cash, -1);
		row(3, -1, 50, "savings", 7, month, year, cash, bank);
		// Last year's expense and the bill below are there to prove that the blotter leaves them
		// out.
		row(1, id("category", "Food"), 99, "groceries", 3, month, year - 1, cash, -1);
		row(4, id("category", "Home"), 70, "rent", 4, month, year, cash, -1);
	}

	private Transactions blotter() {
		// Zero-based drawer row 6 opens the blotter.
		App.clickRow(total, R.id.listNavigation, 6);
		return App.open(total, Transactions.class);
	}

	private static String line(Transactions blotter, int position) {
		return App.row(blotter, R.id.listTransactions, position, R.id.text1) + "|"
				+ App.row(blotter, R.id.listTransactions, position, R.id.text2) + "|"
				+ App.row(blotter, R.id.listTransactions, position, R.id.textdate) + "|"
				+ App.row(blotter, R.id.listTransactions, position, R.id.textmonth).trim() + "|"
				+ App.row(blotter, R.id.listTransactions, position, R.id.text3);
	}

	@Test
	public void theBlotterShowsTheMonthNewestFirstAndAClickEditsTheRow() {
		Transactions blotter = blotter();
		String shortMonth = GlobalVars.month_short_list[month];
		assertEquals(3, rows(blotter, R.id.listTransactions));
		// Days 10, 7 and 3 give the order income, transfer, expense; the transfer's label names
		// both accounts as from > to.
		assertEquals("1000.00|Salary|10|" + shortMonth + "|" + string(R.string.common_income), line(blotter, 0));
		assertEquals("50.00|Cash > Bank|7|" + shortMonth + "|" + string(R.string.common_transfer), line(blotter, 1));
		assertEquals("12.50|Food|3|" + shortMonth + "|" + string(R.string.common_expense), line(blotter, 2));

		App.clickRow(blotter, R.id.listTransactions, 0);
		AddTransaction edit = App.open(blotter, AddTransaction.class);
		// A click opens the form in status 2, which is edit, with the clicked row's id in
		// GlobalVars.key.
		assertEquals(2, GlobalVars.status);
		assertEquals(pay, GlobalVars.key);
		assertEquals("pay", App.text(edit, R.id.descriptionvalue));
	}

	@Test
	public void theFiltersAndTheSearchNarrowTheList() {
		Transactions blotter = blotter();
		// tog2 keeps only income, tog3 only expenses and tog4 only transfers, while tog1 shows all
		// three kinds again.
		App.click(blotter, R.id.tog2);
		assertEquals(1, rows(blotter, R.id.listTransactions));
		assertEquals("Salary", App.row(blotter, R.id.listTransactions, 0, R.id.text2));
		App.click(blotter, R.id.tog3);
		assertEquals("Food", App.row(blotter, R.id.listTransactions, 0, R.id.text2));
		App.click(blotter, R.id.tog4);
		assertEquals("Cash > Bank", App.row(blotter, R.id.listTransactions, 0, R.id.text2));
		App.click(blotter, R.id.tog1);
		assertEquals(3, rows(blotter, R.id.listTransactions));

		// The search matches part of a description: "sav" finds only the "savings" transfer.
		App.type(blotter, R.id.searchvalue, "sav");
		App.press(blotter, string(R.string.blotter_serach));
		assertEquals(1, rows(blotter, R.id.listTransactions));
		App.clickRow(blotter, R.id.listTransactions, 0);
		assertEquals("savings", App.text(App.open(blotter, AddTransaction.class), R.id.descriptionvalue));
	}

	@Test
	public void theLongPressEditsOrDeletesAndDeletingReversesEveryAccount() {
		Transactions blotter = blotter();
		App.longClickRow(blotter, R.id.listTransactions, 1);
		CharSequence[] actions = shadowOf(App.dialog()).getItems();
		assertEquals(string(R.string.common_edit) + "|" + string(R.string.common_delete), actions[0] + "|" + actions[1]);
		App.choose(0);
		App.open(blotter, AddTransaction.class);
		assertEquals(2, GlobalVars.status);

		App.longClickRow(blotter, R.id.listTransactions, 1);
		App.choose(1);
		// left and come back to while the confirmation shows
		App.resume(blotter);
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows(blotter, R.id.listTransactions));
		// Deleting the 50 transfer from Cash to Bank gives 50 back to Cash and takes 50 from Bank,
		// which gives +50 and -50 here.
		assertEquals(50, balance("Cash"), 0.001);
		assertEquals(-50, balance("Bank"), 0.001);
	}
}
