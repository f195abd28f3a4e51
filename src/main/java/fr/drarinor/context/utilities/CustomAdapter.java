/*
 * Drives a four-row settings list, choosing each row's layout by matching its label against
 * LIST_OPTIONS: a toggle that starts or stops a service through a repeating alarm, the capture
 * interval, database deletion, and a toggle for a dialog flag saved through Preferences. Service
 * state is read from the system by isServiceRunning and kept in the flag field, which isEnabled
 * returns for every position. Rows 1 to 3 are greyed while the service runs: getView styles them
 * as they are inflated, and setStateRowsListActivity restyles those already on screen when the
 * service toggle is clicked.
 */
package fr.drarinor.context.utilities;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.drarinor.context.process.R;

import java.util.Calendar;
import java.util.List;

public class CustomAdapter extends BaseAdapter {

	// ---------------------------------------- Attributes
	private List<String> listTextOpt;
	private ListActivity contextAct;
	private LayoutInflater mInflater;
	/**
	 * Set in getView from the real service state when the first row is built, and flipped by the
	 * service toggle.
	 */
	private boolean flag;
	private Intent intService;
	private AlarmManager alarm;
	private PendingIntent pintent;
	private Preferences preferences;
	/**
	 * Start and stop build their PendingIntent from this same code and intent, so the two match
	 * and cancel removes the alarm set on start.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Follows the dialog toggle and is saved with it under KEY_FLAG_DIALOG; being static, it is
	 * shared by every adapter instance.
	 */
	public static boolean SHOW_DIALOG = false;

	// ---------------------------------------- Constructor
	public CustomAdapter(ListActivity act, List<String> list) {
		this.listTextOpt = list;
		this.contextAct = act;
		this.flag = true;
		this.preferences = new Preferences(contextAct);
		this.intService = new Intent("fr.drarinor.context.mobile.START");
		// The host starts and stops services only by explicit intents.
		this.intService.setPackage(contextAct.getPackageName());
		this.mInflater = (LayoutInflater) contextAct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return listTextOpt.size();
	}

	public Object getItem(int position) {
		return listTextOpt.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 3;
	}

	@Override
	// Each row has its own layout, so no row view is recycled for another
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	// Rows are clickable only while the service is stopped
	public boolean isEnabled(int position) {
		return flag;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Pour chaque ligne
		String ItemOp = (String) getItem(position);
		// v stays null when the label matches none of LIST_OPTIONS, so the list must hold only
		// those four labels.
		View v = null;
		// No row is recycled (see getItemViewType), so each row is inflated and styled from the
		// service's state whenever it is shown.
		if (convertView == null) {

			// Toggle button for service
			if (ItemOp.equals(Constants.LIST_OPTIONS[0])) {
				v = mInflater.inflate(R.layout.control_service, null);
				final ToggleButton tb = (ToggleButton) v
						.findViewById(R.id.tb_control_service);
				// Building the toggle from the system's service list, not from saved state, keeps
				// it right when the screen is reopened while the service runs.
				if (isServiceRunning()) {
					tb.setChecked(true);
					flag = false;

				} else {
					tb.setChecked(false);
					flag = true;
				}

				tb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tb.isChecked()) {
							flag = false;
							CustomAdapter.this.isEnabled(1);
							// Set the other rows to disabled
							setStateRowsListActivity(R.color.gray, 80, false);

							// start service here
							int TIME_SLEEP = preferences.loadTimeSleep();
							Calendar cur_cal = Calendar.getInstance();
							cur_cal.setTimeInMillis(System.currentTimeMillis());
							cur_cal.add(Calendar.SECOND, 0);
							// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
							// replaces its extras.
							pintent = PendingIntent.getService(contextAct,
									REQUEST_CODE, intService,
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarm = (AlarmManager) contextAct
									.getSystemService(Context.ALARM_SERVICE);
							// The first alarm fires now, since adding 0 seconds leaves the current
							// time; repeats follow every TIME_SLEEP minutes, e.g. the default 15
							// gives 1000 * 60 * 15 = 900000 ms.
							alarm.setRepeating(AlarmManager.RTC_WAKEUP,
									cur_cal.getTimeInMillis(),
									1000 * 60 * TIME_SLEEP, pintent);
						} else {
							flag = true;
							CustomAdapter.this.isEnabled(1);
							// Set the other rows to enabled
							setStateRowsListActivity(R.color.white, 255, true);
							// stop service here
							pintent = PendingIntent.getService(contextAct,
									REQUEST_CODE, intService,
									PendingIntent.FLAG_UPDATE_CURRENT);
							alarm = (AlarmManager) contextAct
									.getSystemService(Context.ALARM_SERVICE);
							// Cancelling stops future alarm-driven starts; stopService ends an
							// instance that is already running.
							alarm.cancel(pintent);
							contextAct.stopService(intService);
						}
					}
				});

