/*
 * Schedules notifications through AlarmManager and shows them. An instance built from an activity
 * sets or cancels alarms, each a broadcast PendingIntent to this receiver that is keyed by its id
 * and carries the message. When an alarm fires, onReceive shows the message as a notification
 * titled with the app label, and tapping it opens PluginActivity. Daily and weekly alarms repeat;
 * the energy and event alarms fire once.
 */
package vn.zenridor.killgod;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Local alarms by id, set with AlarmManager. When one fires, this receiver shows its message as a
 * notification.
 */
public class AlarmService extends BroadcastReceiver {

	private static final String EXTRA_ID = "alarmId";
	private static final String EXTRA_MSG = "alarmMsg";

	private Context mContext;
	private AlarmManager mAlarmManager;

	/**
	 * The system creates receivers through this constructor; such an instance has no context or
	 * alarm manager, so only onReceive works on it.
	 */
	public AlarmService() {
	}

	public AlarmService(Activity activity) {
		mContext = activity.getApplicationContext();
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent alarmIntent(int id, String msg) {
		Intent intent = new Intent(mContext, AlarmService.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_MSG, msg);
		// The id is the request code, so setting an id again replaces its schedule and, through
		// FLAG_UPDATE_CURRENT, its message. PendingIntents match on the intent and request code
		// but not the extras, so a null message still finds the alarm to cancel.
		return PendingIntent.getBroadcast(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Repeats at hour:minute:second: every day when day is 0, else every week on that
	 * Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday).
	 */
	public void setAlarm(int id, int day, int hour, int minute, int second, String msg) {
		Calendar now = Calendar.getInstance();
		Calendar time = (Calendar) now.clone();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, second);
		time.set(Calendar.MILLISECOND, 0);
		long interval = AlarmManager.INTERVAL_DAY;
		if (day != 0) {
			// Moves to that weekday within the current week, which may be earlier than now: on
			// Wednesday at 10:00, day 2 at 09:00 gives this week's Monday at 09:00.
			time.set(Calendar.DAY_OF_WEEK, day);
			interval = 7 * AlarmManager.INTERVAL_DAY;
		}
		// A time that is not after now moves one interval ahead, so that Monday becomes next
		// Monday, and a daily 08:00 set at 10:00 becomes tomorrow at 08:00.
		if (!time.after(now)) {
			time.setTimeInMillis(time.getTimeInMillis() + interval);
		}
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), interval, alarmIntent(id, msg));
	}

	/** Fires once, seconds from now. */
	public void startAlarmEnergy(int id, int seconds, String msg) {
		// 1000L makes the product a long, so a large seconds value does not overflow int.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarmIntent(id, msg));
	}

	/** Fires once, seconds from now, with no message of its own. */
	public void startAlarmEventDemon(int id, int seconds) {
		startAlarmEnergy(id, seconds, null);
	}

	/** Cancels the alarms of ids 0 to count - 1. */
	public void cancelAlarmByCount(int count) {
		for (int id = 0; id < count; id++) {
			// Only ids below count are cancelled; an alarm with a higher id stays set.
			mAlarmManager.cancel(alarmIntent(id, null));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Intent open = new Intent(context, PluginActivity.class);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra(EXTRA_MSG))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm id doubles as the notification id, so a later firing of the same id replaces
		// its notification; an alarm with no message shows no text.
		manager.notify(intent.getIntExtra(EXTRA_ID, 0), notification);
	}
}
