/*
 * Checks the backup and restore menu entries on the dashboard and on each screen that its drawer
 * opens. The setup places a database file where a device keeps it, under the redirected data
 * directory, and removes any external backup file. screens() opens every screen from one
 * dashboard, and menu() picks an entry and confirms its prompt. Each test runs its whole sequence
 * on every screen in turn, so the files carry over from one screen to the next unless a step
 * resets them.
 */
package ro.an.monthlybudget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ro.an.monthlybudget.App.string;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private File deviceCopy;
	private File backup;

	/**
	 * A device keeps the database under /data/data/<package>/databases, where the code looks for
	 * it; here the test puts a copy of it there (the build points /data at target/android-data).
	 */
	@Before
	public void arrangeTheDevicesLayout() throws Exception {
		deviceCopy = new File(Environment.getDataDirectory(), "data/ro.an.monthlybudget/databases/MonthlyBudget");
		// Stops the test if the data directory is not redirected, so nothing is written under a
		// real /data path.
		assertFalse(deviceCopy.getPath().startsWith("/data"));
		deviceCopy.getParentFile().mkdirs();
		// Removes leftovers from an earlier test so that they cannot make a backup or a restore
		// look successful.
		deviceCopy.delete();
		backup = new File(Environment.getExternalStorageDirectory(), "MonthlyBudget");
		backup.delete();
	}

	private static void menu(Activity screen, int position) {
		// Positions count from 1 while the list counts from 0, so menu(screen, 12) clicks row 11;
		// the positive answer then confirms the prompt that the entry raises.
		App.clickRow(screen, R.id.listNavigation, position - 1);
		App.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The dashboard and the screens that its drawer opens at 3 to 7: each has its own backup and restore. */
	private static Activity[] screens(Total total) {
		Class<?>[] opened = { Budgets.class, Bills.class, Chart.class, Accounts.class, Transactions.class };
		Activity[] screens = { total, null, null, null, null, null };
		for (int i = 0; i < opened.length; i++) {
			// Zero-based drawer rows 2 to 6 open the five screens in the order of the array; all
			// of them are opened from the dashboard, which stays first in the result.
			App.clickRow(total, R.id.listNavigation, i + 2);
			screens[i + 1] = App.open(total, (Class<? extends Activity>) opened[i]);
		}
		return screens;
	}

	@Test
	public void backupCopiesTheDatabaseOutAndRestoreCopiesItBack() throws Exception {
		File database = RuntimeEnvironment.getApplication().getDatabasePath("MonthlyBudget");
		for (Activity screen : screens(App.start())) {
			// Each pass copies in a real database file, because a restore rejects a file that is
			// not a database.
			Files.copy(database.toPath(), deviceCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			menu(screen, 12);
			assertEquals(string(R.string.settings_src_backupDone), App.toast());
			byte[] saved = Files.readAllBytes(backup.toPath());
			assertArrayEquals(Files.readAllBytes(deviceCopy.toPath()), saved);

			// Overwriting the device copy shows that the restore really writes the saved bytes
			// back, instead of leaving the file as it was.
			Files.write(deviceCopy.toPath(), "changed since".getBytes());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreDone), App.toast());
			assertArrayEquals(saved, Files.readAllBytes(deviceCopy.toPath()));

			// a file that is not a database replaces nothing
			Files.write(backup.toPath(), "the copy kept outside".getBytes());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreUnableImport), App.message());
			assertArrayEquals(saved, Files.readAllBytes(deviceCopy.toPath()));
		}
	}

	@Test
	public void withNothingToCopyTheErrorDialogsShow() throws Exception {
		for (Activity screen : screens(App.start())) {
			// With no device copy, a backup reports that it cannot read and creates no file, and a
			// restore reports that it cannot write.
			deviceCopy.delete();
			menu(screen, 12);
			assertEquals(string(R.string.settings_src_backupUnableRead), App.message());
			assertFalse(backup.exists());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreUnableWrite), App.message());

			// Once a device copy exists but no backup does, a restore reports an import failure
			// and leaves the device copy's content unchanged.
			Files.write(deviceCopy.toPath(), "database".getBytes());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreUnableImport), App.message());
			assertEquals("database", new String(Files.readAllBytes(deviceCopy.toPath())));
		}
	}
}
