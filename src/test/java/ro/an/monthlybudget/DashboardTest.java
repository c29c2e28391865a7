/*
 * Checks the dashboard's summary of the chosen month: income, expense, balance, the share of
 * income spent, the total funds, the year's average income and the top three expense categories.
 * Most tests insert rows through App.row and then call App.start again, so the dashboard is built
 * with those rows in place. The last test picks another month from the drawer and checks the
 * summary and GlobalVars.month_c and year_c.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.account;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.text;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void theDashboardShowsTheMonthEnteredThroughIt() {
		Total total = App.start();
		App.press(total, string(R.string.common_add));
		// App.save is given the kind, the amount, the account index, the category index and a
		// description; expense category index 1 is the one shown as Eating out.
		App.save(App.open(total, AddTransaction.class), R.string.common_income, "1000", 0, 0, "pay");
		App.press(total, string(R.string.common_add));
		App.save(App.open(total, AddTransaction.class), R.string.common_expense, "250", 0, 1, "lunch");
		App.resume(total);

		assertEquals("1000.00", text(total, R.id.income));
		assertEquals("250.00", text(total, R.id.expense));
		assertEquals("750.00", text(total, R.id.balance));
		// 250 / 1000 is 25 % spent, while the bar shows what is left, 75.
		assertEquals("25% " + string(R.string.total_res_incomeSpent), text(total, R.id.percentSpent));
		assertEquals(75, ((ProgressBar) total.findViewById(R.id.pb1)).getProgress());
		assertEquals("750.00", text(total, R.id.total_funds));
		assertEquals("Eating out", text(total, R.id.cat1_name));
		assertEquals("250.00", text(total, R.id.cat1_value));
		// With fewer than two expense categories, the empty places show "-".
		assertEquals("-", text(total, R.id.cat2_name));
	}

	@Test
	public void onlyTheChosenMonthsIncomeAndExpenseCountWithoutBillsOrTransfers() {
		App.start();
		int cash = id("account", "Cash");
		int bank = account("Bank", 120.5f);
		int food = id("category", "Food");
		int salary = id("category", "Salary");
		// The previous month wraps at January, becoming month 11 of the previous year.
		int earlier = month == 0 ? 11 : month - 1;
		int earlierYear = month == 0 ? year - 1 : year;
		row(1, food, 40, "", 2, month, year, cash, -1);
		row(2, salary, 200, "", 3, month, year, cash, -1);
		row(1, food, 500, "", 2, earlier, earlierYear, cash, -1);
		row(2, salary, 900, "", 2, month, year - 1, cash, -1);
		row(4, food, 70, "bill", 5, month, year, cash, -1);
		row(3, -1, 30, "", 6, month, year, cash, bank);

		Total total = App.start();
		assertEquals("200.00", text(total, R.id.income));
		assertEquals("40.00", text(total, R.id.expense));
		assertEquals("160.00", text(total, R.id.balance));
		// Only this month's 200 income and 40 expense count, giving 40 / 200 = 20 %; the bill and
		// the transfer are left out.
		assertEquals("20% " + string(R.string.total_res_incomeSpent), text(total, R.id.percentSpent));
		// The total funds stay at Bank's 120.50, because the rows inserted through the helper do
		// not change the account balances here.
		assertEquals("120.50", text(total, R.id.total_funds));
	}

	@Test
	public void withoutIncomeTheShareSpentSaysSo() {
		App.start();
		row(1, id("category", "Food"), 40, "", 2, month, year, id("account", "Cash"), -1);
		Total total = App.start();
		// Without income no percentage is computed; the bar stays at 0 while the balance goes
		// negative.
		assertEquals(string(R.string.total_src_noIncome), text(total, R.id.percentSpent));
		assertEquals(0, ((ProgressBar) total.findViewById(R.id.pb1)).getProgress());
		assertEquals("-40.00", text(total, R.id.balance));
	}

	@Test
	public void theYearAverageSharesThisYearsIncomeUpToTheMonthOverItsMonths() {
		App.start();
		int cash = id("account", "Cash");
		int salary = id("category", "Salary");
		row(2, salary, 600, "", 1, 0, year, cash, -1);
		row(2, salary, 600, "", 1, month, year, cash, -1);
		row(2, salary, 5000, "", 1, month, year - 1, cash, -1);
		Total total = App.start();
		// This year's income up to the current month (600 in January plus 600 now) is divided by
		// month + 1; for example, in April (month 3) that is 1200 / 4 = 300.00, and last year's
		// 5000 is left out.
		assertEquals(String.format("%.2f", 1200f / (month + 1)), text(total, R.id.year_avarage));
	}

	@Test
	public void theTopThreeExpenseCategoriesComeLargestFirst() {
		App.start();
		int cash = id("account", "Cash");
		row(1, id("category", "Food"), 10, "", 1, month, year, cash, -1);
		row(1, id("category", "Sport"), 30, "", 1, month, year, cash, -1);
		row(1, id("category", "Home"), 25, "", 1, month, year, cash, -1);
		row(1, id("category", "Home"), 25, "", 2, month, year, cash, -1);
		row(1, id("category", "Gifts"), 20, "", 1, month, year, cash, -1);
		Total total = App.start();
		// Rows of one category are summed first, so Home's two 25s make 50 and lead; Food's 10
		// falls outside the three.
		assertEquals("Home 50.00 Sport 30.00 Gifts 20.00",
				text(total, R.id.cat1_name) + " " + text(total, R.id.cat1_value) + " "
				+ text(total, R.id.cat2_name) + " " + text(total, R.id.cat2_value) + " "
				+ text(total, R.id.cat3_name) + " " + text(total, R.id.cat3_value));
	}

	@Test
	public void changeMonthListsTheMonthsWithTransactionsAndShowsTheChosenOne() {
		App.start();
		int cash = id("account", "Cash");
		int salary = id("category", "Salary");
		row(2, salary, 300, "", 4, 2, 2025, cash, -1);
		row(2, salary, 100, "", 4, 9, 2025, cash, -1);
		row(2, salary, 50, "", 9, 9, 2025, cash, -1);
		row(4, id("category", "Food"), 70, "bill", 5, 5, 2025, cash, -1);
		Total total = App.start();

		App.clickRow(total, R.id.listNavigation, 8);
		CharSequence[] months = shadowOf(App.dialog()).getItems();
		// Months are listed newest first and only where a non-bill row exists: month 9 and month
		// 2, but not month 5, which holds only a bill.
		assertEquals("October, 2025|March, 2025", months[0] + "|" + months[1]);
		assertEquals(2, months.length);
		App.choose(0);
		assertEquals("October, 2025", text(total, R.id.month));
		// The chosen month's two incomes add up to 100 + 50 = 150.
		assertEquals("150.00", text(total, R.id.income));
		assertEquals(9, GlobalVars.month_c);
		assertEquals(2025, GlobalVars.year_c);
	}
}
