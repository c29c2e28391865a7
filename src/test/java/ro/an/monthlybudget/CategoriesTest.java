/*
 * Checks the categories screen and its add/edit form. The list shows one type at a time, expense
 * by default through tog1 and income through tog2, out of 11 starting categories (10 expense, 1
 * income). The form validates the name, enables the budget field only while its box is checked,
 * and reads and writes the category's type, budget flag and amount. Deleting is refused while a
 * transaction still uses the category, both from the list and from the form.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.an.monthlybudget.App.count;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.toast;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	private static Categories categories() {
		Total total = App.start();
		// Zero-based drawer row 9 opens the categories screen.
		App.clickRow(total, R.id.listNavigation, 9);
		return App.open(total, Categories.class);
	}

	private static boolean checked(android.app.Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void theListShowsOneTypeAndAnAddedCategoryJoinsIt() {
		Categories categories = categories();
		assertEquals(10, rows(categories, R.id.listCategories));
		assertEquals("Food", App.row(categories, R.id.listCategories, 0, R.id.text1));
		App.click(categories, R.id.tog2);
		assertEquals(1, rows(categories, R.id.listCategories));
		assertEquals("Salary", App.row(categories, R.id.listCategories, 0, R.id.text1));

		App.press(categories, string(R.string.common_add));
		AddCategory add = App.open(categories, AddCategory.class);
		// R.id.inc selects income as the type, so the new row is stored with type 2.
		App.click(add, R.id.inc);
		App.type(add, R.id.name, "Bonus");
		App.click(add, R.id.usebudget);
		App.type(add, R.id.budget, "300");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addCategory_src_added), toast());

		App.resume(categories);
		// After returning from the form, the list is back on the expense filter, so the income
		// category added there is not shown until tog2 is clicked.
		assertTrue(checked(categories, R.id.tog1));
		assertFalse(checked(categories, R.id.tog2));
		assertEquals(10, rows(categories, R.id.listCategories));
		App.click(categories, R.id.tog2);
		// The new income category is listed second, after Salary.
		assertEquals("Bonus", App.row(categories, R.id.listCategories, 1, R.id.text1));
		assertEquals(1, count("SELECT * FROM category WHERE name = 'Bonus' AND type = 2 AND enable_budget = 1 AND budget = 300"));
	}

	@Test
	public void aNameIsNeededTheBudgetFollowsItsBoxAndAnEditChangesTheRow() {
		App.start();
		GlobalVars.status = 1;
		AddCategory add = App.launch(AddCategory.class, null);
		assertFalse(add.findViewById(R.id.budget).isEnabled());
		App.click(add, R.id.usebudget);
		assertTrue(add.findViewById(R.id.budget).isEnabled());
		// Saving with an empty name shows a toast and adds no row, so the count stays at 11.
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addCategory_src_enter), toast());
		assertEquals(11, count("SELECT * FROM category"));

		// The budget is set directly so that the edit form has a budget to load.
		App.db().execSQL("UPDATE category SET enable_budget = 1, budget = 12.5 WHERE name = 'Sport'");
		GlobalVars.status = 2;
		GlobalVars.key = id("category", "Sport");
		AddCategory edit = App.launch(AddCategory.class, null);
		assertEquals("Sport", App.text(edit, R.id.name));
		assertEquals("12.50", App.text(edit, R.id.budget));
		assertTrue(((CheckBox) edit.findViewById(R.id.usebudget)).isChecked());
		assertTrue(checked(edit, R.id.exp));
		App.type(edit, R.id.name, "Gym");
		// Unticking the box disables the budget field; the save then stores enable_budget 0, keeps
		// type 1 (expense) and renames the row in place instead of adding one.
		App.click(edit, R.id.usebudget);
		assertFalse(edit.findViewById(R.id.budget).isEnabled());
		App.press(edit, string(R.string.common_save));
		assertEquals(string(R.string.addCategory_src_saved), toast());
		assertEquals(1, count("SELECT * FROM category WHERE name = 'Gym' AND type = 1 AND enable_budget = 0"));
		assertEquals(11, count("SELECT * FROM category"));
	}

	@Test
	@Config(qualifiers = "de")
	public void anEditSavedUnchangedKeepsTheDecimalsWhereTheLocaleWritesACommaInThem() {
		App.start();
		// With a German locale, 12.5 is shown with a decimal comma; saving without typing must
		// still store 12.5.
		App.db().execSQL("UPDATE category SET enable_budget = 1, budget = 12.5 WHERE name = 'Sport'");
		GlobalVars.status = 2;
		GlobalVars.key = id("category", "Sport");
		App.press(App.launch(AddCategory.class, null), string(R.string.common_save));
		assertEquals(1, count("SELECT * FROM category WHERE budget = 12.5"));
	}

	@Test
	public void deleteIsRefusedWhileATransactionUsesTheCategory() {
		Categories categories = categories();
		// One Food transaction is enough to block deleting Food.
		App.row(1, id("category", "Food"), 5, "", 1, 0, 2026, id("account", "Cash"), -1);
		App.longClickRow(categories, R.id.listCategories, 0);
		App.choose(1);
		assertEquals(string(R.string.categories_src_unableDelete), App.message());
		GlobalVars.status = 2;
		GlobalVars.key = id("category", "Food");
		// GlobalVars keeps status 2 and Food's key, so the launched form edits Food, and its
		// delete is refused the same way.
		App.press(App.launch(AddCategory.class, null), string(R.string.common_delete));
		assertEquals(string(R.string.categories_src_unableDelete), App.message());
		assertEquals(11, count("SELECT * FROM category"));

		// Row 1 of the expense list is Eating out, which no transaction uses, so it asks for
		// confirmation and is deleted, leaving 9 expense rows.
		App.longClickRow(categories, R.id.listCategories, 1);
		App.choose(1);
		assertEquals(string(R.string.categories_src_deleteConfirm), App.message());
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, rows(categories, R.id.listCategories));
		assertEquals(0, count("SELECT * FROM category WHERE name = 'Eating out'"));
	}
}
