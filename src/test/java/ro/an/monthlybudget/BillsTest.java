/*
 * Checks the bills screen: adding a bill through its form, paying it, editing it and deleting it.
 * Bill rows are inserted with type 4 through App.row, and those rows stay out of the dashboard and
 * the blotter until they are paid. Paying a bill turns it into an expense with today's date, so
 * the tests compare the stored row with the today field. line() joins a listed row's sum, category
 * and date so that one assertion can check all three.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.count;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.text;
import static ro.an.monthlybudget.App.toast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	private final Calendar today = Calendar.getInstance();

	/**
	 * Zero-based drawer row 3 opens the bills screen.
	 */
	private static Bills bills(Total total) {
		App.clickRow(total, R.id.listNavigation, 3);
		return App.open(total, Bills.class);
	}

	private static String line(Bills bills, int position) {
		return App.row(bills, R.id.listTransactions, position, R.id.text1) + "|"
				+ App.row(bills, R.id.listTransactions, position, R.id.text2) + "|"
				+ App.row(bills, R.id.listTransactions, position, R.id.textdate);
	}

	@Test
	public void aBillAddedThroughTheFormIsPaidAsTodaysExpense() {
		Bills bills = bills(App.start());
		App.press(bills, string(R.string.common_add));
		AddBill add = App.open(bills, AddBill.class);
		App.type(add, R.id.sumtext1, "70");
		App.select(add, R.id.accountvalue, 0);
		// Category index 4 in the form's spinner is the one that the list later shows as Home.
		App.select(add, R.id.categoryvalue, 4);
		App.click(add, R.id.DatePicker);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so picking month 0 and day 20 appears in the list as 20.1
		// followed by the year.
		picker.updateDate(2031, 0, 20);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		App.type(add, R.id.descriptionvalue, "rent");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addBill_src_added), toast());

		App.resume(bills);
		assertEquals("70.00|Home|20.1.2031", line(bills, 0));
		App.longClickRow(bills, R.id.listTransactions, 0);
		CharSequence[] actions = shadowOf(App.dialog()).getItems();
		assertEquals(string(R.string.bills_src_pay), actions[0].toString());
		// Paying removes the bill from the list and takes 70 from Cash. It stores a type-1 expense
		// that carries today's day, month and year, not the bill's own due date.
		App.choose(0);
		assertEquals(string(R.string.bills_src_transactionAdded), toast());
		assertEquals(0, rows(bills, R.id.listTransactions));
		assertEquals(-70, balance("Cash"), 0.001);
		assertEquals(1, count("SELECT * FROM activity WHERE type = 1 AND sum = 70 AND description = 'rent'"
				+ " AND category_id = " + id("category", "Home") + " AND account_id = " + id("account", "Cash")
				+ " AND dayofmonth = " + today.get(Calendar.DAY_OF_MONTH) + " AND month = " + today.get(Calendar.MONTH)
				+ " AND year = " + today.get(Calendar.YEAR)));
	}

	@Test
	public void aBillCountsInTheDashboardAndTheBlotterOnlyOncePaid() {
		Total total = App.start();
		// The bill is due today, so only its type keeps it out of the dashboard's expense and out
		// of the blotter's rows.
		row(4, id("category", "Home"), 70, "rent", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH),
				today.get(Calendar.YEAR), id("account", "Cash"), -1);
		App.resume(total);
		assertEquals("0.00", text(total, R.id.expense));
		App.clickRow(total, R.id.listNavigation, 6);
		assertEquals(0, rows(App.open(total, Transactions.class), R.id.listTransactions));

		Bills bills = bills(total);
		App.longClickRow(bills, R.id.listTransactions, 0);
		App.choose(0);
		App.resume(total);
		// After payment the same 70 shows as this month's expense, and Home becomes the top
		// category.
		assertEquals("70.00", text(total, R.id.expense));
		assertEquals("Home", text(total, R.id.cat1_name));
	}

	@Test
	public void billsComeByDateAndAreEditedAndDeleted() {
		Total total = App.start();
		int cash = id("account", "Cash");
		int bill = row(4, id("category", "Home"), 70, "rent", 5, 2, 2030, cash, -1);
		row(4, id("category", "Mobile"), 15, "phone", 9, 1, 2030, cash, -1);
		Bills bills = bills(total);
		// Bills are ordered by date, so month 1, day 9 comes before month 2, day 5, although it
		// was inserted later.
		assertEquals("15.00|Mobile|9.2.2030", line(bills, 0));
		assertEquals("70.00|Home|5.3.2030", line(bills, 1));

		App.clickRow(bills, R.id.listTransactions, 1);
		AddBill edit = App.open(bills, AddBill.class);
		// Clicking a row leaves the bill's id in GlobalVars.key, which the edit form reads.
		assertEquals(bill, GlobalVars.key);
		assertEquals("70.00", App.text(edit, R.id.sumtext1));
		App.type(edit, R.id.sumtext1, "75");
		App.press(edit, string(R.string.common_save));
		assertEquals(string(R.string.addBill_src_saved), toast());
		App.resume(bills);
		assertEquals("75.00|Home|5.3.2030", line(bills, 1));

		App.longClickRow(bills, R.id.listTransactions, 0);
		// The third action of the long press deletes the bill after confirmation, which here is
		// the phone bill at the top.
		App.choose(2);
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, rows(bills, R.id.listTransactions));

		// The edit form is launched again with the id still left in GlobalVars.key by the earlier
		// click, so its delete removes the remaining rent bill; no activity row is left and Cash
		// is back at 0.
		edit = App.launch(AddBill.class, null);
		App.press(edit, string(R.string.common_delete));
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals(0, count("SELECT * FROM activity"));
		assertEquals(0, balance("Cash"), 0);
	}

	@Test
	public void withoutAnAccountNoBillIsStored() {
		App.start();
		App.db().execSQL("DELETE FROM account");
		// Status 1 opens the form for a new bill; with every account deleted, saving shows the
		// choose-an-account toast and stores nothing.
		GlobalVars.status = 1;
		AddBill add = App.launch(AddBill.class, null);
		App.type(add, R.id.sumtext1, "70");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addBill_src_choose), toast());
		assertEquals(0, count("SELECT * FROM activity"));
	}
}
