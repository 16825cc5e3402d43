/*
 * Robolectric tests of the plugin's Facebook features. Each test starts the plugin, issues
 * commands through unity(...) and the Host helpers, and checks what the plugin leaves behind: the
 * last Unity message, the last failure code, broadcasts, toasts, and data stored under Graph
 * paths.
 */
package vn.zenridor.killgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import example.Host;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vn.zalvonor.sdk.facebook.LoginFaceBook;
import vn.zalvonor.sdk.interfaces.FacebookListener;
import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.Webconfig;

public class FacebookTest extends PluginTestBase {

	/**
	 * Builds a Graph friend entry: the id, the name "Friend <id>", and the picture URL under
	 * picture.data.url.
	 */
	private static JSONObject friend(String id, String picture) throws Exception {
		return new JSONObject().put("id", id).put("name", "Friend " + id)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
	}

	/**
	 * Reads back the "data" array held under a Graph path, such as me/photos or me/feed, through
	 * the active session.
	 */
	private static JSONArray posted(String path) throws Exception {
		// A one-element array, because the anonymous callback can only capture final locals, yet
		// it has to hand back its result.
		final JSONObject[] kept = new JSONObject[1];
		new Request(Session.getActiveSession(), path, null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				kept[0] = response.getGraphObject().getInnerJSONObject();
			}
		}).executeAsync();
		// The callback runs only once the Host settles, so without this kept[0] is still null.
		Host.settle();
		return kept[0].getJSONArray("data");
	}

	@Test
	public void inviteSendsToTheInvitableFriendsAndCancelIsQuiet() throws Exception {
		Request.fillGraph("/me/invitable_friends", new JSONObject().put("data",
				new JSONArray().put(friend("f1", "http://pic/1")).put(friend("f2", "http://pic/2"))));
		start();
		unity("inviteFacebook");
		Host.press("Send");
		// Two invitable friends give inviteSuccess(2); the Cancel that follows leaves that message
		// as the last one and records no failure.
		assertEquals("SGNSDK.inviteSuccess(2)", lastUnity());

		unity("inviteFacebook");
		Host.press("Cancel");
		assertEquals("SGNSDK.inviteSuccess(2)", lastUnity());
		assertNull(lastFailure());
	}

	@Test
	public void inviteByListSendsToThoseIds() throws Exception {
		start();
		// A comma list of three ids gives inviteSuccess(3); the success broadcast is aimed at the
		// plugin's own package, and every registered receiver must carry RECEIVER_NOT_EXPORTED.
		unity("sendListInviteId a1,b2,c3");
		Host.press("Send");
		assertEquals("SGNSDK.inviteSuccess(3)", lastUnity());
		assertEquals(plugin.getPackageName(), broadcasts(SdkRecevier.ACTION_INVITE_SUCCESS).get(0).getPackage());
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
		}

		// Reads the SDK's private facebookListener by reflection so that sendRequestDialog can be
		// called directly with two ids, which gives inviteSuccess(2).
		FacebookListener sdk = ReflectionHelpers.getField(SGN.Factory.getInstance(plugin, plugin, null), "facebookListener");
		new LoginFaceBook(plugin).sendRequestDialog("d4,e5", plugin, "Join", sdk);
		Host.press("Send");
		assertEquals("SGNSDK.inviteSuccess(2)", lastUnity());
	}

	@Test
	public void friendListSkipsAFriendWithABadPicture() throws Exception {
		Request.fillGraph("/me/invitable_friends", new JSONObject().put("data",
				new JSONArray().put(friend("f1", "http://pic/1")).put(friend("f2", "not a url"))));
		start();
		unity("requestListInvitableFriend");
		assertEquals("SGNSDK.getListInvitableFriend({\"data\":[{\"name\":\"Friend f1\",\"inviteId\":\"f1\","
				+ "\"avatarUrl\":\"http:\\/\\/pic\\/1\"}]})", lastUnity());
	}

	@Test
	public void shareLinkPresentsTheShareInTheFacebookApp() throws Exception {
		start();
		// With the Facebook app installed, the share starts an activity in that package, carrying
		// the link and caption extras. Success waits for the result: a "post" gesture gives
		// shareSuccess and a toast, while a later "cancel" gives SHARE_FAILED and leaves exactly
		// one shareSuccess.
		Host.install("com.facebook.katana");
		unity("shareFacebookLink Game http://game.link cap Come play");
		Host.press("Ok");
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("http://game.link", share.getStringExtra("link"));
		assertEquals("Come play", share.getStringExtra("caption"));
		assertFalse(logs("Unity").contains("SGNSDK.shareSuccess()"));
		Host.answer(Activity.RESULT_OK, new Intent().putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "post"));
		assertEquals("SGNSDK.shareSuccess()", lastUnity());
		assertEquals("Chia sẻ thành công", ShadowToast.getTextOfLatestToast());

		unity("shareFacebookLink Game http://game.link cap Come play");
		Host.press("Ok");
		Host.answer(Activity.RESULT_OK, new Intent().putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "cancel"));
		assertEquals(Webconfig.StatusCode.SHARE_FAILED, lastFailure());
		assertEquals(1, Collections.frequency(logs("Unity"), "SGNSDK.shareSuccess()"));
	}

	@Test
	public void shareLinkWithoutTheFacebookAppFails() throws Exception {
		start();
		unity("shareFacebookLink Game http://game.link cap Come play");
		Host.press("Ok");
		// With no Facebook app installed, the share fails as NO_FACEBOOKAPP, and neither a success
		// message nor a toast appears.
		assertEquals(Webconfig.StatusCode.NO_FACEBOOKAPP, lastFailure());
		assertFalse(logs("Unity").contains("SGNSDK.shareSuccess()"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void sharePhotoOpensTheSessionAndPostsToPhotos() throws Exception {
		start();
		// The command gives the image URL first, then the message words; the test expects success
		// and one photo under me/photos with both values.
		unity("shareFacebook http://img/p.png Look at this");
		assertEquals("SGNSDK.shareSuccess()", lastUnity());
		JSONObject photo = posted("me/photos").getJSONObject(0);
		assertEquals("http://img/p.png", photo.getString("url"));
		assertEquals("Look at this", photo.getString("message"));
	}

	@Test
	public void sharePhotoWithoutPublishPermissionIsDenied() throws Exception {
		start();
		Session session = new Session(plugin);
		Session.setActiveSession(session);
		// The session is opened for reading with "email" only, so the share lacks a publish
		// permission and reports PUBLISH_PERMISSION_DENIED.
		session.openForRead(new Session.OpenRequest(plugin).setPermissions(Arrays.asList("email")));
		unity("shareFacebook http://img/p.png Look");
		assertEquals(Webconfig.StatusCode.PUBLISH_PERMISSION_DENIED, lastFailure());
	}

	@Test
	public void postPhotoWallPostsToTheFeed() throws Exception {
		start();
		Bundle post = new Bundle();
		post.putString("message", "Level 10!");
		SGN.Factory.getInstance(plugin, plugin, null).postPhotoWall(post);
		// Settles before checking, so the asynchronous post has finished and the feed entry can be
		// read back.
		Host.settle();
		assertEquals("SGNSDK.shareSuccess()", lastUnity());
		assertEquals("Level 10!", posted("me/feed").getJSONObject(0).getString("message"));
	}
}
