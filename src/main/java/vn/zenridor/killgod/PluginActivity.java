/*
 * Bridges a Unity game to a login and payment SDK (SGN), Facebook events and AppsFlyer tracking,
 * from the activity that hosts the Unity player. Unity calls the public methods, and most of them
 * post work to the UI thread and use the SGN instance that exists only after auto-login succeeds.
 * Results go back to Unity through UnitySendMessage to the SGNSDK object, from the SGNListener
 * callbacks and from autoLoginListener. onCreate builds the client info string and the shared
 * payment payload, onResume retries auto-login until it succeeds, and the lifecycle events are
 * passed on to the SGN instance once it exists. Local notifications go through AlarmService, and
 * the number of scheduled alarms is kept in shared preferences so that later calls can cancel
 * them.
 */
package vn.zenridor.killgod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.interfaces.AutoLoginListener;
import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.interfaces.SGNListener;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;
import vn.zalvonor.sdk.utils.WelcomeForm;
import vn.zalvonor.sdk.widget.LoginWebView;

public class PluginActivity extends UnityPlayerActivity implements SGNListener{
	
	public static final String DEBUG_TAG = "SGN Plugin";
	Dialog dialog ;
	Activity activity;
	ImageView closeView;
	LoginWebView loginWebView;
	ProgressBar linkProgress;
	RelativeLayout layoutWelcome;
	TextView textWelcome;
	/**
	 * Null until autoLoginListener.onSucceed creates it. The lifecycle methods check for null, but
	 * the Unity-facing actions such as login and showDialogPayment call it directly, so they need
	 * a completed login first.
	 */
	private SGN mSdksub;
	/**
	 * The saved state from onCreate, kept so it can be passed to SGN.Factory.getInstance when
	 * login succeeds.
	 */
	private Bundle bundle;
	/**
	 * Static, so it is shared by all instances; it is true between onStart and onStop.
	 */
	public static boolean sActive = false;


	final String KEY_LOGIN = "lastLogin";
	AlarmService alarmService;
	AppEventsLogger logger;
	final String UNITY_OBJECT = "SGNSDK";
	/**
	 * Set only by cancelALlAlarm and never reset in this class, so setAlarmOnClose schedules
	 * nothing until cancelALlAlarm has run.
	 */
	boolean clearAlarm = false;
	/**
	 * Sent with every payment. channelId and refcode are written once by getClientInfo, while
	 * heroId and serverId are overwritten by each showDialogPayment call.
	 */
	JSONObject payload = new JSONObject();
	
	/**
	 * Built by getClientInfo and reused as the detail string when a login failure is tracked.
	 */
	String clientInfo="";
	private String key  = "YOUR_BASE64_PUBLIC_KEY";
	
	 /**
	  * Becomes true only in onSucceed; while it is false, each onResume starts init again.
	  */
	 private boolean isLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		bundle=savedInstanceState;
		// Must be set before getClientInfo, which passes activity to Localize. It is also the
		// context used for toasts, alarms and the Facebook logger.
		activity = UnityPlayer.currentActivity;
		
		getClientInfo();
		
		alarmService = new AlarmService(activity);

		logger = AppEventsLogger.newLogger(activity);
	
