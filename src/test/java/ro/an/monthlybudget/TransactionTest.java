/*
 * Robolectric tests of adding, editing and deleting transactions through AddTransaction, checked
 * against the activity table and the account balances. add and edit launch the screen in the mode
 * set by GlobalVars.status, with GlobalVars.key naming the row to edit. last and stored read rows
 * back with plain SQL. The tests trace how a save reverts the old row and applies the new one to
 * balances, and how the picked date is stored.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ro.an.monthlybudget.App.account;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.count;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.save;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.toast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

	/**
	 * Status 1 opens an empty form for a new row.
	 */
	private static AddTransaction add() {
		GlobalVars.status = 1;
		return App.launch(AddTransaction.class, null);
	}

	/**
	 * Status 2 plus the key opens the form filled from that row, and saving rewrites that row.
	 */
	private static AddTransaction edit(int key) {
		GlobalVars.status = 2;
		GlobalVars.key = key;
		return App.launch(AddTransaction.class, null);
	}

	/**
	 * The highest _id is the row a save has just inserted.
	 */
	private static int last() {
		Cursor c = App.db().rawQuery("SELECT MAX(_id) FROM activity", null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/** type, category_id, sum, account_id, account_to_id of a stored row */
	private static String stored(int key) {
		Cursor c = App.db().rawQuery("SELECT type, category_id, sum, account_id, account_to_id, description FROM activity WHERE _id = " + key, null);
		c.moveToFirst();
		// Fields are joined by single spaces and the sum is read as a float, so 30 appears as 30.0
		// and an empty description leaves a trailing space.
		String s = c.getInt(0) + " " + c.getInt(1) + " " + c.getFloat(2) + " " + c.getInt(3) + " " + c.getInt(4) + " " + c.getString(5);
		c.close();
		return s;
	}

	@Test
	public void addEditAndDeleteAnExpenseMoveTheAccountsBalance() {
		Total total = App.start();
		App.press(total, string(R.string.common_add));
		// The two zeros pick the first account and the first category, which the stored row shows
		// to be Cash and Food.
		save(App.open(total, AddTransaction.class), R.string.common_expense, "30", 0, 0, "bread");
		assertEquals(string(R.string.addTransaction_src_added), toast());
		int key = last();
		assertEquals("1 " + id("category", "Food") + " 30.0 " + id("account", "Cash") + " -1 bread", stored(key));
		// Cash starts at 0, so a 30 expense leaves -30.
		assertEquals(-30, balance("Cash"), 0.001);

		App.clickRow(total, R.id.listNavigation, 6);
		Transactions blotter = App.open(total, Transactions.class);
		App.clickRow(blotter, R.id.listTransactions, 0);
		AddTransaction edit = App.open(blotter, AddTransaction.class);
		assertEquals("30.00", App.text(edit, R.id.sumtext));
		App.type(edit, R.id.sumtext, "50");
		App.press(edit, string(R.string.common_save));
		assertEquals(string(R.string.addTransaction_src_saved), toast());
		// Saving 50 over 30 first reverts the old 30, so the balance is 0 - 50 = -50, not -80.
		assertEquals(-50, balance("Cash"), 0.001);

		App.resume(blotter);
		App.clickRow(blotter, R.id.listTransactions, 0);
		edit = App.open(blotter, AddTransaction.class);
		App.press(edit, string(R.string.common_delete));
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		// Deleting reverts the expense, which returns Cash to 0 and leaves the table empty.
		assertEquals(0, balance("Cash"), 0.001);
		assertEquals(0, count("SELECT * FROM activity"));
	}

	@Test
	public void incomeRaisesTheBalanceATransferMovesTheSumAndAnEmptySumIsZero() {
		App.start();
		int bank = account("Bank", 10);
		save(add(), R.string.common_income, "200", 0, 0, "");
		assertEquals(200, balance("Cash"), 0.001);

		// For a transfer the fifth argument picks the destination account. Cash goes to 200 - 80.5
		// = 119.5, Bank to 10 + 80.5 = 90.5, and the row stores -1 as its category.
		save(add(), R.string.common_transfer, "80.5", 0, 1, "to bank");
		assertEquals(119.5, balance("Cash"), 0.001);
		assertEquals(90.5, balance("Bank"), 0.001);
		assertEquals("3 -1 80.5 " + id("account", "Cash") + " " + bank + " to bank", stored(last()));

		// An empty sum is stored as 0, so Bank keeps 90.5; indexes 1 and 2 pick Bank and Clothes.
		save(add(), R.string.common_expense, "", 1, 2, "");
		assertEquals("1 " + id("category", "Clothes") + " 0.0 " + bank + " -1 ", stored(last()));
		assertEquals(90.5, balance("Bank"), 0.001);
	}

	@Test
	public void withoutAnAccountNothingIsStored() {
		App.start();
		App.db().execSQL("DELETE FROM account");
		// With no accounts an index of -1 is passed, and each save is refused with a toast naming
		// what is missing.
		save(add(), R.string.common_expense, "5", -1, 0, "");
		assertEquals(string(R.string.addTransaction_src_chooseAccountCategory), toast());
		save(add(), R.string.common_transfer, "5", -1, -1, "");
		assertEquals(string(R.string.addTransaction_src_chooseAccount), toast());
		assertEquals(0, count("SELECT * FROM activity"));
	}

	@Test
	public void editingRevertsTheOldRowThenAppliesTheNewOneOnEitherAccount() {
		App.start();
		account("Bank", 0);
		save(add(), R.string.common_expense, "30", 0, 0, "");
		AddTransaction edit = edit(last());
		// The 30 expense is reverted off Cash, giving 0, and then the 40 income lands on Bank.
		save(edit, R.string.common_income, "40", 1, 0, "");
		assertEquals(0, balance("Cash"), 0.001);
		assertEquals(40, balance("Bank"), 0.001);

		save(add(), R.string.common_transfer, "50", 0, 1, "");
		assertEquals(-50, balance("Cash"), 0.001);
		assertEquals(90, balance("Bank"), 0.001);
		// Reverting the 50 transfer gives Cash 0 and Bank 40. The new 20 from Bank to Cash then
		// leaves both at 20.
		save(edit(last()), R.string.common_transfer, "20", 1, 0, "");
		assertEquals(20, balance("Cash"), 0.001);
		assertEquals(20, balance("Bank"), 0.001);
	}

	@Test
	public void theDatePickedIsTheDateStored() {
		App.start();
		int cash = id("account", "Cash");
		int key = App.row(1, id("category", "Food"), 5, "", 31, 9, 2026, cash, -1);
		AddTransaction edit = edit(key);
		App.click(edit, R.id.DatePicker);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2026, picker.getDatePicker().getYear());
		// Month 9 comes through unchanged, so stored months count from 0, as the picker's do.
		assertEquals(9, picker.getDatePicker().getMonth());
		assertEquals(31, picker.getDatePicker().getDayOfMonth());
		picker.updateDate(2025, 10, 15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		// The label reads day.month.year with the month counted from 1, so picked month 10 shows
		// as 11.
		assertEquals("15.11.2025", App.text(edit, R.id.DatePicker));
		App.press(edit, string(R.string.common_save));

		Cursor c = App.db().rawQuery("SELECT dayofmonth, month, year FROM activity WHERE _id = " + key, null);
		c.moveToFirst();
		// The stored month is the picker's 10, not the 11 shown on the label.
		assertEquals("15 10 2025", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
		c.close();
	}
}
