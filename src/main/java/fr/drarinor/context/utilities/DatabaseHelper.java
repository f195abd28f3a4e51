/*
 * Creates and versions the SQLite file named Constants.DATABASE_NAME with a single capture table,
 * and appends one timestamped row for each insertCapture call. Raising Constants.DATABASE_VERSION
 * drops and recreates the table, which loses every stored capture.
 */
package fr.drarinor.context.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one row for each capture, with its time in milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TABLE_CAPTURE = "capture";

	public DatabaseHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null,
				Constants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CAPTURE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAPTURE);
		onCreate(db);
	}

	public void insertCapture(long time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		// On first use, getWritableDatabase opens or creates the file and runs onCreate. The
		// connection then stays open until close.
		getWritableDatabase().insert(TABLE_CAPTURE, null, values);
	}
}
