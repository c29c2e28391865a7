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
		assertFalse(deviceCopy.getPath().startsWith("/data"));
		deviceCopy.getParentFile().mkdirs();
		deviceCopy.delete();
		backup = new File(Environment.getExternalStorageDirectory(), "MonthlyBudget");
		backup.delete();
	}

	private static void menu(Activity screen, int position) {
		App.clickRow(screen, R.id.listNavigation, position - 1);
		App.answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void backupCopiesTheDatabaseOutAndRestoreCopiesItBack() throws Exception {
		Total total = App.start();
		File database = RuntimeEnvironment.getApplication().getDatabasePath("MonthlyBudget");
		App.clickRow(total, R.id.listNavigation, 5);
		Activity[] screens = { total, App.open(total, Accounts.class) };
		for (Activity screen : screens) {
			Files.copy(database.toPath(), deviceCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			menu(screen, 12);
			assertEquals(string(R.string.settings_src_backupDone), App.toast());
			assertArrayEquals(Files.readAllBytes(deviceCopy.toPath()), Files.readAllBytes(backup.toPath()));

			Files.write(backup.toPath(), "the copy kept outside".getBytes());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreDone), App.toast());
			assertEquals("the copy kept outside", new String(Files.readAllBytes(deviceCopy.toPath())));
		}
	}

	@Test
	public void withNothingToCopyTheErrorDialogsShow() throws Exception {
		Total total = App.start();
		App.clickRow(total, R.id.listNavigation, 5);
		Activity[] screens = { total, App.open(total, Accounts.class) };
		for (Activity screen : screens) {
			deviceCopy.delete();
			menu(screen, 12);
			assertEquals(string(R.string.settings_src_backupUnableRead), App.message());
			assertFalse(backup.exists());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreUnableWrite), App.message());

			Files.write(deviceCopy.toPath(), "database".getBytes());
			menu(screen, 13);
			assertEquals(string(R.string.settings_src_restoreUnableImport), App.message());
			assertEquals("database", new String(Files.readAllBytes(deviceCopy.toPath())));
		}
	}
}
