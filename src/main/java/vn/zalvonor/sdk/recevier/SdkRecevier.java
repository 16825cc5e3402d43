/*
 * Turns the SDK's broadcast intents back into SGNListener callbacks. SGNImpl builds it with the
 * host's listener, registers it with getIntentFilter and sends broadcasts limited to its own
 * package. Action names and extra keys in those broadcasts must match the strings read in
 * onReceive exactly, or the wrong callback or a null value is delivered.
 */
package vn.zalvonor.sdk.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.interfaces.SGNListener;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;

public class SdkRecevier extends BroadcastReceiver {
	
	/**
	 * Gets every callback; set once in the constructor.
	 */
	private SGNListener mSdkInterface;
	
	/* Action bắn về */
	public static final String ACTION_LINK_SUCCESS="ACTION_LINK_SUCCESS";
	public static final String ACTION_UNLINK="ACTION_UNLINK";
	public static final String ACTION_PAYMENT_FINISH="ACTION_PAYMENT_FINISH";
	public static final String ACTION_PAYMENT_FAILED="ACTION_PAYMENT_FAILED";
	public static final String ACTION_SHARE_SUCCESS="ACTION_SHARE_SUCCESS";
	public static final String ACTION_INVITE_SUCCESS="ACTION_INVITE_SUCCESS";
	public static final String ACTION_FAILED="ACTION_FAILED";
	public static final String ACTION_GET_INVAITABLE_FRIEND="ACTION_GET_INVAITABLE_FRIEND";

	
	public SdkRecevier(SGNListener sdkInterface){
		mSdkInterface = sdkInterface;
	}
	
	public void onReceive(Context context, Intent intent) {	
		String action = intent.getAction();
		// Only actions listed in getIntentFilter reach this method, so the action is never null
		// here.
		if(action.equals(ACTION_LINK_SUCCESS)){
			Bundle bd = intent.getExtras();
			// The keys "swichuser" and "user_info" must match the sender's spelling; a missing
			// boolean reads as false.
			boolean swich	= bd.getBoolean("swichuser");
			User user = (User) bd.getSerializable("user_info");
			mSdkInterface.onLinkAccountSucceed(swich, user);
		}
		else if(action.equals(ACTION_UNLINK)){
			User user = (User) intent.getExtras().getSerializable("user_info");
			mSdkInterface.onUnLinkAccount(user);
		}else if(action.equals(ACTION_FAILED)){
			// Key "StatusCode" matches the one SGNImpl's listener puts in ACTION_FAILED
			// broadcasts.
			Webconfig.StatusCode statusCode=(Webconfig.StatusCode) intent.getExtras().getSerializable("StatusCode");
			mSdkInterface.onFail(statusCode);
			Log.e("StatusCode", statusCode.toString());
		}else if(action.equals(ACTION_PAYMENT_FINISH)){
			Bundle bd=intent.getExtras();
			boolean isSuccess=bd.getBoolean("isSucceeded");
			// A finished payment whose isSucceeded flag is false or missing is reported as onFail
			// with INNAPP_FAILED instead of onPaymentFinish.
			if(isSuccess){
				PaymentInfo payment=(PaymentInfo)bd.getSerializable("payment_info");
				mSdkInterface.onPaymentFinish(true, payment);
			}
			else{
				mSdkInterface.onFail(Webconfig.StatusCode.INNAPP_FAILED);
			}

		}else if(action.equals(ACTION_INVITE_SUCCESS)){
			// Unchecked cast: the sender must store a Serializable list of InvitableFriendId under
			// this key, as SGNImpl's onInviteFacebookSucceed does.
			List<InvitableFriendId> friendsId = (List<InvitableFriendId>) intent.getExtras().getSerializable("listfriendsID");
			mSdkInterface.onInviteFacebookSucceed(friendsId);

		}else if(action.equals(ACTION_SHARE_SUCCESS)){
			mSdkInterface.onShareFacebookSucceed();
		}else if(action.equals(ACTION_GET_INVAITABLE_FRIEND)){
			// Key "listfriends" matches what SGNImpl's onGetFriendListSucceed puts in the
			// broadcast.
			List<InvitableFriend> listfriend = (List<InvitableFriend>) intent.getExtras().getSerializable("listfriends");
			mSdkInterface.onGetInviteFacebookSucceed(listfriend);
		}
	}
	
	private IntentFilter mIntentFilter;
	/**
	 * Built lazily once and reused. It lists the same seven actions that onReceive handles, so a
	 * new action needs both a branch there and an entry here.
	 */
	public IntentFilter getIntentFilter(){
		if(mIntentFilter==null){
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ACTION_PAYMENT_FINISH);
			mIntentFilter.addAction(ACTION_SHARE_SUCCESS);
			mIntentFilter.addAction(ACTION_INVITE_SUCCESS);
			mIntentFilter.addAction(ACTION_LINK_SUCCESS);
			mIntentFilter.addAction(ACTION_UNLINK);
			mIntentFilter.addAction(ACTION_FAILED);
			mIntentFilter.addAction(ACTION_GET_INVAITABLE_FRIEND);
		}
		return mIntentFilter ;
	}
	

}
