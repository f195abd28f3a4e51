/*
 * Wraps one private preferences file named "TIME" that holds the capture interval and the dialog
 * flag. Each save writes through commit, and the load methods return 15 and false when a key is
 * absent.
 */
package fr.drarinor.context.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private SharedPreferences sharedPreferences;

	public Preferences(Context context) {

		sharedPreferences = context.getSharedPreferences("TIME",
				Context.MODE_PRIVATE);

	}

	public void save(String key, int vTime) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(key, vTime);
		// commit blocks until the value is written, and its boolean result is ignored.
		editor.commit();
	}

	public void save(String key, boolean flagDialog) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, flagDialog);
		editor.commit();
	}

	public int loadTimeSleep() {
		return getSharedPreferences().getInt(Constants.KEY_TIME_SLEEP, 15);
	}

	public boolean loadFlagDialog() {
		return getSharedPreferences().getBoolean(Constants.KEY_FLAG_DIALOG,
				false);
	}

	// ******* Getters ******* //

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

}
