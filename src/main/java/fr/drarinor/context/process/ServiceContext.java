package fr.drarinor.context.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fr.drarinor.context.utilities.BackupDB;
import fr.drarinor.context.utilities.DatabaseHelper;

/**
 * Started by the alarm that CustomAdapter sets: each start records one capture and copies the
 * database to external storage.
 */
public class ServiceContext extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new helper on each start, so each alarm adds exactly one row.
		DatabaseHelper db = new DatabaseHelper(this);
		db.insertCapture(System.currentTimeMillis());
		// Closing writes everything to the database file before it is copied.
		db.close();
		BackupDB.writeToSD(this);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only started.
		return null;
	}
}
