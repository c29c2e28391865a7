package ro.an.monthlybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** What the tests do as a user: start screens, press views, answer dialogs, read what shows. */
final class App {

	private App() {
	}

	/** Starts the app from its launcher with no PIN stored; returns the dashboard it opens. */
	static Total start() {
		GlobalVars.passwordValidator = -1;
		Activity password = Robolectric.buildActivity(Password.class).setup().get();
		return open(password, Total.class);
	}

	/** Asserts that {@code from} started {@code screen} and opens it as the system would. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Takes the intent off the started queue, so each started screen can be opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return launch(screen, next);
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Kept so resume can pause and resume this same instance.
		controllers.put(controller.get(), controller);
		// Runs what the screen posted to the main looper, so it is ready before the test reads it.
		idle();
		return controller.get();
	}

	/** Brings a screen back to the front, as when the screen it opened closes. */
	static void resume(Activity activity) {
		// Pause then resume runs onResume, which is where the screens refill their lists.
		controllers.get(activity).pause().resume();
		idle();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Fills AddTransaction as a user does: the type's toggle, the sum, the account and the
	 * category (or target account) by their places in the spinners (-1 leaves an empty spinner
	 * alone), the description; then Save.
	 */
	static void save(Activity add, int type, String sum, int account, int category, String description) {
		// type is a string resource id: the label of the toggle to press.
		press(add, string(type));
		type(add, R.id.sumtext, sum);
		if (account >= 0)
			select(add, R.id.accountvalue, account);
		if (category >= 0)
			select(add, R.id.categoryvalue, category);
		type(add, R.id.descriptionvalue, description);
		press(add, string(R.string.common_save));
	}

	static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Presses the button that shows {@code label}, as a user does. */
	static void press(Activity activity, String label) {
		// The first Button in depth-first order whose text equals the label exactly.
		View button = find(activity.getWindow().getDecorView(), label);
		assertNotNull(label, button);
		button.performClick();
		idle();
	}

	private static View find(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog. */
	static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Picks an item of the latest dialog's list. */
	static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Builds the item views first, so performItemClick has a row to click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle();
	}

	static void longClickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Calls the listener directly with a null view and the position as the id; the listeners
		// here read only the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
	}

	/** The text of a view in a row of a list. */
	static String row(Activity activity, int listId, int position, int id) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView makes the adapter build a fresh row view.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	static SQLiteDatabase db() {
		// Opens the database through the same helper the screens use, so rows written here are the
		// ones they read.
		return new GlobalVars.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	static int id(String table, String name) {
		Cursor c = db().rawQuery("SELECT _id FROM " + table + " WHERE name = ?", new String[] { name });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	static float balance(String account) {
		Cursor c = db().rawQuery("SELECT balance FROM account WHERE name = ?", new String[] { account });
		c.moveToFirst();
		float balance = c.getFloat(0);
		c.close();
		return balance;
	}

	static int count(String sql) {
		Cursor c = db().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static int account(String name, float balance) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("balance", balance);
		cv.put("icon", "1");
		// Returns the new row id, or -1 cast to int if the insert fails.
		return (int) db().insert("account", null, cv);
	}

	/**
	 * Stores a row of the activity table as AddTransaction and AddBill write it: the date is a
	 * Date whose year is set to the calendar year, month is 0-based.
	 */
	static int row(int type, int category, float sum, String description, int day, int month, int year,
			int account, int accountTo) {
		// Date.setYear counts from 1900, so 2026 gives a date in 3926. Dates still sort right
		// while every row carries the same shift; the day, month and year columns hold the plain
		// values.
		Date date = new Date();
		date.setYear(year);
		date.setMonth(month);
		date.setDate(day);
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("category_id", category);
		cv.put("sum", sum);
		cv.put("date", date.getTime());
		cv.put("description", description);
		cv.put("dayofmonth", day);
		cv.put("month", month);
		cv.put("year", year);
		cv.put("account_id", account);
		cv.put("account_to_id", accountTo);
		return (int) db().insert("activity", null, cv);
	}
}
