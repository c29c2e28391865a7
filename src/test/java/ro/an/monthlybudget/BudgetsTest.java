/*
 * Checks the budgets screen, where an expense category's budget is set against what was spent this
 * month and an income category's plan against what was earned. The setup inserts current-month
 * Food expenses of 30 and 20, a 500 Food expense from the previous year, a 90 Food bill and 700 of
 * salary. Only the 30 and 20 count as spent, which gives 50. budget() switches a category's budget
 * on directly in the database, and line() builds a list row through the adapter to read its texts
 * and the colour of the spent value.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.count;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.toast;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

	/**
	 * Colours of the spent text: UNDER for a row within its budget or plan, OVER otherwise.
	 */
	private static final int UNDER = Color.parseColor("#7D9601");
	private static final int OVER = Color.parseColor("#CF0000");

	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private Total total;
	private int food;
	private int salary;

	@Before
	public void aMonthOfSpending() {
		total = App.start();
		int cash = id("account", "Cash");
		food = id("category", "Food");
		salary = id("category", "Salary");
		row(1, food, 30, "", 2, month, year, cash, -1);
		row(1, food, 20, "", 3, month, year, cash, -1);
		row(1, food, 500, "", 3, month, year - 1, cash, -1);
		row(4, food, 90, "bill", 4, month, year, cash, -1);
		row(2, salary, 700, "", 1, month, year, cash, -1);
	}

	private Budgets budgets() {
		// Zero-based drawer row 2 opens the budgets screen.
		App.clickRow(total, R.id.listNavigation, 2);
		return App.open(total, Budgets.class);
	}

	/**
	 * Turns on a category's budget and sets its amount, as the form would, without going through
	 * the screen.
	 */
	private static void budget(int category, float sum) {
		App.db().execSQL("UPDATE category SET enable_budget = 1, budget = ? WHERE _id = ?", new Object[] { sum, category });
	}

	/** name, budget label, budget, spent label, spent of a row, and whether it shows over */
	private static String line(Budgets budgets, int position) {
		ListView list = (ListView) budgets.findViewById(R.id.listBudgets);
		android.view.View row = list.getAdapter().getView(position, null, list);
		TextView spent = (TextView) row.findViewById(R.id.text12);
		return ((TextView) row.findViewById(R.id.text1)).getText() + "|" + ((TextView) row.findViewById(R.id.text7)).getText()
				+ ((TextView) row.findViewById(R.id.text3)).getText() + "|" + ((TextView) row.findViewById(R.id.text11)).getText()
				+ spent.getText() + "|" + (spent.getCurrentTextColor() == OVER ? "over" : spent.getCurrentTextColor() == UNDER ? "under" : "?");
	}

	@Test
	public void aBudgetAddedThroughTheFormShowsWhatWasSpentThisMonth() {
		Budgets budgets = budgets();
		assertEquals(0, rows(budgets, R.id.listBudgets));
		App.press(budgets, string(R.string.common_add));
		AddBudget add = App.open(budgets, AddBudget.class);
		// Before any budget is set, the category spinner lists all 11 categories; index 0 is Food.
		assertEquals(11, ((android.widget.Spinner) add.findViewById(R.id.categoryvalue)).getCount());
		App.select(add, R.id.categoryvalue, 0);
		App.type(add, R.id.sumtext, "200");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addBudget_src_saved), toast());

		App.resume(budgets);
		// Spent is 30 + 20 = 50: the previous year's 500 and the 90 bill are left out.
		assertEquals("Food|" + string(R.string.budgets_src_budget) + " 200.00|" + string(R.string.budgets_src_spent) + " 50.00|under",
				line(budgets, 0));
	}

	@Test
	public void theColourTellsOverFromUnderForBudgetsAndPlans() {
		budget(food, 40);
		budget(salary, 1000);
		Budgets budgets = budgets();
		// Food's 50 spent exceeds its 40 budget, and Salary's 700 earned falls short of its 1000
		// plan; the two use opposite tests, yet both show the same over colour.
		assertEquals("Food|" + string(R.string.budgets_src_budget) + " 40.00|" + string(R.string.budgets_src_spent) + " 50.00|over",
				line(budgets, 0));
		assertEquals("Salary|" + string(R.string.budgets_src_plan) + " 1000.00|" + string(R.string.budgets_src_income) + " 700.00|over",
				line(budgets, 1));
		// At exactly 50 spent against 50, and exactly 700 earned against 700, both rows turn
		// under, so equality counts as within.
		budget(food, 50);
		budget(salary, 700);
		App.resume(budgets);
		assertEquals("under", line(budgets, 0).split("\\|")[3]);
		assertEquals("under", line(budgets, 1).split("\\|")[3]);
	}

	@Test
	public void theFiltersShowBudgetsOrPlansAndAClickEditsTheRowShown() {
		budget(food, 40);
		budget(id("category", "Sport"), 10);
		budget(salary, 1000);
		Budgets budgets = budgets();
		assertEquals(3, rows(budgets, R.id.listBudgets));
		// Of three budgets, tog2 keeps the two expense budgets (Food and Sport) and tog3 keeps
		// only the Salary plan.
		App.click(budgets, R.id.tog2);
		assertEquals(2, rows(budgets, R.id.listBudgets));
		App.click(budgets, R.id.tog3);
		assertEquals(1, rows(budgets, R.id.listBudgets));
		assertEquals("Salary", line(budgets, 0).split("\\|")[0]);

		App.clickRow(budgets, R.id.listBudgets, 0);
		App.open(budgets, AddBudget.class);
		// A click edits the row that is shown, so the key is Salary's id even though the list was
		// filtered.
		assertEquals(salary, GlobalVars.key);
		App.longClickRow(budgets, R.id.listBudgets, 0);
		// The third long-press action opens the history and passes the category through
		// GlobalVars.budget_key.
		App.choose(2);
		App.open(budgets, BudgetHistory.class);
		assertEquals(salary, GlobalVars.budget_key);
	}

	@Test
	public void theLongPressEditsDeletesOrShowsTheHistory() {
		budget(food, 40);
		Budgets budgets = budgets();
		App.longClickRow(budgets, R.id.listBudgets, 0);
		CharSequence[] actions = shadowOf(App.dialog()).getItems();
		assertEquals(string(R.string.common_edit) + "|" + string(R.string.common_delete) + "|" + string(R.string.budgets_src_history),
				actions[0] + "|" + actions[1] + "|" + actions[2]);
		App.choose(0);
		App.open(budgets, AddBudget.class);
		assertEquals(food, GlobalVars.key);

		App.longClickRow(budgets, R.id.listBudgets, 0);
		App.choose(1);
		// Deleting a budget keeps the category and only clears its enable_budget flag.
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows(budgets, R.id.listBudgets));
		assertEquals(0, count("SELECT * FROM category WHERE enable_budget = 1"));
	}

	@Test
	public void theFormEditsWithItsCategoryFixedAndDeleteTurnsTheBudgetOff() {
		budget(food, 40);
		// Status 2 with a key opens the form as an edit of that category; the category spinner is
		// then disabled, so only the amount can change.
		GlobalVars.status = 2;
		GlobalVars.key = food;
		AddBudget edit = App.launch(AddBudget.class, null);
		assertEquals("40.00", App.text(edit, R.id.sumtext));
		assertFalse(edit.findViewById(R.id.categoryvalue).isEnabled());
		App.type(edit, R.id.sumtext, "65");
		App.press(edit, string(R.string.common_save));
		assertEquals(1, count("SELECT * FROM category WHERE enable_budget = 1 AND budget = 65 AND name = 'Food'"));

		// Launched again with the same status and key, the form's delete turns the budget off and
		// closes the form.
		edit = App.launch(AddBudget.class, null);
		App.press(edit, string(R.string.common_delete));
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals(0, count("SELECT * FROM category WHERE enable_budget = 1"));
	}

	@Test
	@Config(qualifiers = "de")
	public void anEditSavedUnchangedKeepsTheDecimalsWhereTheLocaleWritesACommaInThem() {
		// With a German locale, 40.5 is shown with a decimal comma; saving without typing must
		// still store 40.5.
		budget(food, 40.5f);
		GlobalVars.status = 2;
		GlobalVars.key = food;
		App.press(App.launch(AddBudget.class, null), string(R.string.common_save));
		assertEquals(1, count("SELECT * FROM category WHERE budget = 40.5"));
	}

	@Test
	public void withoutACategoryTheFormAsksForOne() {
		// Once every category already has a budget, nothing is left to choose, so saving shows a
		// message and keeps the form open.
		App.db().execSQL("UPDATE category SET enable_budget = 1");
		GlobalVars.status = 1;
		AddBudget add = App.launch(AddBudget.class, null);
		App.type(add, R.id.sumtext, "10");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addBudget_src_choose), App.message());
		assertFalse(add.isFinishing());
	}

	@Test
	public void theHistoryListsTheCategorysMonthAndClosesWhenEmpty() {
		GlobalVars.budget_key = food;
		BudgetHistory history = App.launch(BudgetHistory.class, null);
		// The history holds only this month's two Food expenses, newest day first (20 on day 3,
		// then 30 on day 2); the previous year's expense and the bill are left out.
		assertEquals(2, rows(history, R.id.listTransactions));
		assertEquals("20.00", App.row(history, R.id.listTransactions, 0, R.id.text1));
		App.clickRow(history, R.id.listTransactions, 1);
		App.open(history, AddTransaction.class);
		assertEquals(2, GlobalVars.status);

		for (int i = 0; i < 2; i++) {
			App.longClickRow(history, R.id.listTransactions, 0);
			App.choose(1);
			// left and come back to while the confirmation shows
			App.resume(history);
			// Each confirmed delete reverses its expense, so after both Cash is back up by 30 + 20
			// = 50.
			App.answer(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(50, balance("Cash"), 0.001);
		// When the last row is gone, the history closes itself with a toast.
		assertTrue(history.isFinishing());
		assertEquals(string(R.string.budgetHistory_src_noTransactions), toast());
	}
}
