/*
 * Public entry points a host Activity calls on the SDK: login, payment and profile screens,
 * Facebook sharing, inviting and photo posting, purchase consumption, and lifecycle forwarding.
 * The nested Factory sets the call order: initialize must succeed before getInstance, which
 * otherwise throws IllegalStateException. getInstance keeps one SGNImpl and builds a new one
 * whenever a different Activity is passed, so the instance is bound to the latest caller.
 */
package vn.zalvonor.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import vn.zalvonor.sdk.subclass.SGNImpl;
import vn.zalvonor.sdk.utils.SDKUtility;
import vn.zalvonor.sdk.utils.User;

public interface SGN {

	/**
	 * SGNImpl unboxes this value, so a null argument is not accepted.
	 */
	void showLogin(Boolean switch_user);

    void showPayment(String payload);

    void showProfile();

    void shareFaceBook(String name,String link,String caption,String picture);

    void inviteFaceBook(String msg);

	void requestShowDialogInviteByListFriend(String msg, String listFriend);

    /** Ghi nhật ký hoạt động */
    void setLogEnabled(boolean isEnabled);

	void onResume();

	void onPause();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);
    
    
    void postPhotoWallFacebook(String msg, Bitmap bm, String title);
    
    
    
    
    
    /**
     * 
     * @param bundle 
     * there are three parameter 
     * mActivity 	: activity use this method
     * addParameter : param send to server other server
     * title : title of image
     */
    void postPhotoWall(Bundle bundle);
    
    
    void consumeIAP();
    
    
    /**
     * The key is read by showPayment and consumeIAP, so set it before calling either.
     */
    void setmPublicKey(String mPublicKey);
    
    //define count of request facebook friend
    void getListInvaitableFriend(int count);

	void onStop();

    /**
     * Khởi tạo SDK Chỉ thực hiện 1 lần.
     *
     * ################################################################
     * #################### NGHIÊM CẨM CHỈNH SỬA MÃ NAY ###############
     * ################################################################
     */
    class Factory {

        private static SGN instance = null;
        private static Activity instanceActivity = null;
        /**
         * Set only in the success callback of initialize; a failed initialize leaves it false.
         */
        private static boolean initialized = false;

        public static void initialize(Activity activity, final AutoLoginListener listener) {
            SDKUtility.initialize(activity, new AutoLoginListener() {

                @Override
                public void onSucceed(User user) {
                    // Set before notifying the caller, so the caller's onSucceed can already call
                    // getInstance.
                    initialized = true;
                    listener.onSucceed(user);
                }

                @Override
                public void onFail() {
                    listener.onFail();
                }
            });
        }

        public static SGN getInstance(Activity activity, SGNListener listener, Bundle savedInstanceState) {

            if (!initialized) {
                throw new IllegalStateException("Not initialized yet");
            }

            // Activities are compared by identity: a recreated Activity gets a fresh SGNImpl with
            // its own receiver, and the old instance is just replaced here, so its own Activity
            // has to call its onDestroy.
            if (instance == null || instanceActivity != activity) {
                instance = new SGNImpl(activity, listener, savedInstanceState);
                instanceActivity = activity;
            }

            return instance;
        }
    }

}
