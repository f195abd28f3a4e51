/*
 * Shows the settings list that CustomAdapter builds from Constants.LIST_OPTIONS and reacts to taps
 * on two of its rows. Tapping row 1 opens a dialog of capture intervals. The chosen value is saved
 * under Constants.KEY_TIME_SLEEP and written into that row's subtitle. Tapping row 2 deletes the
 * capture database file.
 */
package fr.drarinor.context.process;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.drarinor.context.utilities.Constants;
import fr.drarinor.context.utilities.CustomAdapter;
import fr.drarinor.context.utilities.Preferences;

import java.util.Arrays;

/**
 * Settings screen: one row for each of Constants.LIST_OPTIONS.
 */
public class MainActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new CustomAdapter(this,
				Arrays.asList(Constants.LIST_OPTIONS)));
	}

	@Override
	protected void onListItemClick(ListView l, final View v, int position,
			long id) {
		// Modify frequency capture
		if (position == 1) {
			// The labels keep the order of TIME_CAPTURE_FREQUENCY, so the dialog's index `which`
			// maps straight back to the minute value.
			String[] items = new String[Constants.TIME_CAPTURE_FREQUENCY.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = Constants.TIME_CAPTURE_FREQUENCY[i] + " minutes";
			}
			new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							int time = Constants.TIME_CAPTURE_FREQUENCY[which];
							new Preferences(MainActivity.this).save(
									Constants.KEY_TIME_SLEEP, time);
							// v is the row that was clicked, so only its subtitle changes and the
							// list needs no refresh.
							TextView tv = (TextView) v
									.findViewById(R.id.subtitle_set_interval);
							tv.setText(time + " minutes");
						}
					}).show();
		}
		// Delete database
		else if (position == 2) {
			// Taps on rows 0 and 3 do nothing here.
			deleteDatabase(Constants.DATABASE_NAME);
		}
	}
}
