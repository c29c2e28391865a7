/*
 * Robolectric tests of the four-digit lock. ChangePassword stores or clears the PIN in the
 * "preferences" store, and Password opens the dashboard only when no PIN is stored or the stored
 * one is typed. Digits are entered by pressing the buttons labelled with them. Pausing and then
 * resuming a screen checks what survives leaving it.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.an.monthlybudget.App.press;
import static ro.an.monthlybudget.App.string;
import static ro.an.monthlybudget.App.text;
import static ro.an.monthlybudget.App.toast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void appNotStarted() {
		// Every test starts with the value that StartTest also sets before a first start.
		GlobalVars.passwordValidator = -1;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	private static void keys(Activity activity, String digits) {
		for (char digit : digits.toCharArray())
			press(activity, String.valueOf(digit));
	}

	private static void setPin(String digits) {
		Activity change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		keys(change, digits);
		press(change, string(R.string.common_ok));
	}

	@Test
	public void changePinStoresFourDigitsAndDoNotUseTurnsTheLockOff() {
		Activity change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// Two digits are not enough: OK only asks for more and stores nothing.
		keys(change, "12");
		press(change, string(R.string.common_ok));
		assertEquals(string(R.string.changePassword_src_enter), toast());
		assertEquals("", prefs().getString("password", ""));

		// The first two digits are kept, so two more complete the PIN.
		keys(change, "34");
		press(change, string(R.string.common_ok));
		assertEquals(string(R.string.changePassword_src_saved), toast());
		// The PIN is stored as its digits, spaced and joined by dashes, not as "1234".
		assertEquals(" 1  -  2  -  3  -  4 ", prefs().getString("password", ""));
		assertTrue(change.isFinishing());

		change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		press(change, string(R.string.changePassword_res_doNotUse));
		assertEquals(string(R.string.changePassword_src_disabled), toast());
		// The default "x" shows that the key is kept with an empty value rather than removed.
		assertEquals("", prefs().getString("password", "x"));
		// With the lock off, Password opens the dashboard at once.
		App.open(Robolectric.buildActivity(Password.class).setup().get(), Total.class);
	}

	@Test
	public void theLockOpensTheDashboardOnlyForTheStoredPin() {
		setPin("2580");
		ActivityController<Password> controller = Robolectric.buildActivity(Password.class).setup();
		Password password = controller.get();
		// With a PIN stored, Password starts nothing until the PIN is typed.
		assertNull(shadowOf(password).getNextStartedActivity());

		keys(password, "258");
		press(password, string(R.string.common_ok));
		assertEquals(string(R.string.password_src_enter), toast());

		keys(password, "1");
		press(password, string(R.string.common_ok));
		assertEquals(string(R.string.password_src_wrong), toast());
		// A full but wrong PIN only shows a toast and opens nothing.
		assertNull(shadowOf(password).getNextStartedActivity());

		press(password, "C");
		// C empties the fields, so the next digits fill field1 to field4 in order.
		assertEquals("", text(password, R.id.field1) + text(password, R.id.field4));
		keys(password, "2580");
		assertEquals("2580", text(password, R.id.field1) + text(password, R.id.field2)
				+ text(password, R.id.field3) + text(password, R.id.field4));
		press(password, string(R.string.common_ok));
		App.open(password, Total.class);

		// back from the dashboard leaves the app
		controller.pause().resume();
		assertTrue(password.isFinishing());
	}

	@Test
	public void digitsTypedBeforeLeavingTheScreenStartAgainFromTheFirstField() {
		ActivityController<ChangePassword> change = Robolectric.buildActivity(ChangePassword.class).setup();
		keys(change.get(), "12");
		// Leaving and coming back drops the 1 and 2 already typed, so 3456 fills the four fields
		// from the first.
		change.pause().resume();
		keys(change.get(), "3456");
		press(change.get(), string(R.string.common_ok));
		assertEquals(" 3  -  4  -  5  -  6 ", prefs().getString("password", ""));

		ActivityController<Password> controller = Robolectric.buildActivity(Password.class).setup();
		keys(controller.get(), "34");
		// The lock screen resets the same way: once 34 is dropped, 3456 matches the PIN just
		// saved.
		controller.pause().resume();
		keys(controller.get(), "3456");
		press(controller.get(), string(R.string.common_ok));
		App.open(controller.get(), Total.class);
	}
}
