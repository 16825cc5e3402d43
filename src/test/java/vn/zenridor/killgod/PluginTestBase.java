package vn.zenridor.killgod;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.Session;

import example.Host;
import example.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.log.Logger;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.Webconfig;

/** Each test runs the plug-in as a new process would, through the start's host. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	protected PluginActivity plugin;

	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(SGN.Factory.class, "instance", null);
		ReflectionHelpers.setStaticField(SGN.Factory.class, "initialized", false);
		Session.setActiveSession(null);
		Logger.isDebug = false;
	}

	protected PluginActivity start() throws Exception {
		plugin = Host.start();
		return plugin;
	}

	/** Calls the plug-in as Unity does, off a Runnable posted to the UI thread, then settles. */
	protected void unity(String line) throws Exception {
		Start.call(plugin, line);
		Host.settle();
	}

	/** Calls the SGN bridge of the front page as its JavaScript does, then settles. */
	protected void js(String line) throws Exception {
		Start.call(Host.bridge(), line);
		Host.settle();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static String lastUnity() {
		List<String> messages = logs("Unity");
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	protected static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** The status of the last failure broadcast, as SdkRecevier reads it. */
	protected static Webconfig.StatusCode lastFailure() {
		List<Intent> failures = broadcasts(SdkRecevier.ACTION_FAILED);
		return failures.isEmpty() ? null
				: (Webconfig.StatusCode) failures.get(failures.size() - 1).getExtras().getSerializable("StatusCode");
	}
}
