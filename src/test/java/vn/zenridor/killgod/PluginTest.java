package vn.zenridor.killgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;

public class PluginTest extends PluginTestBase {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void clientInfoReachesUnityOnCreate() throws Exception {
		ShadowBuild.setModel("My Phone");
		ShadowBuild.setBrand("acme");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("dev1");
		start();
		// The model, brand and device id set above show up in the string, with the model's space
		// turned into a dot.
		assertEquals("SGNSDK.getClientInfo(android@1@15#My.Phone#acme#dev1@-100@-100)", logs("Unity").get(0));
	}

	@Test
	public void analyticsEventsReachFacebookAndAppsFlyer() throws Exception {
		start();
		unity("trackTutorial intro");
		List<String> facebook = logs("AppEventsLogger");
		// The tutorial event must be the last one logged, with its name passed as fb_content_id in
		// the printed Bundle.
		assertTrue(facebook.get(facebook.size() - 1).startsWith("logEvent fb_mobile_tutorial_completion Bundle"));
		assertTrue(facebook.get(facebook.size() - 1).contains("fb_content_id=intro"));
		assertTrue(logs("AppsFlyer").contains("sendTrackingWithEvent complete_tutorial intro"));
	}

	@Test
	public void setAlarmSchedulesItsBatchAndTheNextBatchReplacesIt() throws Exception {
		start();
		// Entries are split on '|', and each time is paired with its message. "8#30" gives a daily
		// alarm at 8:30, and "2#20#15" gives a weekly one. Because 2 equals Calendar.MONDAY, the
		// weekly alarm fires on Mondays at 20:15.
		plugin.setAlarm("8#30|2#20#15", "Morning|Monday");
		List<ScheduledAlarm> batch = alarms().getScheduledAlarms();
		assertEquals(2, batch.size());
		for (ScheduledAlarm alarm : batch) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			// Each first trigger must be in the future, so a time already past today has to move
			// to a later day.
			assertTrue(at.after(Calendar.getInstance()));
			// The interval tells the two alarms apart, since no order of getScheduledAlarms is
			// relied on here.
			if (alarm.interval == AlarmManager.INTERVAL_DAY) {
				assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
			} else {
				assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
				assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
				assertEquals(20 * 60 + 15, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
			}
		}
		// A second batch leaves one alarm, not three, so setAlarm cancels the previous batch
		// first.
		plugin.setAlarm("9#0", "Again");
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().getScheduledAlarms().get(0).interval);
	}

	@Test
	public void alarmsOnCloseAreSetOnlyAfterCancellingAll() throws Exception {
		start();
		// Nothing is scheduled before cancelALlAlarm has run, even when no other alarms are set.
		plugin.setAlarmOnClose(20, 120, "Energy full", 0, 60);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		plugin.setAlarm("8#30|9#30", "a|b");
		plugin.cancelALlAlarm();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		long now = System.currentTimeMillis();
		plugin.setAlarmOnClose(20, 120, "Energy full", 0, 60);
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		// After the cancel, this call schedules four alarms; the earlier setAlarm batch stays
		// cancelled.
		assertEquals(4, set.size());
		// (120 + 600 * 29) * 1000 is 17,520,000 ms. One of the four alarms must fire within 5 s of
		// now plus that, and the margin covers the time between reading now and scheduling.
		long energyReady = now + (120 + 600 * 29) * 1000L;
		boolean found = false;
		for (ScheduledAlarm alarm : set) {
			found |= Math.abs(alarm.triggerAtTime - energyReady) < 5000;
		}
		assertTrue(found);
	}

	@Test
	public void aFiredAlarmShowsItsMessage() throws Exception {
		start();
		plugin.setAlarm("8#30", "Energy full");
		// Android hands a fired alarm to the receiver that the manifest declares for it.
		Intent fired = shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent();
		// The receiver class is found from the manifest, built through its no-argument constructor
		// and handed the saved intent directly.
		ResolveInfo receiver = plugin.getPackageManager().queryBroadcastReceivers(fired, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(RuntimeEnvironment.getApplication(), fired);
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// The posted notification's text is the message given to setAlarm.
		assertEquals("Energy full", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
