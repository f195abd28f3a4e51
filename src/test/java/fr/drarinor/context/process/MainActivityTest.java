/*
 * Drives MainActivity's four-row list under Robolectric. The row 0 toggle must schedule a
 * repeating RTC_WAKEUP alarm at the saved interval. Pressing it again must cancel the alarm and
 * stop the service. While capture is on, the interval title and dialog subtitle turn gray, the
 * dialog toggle is disabled and row 2 ignores clicks. Other tests cover saving and using a chosen
 * interval, deleting the database and persisting the row 3 dialog flag. Two more check that a
 * running service is shown on rebuild and that rows re-created while scrolling a short screen keep
 * the locked state.
 */
package fr.drarinor.context.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.drarinor.context.utilities.Constants;
import fr.drarinor.context.utilities.CustomAdapter;
import fr.drarinor.context.utilities.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = activity.getListView();
	}

	/**
	 * getChildAt counts only visible views, so row numbers match list positions only while the
	 * list is unscrolled.
	 */
	private View find(int row, int id) {
		return list.getChildAt(row).findViewById(id);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Makes ActivityManager report ServiceContext as running, so rows bound after this call should
	 * show capture as on.
	 */
	private void serviceRuns() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(activity, ServiceContext.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Arrays.asList(info));
	}

	/**
	 * The title and subtitle colors, the dialog toggle's enabled state and whether row 2 accepts
	 * clicks together show whether the rows are locked or unlocked.
	 */
	private void assertRows(int title, int subtitle, boolean enabled) {
		assertEquals(activity.getColor(title),
				((TextView) find(1, R.id.title_set_interval)).getCurrentTextColor());
		assertEquals(activity.getColor(subtitle),
				((TextView) find(3, R.id.subtitle_control_dialog)).getCurrentTextColor());
		assertEquals(enabled, find(3, R.id.tb_control_dialog).isEnabled());
		assertEquals(enabled, list.getAdapter().isEnabled(2));
	}

	@Test
	public void showsFourRowsAndDefaultInterval() {
		assertEquals(4, list.getChildCount());
		assertEquals("15 minutes", ((TextView) find(1, R.id.subtitle_set_interval))
				.getText().toString());
	}

	@Test
	public void startSchedulesServiceAndLocksRows() {
		find(0, R.id.tb_control_service).performClick();
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The default interval is 15 minutes, so 15 × 60000 = 900000 ms.
		assertEquals(900000, alarm.getIntervalMs());
		assertEquals("fr.drarinor.context.mobile.START",
				shadowOf(alarm.operation).getSavedIntent().getAction());
		assertRows(R.color.gray, R.color.gray, false);
	}

	@Test
	public void stopCancelsAlarmAndServiceAndUnlocksRows() {
		View toggle = find(0, R.id.tb_control_service);
		toggle.performClick();
		toggle.performClick();
		assertTrue(alarms().isEmpty());
		assertEquals("fr.drarinor.context.mobile.START",
				shadowOf(activity).getNextStoppedService().getAction());
		assertRows(R.color.white, R.color.blue, true);
	}

	@Test
	public void chosenFrequencyIsSavedShownAndUsed() {
		shadowOf(list).performItemClick(1);
		// Item 2 is 5 minutes, so the alarm started below repeats every 5 × 60000 = 300000 ms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(5, new Preferences(activity).loadTimeSleep());
		assertEquals("5 minutes", ((TextView) find(1, R.id.subtitle_set_interval))
				.getText().toString());
		find(0, R.id.tb_control_service).performClick();
		assertEquals(300000, alarms().get(0).getIntervalMs());
	}

	@Test
	public void deleteRowDeletesDatabase() {
		// The file is created first, so its absence afterwards can only come from the row click.
		activity.openOrCreateDatabase(Constants.DATABASE_NAME, 0, null).close();
		shadowOf(list).performItemClick(2);
		assertFalse(activity.getDatabasePath(Constants.DATABASE_NAME).exists());
	}

	@Test
	public void dialogFlagIsSavedAndShownAgain() {
		find(3, R.id.tb_control_dialog).performClick();
		assertTrue(new Preferences(activity).loadFlagDialog());
		// The static flag must change together with the stored preference.
		assertTrue(CustomAdapter.SHOW_DIALOG);
		// Rebuilding the activity shows that the toggle state comes back from preferences and is
		// not just kept in the old view.
		setUp();
		assertTrue(((ToggleButton) find(3, R.id.tb_control_dialog)).isChecked());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void shortScreenStartsServiceAndShowsEachRowItsOwnLayout() {
		// At 240dp high the four rows do not all fit, so scrolling has to create or recycle row
		// views.
		assertTrue(list.getChildCount() < 4);
		find(0, R.id.tb_control_service).performClick();
		assertEquals(1, alarms().size());
		// The service is marked as running only after the first rows are bound. The locked state
		// must therefore be applied again when a row is bound during scrolling.
		serviceRuns();
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(60);
		}
		// The list position minus the first visible position gives the child index, since
		// getChildAt counts visible views only.
		View dialogRow = list.getChildAt(3 - list.getFirstVisiblePosition());
		assertFalse(dialogRow.findViewById(R.id.tb_control_dialog).isEnabled());
	}

	@Test
	public void runningServiceShowsCaptureOn() {
		serviceRuns();
		setUp();
		assertTrue(((ToggleButton) find(0, R.id.tb_control_service)).isChecked());
		// With the service already running, the rebuilt list must show the toggle on and the rows
		// locked without any click.
		assertRows(R.color.gray, R.color.gray, false);
	}
}