				// Modify frequency capture
			} else if (ItemOp.equals(Constants.LIST_OPTIONS[1])) {
				v = mInflater.inflate(R.layout.set_interval, null);
				TextView tv = (TextView) v
						.findViewById(R.id.subtitle_set_interval);
				// Shows the stored interval, e.g. "15 minutes" when none was saved.
				tv.setText(preferences.loadTimeSleep() + " minutes");
				if (isServiceRunning()) {
					TextView t1 = (TextView) v
							.findViewById(R.id.title_set_interval);
					t1.setTextColor(contextAct.getResources().getColor(
							R.color.gray));
					tv.setTextColor(contextAct.getResources().getColor(
							R.color.gray));
					ImageView im1 = (ImageView) v
							.findViewById(R.id.im_main_set_interval);
					// An alpha of 80 out of 255 dims the icons; setStateRowsListActivity restores
					// 255 on stop.
					im1.setAlpha(80);
					ImageView im2 = (ImageView) v
							.findViewById(R.id.im_sec_set_interval);
					im2.setAlpha(80);
				}

			}
			// Delete database
			else if (ItemOp.equals(Constants.LIST_OPTIONS[2])) {

				v = mInflater.inflate(R.layout.delete_database, null);
				if (isServiceRunning()) {
					ImageView im3 = (ImageView) v
							.findViewById(R.id.im_delete_database);
					im3.setAlpha(80);
					TextView t3 = (TextView) v
							.findViewById(R.id.title_delete_database);
					t3.setTextColor(contextAct.getResources().getColor(
							R.color.gray));
				}

			}
			// Enable dialog
			else if (ItemOp.equals(Constants.LIST_OPTIONS[3])) {
				v = mInflater.inflate(R.layout.control_dialog, null);
				final ToggleButton tb = (ToggleButton) v
						.findViewById(R.id.tb_control_dialog);
				if (isServiceRunning()) {
					TextView t1 = (TextView) v
							.findViewById(R.id.title_control_dialog);
					t1.setTextColor(contextAct.getResources().getColor(
							R.color.gray));
					TextView t2 = (TextView) v
							.findViewById(R.id.subtitle_control_dialog);
					t2.setTextColor(contextAct.getResources().getColor(
							R.color.gray));
					ImageView im = (ImageView) v
							.findViewById(R.id.im_control_dialog);
					im.setAlpha(80);
					// Unlike the other rows, the dialog toggle itself is disabled while the
					// service runs; setStateRowsListActivity enables it again on stop.
					tb.setEnabled(false);
				}
				if (preferences.loadFlagDialog()) {
					tb.setChecked(true);
				} else {
					tb.setChecked(false);
				}
				tb.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (tb.isChecked()) {
							SHOW_DIALOG = true;
							// Saving to preferences lets getView read the choice back through
							// loadFlagDialog when this row is rebuilt.
							preferences.save(Constants.KEY_FLAG_DIALOG,
									SHOW_DIALOG);
						} else {
							SHOW_DIALOG = false;
							preferences.save(Constants.KEY_FLAG_DIALOG,
									SHOW_DIALOG);
						}

					}
				});

			}

		}

		else {

			// A supplied view is returned as it is, without restyling.
			v = convertView;
		}

		// Applies to new and reused rows alike; a taller layout keeps its own height.
		v.setMinimumHeight(120);

		return v;
	}

	/**
	 * Compares each running service's class name with the fully qualified name of ServiceContext;
	 * Integer.MAX_VALUE puts no limit on how many entries are returned.
	 */
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) contextAct
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("fr.drarinor.context.process.ServiceContext"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Greys or restores rows 1 to 3 of LIST_OPTIONS that are on screen; getChildAt counts only
	 * on-screen views, from the first visible one, and getView styles the others when shown.
	 */
	public void setStateRowsListActivity(int textColor, int alpha,
			boolean flag) {
		int first = contextAct.getListView().getFirstVisiblePosition();
		// Subtracting the first visible position turns a row position into a child index: with
		// first = 1, row 1 is child 0 and row 3 is child 2, while a row scrolled off gives an
		// out-of-range index and null.
		View v = contextAct.getListView().getChildAt(1 - first);
		if (v != null) {
			TextView t1 = (TextView) v.findViewById(R.id.title_set_interval);
			t1.setTextColor(contextAct.getResources().getColor(textColor));
			TextView t2 = (TextView) v.findViewById(R.id.subtitle_set_interval);
			// The subtitle turns grey when disabled and blue, not white, when restored; any other
			// color leaves it as it is.
			if (textColor == R.color.gray) {
				t2.setTextColor(contextAct.getResources().getColor(R.color.gray));
			} else {
				if (textColor == R.color.white) {
					t2.setTextColor(contextAct.getResources().getColor(
							R.color.blue));
				}
			}
			ImageView im1 = (ImageView) v.findViewById(R.id.im_main_set_interval);
			im1.setAlpha(alpha);
			ImageView im2 = (ImageView) v.findViewById(R.id.im_sec_set_interval);
			im2.setAlpha(alpha);
		}

		View w = contextAct.getListView().getChildAt(2 - first);
		if (w != null) {
			ImageView im3 = (ImageView) w.findViewById(R.id.im_delete_database);
			im3.setAlpha(alpha);
			TextView t3 = (TextView) w.findViewById(R.id.title_delete_database);
			t3.setTextColor(contextAct.getResources().getColor(textColor));
		}

		// Modify dialog state
		View z = contextAct.getListView().getChildAt(3 - first);
		if (z != null) {
			TextView t4 = (TextView) z.findViewById(R.id.title_control_dialog);
			t4.setTextColor(contextAct.getResources().getColor(textColor));
			TextView t5 = (TextView) z.findViewById(R.id.subtitle_control_dialog);
			if (textColor == R.color.gray) {
				t5.setTextColor(contextAct.getResources().getColor(R.color.gray));
			} else {
				if (textColor == R.color.white) {
					t5.setTextColor(contextAct.getResources().getColor(
							R.color.blue));
				}
			}
			ImageView im4 = (ImageView) z.findViewById(R.id.im_control_dialog);
			im4.setAlpha(alpha);
			final ToggleButton b = (ToggleButton) z
					.findViewById(R.id.tb_control_dialog);
			// The parameter flag shadows the field, so only a restore call, which passes true,
			// enables the dialog toggle.
			b.setEnabled(flag);
		}
	}
}
