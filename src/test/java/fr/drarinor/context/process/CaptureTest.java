/*
 * Checks the capture path end to end under Robolectric. Turning capture on in MainActivity
 * schedules an alarm, and that alarm's intent must resolve to ServiceContext. Each start of the
 * service with that intent must add one capture row and leave a copy of the database at
 * process/db_context on external storage. The second test checks that BackupDB.writeToSD returns
 * false with no database and true once one exists. It also checks that makeReadOnly removes the
 * owner's write permission from the copy.
 */
package fr.drarinor.context.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import fr.drarinor.context.utilities.BackupDB;
import fr.drarinor.context.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/**
	 * This is the location where both tests expect BackupDB to place its copy.
	 */
	private final File copy = new File(Environment.getExternalStorageDirectory(),
			"process/db_context");

	private long captures(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(Constants.DATABASE_NAME, 0, null);
		long count = DatabaseUtils.queryNumEntries(db, "capture");
		db.close();
		return count;
	}

	@Test
	public void eachAlarmStartRecordsOneCaptureAndCopiesDatabase() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.getListView().getChildAt(0).findViewById(R.id.tb_control_service)
				.performClick();
		// The alarm's PendingIntent is unwrapped to its saved Intent, so the service starts with
		// exactly what the alarm would deliver.
		Intent intent = shadowOf(shadowOf((AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation)
				.getSavedIntent();
		assertEquals(ServiceContext.class.getName(), activity.getPackageManager()
				.resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildService(ServiceContext.class, intent).create().startCommand(0, 1);
		assertEquals(1, captures(activity));
		// Equal lengths show that the copy was taken after the new row reached the file.
		assertEquals(activity.getDatabasePath(Constants.DATABASE_NAME).length(), copy.length());
		// A fresh service instance must append to the existing table rather than recreate it, so
		// the count becomes 2.
		Robolectric.buildService(ServiceContext.class, intent).create().startCommand(0, 2);
		assertEquals(2, captures(activity));
	}

	@Test
	public void backupCopiesOnlyAnExistingDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh application has no database file yet, so there is nothing to copy.
		assertFalse(BackupDB.writeToSD(context));
		context.openOrCreateDatabase(Constants.DATABASE_NAME, 0, null).close();
		assertTrue(BackupDB.writeToSD(context));
		assertEquals(context.getDatabasePath(Constants.DATABASE_NAME).length(), copy.length());
		BackupDB.makeReadOnly(copy.getPath());
		assertFalse(Files.getPosixFilePermissions(copy.toPath())
				.contains(PosixFilePermission.OWNER_WRITE));
	}
}
