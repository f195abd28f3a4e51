/*
 * Copies the app database file into a folder on external storage, and can mark a given file
 * read-only. writeToSD builds the target path from Constants, creates the folder and file, streams
 * the bytes across in 1 KB chunks, then compares sizes for logging only. The two streams are
 * static fields shared by the copy and the finally block that closes them. It returns true only
 * when storage is writable and the copy ends without an exception.
 */
package fr.drarinor.context.utilities;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupDB {

	private static final String TAG = "Exec";
	private static FileOutputStream fileOutStream;
	private static FileInputStream fileInputStream;

	public static boolean writeToSD(Context context) {
		boolean isSuccess = false;
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			// When external storage can't be written, nothing is attempted and false is returned.
			if (sdCard.canWrite()) {
				String packageName = Constants.MAIN_PACKAGE;
				String className = packageName
						.substring(packageName.lastIndexOf('.') + 1);
				// The folder is named after the last segment of MAIN_PACKAGE, so
				// "fr.drarinor.context.process" gives "process".
				File dir = new File(sdCard, className);
				File f = new File(sdCard, className + "/" + Constants.BACKUP_DATABASE_NAME);

				if (!dir.exists()) {
					// mkdir creates only the last level; a failure is only logged, and opening the
					// output stream afterwards then throws into the outer catch, giving false.
					if (!dir.mkdir()) {
						Log.e(TAG, "Directory creation failed.");
					}
				} else {
					Log.d(TAG, "writeToSD: Directory creation skipped.");
				}
				try {
					// Errors here are only logged; FileOutputStream creates the file itself if the
					// folder exists.
					f.createNewFile();
				} catch (IOException e) {
					Log.d(TAG, "writeToSD: " + e.toString());
				} catch (SecurityException e) {
					Log.d(TAG, "writeToSD: " + e.toString());
				}
				fileOutStream = new FileOutputStream(f);
				File source = context.getDatabasePath(Constants.DATABASE_NAME);
				fileInputStream = new FileInputStream(source);
				byte buffer[] = new byte[1024];
				int length;
				// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the
				// loop ends only after the last chunk.
				while ((length = fileInputStream.read(buffer)) > 0) {
					fileOutStream.write(buffer, 0, length);
				}
				fileOutStream.flush();
				fileOutStream.close();
				fileInputStream.close();
				if (!f.exists()) {
					Log.e(TAG, "Downloaded file doesn't exist.");
				}
				// Both checks only log; isSuccess is set to true whatever they find.
				if (f.length() != source.length()) {
					Log.e(TAG, "Downloaded file doesn't match size.");
				} else {
					Log.v(TAG, "File on SD card is size: " + f.length());
				}
				isSuccess = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "WriteToSD threw exception: " + e.toString());
		} finally {
			// Closes the streams that a failed copy left open; closing twice does nothing.
			try {
				if (fileOutStream != null) {
					fileOutStream.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "writeToSD: " + e.toString());
			}
		}
		return isSuccess;
	}

	/**
	 * Does nothing for a missing path; the result of setReadOnly is ignored.
	 */
	public static void makeReadOnly(final String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.setReadOnly();
		}
	}
}
