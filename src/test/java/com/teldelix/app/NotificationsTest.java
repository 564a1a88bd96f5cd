/*
 * Tests the daily new-programmes notification. Choosing a time in the drawer's picker saves it,
 * switches the drawer icon on and schedules a repeating alarm that starts NotificationService on
 * the nouveaux URL. The service is then run directly to check the notification, its vibration
 * pattern and where tapping it leads. notifies() replays the service under different saved times
 * and server states to show when it stays quiet.
 */
package com.teldelix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import com.teldelix.stubs.PortalServer;

import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

public class NotificationsTest extends AppTestCase {

	private static final String NOUVEAUX = "http://www.homesearch.example/iphone/search_engine.php?nouveaux=1&email=";
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Throws if the picker fragment is not showing, so callers open it from the Notifications row
	 * first.
	 */
	private TimePickerDialog picker() {
		return (TimePickerDialog) ((TimePikerDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("TimePikerDialogFragment")).getDialog();
	}

	private void pick(int hour, int minute) {
		picker().updateTime(hour, minute);
		picker().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the handlers that save the time and schedule the alarm before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int drawerIcon() {
		ImageView icon = (ImageView) drawerRow("Notifications").findViewById(R.id.drawer_item_icon);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	@Test
	public void timeSetFromTheDrawerSchedulesTheCheckWhoseNotificationOpensTheNewProgrammes() {
		startHome();
		assertEquals(R.drawable.ic_notification_off, drawerIcon());
		clickDrawer("Notifications");
		long before = System.currentTimeMillis();
		pick(8, 5);
		// Hour and minute are saved without zero padding, so 8 and 5 give "8:5".
		assertEquals("8:5", activity.mTulnHelpers.getPrefString("notificationTime"));
		assertEquals("Notifications activées", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_notification, drawerIcon());

		// the next 8:05, then every day, starts NotificationService on the new programmes URL
		ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals("8:5:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND));
		// The trigger falls after the test began and less than a day ahead, that is the next 8:05
		// and never a past one.
		assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() - AlarmManager.INTERVAL_DAY < System.currentTimeMillis());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The alarm's PendingIntent keeps the intent it was made from, which names the service and
		// carries the URL as its data.
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());
		assertEquals(NOUVEAUX, check.getDataString());

		Robolectric.buildService(NotificationService.class, check).create().startCommand(0, 0);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.notification_title), shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.notification_desc), shadowOf(n).getContentText());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertArrayEquals(new long[] {0, 70, 140, 70}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// tapping it opens the app on the new programmes list, not on the home form
		Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(ControlerActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
		start(tap[tap.length - 1]);
		waitFor(() -> visible(R.id.list_resultats));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResultatListFragment);
		// 3 is the currentList value of the new programmes list.
		assertEquals(3, ControlerActivity.currentList);
		assertEquals("4 nouveaux programmes pouvant vous correspondre", text(R.id.header_bottom_text));
	}

	@Test
	public void pickerShowsTheSavedHourAndMinuteElseTheCurrentTime() {
		startHome();
		clickDrawer("Notifications");
		assertShowsNow();
		pick(8, 5);
		clickDrawer("Notifications");
		assertEquals(8, shadowOf(picker()).getHourOfDay());
		assertEquals(5, shadowOf(picker()).getMinute());
		picker().dismiss();
		activity.mTulnHelpers.savePrefString("notificationTime", "false");
		clickDrawer("Notifications");
		assertShowsNow();
	}

	/**
	 * Accepts the current minute or the one before, since the clock may turn over between opening
	 * the picker and reading it.
	 */
	private void assertShowsNow() {
		ShadowTimePickerDialog shown = shadowOf(picker());
		Calendar now = Calendar.getInstance();
		int m = shown.getHourOfDay() * 60 + shown.getMinute();
		assertTrue(m == now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) || m == minutesBefore(now));
	}

	private int minutesBefore(Calendar now) {
		// Mutates the calendar it is given; the caller reads that calendar only before this call.
		now.add(Calendar.MINUTE, -1);
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	@Test
	public void serviceNotifiesOnlyWhenSwitchedOnAndTheServerListsNewProgrammes() throws Exception {
		// The encoded e-mail in the query tells PortalServer whose requests to leave out.
		String marie = NOUVEAUX + "marie.martin%40example.com";
		// 101, 105 and 108 are new and she asked only for 102
		assertTrue(notifies("8:5", marie));
		// Sending requests for the three new references leaves nothing new for her.
		for (String ref : new String[] {"h101", "h105", "h108"})
			new URL("http://www.newhomes-portal.example/iphone/iphone.php?op=form&nom=Martin&prenom=Marie"
					+ "&email=marie.martin%40example.com&bien_id=" + ref).openStream().close();
		// none left for her: the server's short empty list notifies nothing
		assertFalse(notifies("8:5", marie));
		// The hit count must not grow over the next two runs: with the time "false" or null the
		// service never asks the server.
		int checks = PortalServer.hits("/iphone/search_engine.php");
		assertFalse(notifies("false", NOUVEAUX));
		assertFalse(notifies(null, NOUVEAUX));
		assertEquals(checks, PortalServer.hits("/iphone/search_engine.php"));
	}

	/** Runs the service as the alarm does: its check is done before onHandleIntent returns. */
	private boolean notifies(String time, String url) {
		app.getSharedPreferences("MyTULN_Settings", 0).edit().putString("notificationTime", time).commit();
		notifications.cancelAll();
		Intent check = new Intent(app, NotificationService.class).setData(Uri.parse(url));
		// onHandleIntent runs on the test thread, so the notification count is final when it
		// returns.
		Robolectric.buildService(NotificationService.class, check).create().get().onHandleIntent(check);
		return shadowOf(notifications).size() > 0;
	}
}
