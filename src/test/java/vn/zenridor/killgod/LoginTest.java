/*
 * Robolectric tests of login through LoginWebView. Each test sends a command through unity(...),
 * then either plays the page's bridge calls with js(...) or drives Host, and checks the loaded
 * URL, the saved token and name caches, the toast, the front activity, and the Unity message.
 */
package vn.zenridor.killgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Request;
import com.facebook.Session;

import example.Host;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vn.zalvonor.sdk.activites.LoginActivity;
import vn.zalvonor.sdk.activites.ProfileActivity;
import vn.zalvonor.sdk.utils.Webconfig;

public class LoginTest extends PluginTestBase {

	/**
	 * The user the page returns, with token t7 and id 7; User ignores "username", and the expected
	 * messages read "t7-7", the token and the id.
	 */
	private static final String USER = "{\"user_id\":\"7\",\"access_token\":\"t7\",\"is_guest\":false,\"username\":\"an\"}";

	/**
	 * The same preference key that User.save writes and LoginWebView reads for its URLs.
	 */
	private String token() {
		return prefs().getString("ACCESS_TOKEN_SERVER_RETURN", "");
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(plugin);
	}

	/**
	 * The last URL loaded into the Host's web view.
	 */
	private String url() {
		return shadowOf(Host.webView()).getLastLoadedUrl();
	}

	@Test
	public void loginThenLinkSuccessIsALinkedAccount() throws Exception {
		start();
		unity("login");
		assertTrue(Host.front() instanceof LoginActivity);
		// The page is loaded with whatever token was saved before linking, and with switch_user=1
		// for login.
		assertEquals(Webconfig.URL_LOGIN + token() + "&switch_user=1", url());
		js("linkSuccess " + USER);
		assertEquals("SGNSDK.linkAccountSuccess(t7-7)", lastUnity());
		assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
		// After linkSuccess the saved token is t7, and the plugin's activity is back in front.
		assertEquals("t7", token());
		assertTrue(Host.front() instanceof PluginActivity);
	}

	@Test
	public void aReopenedGameStartsTheSdkAgainAndHearsItsLogin() throws Exception {
		start();
		plugin = Host.reopen();
		// initSDK is reported once for each start, two in all, and a login after the reopen still
		// reaches the new plugin.
		assertEquals(2, logs("Unity").stream().filter(line -> line.startsWith("SGNSDK.initSDK(")).count());
		unity("login");
		js("linkSuccess " + USER);
		assertEquals("SGNSDK.linkAccountSuccess(t7-7)", lastUnity());
	}

	@Test
	public void linkGuestIdThenLogoutReportsEachOnce() throws Exception {
		start();
		unity("linkGuestId");
		// linkGuestId loads switch_user=0, and the same linkSuccess is then reported as
		// linkGuestIdSuccess; logout followed by unlink reports logoutSuccess, and each message
		// occurs exactly once.
		assertEquals(Webconfig.URL_LOGIN + token() + "&switch_user=0", url());
		js("linkSuccess " + USER);
		assertEquals("SGNSDK.linkGuestIdSuccess(t7-7)", lastUnity());

		unity("logout");
		js("unlink " + USER);
		assertEquals("SGNSDK.logoutSuccess(t7-7)", lastUnity());
		assertEquals(1, Collections.frequency(logs("Unity"), "SGNSDK.logoutSuccess(t7-7)"));
		assertEquals(1, Collections.frequency(logs("Unity"), "SGNSDK.linkGuestIdSuccess(t7-7)"));
	}

	@Test
	public void googleSignInLoadsTheGooglePageWithItsToken() throws Exception {
		start();
		Host.account("an@gmail.com");
		unity("login");
		js("loginGoogle");
		// The Google page carries the server token and a Google token starting with "gg-"; the
		// account name goes to GOOGLE_NAME_CACHE.
		assertTrue(url(), url().startsWith(Webconfig.URL_GOOGLE_LOGIN + token() + "&gg_token=gg-"));
		assertEquals("an@gmail.com", prefs().getString("GOOGLE_NAME_CACHE", null));
		// The saved GOOGLE_TOKEN must equal the URL's tail after "&gg_token=", a marker 10
		// characters long.
		assertEquals(prefs().getString("GOOGLE_TOKEN", null), url().substring(url().indexOf("&gg_token=") + 10));
	}

	@Test
	public void googleSignInWithoutAnAccountSaysSo() throws Exception {
		start();
		unity("login");
		String loginPage = url();
		js("loginGoogle");
		// With no account on the device, only a toast appears and the login page stays loaded.
		assertEquals("No Google Account Sync!", ShadowToast.getTextOfLatestToast());
		assertEquals(loginPage, url());
	}

	@Test
	public void facebookSignInLoadsTheFacebookPageWithItsToken() throws Exception {
		Request.fillGraph("me", new JSONObject().put("name", "An Nguyen"));
		start();
		// A cached Google name is set first, so the test can check that Facebook sign-in removes
		// it.
		prefs().edit().putString("GOOGLE_NAME_CACHE", "an@gmail.com").commit();
		unity("login");
		js("loginFacebook");
		Session session = Session.getActiveSession();
		assertEquals(Webconfig.URL_FACEBOOK_LOGIN + token() + "&fb_token=" + session.getAccessToken(), url());
		// After sign-in the session holds publish_actions, the Graph name is cached, and the
		// Google name is removed.
		assertTrue(session.getPermissions().contains("publish_actions"));
		assertEquals("An Nguyen", prefs().getString("FACEBOOK_NAME_CACHE", null));
		assertEquals(null, prefs().getString("GOOGLE_NAME_CACHE", null));
	}

	@Test
	public void pageThatFailsToLoadIsANetworkError() throws Exception {
		start();
		unity("login");
		// Plays a load failure with error code -2, which must give the ERROR_NETWORK toast and
		// failure, and return to the plugin's activity.
		shadowOf(Host.webView()).getWebViewClient().onReceivedError(Host.webView(), -2, "down", url());
		Host.settle();
		assertEquals("ERROR_NETWORK!", ShadowToast.getTextOfLatestToast());
		assertEquals(Webconfig.StatusCode.ERROR_NETWORK, lastFailure());
		assertTrue(Host.front() instanceof PluginActivity);
	}

	@Test
	public void playerInfoShowsTheProfilePage() throws Exception {
		start();
		unity("playerInfo");
		assertTrue(Host.front() instanceof ProfileActivity);
		// The profile page is URL_PROFILE followed by the token, with no other parameters.
		assertEquals(Webconfig.URL_PROFILE + token(), url());
	}
}
