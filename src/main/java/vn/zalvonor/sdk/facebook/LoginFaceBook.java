/*
 * Wraps the Facebook SDK's Session, Request and WebDialog APIs to log in, post photos or feed
 * entries, fetch invitable friends and show invite or link-share dialogs, reporting each outcome
 * to a FacebookListener. Each public entry point that needs a session first checks the active
 * Session. If it is missing, not opened or closed, the entry point calls getFacebookToken with a
 * LoginListener whose onFinishFacebookLogin runs the real work; otherwise it runs that work at
 * once. Posting paths also require publish_actions on the active session through checkPermissions.
 * postLink relies on uiHelper, which only the two-argument constructor sets.
 */
package vn.zalvonor.sdk.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zalvonor.sdk.interfaces.FacebookListener;
import vn.zalvonor.sdk.interfaces.LoginListener;
import vn.zalvonor.sdk.log.Logger;
import vn.zalvonor.sdk.utils.ConfigUtils;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;

/**
 * Facebook login, sharing and invite helper.
 * 
 */

public class LoginFaceBook {
	/**
	 * Tag passed to Logger for the warning and debug lines in getListFriends and
	 * setFacebookPermissions.
	 */
	private static final String TAG = LoginFaceBook.class.getName();
	private Activity activity;
	/**
	 * Base permissions requested on every login, before any scopes read from the app's
	 * configuration.
	 */
	private static final List<String> SDK_FACEBOOK_PERMISSIONS = Arrays.asList(
			"email", "user_friends");

	/**
	 * Stays null when the one-argument constructor is used; postLink calls trackPendingDialogCall
	 * on it.
	 */
	private UiLifecycleHelper uiHelper;

	public LoginFaceBook(Activity activity) {
		this.activity = activity;
	}

	/** The share dialog's result comes back to the activity's onActivityResult through uiHelper. */
	public LoginFaceBook(Activity activity, UiLifecycleHelper uiHelper) {
		this(activity);
		this.uiHelper = uiHelper;
	}

	/**
	 * Starts the Facebook login.
	 * 
	 * @param listener
	 */
	public void startFacebookLogin(final LoginListener listener) {
		getFacebookToken(listener);
	}

	/**
	 * Opens a new session with the SDK and configured read permissions.
	 * 
	 * @param listener
	 */
	private void getFacebookToken(LoginListener listener) {
		// The base permissions come first, then ConfigUtils scopes. The merged list is split
		// because openForRead takes only read permissions, so publish ones travel separately to
		// FBSessionStatusCallback.
		List<String> permissions = new ArrayList<String>();
		permissions.addAll(SDK_FACEBOOK_PERMISSIONS);
		permissions.addAll(ConfigUtils.getFacebookScopes(activity));

		List<String> readPerms = filterReadPerms(permissions);
		List<String> publishPerms = filterPublishPerms(permissions);

		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(readPerms);
		openRequest.setCallback(new FBSessionStatusCallback(listener,
				publishPerms, activity));
		// Each call builds a fresh Session and makes it the active one before opening it. Later
		// Session.getActiveSession calls in the posting and dialog code then see this session.
		Session session = new Session(activity);
		Session.setActiveSession(session);
		session.openForRead(openRequest);
	}

	/**
	 * Keeps the permissions that Session.isPublishPermission rejects, in their original order.
	 * Together with filterPublishPerms it puts every permission into exactly one list. For
	 * example, email, user_friends and publish_actions split into email and user_friends here and
	 * publish_actions there.
	 */
	private List<String> filterReadPerms(List<String> permissions) {
		List<String> readPermissions = new ArrayList<String>();

		for (String permission : permissions) {
			if (!Session.isPublishPermission(permission)) {
				readPermissions.add(permission);
			}
		}
		return readPermissions;
	}

	private List<String> filterPublishPerms(List<String> permissions) {
		List<String> publishPermissions = new ArrayList<String>();

		for (String permission : permissions) {
			if (Session.isPublishPermission(permission)) {
				publishPermissions.add(permission);
			}
		}
		return publishPermissions;
	}

	/**
	 * Checks whether the Facebook app is installed.
	 * 
	 * @return true if installed
	 */
	private boolean checkInstallFaceBook() {

		// Looks up the Facebook app package: a NameNotFoundException means it is not installed, so
		// the method falls through to return false.
		try {
			activity.getPackageManager().getApplicationInfo(
					"com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ApplicationInfo", "Kh\ufffdng c\ufffd app facebook : ");
		}

		return false;
	}

