/*
 * The start's host: runs the plug-in under Robolectric as Unity and Android would. It starts the
 * stand-in SDK server and billing store, builds PluginActivity, launches each activity the app
 * starts (delivering results back as Android does), and settles the main looper and background
 * tasks. The start and the tests drive the plug-in through it; news() tells the start what the
 * device showed and what outside parties received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.StandInStore;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;
import vn.zalvonor.sdk.utils.Webconfig;
import vn.zenridor.killgod.PluginActivity;

public final class Host {

	/** The log tags of Unity and the analytics stand-ins, whose messages news() tells. */
	private static final List<String> NEWS_TAGS = Arrays.asList("Unity", "AppsFlyer", "AppEventsLogger");

	public static SdkServer server;
	public static StandInStore store;

	private static PausedExecutorService background;
	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();
	private static final List<String> events = new ArrayList<>();
	private static int logsSeen;
	private static int toastsSeen;
	private static String screenSeen;
	private static Dialog dialogSeen;
	private static String alarmsSeen;
	private static Activity answerTo;
	private static int answerCode;

	private Host() {
	}

	/** Starts the servers and the plug-in through create, start and resume, then settles. */
	public static PluginActivity start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		if (server == null) {
			server = SdkServer.start(URI.create(Webconfig.DOMAIN).getPort());
		}
		store = new StandInStore(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StandInStore.BIND_ACTION).setPackage(StandInStore.PACKAGE),
				new ComponentName(StandInStore.PACKAGE, StandInStore.class.getName()), store);
		stack.clear();
		requestCodes.clear();
		logsSeen = 0;
		events.clear();
		toastsSeen = 0;
		screenSeen = null;
		dialogSeen = null;
		alarmsSeen = "";
		answerTo = null;
		return open();
	}

	private static PluginActivity open() {
		stack.push(Robolectric.buildActivity(PluginActivity.class).create().start().resume().visible());
		settle();
		return (PluginActivity) stack.getLast().get();
	}

	/** Leaves the game as Back does, closing its screens, and opens it again in the same process. */
	public static PluginActivity reopen() {
		while (!stack.isEmpty()) {
			stack.peek().get().finish();
			stack.pop().pause().stop().destroy();
		}
		requestCodes.clear();
		answerTo = null;
		return open();
	}

	public static Activity front() {
		return stack.peek().get();
	}

	/** Runs background tasks and the main looper, launching and closing activities, until all is quiet. */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean busy = true;
		for (int round = 0; busy && round < 100; round++) {
			busy = background.runAll() > 0;
			if (!looper.isIdle()) {
				looper.idle();
				busy = true;
			}
			busy |= launchStarted() || closeFinished();
		}
	}

	private static boolean launchStarted() {
		ShadowActivity caller = shadowOf(front());
		ShadowActivity.IntentForResult next = caller.getNextStartedActivityForResult();
		if (next == null) {
			return false;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (NullPointerException | ClassNotFoundException e) {
			// another app's activity: nothing of it runs here; answer() gives its result
			events.add("Started: " + next.intent.getPackage() + " " + next.intent.getExtras());
			answerTo = next.requestCode >= 0 ? front() : null;
			answerCode = next.requestCode;
			return true;
		}
		int requestCode = next.requestCode;
		ShadowActivity.IntentSenderRequest sent = caller.getLastIntentSenderRequest();
		if (sent != null && sent.intentSender instanceof RoboIntentSender && shadowOf(
				((RoboIntentSender) sent.intentSender).getPendingIntent()).getSavedIntent().filterEquals(next.intent)) {
			requestCode = sent.requestCode;
		}
		stack.peek().pause();
		ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next.intent).setup();
		stack.peek().stop();
		stack.push(started);
		requestCodes.put(started.get(), requestCode);
		noteScreen();
		return true;
	}

	private static boolean closeFinished() {
		if (stack.size() < 2 || !front().isFinishing()) {
			return false;
		}
		ActivityController<? extends Activity> done = stack.pop();
		done.pause();
		Integer requestCode = requestCodes.remove(done.get());
		if (requestCode != null && requestCode >= 0) {
			ShadowActivity finished = shadowOf(done.get());
			shadowOf(front()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
		}
		stack.peek().restart().resume();
		done.stop().destroy();
		noteScreen();
		return true;
	}

	/** Notes the front screen and the page its web view last loaded, when they changed. */
	private static void noteScreen() {
		String screen = front().getClass().getSimpleName()
				+ (webView() == null ? "" : " " + shadowOf(webView()).getLastLoadedUrl());
		if (!screen.equals(screenSeen)) {
			events.add("Screen: " + screen);
			screenSeen = screen;
		}
	}

	/** The web view of the front activity. */
	public static WebView webView() {
		return find(front().getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The "SGN" page bridge of the front activity's web view. */
	public static Object bridge() {
		return shadowOf(webView()).getJavascriptInterface("SGN");
	}

	/** Puts a Google account with this name on the device. */
	public static void account(String name) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
	}

	/** Installs another app's package on the device. */
	public static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** Closes the other app's activity that was started last for a result, with this result. */
	public static void answer(int resultCode, Intent data) {
		if (answerTo == null) {
			throw new IllegalArgumentException("no other app waits to answer");
		}
		shadowOf(answerTo).callOnActivityResult(answerCode, resultCode, data);
		answerTo = null;
		settle();
	}

	/** The dialog that shows last, if it still shows. */
	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The visible buttons of the dialog, by label. */
	private static Map<String, Button> buttons(AlertDialog dialog) {
		Map<String, Button> buttons = new LinkedHashMap<>();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				buttons.put(button.getText().toString(), button);
			}
		}
		return buttons;
	}

	/** Presses the button of the showing dialog that has this label, then settles. */
	public static void press(String label) {
		AlertDialog dialog = dialog();
		Button button = dialog == null ? null : buttons(dialog).get(label);
		if (button == null) {
			throw new IllegalArgumentException(dialog == null ? "no dialog shows" : "no button " + label);
		}
		button.performClick();
		settle();
	}

	/**
	 * What Unity, the analytics stand-ins and toasts received since the last call, one line each;
	 * then the front screen and its page when they changed, other apps' activities that were
	 * started, a dialog that began to show, and the alarms set when they changed.
	 */
	public static List<String> news() {
		List<String> lines = new ArrayList<>();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			ShadowLog.LogItem log = logs.get(logsSeen);
			if (NEWS_TAGS.contains(log.tag)) {
				lines.add(log.tag + ": " + log.msg);
			}
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			lines.add("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
		}
		noteScreen();
		lines.addAll(events);
		events.clear();
		AlertDialog dialog = dialog();
		if (dialog != null && dialog != dialogSeen) {
			ShadowAlertDialog shown = shadowOf(dialog);
			lines.add("Dialog: " + (shown.getTitle() == null ? "" : shown.getTitle() + " / ") + shown.getMessage()
					+ " " + buttons(dialog).keySet());
		}
		dialogSeen = dialog;
		String[] alarms = alarms();
		if (!alarms[0].equals(alarmsSeen)) {
			lines.add("Alarms:" + (alarms[0].isEmpty() ? " none" : alarms[1]));
			alarmsSeen = alarms[0];
		}
		return lines;
	}

	/**
	 * The alarms set in AlarmManager by when they fire: what they are, and how they show (id,
	 * message, seconds from now, repeat interval).
	 */
	private static String[] alarms() {
		ShadowAlarmManager manager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(manager.getScheduledAlarms());
		Collections.sort(scheduled);
		StringBuilder set = new StringBuilder();
		StringBuilder shown = new StringBuilder();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarmMsg");
			String alarmLine = "\n  id " + shadowOf(alarm.operation).getRequestCode()
					+ (message == null ? " with no message" : " \"" + message + "\"");
			String repeat = alarm.interval > 0 ? ", every " + alarm.interval / 1000 + " s" : ", once";
			set.append(alarmLine).append(" at ").append(alarm.triggerAtTime).append(repeat);
			shown.append(alarmLine).append(" in ").append((alarm.triggerAtTime - System.currentTimeMillis()) / 1000)
					.append(" s").append(repeat);
		}
		return new String[] { set.toString(), shown.toString() };
	}
}
