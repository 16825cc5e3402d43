/*
 * The start's host: runs the plug-in under Robolectric as Unity and Android would. It starts the
 * stand-in SDK server and billing store, builds PluginActivity, launches each activity the app
 * starts (delivering results back as Android does), and settles the main looper and background
 * tasks. The start and the tests drive the plug-in through it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.StandInStore;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;
import vn.zalvonor.sdk.utils.Webconfig;
import vn.zenridor.killgod.PluginActivity;

public final class Host {

	public static SdkServer server;
	public static StandInStore store;

	private static PausedExecutorService background;
	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();
	private static int unitySeen;
	private static int toastsSeen;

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
		unitySeen = 0;
		toastsSeen = 0;
		stack.push(Robolectric.buildActivity(PluginActivity.class).create().start().resume().visible());
		settle();
		return (PluginActivity) stack.getLast().get();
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
			return true; // another app's activity: nothing of it runs here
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
		return true;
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

	/** What Unity received and what toasts showed since the last call, one line each. */
	public static List<String> news() {
		List<String> lines = new ArrayList<>();
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; unitySeen < unity.size(); unitySeen++) {
			lines.add("Unity: " + unity.get(unitySeen).msg);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			lines.add("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
		}
		return lines;
	}
}
