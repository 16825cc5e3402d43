/*
 * Covers the SDK core that the plug-in starts: login on start, failure when the SDK server is
 * down, failures delivered to an SGNListener through SdkRecevier, and the logger switch. Some
 * tests call newProcess() partway through to reset the SGN singleton and the Facebook session
 * before starting again. The SDK server lives in Host.server, so a test that stops it must start
 * it again on the port of Webconfig.DOMAIN for the tests that follow.
 */
package vn.zenridor.killgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import example.Host;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.interfaces.SGNListener;
import vn.zalvonor.sdk.log.Logger;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;

public class SdkCoreTest extends PluginTestBase {

	@Test
	public void startLogsInAndTheSameDeviceGetsTheSameUserAgain() throws Exception {
		start();
		String token = PreferenceManager.getDefaultSharedPreferences(plugin).getString("ACCESS_TOKEN_SERVER_RETURN", "");
		// The initSDK call carries the access token the SDK stored in preferences, followed by a
		// number and true.
		assertTrue(lastUnity(), lastUnity().matches("SGNSDK\\.initSDK\\(" + token + "-\\d+-true\\)"));
		String first = lastUnity();

		// Stored preferences are cleared and the singleton reset, so nothing saved carries over.
		// Unity still gets the identical line, token included.
		PreferenceManager.getDefaultSharedPreferences(plugin).edit().clear().commit();
		newProcess();
		start();
		assertEquals(first, lastUnity());
	}

	@Test
	public void serverDownGivesInitSdkError() throws Exception {
		start();
		Host.server.stop();
		newProcess();
		try {
			start();
		} finally {
			// The restart sits in finally, so the server is back even if start throws; the port
			// comes from Webconfig.DOMAIN.
			Host.server = SdkServer.start(URI.create(Webconfig.DOMAIN).getPort());
		}
		assertEquals("SGNSDK.initSDKError()", lastUnity());
		assertEquals("Login error", ShadowToast.getTextOfLatestToast());
		assertTrue(logs("AppsFlyer").toString(), logs("AppsFlyer").get(logs("AppsFlyer").size() - 1)
				.startsWith("sendTrackingWithEvent ERROR_LOGIN_SGN android@"));
		// A failed init leaves the factory unusable: getInstance throws instead of returning an
		// instance.
		assertThrows(IllegalStateException.class, () -> SGN.Factory.getInstance(plugin, plugin, null));
	}

	@Test
	public void loginFailureReachesTheListenerWithItsStatus() throws Exception {
		start();
		final List<Webconfig.StatusCode> failures = new ArrayList<>();
		// Only onFail records anything. The filter comes from a second SdkRecevier whose null
		// listener is never used, because only getIntentFilter is called on it.
		plugin.registerReceiver(new SdkRecevier(new Recorder() {
			@Override
			public void onFail(Webconfig.StatusCode statusCode) {
				failures.add(statusCode);
			}
		}), new SdkRecevier(null).getIntentFilter());
		ConnectivityManager cm = (ConnectivityManager) plugin.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login ends in a single NO_NETWORK failure and a toast.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		unity("login");
		assertEquals(List.of(Webconfig.StatusCode.NO_NETWORK), failures);
		assertEquals("NO_NETWORK!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setLogEnabledSwitchesTheLogger() throws Exception {
		start();
		SGN sgn = SGN.Factory.getInstance(plugin, plugin, null);
		sgn.setLogEnabled(true);
		Logger.d("LoggerTest", "on");
		sgn.setLogEnabled(false);
		Logger.d("LoggerTest", "off");
		// Logger.d writes only while logging is enabled, so only "on" appears.
		assertEquals(List.of("on"), logs("LoggerTest"));
	}

	/** A listener that records nothing but what a test overrides. */
	static class Recorder implements SGNListener {
		public void onLinkAccountSucceed(boolean switchUser, User user) {}
		public void onUnLinkAccount(User user) {}
		public void onPaymentFinish(boolean isSucceeded, PaymentInfo paymentInfo) {}
		public void onShareFacebookSucceed() {}
		public void onInviteFacebookSucceed(List<InvitableFriendId> friendId) {}
		public void onInviteFacebookCancel() {}
		public void onFail(Webconfig.StatusCode statusCode) {}
		public void onGetInviteFacebookSucceed(List<InvitableFriend> listfriends) {}
	}
}
