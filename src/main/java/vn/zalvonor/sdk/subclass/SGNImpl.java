/*
 * Implements SGN for one host Activity: it opens the SDK's login, payment and profile screens by
 * intent, forwards lifecycle calls to Facebook's UiLifecycleHelper, and runs Facebook share,
 * invite and photo flows through LoginFaceBook. Results go to the inner FacebookListenerImpl,
 * which rebroadcasts them as package-limited intents to the SdkRecevier registered in the
 * constructor, which then calls the host's SGNListener. The receiver stays registered until
 * onDestroy. consumeIAP chains billing setup, an inventory query and one consume per purchase,
 * then reports each consumed purchase to the server over HTTP in a background task.
 */
package vn.zalvonor.sdk.subclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import vn.zalvonor.billing.util.IabHelper;
import vn.zalvonor.billing.util.IabResult;
import vn.zalvonor.billing.util.Inventory;
import vn.zalvonor.billing.util.Purchase;
import vn.zalvonor.sdk.activites.LoginActivity;
import vn.zalvonor.sdk.activites.PaymentActivity;
import vn.zalvonor.sdk.activites.ProfileActivity;
import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.facebook.LoginFaceBook;
import vn.zalvonor.sdk.interfaces.FacebookListener;
import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.interfaces.SGNListener;
import vn.zalvonor.sdk.log.Logger;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.SDKUtility;
import vn.zalvonor.sdk.utils.Webconfig;

public class SGNImpl implements SGN {

	private SdkRecevier mRecevier;
	private LoginFaceBook mLoginFace;
	private Activity mActivity;
	/**
	 * Empty until setmPublicKey is called; showPayment forwards it only when it is not empty, and
	 * consumeIAP hands it to IabHelper as it is.
	 */
	private String mPublicKey = "";
	private int mCount = 0;
	private UiLifecycleHelper uiHelper;

	/**
	 * uiHelper is created and restored from savedInstanceState before it is handed to
	 * LoginFaceBook; the receiver is registered here so that results from any later call reach the
	 * listener.
	 */
	public SGNImpl(Activity activity, SGNListener listener, Bundle savedInstanceState) {
		mActivity = activity;
		uiHelper = new UiLifecycleHelper(mActivity, null);
		uiHelper.onCreate(savedInstanceState);
		mLoginFace = new LoginFaceBook(mActivity, uiHelper);
		mRecevier = new SdkRecevier(listener);
		registerReceiver();
	}

	@Override
	public void showLogin(Boolean switch_user) {
		Intent it = new Intent(mActivity, LoginActivity.class);
		// Sent as the string "1" or "0", not as a boolean: showLogin(false) puts "0".
		String switch_ = "1";
		if (!switch_user) {
			switch_ = "0";
		}
		it.putExtra("switch_user", switch_);
		mActivity.startActivity(it);
	}

	@Override
	public void showPayment(String payload) {
		Intent it = new Intent(mActivity, PaymentActivity.class);
		// A null payload is sent as an empty string, so the extra is always present.
		it.putExtra("payload", payload == null ? "" : payload);
		if (mPublicKey.length() > 0) {
			it.putExtra("publickeyPayment", mPublicKey);
		}
		mActivity.startActivity(it);
	}

	@Override
	public void showProfile() {
		Intent it = new Intent(mActivity, ProfileActivity.class);
		mActivity.startActivity(it);
	}
	
	@Override
	public void shareFaceBook(String name, String link, String caption, String picture) {
		// The share details are saved on the shared listener first and cleared again when the
		// share succeeds.
		facebookListener.saveSharingState(name, link, picture, caption);
		mLoginFace.postLink(name, link, picture, caption, facebookListener);
	}

	public void inviteFaceBook(String msg) {
		facebookListener.saveInviteState(msg);
		mLoginFace.requestInviteDialog(msg, facebookListener);
	}
	@Override
	public void requestShowDialogInviteByListFriend(String msg, String listFriend) {
		mLoginFace.requestInviteDialog(msg, listFriend, facebookListener);
	}

	@Override
	public void setLogEnabled(boolean isEnabled) {
		// A static flag, so it turns logging on or off for every Logger user in the process.
		Logger.isDebug = isEnabled;
	}

	@Override
	public void onResume() {
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}

