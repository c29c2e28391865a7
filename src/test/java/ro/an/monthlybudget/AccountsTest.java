/*
 * Robolectric tests of the Accounts screen and the AddAccount screen it opens. They cover the
 * list's contents and icons after adds and edits, the rules for names and empty balances, a
 * decimal balance kept under a comma locale, refused deletes, and the drawer's month chooser.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.balance;
import static ro.an.monthlybudget.App.count;
import static ro.an.monthlybudget.App.id;
import static ro.an.monthlybudget.App.row;
import static ro.an.monthlybudget.App.rows;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Drawer index 5 on the dashboard opens Accounts.
	 */
	private static Accounts accounts(Total total) {
		App.clickRow(total, R.id.listNavigation, 5);
		return App.open(total, Accounts.class);
	}

	/**
	 * Gives the resource the image's drawable was created from, so a row's icon can be compared
	 * with R.drawable.i1 and the others.
	 */
	private static int icon(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static int rowIcon(Activity accounts, int position) {
		ListView list = (ListView) accounts.findViewById(R.id.listAccounts);
		return icon((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.actionbutton));
	}

	/**
	 * AddAccount's icon buttons are found by their number tag, as in "7" for i7.
	 */
	private static void pressIcon(Activity add, String number) {
		add.getWindow().getDecorView().findViewWithTag(number).performClick();
	}

	@Test
	public void theListShowsEveryAccountAndRefillsAfterAnAdd() {
		Accounts accounts = accounts(App.start());
		// A fresh app has only Cash, with a balance of 0.00 and icon 1.
		assertEquals(1, rows(accounts, R.id.listAccounts));
		assertEquals("Cash", App.row(accounts, R.id.listAccounts, 0, R.id.text1));
		assertEquals("0.00", App.row(accounts, R.id.listAccounts, 0, R.id.text2));
		assertEquals(R.drawable.i1, rowIcon(accounts, 0));

		App.press(accounts, string(R.string.common_add));
		AddAccount add = App.open(accounts, AddAccount.class);
		App.type(add, R.id.name, "Bank");
		App.type(add, R.id.sumvalue, "250.5");
		pressIcon(add, "7");
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addAccount_src_added), toast());

		// The list refills in onResume, so it only shows Bank after the screen comes back to the
		// front.
		App.resume(accounts);
		assertEquals(2, rows(accounts, R.id.listAccounts));
		assertEquals("Bank", App.row(accounts, R.id.listAccounts, 1, R.id.text1));
		assertEquals("250.50", App.row(accounts, R.id.listAccounts, 1, R.id.text2));
		assertEquals(R.drawable.i7, rowIcon(accounts, 1));

		App.longClickRow(accounts, R.id.listAccounts, 1);
		CharSequence[] actions = shadowOf(App.dialog()).getItems();
		assertEquals(string(R.string.common_edit) + "|" + string(R.string.common_delete) + "|" + string(R.string.accounts_src_history),
				actions[0] + "|" + actions[1] + "|" + actions[2]);
	}

	@Test
	public void aNameIsNeededAndAnEmptyBalanceIsZero() {
		App.start();
		GlobalVars.status = 1;
		AddAccount add = App.launch(AddAccount.class, null);
		App.press(add, string(R.string.common_save));
		assertEquals(string(R.string.addAccount_src_enterName), toast());
		assertEquals(1, count("SELECT * FROM account"));

		App.type(add, R.id.name, "Wallet");
		App.press(add, string(R.string.common_save));
		assertEquals(0, balance("Wallet"), 0);
		assertEquals(1, count("SELECT * FROM account WHERE name = 'Wallet' AND icon = '1'"));
	}

	@Test
	public void editingShowsTheStoredIconAndChangesThatAccountOnly() {
		Total total = App.start();
		// Bank goes in with icon 12, so it is list row 1 after Cash.
		App.db().execSQL("INSERT INTO account (name, balance, icon) VALUES ('Bank', '10', '12')");
		Accounts accounts = accounts(total);
		App.clickRow(accounts, R.id.listAccounts, 1);
		AddAccount edit = App.open(accounts, AddAccount.class);
		assertEquals(R.drawable.i12, icon((ImageView) edit.findViewById(R.id.icon)));
		assertEquals("10.00", App.text(edit, R.id.sumvalue));
		App.type(edit, R.id.name, "Savings");
		pressIcon(edit, "3");
		App.press(edit, string(R.string.common_save));
		assertEquals(string(R.string.addAccount_src_saved), toast());

		App.resume(accounts);
		assertEquals("Cash|Savings", App.row(accounts, R.id.listAccounts, 0, R.id.text1) + "|"
				+ App.row(accounts, R.id.listAccounts, 1, R.id.text1));
		assertEquals(R.drawable.i3, rowIcon(accounts, 1));
		assertEquals(R.drawable.i1, rowIcon(accounts, 0));
	}

	@Test
	@Config(qualifiers = "de")
	public void anEditSavedUnchangedKeepsTheDecimalsWhereTheLocaleWritesACommaInThem() {
		App.start();
		GlobalVars.status = 2;
		GlobalVars.key = App.account("Bank", 10.5f);
		App.press(App.launch(AddAccount.class, null), string(R.string.common_save));
		assertEquals(10.5, balance("Bank"), 0.001);
	}

	@Test
	public void deleteIsRefusedWhileATransactionUsesTheAccount() {
		Total total = App.start();
		int cash = id("account", "Cash");
		int bank = App.account("Bank", 0);
		App.account("Old", 0);
		// One transfer between Cash and Bank blocks both of them; Old, with no rows, can be
		// deleted.
		row(3, -1, 5, "", 1, 0, 2026, cash, bank);
		Accounts accounts = accounts(total);

		for (int position = 0; position < 2; position++) {
			App.longClickRow(accounts, R.id.listAccounts, position);
			App.choose(1);
			assertEquals(string(R.string.accounts_src_unableDelete), App.message());
		}
		// The delete button in AddAccount applies the same check as the long press menu.
		GlobalVars.status = 2;
		GlobalVars.key = bank;
		AddAccount edit = App.launch(AddAccount.class, null);
		App.press(edit, string(R.string.common_delete));
		assertEquals(string(R.string.accounts_src_unableDelete), App.message());
		assertEquals(3, count("SELECT * FROM account"));

		App.longClickRow(accounts, R.id.listAccounts, 2);
		App.choose(1);
		assertEquals(string(R.string.accounts_src_deleteConfirm), App.message());
		App.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows(accounts, R.id.listAccounts));
		assertEquals(0, count("SELECT * FROM account WHERE name = 'Old'"));
	}

	@Test
	public void changeMonthFromTheAccountsChoosesTheMonthAndKeepsTheList() {
		Total total = App.start();
		row(2, id("category", "Salary"), 100, "", 4, 9, 2025, id("account", "Cash"), -1);
		Accounts accounts = accounts(total);
		// Drawer index 8 maps to menuClick case 9, the month chooser.
		App.clickRow(accounts, R.id.listNavigation, 8);
		App.dialog().cancel();
		// After the chooser has run its own query, row 0 still gives Cash's id, so the list's
		// cursor did not move.
		App.clickRow(accounts, R.id.listAccounts, 0);
		App.open(accounts, AddAccount.class);
		assertEquals(id("account", "Cash"), GlobalVars.key);

		App.clickRow(accounts, R.id.listNavigation, 8);
		// Month 9 of 2025 is listed as "October, 2025"; picking it sets month_c to 9 and year_c to
		// 2025.
		assertEquals("October, 2025", shadowOf(App.dialog()).getItems()[0].toString());
		App.choose(0);
		assertEquals(9, GlobalVars.month_c);
		assertEquals(2025, GlobalVars.year_c);
	}
}