	/**
	 * Checks whether the active session has the publish_actions permission.
	 * 
	 * @return true if granted
	 */
	private boolean checkPermissions() {
		// When there is no active session, this starts opening a cached one without login UI, and
		// the callback makes it active later. This call still returns false, because activeSession
		// was read as null before the open began.
		Session activeSession = Session.getActiveSession();
		if (activeSession == null) {
			Session.openActiveSession(activity, false, new Session.StatusCallback() {

						@Override
						public void call(Session session, SessionState state, Exception exception) {
							Session.setActiveSession(session);
						}

					});
		}

		return (null != activeSession ? activeSession.getPermissions().contains(
				"publish_actions") : false);
	}

	/**
	 * Posts a photo to the user's Facebook wall.
	 * 
	 * @param url
	 * @param bm
	 * @param msg
	 * @param listener
	 */
	public void postPhotoWallFacebook(final String url, final Bitmap bm,
			final String msg, final FacebookListener listener) {
		// A session counts as usable only if it exists, is opened and is not closed; any other
		// state sends the user through login first.
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || !activeSession.isOpened()
				|| activeSession.isClosed()) {
			Log.e("Session", "Session  null: ");

			// Login finishes asynchronously, so the post is deferred into the callback rather than
			// run after getFacebookToken returns.
			getFacebookToken(new LoginListener() {
				@Override
				public void onFinishFacebookLogin(Session session) {
					doPostPhoto(url, bm, msg, listener);
				}
			});
		} else {
			doPostPhoto(url, bm, msg, listener);
		}
	}

	/**
	 * Posts to me/photos. A response carrying an error is reported as SHARE_FAILED, anything else
	 * as success.
	 */
	private void doPostPhoto(String url, Bitmap bm, String msg,
			final FacebookListener listener) {
		if (!checkPermissions()) {
			listener.onFail(Webconfig.StatusCode.PUBLISH_PERMISSION_DENIED);
			return;
		}
		Bundle parameters = new Bundle();
		// A non-null url wins and the bitmap is ignored; only when url is null is the bitmap sent
		// as the source upload.
		if (null != url) {
			parameters.putString("url", url);
		} else {
			parameters.putParcelable("source", bm);
		}

		parameters.putString("message", msg);
		Request request = new Request(Session.getActiveSession(),
				"me/photos", parameters, HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							listener.onFail(Webconfig.StatusCode.SHARE_FAILED);
						} else {
							listener.onShareFacebookSucceed();
						}
					}
				});
		// Runs off the calling thread; the listener hears back only from the Request callback.
		request.executeAsync();
	}

	/**
	 * Same session gating as postPhotoWallFacebook, but the caller's Bundle goes unchanged to the
	 * feed post.
	 */
	public void postPhotoWall(final Bundle parameters,
			final FacebookListener listener) {
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || !activeSession.isOpened()
				|| activeSession.isClosed()) {
			Log.e("Session", "Session  null: ");

			getFacebookToken(new LoginListener() {
				@Override
				public void onFinishFacebookLogin(Session session) {
					doPost(parameters, listener);
				}
			});
		} else {
			doPost(parameters, listener);
		}
	}

	/**
	 * Posts to the user's feed.
	 * 
	 * @param parameters
	 */
	private void doPost(Bundle parameters, final FacebookListener listener) {
		// Without publish_actions the request is never sent and the listener gets
		// PUBLISH_PERMISSION_DENIED at once.
		if (!checkPermissions()) {
			listener.onFail(Webconfig.StatusCode.PUBLISH_PERMISSION_DENIED);
			return;
		}
		Request request = new Request(Session.getActiveSession(),
				"me/feed", parameters, HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							listener.onFail(Webconfig.StatusCode.SHARE_FAILED);
						} else {
							listener.onShareFacebookSucceed();
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Shows the invite dialog, logging in first if needed.
	 * 
	 * @param msg
	 * @param listener
	 */
	public void requestInviteDialog(final String msg,
			final FacebookListener listener) {
		// Opens the unrestricted invite dialog, after logging in if the active session is
		// unusable.
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || !activeSession.isOpened()
				|| activeSession.isClosed()) {
			getFacebookToken(new LoginListener() {
				@Override
				public void onFinishFacebookLogin(Session session) {
					showInviteDialog(msg, listener);
				}
			});
		} else {
			showInviteDialog(msg, listener);
		}
	}

	/**
	 * Shows the invite dialog for friends not using the app.
	 * 
	 * @param msg
	 * @param listener
	 */
	private void showInviteDialog(final String msg,
			final FacebookListener listener) {
		// The app_non_users filter limits the dialog's friend picker to friends who do not use the
		// app yet.
		Bundle params = new Bundle();
		params.putString("message", msg);
		params.putString("filters", "app_non_users");
		WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Both error branches call onInviteFacebookCancel, so the listener cannot
						// tell a user cancel from any other error here.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								listener.onInviteFacebookCancel();
							} else {
								listener.onInviteFacebookCancel();
							}
						} else {
							// A missing request id means no request was sent, which is also
							// reported as a cancel.
							final String requestId = values.getString("request");
							if (requestId != null) {
								List<InvitableFriendId> friendsID = new ArrayList<InvitableFriendId>();
								String id;
								int i = 0;
								// Reads to[0], to[1] and so on until a key is missing. For
								// example, with to[0] and to[1] present, the loop reads indexes 0,
								// 1 and 2 and stops on the null at 2, giving two ids. An empty id
								// is skipped without ending the loop.
								do {
									id = values.getString("to[" + i + "]");
									if (!TextUtils.isEmpty(id)) {
										InvitableFriendId friendId = new InvitableFriendId(
												id);
										friendsID.add(friendId);
									}
									i++;
								} while (id != null);
								listener.onInviteFacebookSucceed(friendsID);

							} else {
								listener.onInviteFacebookCancel();

							}
						}

					}

				}).build();
		requestsDialog.show();

	}

	/**
	 * Asks for confirmation, then shares a link through the Facebook app. The listener hears how
	 * the share ended when the Facebook app answers (SGN.onActivityResult).
	 * 
	 * @param name
	 * @param link
	 * @param picture
	 * @param caption
	 * @param listener
	 */
	public void postLink(final String name, final String link,
			final String picture, final String caption,
			final FacebookListener listener) {
		// Confirmation dialog: the share starts only from the positive button, and Cancel just
		// dismisses it.
		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Share Facebook")
				.setMessage("B\u1ea1n c\u00f3 mu\u1ed1n share facebook kh\u00f4ng")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						// The share dialog needs the installed Facebook app; without it the
						// listener gets NO_FACEBOOKAPP and nothing is presented.
						if (checkInstallFaceBook()) {
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
									activity).setName(name).setLink(link).setPicture(picture).setCaption(caption)
									.build();
							// present() hands back a pending call that uiHelper tracks, so the
							// result can be matched when the activity receives it.
							uiHelper.trackPendingDialogCall(shareDialog.present());

						} else {

							listener.onFail(Webconfig.StatusCode.NO_FACEBOOKAPP);

						}

					}
				})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	private void showDialog(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})

				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dialog.show();

	}

	/**
	 * Unlike the other invite paths, this one uses whatever session is active without logging in,
	 * builds on the given context, and applies no app_non_users filter. Its outcomes are distinct:
	 * a cancel gives CANCEL_INVITE, another error gives ERROR_NETWORK, a missing request id gives
	 * CANCEL_INVITE, and any exception while building or showing gives INVITE_FAILED.
	 */
	public void sendRequestDialog(String list_friend_id, Context context,
			String message, final FacebookListener listener) {
		try {
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("to", list_friend_id);
			WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(context,
					Session.getActiveSession(), params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {

									listener.onFail(Webconfig.StatusCode.CANCEL_INVITE);

								} else {

									listener.onFail(Webconfig.StatusCode.ERROR_NETWORK);
								}
							} else {
								final String requestId = values
										.getString("request");
								if (requestId == null) {

									listener.onFail(Webconfig.StatusCode.CANCEL_INVITE);
								} else {
									List<InvitableFriendId> friendsID = new ArrayList<InvitableFriendId>();
									// Stops at the first missing index. Unlike the do-while loops
									// elsewhere, an empty id is still added.
									for (int i = 0; values.getString("to[" + i + "]") != null; i++) {
										friendsID.add(new InvitableFriendId(values.getString("to[" + i + "]")));
									}
									listener.onInviteFacebookSucceed(friendsID);
								}
							}

						}

					}).build();
			requestsDialog.show();
		} catch (Exception e) {

			listener.onFail(Webconfig.StatusCode.INVITE_FAILED);
		}

	}

	/**
	 * Requests id, name and a normal-size picture for each invitable friend of the given session.
	 * A null response, graph object or inner JSON object each end in ERROR_NETWORK.
	 */
	public void getListFriends(final int limit, final Session session,
			final FacebookListener listener) {

		Bundle params = new Bundle();
		params.putString("fields", "id,name,picture.type(normal)");
		Request fqlInviteFriendsRequest = new Request(session,
				"/me/invitable_friends", params, HttpMethod.GET,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {

						if (response == null) {
							listener.onFail(Webconfig.StatusCode.ERROR_NETWORK);
							return;
						}

						GraphObject graphObject = response
								.getGraphObject();
						if (graphObject == null) {

							listener.onFail(Webconfig.StatusCode.ERROR_NETWORK);
							return;
						}
						JSONObject jsonObject = graphObject
								.getInnerJSONObject();
						if (jsonObject == null) {

							listener.onFail(Webconfig.StatusCode.ERROR_NETWORK);
							return;
						}
						final List<InvitableFriend> friends = new ArrayList<InvitableFriend>();

						try {
							JSONArray arrayData = jsonObject
									.getJSONArray("data");
							int length = arrayData.length();

							for (int i = 0; i < length; i++) {
								JSONObject object = arrayData.getJSONObject(i);
								// The id is passed as the InvitableFriend's invite token.
								String facebookId = object.getString("id");
								String name = object.getString("name");
								String picture = object.getJSONObject(
										"picture").getJSONObject("data")
										.getString("url");
								InvitableFriend friend;
								try {
									friend = new InvitableFriend(facebookId,
											name, picture);
								} catch (MalformedURLException e) {
									Logger.w(TAG,
											"Invalid picture URL: " + picture);
									// An entry whose picture URL does not parse is logged and
									// skipped, so it neither enters the list nor counts toward the
									// limit.
									continue;
								}
								// a limit of -1 means no limit
								if (friends != null
										&& (friends.size() < limit
										|| limit == -1)) {
									// With limit 2 and five valid entries, only the first two are
									// kept, though every entry is still parsed. A limit of 0, or
									// any negative value other than -1, yields an empty list.
									friends.add(friend);
								}
							}

							listener.onGetFriendListSucceed(friends);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFail(Webconfig.StatusCode.ERROR_NETWORK);
						}
					}
				});

		fqlInviteFriendsRequest.executeAsync();

	}

	/**
	 * Uses the session delivered by login, or the active one, so getListFriends always receives a
	 * session that passed the usability check.
	 */
	public void requestListInvitableFriend(final int limit,
			final FacebookListener listener) {
		Session activeSession = Session.getActiveSession();
		if (activeSession == null || !activeSession.isOpened()
				|| activeSession.isClosed()) {
			getFacebookToken(new LoginListener() {
				@Override
				public void onFinishFacebookLogin(Session session) {
					getListFriends(limit, session, listener);
				}
			});
		} else {
			getListFriends(limit, activeSession, listener);
		}

	}

	/**
	 * Same as the message-only requestInviteDialog, but preselects the recipients given in listID.
	 */
	public void requestInviteDialog(final String msg, final String listID,
			final FacebookListener listener) {

		Session activeSession = Session.getActiveSession();

		if (activeSession == null || !activeSession.isOpened()
				|| activeSession.isClosed()) {
			getFacebookToken(new LoginListener() {

				@Override
				public void onFinishFacebookLogin(Session session) {
					showInviteDialogFriendID(listID, msg, listener);

				}

			});
		} else {
			showInviteDialogFriendID(listID, msg, listener);
		}

	}

	private void showInviteDialogFriendID(String listId, String msg,
			final FacebookListener listener) {
		Bundle params = new Bundle();
		params.putString("message", msg);
		params.putString("filters", "app_non_users");
		// Passes the recipients through as given; the app_non_users filter still applies to the
		// dialog.
		params.putString("to", listId);
		WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								listener.onInviteFacebookCancel();
							} else {
								listener.onInviteFacebookCancel();
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								List<InvitableFriendId> friendsID = new ArrayList<InvitableFriendId>();
								String id;
								int i = 0;
								do {
									id = values.getString("to[" + i + "]");
									if (!TextUtils.isEmpty(id)) {
										InvitableFriendId friendId = new InvitableFriendId(
												id);
										friendsID.add(friendId);
									}
									i++;
								} while (id != null);
								listener.onInviteFacebookSucceed(friendsID);
							} else {
								listener.onInviteFacebookCancel();
							}
						}
					}
				}).build();
		requestsDialog.show();
	}

	/**
	 * Only when a Facebook name is stored for the user and no session is active does this reopen a
	 * cached session without login UI. It then sets that session active and logs its granted
	 * permissions.
	 */
	public static void setFacebookPermissions(Activity activity) {
		String facebookName = User.getFacebookName(activity);
		if (!TextUtils.isEmpty(facebookName)) {
			Session activeSession = Session.getActiveSession();
			if (activeSession == null) {

				Session.openActiveSession(activity, false,new Session.StatusCallback() {

							@Override
							public void call(Session session, SessionState state,Exception exception) {
								Session.setActiveSession(session);
								Logger.d(TAG,"Permistion :" + session.getPermissions().toString());
							}
						});
			}
		}
	}
}