	private void registerReceiver() {
			try {
				// From Android 13 the not-exported flag is passed, so only this app's own
				// broadcasts reach the receiver, matching the setPackage on each intent sent here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mActivity.registerReceiver(mRecevier, mRecevier.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
				} else {
					mActivity.registerReceiver(mRecevier, mRecevier.getIntentFilter());
				}
			} catch (Exception e) {
				// A failed registration is only logged; the host's listener then gets no
				// callbacks.
				Log.e("LoginActivity", "\u00c3\u201e\u00ef\u00bf\u00bd\u00c4\u201a\u00c2\u00a3 t\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u0153n t\u00c3\u00a1\u00c2\u00ba\u00c2\u00a1i r\u00c3\u00a1\u00c2\u00bb\u00e2\u20ac\u0153i");
			}
	}

	private void unregisterReceiver() {
		if (mRecevier != null && mActivity != null) {
			try {
				// Android throws IllegalArgumentException for a receiver that is not registered;
				// it is caught so that onDestroy still goes on.
				mActivity.unregisterReceiver(mRecevier);
			} catch (Exception e) {
				Log.e("LoginActivity", "Ch\u00c3\u2020\u00c2\u00b0a \u00c3\u201e\u00e2\u20ac\u02dc\u00c3\u201e\u00c6\u2019ng k\u00c4\u201a\u00c2\u00ad Recevier");
			}
		}
	}

	@Override
	public void onStop() {
		if (uiHelper != null) {
			uiHelper.onStop();
		}

	}

	@Override
	public void onDestroy() {

		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
		// After this no more callbacks reach the host's listener; SDKUtility.unRegisterSDK runs
		// next.
		unregisterReceiver();
		SDKUtility.unRegisterSDK();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook native dialog results: an error or a cancel gesture both become SHARE_FAILED
		// through the listener's broadcast, and any other completion counts as a successful share.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				facebookListener.onFail(Webconfig.StatusCode.SHARE_FAILED);
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				if (FacebookDialog.COMPLETION_GESTURE_CANCEL.equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
					facebookListener.onFail(Webconfig.StatusCode.SHARE_FAILED);
				} else {
					facebookListener.onShareFacebookSucceed();
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	/**
	 * One listener shared by every Facebook flow, so its saved state belongs to whichever flow ran
	 * last.
	 */
	private  FacebookListenerImpl facebookListener = new FacebookListenerImpl();
	private final class FacebookListenerImpl implements FacebookListener {
		
		
		 private Bitmap bm;
		 private String msg,name,link,picture,caption,msgInvite;
		
		 
		 
		 public void saveSharingState(String name,String link,String picture,String caption){
			this.name=name;
			this.link =link;
			this.picture =picture;
			this.caption=caption;
		 }
		 public void saveInviteState(String msg){
			 this.msgInvite = msg;
		 }
		 public void savePostWallState(Bitmap bitmap){
				this.bm=bitmap;
		 }

		@Override
		public void onFail(Webconfig.StatusCode code) {
			// Sends ACTION_FAILED with the code under "StatusCode", the key SdkRecevier reads;
			// setPackage keeps delivery within this app.
			Intent it = new Intent(SdkRecevier.ACTION_FAILED);
			Bundle extras = new Bundle();
			extras.putSerializable("StatusCode", code);
			it.putExtras(extras);
			it.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(it);
		}

		/**
		 * Sends the error status code back to the client.
		 * @param code the error status
		 */
        private void sendFailStatusCode(Webconfig.StatusCode code){
        	// Builds the same ACTION_FAILED broadcast as onFail.
        	Intent it = new Intent(SdkRecevier.ACTION_FAILED);
			Bundle extras = new Bundle();
			extras.putSerializable("StatusCode", code);
			it.putExtras(extras);
			it.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(it);
        }

		@Override
		public void onShareFacebookSucceed() {
			Intent it = new Intent(SdkRecevier.ACTION_SHARE_SUCCESS);
			it.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(it);
			// Cleared after the broadcast so that a later flow does not see this share's data.
			clearSharingState();
			Log.e("ShareFacebook", "ShareFacebook thanh cong");
		}
		
		
		/**
		 * Resets every saved field, the invite message included, so one success clears the state
		 * of all flows.
		 */
		private void clearSharingState(){
			bm = null;
			msg = null;
			 name=null;
				link =null;
				picture =null;
				caption=null;
				msgInvite = null;
		}
		private boolean isSharingPhoto(){
			return bm != null;
		}
		private boolean isSharingLink(){
			return  link!= null;
		}
		private boolean isInVite(){
			return msgInvite!= null;
		}

		@Override
		public void onInviteFacebookSucceed(List<InvitableFriendId> friendsId) {
			// Joins the ids with ":": ids a, b, c give "a:b:c", and an empty list gives "". The
			// loop stops before the last id, so no trailing separator is added.
			String FriendID="";
			for(int i=0;i<friendsId.size()-1;i++){
				FriendID += friendsId.get(i).Id + ":";
			}
			if (!friendsId.isEmpty()) {
				FriendID += friendsId.get(friendsId.size()-1).Id;
			}
			
			Intent it = new Intent(SdkRecevier.ACTION_INVITE_SUCCESS);
			Bundle extras = new Bundle();
			// The list is cast to Serializable, so the List that LoginFaceBook passes in must be
			// serializable for the extras to carry it.
			extras.putSerializable("listfriendsID", (Serializable) friendsId);
			it.putExtras(extras);
			it.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(it);
			clearSharingState();
		}

		@Override
		public void onInviteFacebookCancel() {

		}


		@Override
		public void onGetFriendListSucceed(List<InvitableFriend> listfriends) {
			// listfriends must be non-null, since its size is logged before the broadcast.
			Log.e("ListFriend", "ListFriend : " + listfriends.size());
			Intent it = new Intent(SdkRecevier.ACTION_GET_INVAITABLE_FRIEND);
			Bundle extras = new Bundle();
			extras.putSerializable("listfriends", (Serializable) listfriends);
			it.putExtras(extras);
			it.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(it);
		}
	}

	public String getAccessToken() {
		// Reads the server access token from the default preferences; gives an empty string when
		// none is stored.
		return PreferenceManager.getDefaultSharedPreferences(mActivity).getString("ACCESS_TOKEN_SERVER_RETURN", "");
	}
	
	@Override
	public void postPhotoWallFacebook(String msg, Bitmap bm, String title) {
		facebookListener.savePostWallState(bm);
		mLoginFace.postPhotoWallFacebook(msg, bm, title, facebookListener);
		
	}

	@Override
	public void postPhotoWall(Bundle bundle) {
		
		mLoginFace.postPhotoWall(bundle, facebookListener);
		
	}

	/**
	 * Consumes each purchase that the store still holds as owned and reports it to the server
	 * with requestErrorIap, off the UI thread.
	 */
	@Override
	public void consumeIAP() {
		// A new IabHelper on each call, built with the current mPublicKey, so setmPublicKey has to
		// be called first.
		final IabHelper helper = new IabHelper(mActivity, mPublicKey);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup, query or single consume ends only its own branch without any
				// report; other purchases still go ahead.
				if (!result.isSuccess()) {
					return;
				}
				helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (result.isFailure()) {
							return;
						}
						// Every purchase the inventory lists is consumed, whatever its product.
						for (Purchase purchase : inventory.getAllPurchases()) {
							helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(final Purchase purchase, IabResult result) {
									if (result.isFailure()) {
										return;
									}
									// The token is read on the callback thread and passed into the
									// background task.
									final String token = getAccessToken();
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											// The purchase's developer payload is sent as
											// trans_id; the blocking HTTP call runs in
											// doInBackground, off the UI thread.
											requestErrorIap(token, purchase.getDeveloperPayload());
											return null;
										}
									}.execute();
								}
							});
						}
					}
				});
			}
		});
	}
	/**
	 * Posts provider "error_iap", the access token and the transaction id as a form to
	 * Webconfig.INAPP_VERIFY. The response is only logged on HTTP 200, and every listed exception
	 * is logged and swallowed, so the caller gets no result.
	 */
	private void requestErrorIap(String token, String trans) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Webconfig.INAPP_VERIFY);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
		nameValuePair.add(new BasicNameValuePair("provider", "error_iap"));
		nameValuePair.add(new BasicNameValuePair("access_token", token));
		nameValuePair.add(new BasicNameValuePair("trans_id", trans));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = httpClient.execute(httpPost);

			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {

				Log.e("Respone_Trans", "Respone : " + response.toString());

			}
		} catch (UnsupportedEncodingException e) {

			Log.e("IabVerificationError", e.getMessage());
		} catch (ClientProtocolException e) {

			Log.e("IabVerificationError", e.getMessage());
		} catch (IOException e) {

			Log.e("IabVerificationError", e.getMessage());
		}

	}

	@Override
	public void setmPublicKey(String mPublicKey) {
		this.mPublicKey = mPublicKey;
	}

	@Override
	public void getListInvaitableFriend(int count) {
		
		// count goes to LoginFaceBook as it is; the friend list comes back through
		// onGetFriendListSucceed as an ACTION_GET_INVAITABLE_FRIEND broadcast.
		mLoginFace.requestListInvitableFriend(count,facebookListener);
		
	}

	
	
}
