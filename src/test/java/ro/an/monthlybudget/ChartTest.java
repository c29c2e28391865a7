/*
 * Checks the chart screen, which lists one kind's totals per category for a period, largest first,
 * with each category's share and a total. The setup's rows vary the category, kind, month and
 * year, plus one bill of 500, so each toggle's result differs; the bill never appears in any
 * total. lines() joins every listed row with the total label and value so that one assertion
 * covers the whole chart.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.text;

import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private Chart chart;

	@Before
	public void spendingOverTime() {
		Total total = App.start();
		int cash = id("account", "Cash");
		int food = id("category", "Food");
		// A different month of the current year: February when it is January, otherwise January.
		int other = month == 0 ? 1 : 0;
		row(1, food, 30, "", 1, month, year, cash, -1);
		row(1, id("category", "Home"), 60, "", 2, month, year, cash, -1);
		row(1, id("category", "Sport"), 10, "", 3, month, year, cash, -1);
		row(4, id("category", "Sport"), 500, "bill", 3, month, year, cash, -1);
		row(1, food, 100, "", 1, other, year, cash, -1);
		row(1, id("category", "Gifts"), 400, "", 1, month, year - 1, cash, -1);
		row(2, id("category", "Salary"), 900, "", 1, month, year, cash, -1);
		// Zero-based drawer row 4 opens the chart.
		App.clickRow(total, R.id.listNavigation, 4);
		chart = App.open(total, Chart.class);
	}

	private String lines() {
		String s = "";
		for (int i = 0; i < rows(chart, R.id.listChart); i++)
			s += App.row(chart, R.id.listChart, i, R.id.text1) + " " + App.row(chart, R.id.listChart, i, R.id.text2) + "; ";
		return s + text(chart, R.id.expincchart) + " " + text(chart, R.id.expincvaluechart);
	}

	@Test
	public void theMonthsExpenseShowsPerCategoryLargestFirstWithItsShare() {
		assertEquals(GlobalVars.period, text(chart, R.id.period));
		// Shares are taken from the month's 100 of expense: Home 60 / 100 = 60.00 %.
		assertEquals("Home 60.00 (60.00 %); Food 30.00 (30.00 %); Sport 10.00 (10.00 %); "
				+ string(R.string.chart_src_expense) + " 100.0", lines());
		ListView list = (ListView) chart.findViewById(R.id.listChart);
		ProgressBar bar = (ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.pb_chart);
		// The bar is measured against the largest category, not the total: Food's 30 against
		// Home's 60 gives 50, while its share is 30 %.
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void theTogglesSwitchTheKindAndThePeriod() {
		App.click(chart, R.id.togbutton2);
		assertEquals("Salary 900.00 (100.00 %); " + string(R.string.chart_src_income) + " 900.0", lines());
		App.click(chart, R.id.togbutton1);
		App.click(chart, R.id.tog2);
		assertEquals(String.valueOf(year), text(chart, R.id.period));
		// For the year, Food adds its 100 from the other month: 30 + 100 = 130 out of 200, which
		// is 65.00 %.
		assertEquals("Food 130.00 (65.00 %); Home 60.00 (30.00 %); Sport 10.00 (5.00 %); "
				+ string(R.string.chart_src_expense) + " 200.0", lines());
		App.click(chart, R.id.tog3);
		assertEquals(string(R.string.chart_src_allTime), text(chart, R.id.period));
		// All time adds the previous year's 400 of Gifts: 400 / 600 = 66.67 %, with the 500 bill
		// still left out.
		assertEquals("Gifts 400.00 (66.67 %); Food 130.00 (21.67 %); Home 60.00 (10.00 %); Sport 10.00 (1.67 %); "
				+ string(R.string.chart_src_expense) + " 600.0", lines());

		// a kind with no category shows an empty list, not the last chart's
		App.db().execSQL("DELETE FROM category WHERE type = 2");
		App.click(chart, R.id.togbutton2);
		assertEquals(string(R.string.chart_src_income) + " 0.0", lines());
	}
}