		AppsFlyerLib.sendTracking(getApplicationContext());
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setCurrencyCode("VND");

	}
	

	@Override
	protected void onStart() {
		super.onStart();
		sActive = true;
		 // Tracking is switched on here and switched off again in onStop, so it stays active only
		 // while the activity is started.
		 AppsFlyerLib.setDeviceTrackingDisabled(false); 
	}

	/**
	 * Gates the welcome toast in onSucceed; onSucceed sets it back to true after each login, so
	 * only resume-triggered logins skip the toast.
	 */
	boolean isShowWelcome=true;
	@Override
	protected void onResume() { 
		super.onResume();
		AppEventsLogger.activateApp(activity, "YOUR_FACEBOOK_APP_ID");

		if(mSdksub!=null)
			mSdksub.onResume();
		Log.e(DEBUG_TAG, "resume plugin");
		
		// init runs on each resume of this instance until onSucceed sets isLogin. Clearing
		// isShowWelcome here suppresses the welcome toast for a login started by resume.
		if (!isLogin){
			isShowWelcome=false;
			init();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSdksub!=null)
			mSdksub.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(activity, "YOUR_FACEBOOK_APP_ID");
		if(mSdksub!=null)
		mSdksub.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sActive = false;
		 AppsFlyerLib.setDeviceTrackingDisabled(true); 
		if(mSdksub!=null)
		mSdksub.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mSdksub!=null)
		mSdksub.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mSdksub!=null)
		mSdksub.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	
	public void trackLevel(int level) {
		Log.e(DEBUG_TAG, "track level " + level);
		Bundle params = new Bundle();
		params.putString("fb_level", String.valueOf(level));
		logger.logEvent("fb_mobile_level_achieved", params);

		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "achieve_level",
				String.valueOf(level));
	}

	public void trackTutorial(String tutorial) {
		Log.e(DEBUG_TAG, "track tutorial " + tutorial);
		Bundle params = new Bundle();
		params.putString("fb_success", "1");
		params.putString("fb_content_id", tutorial);
		logger.logEvent("fb_mobile_tutorial_completion", params);

		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "complete_tutorial",
				tutorial);
	}

	public void trackPurchase(double amount) {
		Log.e(DEBUG_TAG, "track purchase amount = " + amount);
		// The amount is reported in VND to Facebook and to AppsFlyer, whose currency code onCreate
		// also sets to VND.
		logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("VND"));

		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "purchase",
				String.valueOf(amount));
	}

	/**
	 * errorCode is used directly as the event name for both trackers, and errorName is the detail.
	 */
	public void trackError(String errorCode, String errorName) {

		Bundle params = new Bundle();
		params.putString("fb_content_id", errorName);
		logger.logEvent(errorCode, params);

		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), errorCode,
				errorName);
	}

	/**
	 * Builds "android@version@os#model#brand#deviceId@channelId@refcode". For example, OS "10",
	 * model "Model X" and brand "brandname" with no config values give
	 * "android@42@10#Model.X#brandname#id@-100@-100" when versionCode is 42.
	 */
	public void getClientInfo() {
		
		String osVersion = Build.VERSION.RELEASE;
		String model = Build.MODEL;

		String brand = Build.BRAND;

		String infoDevice = osVersion + "#" + model + "#" + brand;
		// Spaces become dots, and this happens before the device id is appended.
		infoDevice = infoDevice.replace(" ", ".");
		
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Stays -1 when the package lookup throws.
		int versionCode = -1;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
                getPackageName(), PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e){
        } 

		// first available of device id, SIM serial and Android id
		String deviceId = "";
		// Concatenating a null with "" gives the text "null", which is why each candidate is
		// compared with "null" rather than with null.
		String temp = ""+tm.getDeviceId();
		if (!temp.equals("null")) {
			deviceId = temp;
		} else {
			temp = ""+tm.getSimSerialNumber();
			if (!temp.equals("null")) {
				deviceId = temp;
			} else {

				temp = ""+Settings.Secure
						.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
				if (!temp.equals("null")) {
					deviceId = temp;
				}
			}
		}
		infoDevice = infoDevice + "#" + deviceId;
		
		String channelId = Localize
				.getStringConfig(activity,"channelId");
		// An empty config value falls back to "-100", and the same rule applies to refcode.
		if ("".equals(channelId)) {
			channelId = "-100";
		}

		String refcode = Localize.getStringConfig(activity, "refcode");
		if ("".equals(refcode)) {
			refcode = "-100";
		}
		 
		 clientInfo = "android@" + versionCode + "@" + infoDevice + "@" + channelId + "@" + refcode;
		
		 // Unity receives the string on every call, before payload is filled.
		 UnityPlayer.UnitySendMessage(UNITY_OBJECT, "getClientInfo", clientInfo);
		 Log.e(DEBUG_TAG, clientInfo);
		 try {
				payload.put("channelId", channelId);

				payload.put("refcode", refcode);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	/**
	 * timeAlarm and msgAlarm are "|"-separated lists paired by index, so msgAlarm needs at least
	 * as many entries. Each time entry is "a#b#c" or "b#c"; the short form passes 0 as the first
	 * value. A non-numeric part throws NumberFormatException, and a one-part entry throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setAlarm(String timeAlarm,String msgAlarm){
		Log.e(DEBUG_TAG, "setAlarm : " + timeAlarm+"\n"+msgAlarm);
		String[] timeAlarmEvent = timeAlarm.split("\\|");
		String[] msgAlarmEvent = msgAlarm.split("\\|");
		// The same preferences file and "countAlarm" key are read by cancelALlAlarm.
		SharedPreferences sharedpreferences = getSharedPreferences("DIET_THAN", Context.MODE_PRIVATE);
		if(sharedpreferences.contains("countAlarm")){
			int countAlarm = sharedpreferences.getInt("countAlarm", 0);
			if(countAlarm > 0){
				// Cancels the previous batch before the new one is scheduled.
				alarmService.cancelAlarmByCount(countAlarm);
			}
		}
			// Stores the number of entries rather than the number of alarms that were actually
			// set, and this is the value later calls pass to cancelAlarmByCount.
			sharedpreferences.edit().putInt("countAlarm", timeAlarmEvent.length).commit();
		for (int i = 0; i < timeAlarmEvent.length; i++) {
			
			String[] timeAlarmSplit = timeAlarmEvent[i].split("\\#");
			// For example, "1#20#30" calls setAlarm(i, 1, 20, 30, 0, msg), and "20#30" calls
			// setAlarm(i, 0, 20, 30, 0, msg).
			if(timeAlarmSplit.length == 3){
				alarmService.setAlarm(i, Integer.valueOf(timeAlarmSplit[0]), Integer.valueOf(timeAlarmSplit[1]), Integer.valueOf(timeAlarmSplit[2]), 0, msgAlarmEvent[i]);
			}else
			alarmService.setAlarm(i, 0, Integer.valueOf(timeAlarmSplit[0]), Integer.valueOf(timeAlarmSplit[1]), 0, msgAlarmEvent[i]);
		}	       		
	}
	/**
	 * Uses the current hour and minute to choose offsets from timeBoss for alarm ids 3 and 4, and
	 * schedules the energy alarms ids 1 and 2 only when energy is below 30.
	 */
	public void setAlarmOnClose(int energy,
			int timeEnergy, String msgEnergy, 
			int bossOpen, int timeBoss){	
		 if(clearAlarm)
		{
			 Log.e(DEBUG_TAG, "set alarm");
		Date d = Calendar.getInstance().getTime();
		int hour = d.getHours();
		int minute = d.getMinutes();
				int numberEnergy = 0;
				if (energy < 30) {

					// For example, energy 10 and timeEnergy 120 give numberEnergy 39 and readyTime
					// 120 + 600 × 39 = 23520. Alarm id 2 is always set to 86400.
					numberEnergy = 50 - energy - 1;
					int readyTime = timeEnergy + 600 * numberEnergy;
					alarmService.startAlarmEnergy(1,readyTime,msgEnergy);
					int timeReady = 1 * 24 * 3600;
					alarmService.startAlarmEnergy(2,timeReady,msgEnergy);
				}
				if(bossOpen == 1){
					// With the boss open, hours up to 13 use offsets 79200 and 16200, and hours 14
					// to 20 use 55800 and 79200. From hour 21 onward, no boss alarm is set.
					if(hour <=13){
						alarmService.startAlarmEventDemon(3, timeBoss + 22 * 3600);
						alarmService.startAlarmEventDemon(4, timeBoss +(4 * 3600 + 30 * 60 ));			
					}else if(hour <=20){
						alarmService.startAlarmEventDemon(3, timeBoss + (15 *3600 + 30 * 60 ));
						alarmService.startAlarmEventDemon(4, timeBoss + (22 *3600 ));
					}					
				}else{
					// With the boss closed, times before 11:30 or from 18:00 put id 3 at timeBoss
					// and id 4 at timeBoss + 23400. Times from 11:30 to 17:59 put id 3 at timeBoss
					// + 63000 and id 4 at timeBoss.
					if(hour < 11 || (hour == 11 && minute < 30) || hour >= 18){					
						alarmService.startAlarmEventDemon(3, timeBoss );
						alarmService.startAlarmEventDemon(4, timeBoss + (6 * 3600 + 30 * 60 ));
					}else if(hour < 18){
						alarmService.startAlarmEventDemon(3, timeBoss + (17 *3600 + 30 * 60 ));
						alarmService.startAlarmEventDemon(4, timeBoss );
					}					
				}
		}
	}
	public void cancelALlAlarm(){
		Log.e(DEBUG_TAG, "clearAlarm");
		  SharedPreferences sharedpreferences = getSharedPreferences("DIET_THAN", Context.MODE_PRIVATE);
			if(sharedpreferences.contains("countAlarm")){
				int countAlarm = sharedpreferences.getInt("countAlarm", 0);
				if(countAlarm > 0){
					alarmService.cancelAlarmByCount(countAlarm);
				}
			}
		  // Enables setAlarmOnClose from now on.
		  clearAlarm = true;
	}
	
	/**
	 * SGN.Factory.initialize runs on the UI thread and reports its result to autoLoginListener.
	 */
	public void init(){
		Log.e(DEBUG_TAG, "Init SGNSDK");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SGN.Factory.initialize(activity,autoLoginListener);
			}
		});
		
	}
	private AutoLoginListener autoLoginListener = new AutoLoginListener(){
		@Override
		public void onSucceed(User user) {
						
			String accountName = WelcomeForm.getAccountName(getApplicationContext());
			if(isShowWelcome){
			// The SDK may return the text "null", so it is treated like a null name; a real name
			// gets a leading space for the greeting.
			if(accountName != null && !accountName.equals("null")){
				accountName = " "+accountName;
			}else{
				accountName = "";
			}
			
			makeToastLong("Xin chào"+accountName+", chúc bạn chơi game vui vẻ!");
			}
			isLogin = true;
			// Registers this activity as the SGNListener, so every later SDK callback arrives in
			// the methods below.
			mSdksub = SGN.Factory.getInstance(PluginActivity.this,PluginActivity.this,bundle);
			mSdksub.setmPublicKey(key);
			
			Log.e(DEBUG_TAG, "init sdk : userId = " + user.getUserId() +
					" , accountName = " + accountName);
			try {
				// Unity receives "token-userId-isGuest", for example "abc-123-false", and has to
				// split it on '-'.
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "initSDK",""+user.getAccessToken()+"-"+user.getUserId()+"-"+user.isGuest());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			isShowWelcome=true;
			
		}
		
		@Override
		public void onFail() {
			makeToast("Login error", Toast.LENGTH_LONG);
			trackError("ERROR_LOGIN_SGN", clientInfo);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "initSDKError", "");
			Log.e(DEBUG_TAG, "init sdk error");
		}
	};
	
	
	/**
	 * login and logout both clear isLinkGuestId and open the login screen, so their result arrives
	 * in the non-guest branch of onLinkAccountSucceed.
	 */
	public void login(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				isLinkGuestId = false;
				mSdksub.showLogin(true);

			}
		});
	}
	public void logout(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				

				isLinkGuestId = false;
				mSdksub.showLogin(true);
				
			}
		});
	}
	
	
	/**
	 * The ids are written on the caller's thread, and payload is serialized later on the UI thread
	 * when the Runnable runs.
	 */
	public void showDialogPayment(int heroID,int serverID){
		try {
			
			payload.put("heroId", heroID);

			payload.put("serverId", serverID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Log.e(DEBUG_TAG, "show payment with payload = "+payload.toString());
					mSdksub.showPayment(payload.toString());
				}
			});
   
		

	}

	public void inviteFacebook(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mSdksub.inviteFaceBook("Diệt Thần - game bài magic với chiến thuật đặc sắc và đồ họa tuyệt đẹp!");

			}
		});
	}
	public void playerInfo(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSdksub.showProfile();
			}
		});
	}

	/**
	 * Passes name, link and message to the SDK, and success is reported through
	 * onShareFacebookSucceed.
	 */
	public void shareFacebookLink(final String name,final String link,final String caption, final String message){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				mSdksub.shareFaceBook(name, link, message, null);

			}
		});
	}
	 public void shareFacebook(final String url,final String msg){
		 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(DEBUG_TAG, "share url = " + url);
					// A null msg is sent as an empty string.
					if(msg!=null)
					mSdksub.postPhotoWallFacebook(url, null, msg);
					else
					mSdksub.postPhotoWallFacebook(url, null, "");
				}
			});
	}
	
	/**
	 * Set to true only by linkGuestId. It decides which Unity message onLinkAccountSucceed sends,
	 * and that method clears it after a guest link.
	 */
	boolean isLinkGuestId = false;
	public void linkGuestId(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(DEBUG_TAG,"link guest id");
				isLinkGuestId = true;

				mSdksub.showLogin(false);
			}
		});

		
	}
	
	public void requestListInvitableFriend(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(DEBUG_TAG, "request list invitalbe friend");
				// The friend list comes back in onGetInviteFacebookSucceed.
				mSdksub.getListInvaitableFriend(-1);
			}
		});
		
	}
	public void sendListInviteId(final String jsArrayDataId){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSdksub.requestShowDialogInviteByListFriend("Diệt Thần - game bài magic với chiến thuật đặc sắc và đồ họa tuyệt đẹp!", jsArrayDataId);
			}
		});
		
	}
	
	
	@Override
	public void onFail(Webconfig.StatusCode statusCode) {
	}

	@Override
	public void onInviteFacebookCancel() {
	}

	
	@Override
	public void onLinkAccountSucceed(boolean switchUser,  User user) {
		
		// A guest link sends linkGuestIdSuccess with "token-userId". Any other account link sends
		// linkAccountSuccess and also shows a toast.
		if(isLinkGuestId){
			isLinkGuestId = false;
			Log.e(DEBUG_TAG, "link success userid = " + user.getUserId() + " ");
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "linkGuestIdSuccess", ""+user.getAccessToken()+"-"+user.getUserId());

		}else{
			Log.e(DEBUG_TAG, "login success userid = " + user.getUserId() + " ");			
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "linkAccountSuccess", ""+user.getAccessToken()+"-"+user.getUserId());
			makeToast("Đăng nhập thành công", Toast.LENGTH_LONG);
		}


	}
	

	@Override
	public void onUnLinkAccount(User user) {
		
		Log.e(DEBUG_TAG, "unlink success");
		// Unity receives the same "token-userId" format as the link messages.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "logoutSuccess", ""+user.getAccessToken()+"-"+user.getUserId());		
		makeToast("Đăng xuất thành công", Toast.LENGTH_LONG);
	}
	@Override
	public void onPaymentFinish(boolean isSucceeded, final PaymentInfo paymentInfo) {
		
		Log.e(DEBUG_TAG, "onCardPaymentFinish, itemID: "+paymentInfo.getTransID()+" - amount: "+paymentInfo.getAmount()+" - method: "+paymentInfo.getPaymentMethod());
		// Logs the transaction and records its amount through trackPurchase.
		trackPurchase(paymentInfo.getAmount());
	}

	@Override
	public void onShareFacebookSucceed() {
		makeToastLong("Chia sẻ thành công");
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "shareSuccess", "");
		Log.e(DEBUG_TAG, "share facebook successfully");
	}
	

	@Override
	public void onInviteFacebookSucceed(List<InvitableFriendId> friendsId) {		
		// Unity receives only the number of invited friends, as text.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "inviteSuccess", ""+friendsId.size());
	}
	
	@Override
	public void onGetInviteFacebookSucceed(List<InvitableFriend> friends) {

		// Produces {"data":[{"name","inviteId","avatarUrl"}]}. If any friend throws while it is
		// being added, "data" is never set and Unity receives "{}".
		JSONObject data = new JSONObject();
		try {
			JSONArray inviteData = new JSONArray();
			for(int i = 0; i < friends.size(); i++){
				InvitableFriend friend = friends.get(i);
				JSONObject friendData = new JSONObject();
				friendData.put("name", friend.name);
				friendData.put("inviteId", friend.inviteToken);
				friendData.put("avatarUrl", friend.picture.toExternalForm());
				inviteData.put(friendData);

			}

			data.putOpt("data", inviteData);
		} catch (Exception e) {

		}
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "getListInvitableFriend", data.toString());
	}
	
	/**
	 * The toast is anchored to the top of the screen with no offset; makeToastLong does the same
	 * with a fixed long duration.
	 */
	public void makeToast(String msg, int duration){
		Toast toast = Toast.makeText(activity, msg, duration);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}
	
	public void makeToastLong(String msg){
		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	 /**
	  * Takes params[0] as an image URL and params[1] as the message, and decodes the image off the
	  * UI thread; a bad URL or a read failure gives null. onPostExecute sends shareSuccess and
	  * shows a toast without looking at the decoded bitmap.
	  */
	 class ShareTask extends AsyncTask<String, Void, Bitmap>{
		 String msg = "";
		@Override
		protected Bitmap doInBackground(String... params) {
			
			Bitmap image = null;
			msg = params[1];
			try {
	            URL url = new URL(params[0]);
	             
	            image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
	     
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			return image;
		}
		
		protected void onProgressUpdate() {
			Log.e(DEBUG_TAG, "sharing...");
	    }
		
		@Override
		protected void onPostExecute(Bitmap result) {
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, "shareSuccess", "");
			makeToastLong("Share success");
			
		}
		
		
	}
}
