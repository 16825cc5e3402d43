/*
 * Fetches a Google OAuth token for one device account, letting the user grant access through
 * Google's own screen when the token needs consent. syncGoogleAccount checks connectivity, takes
 * the first Google account that AccountManager returns and runs a new task of this class for it
 * with GoogleAccount.SCOPE. fetchToken returns the token, or null after any handled Google error;
 * an IOException goes on to the caller. The consent screen is started from mContext, so that
 * context must be an Activity.
 */
package vn.zalvonor.sdk.googleaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import vn.zalvonor.sdk.interfaces.LinkListener;
import vn.zalvonor.sdk.log.Logger;
import vn.zalvonor.sdk.widget.LoginWebView;

public class GetNameInForeground extends AbstractGetNameTask {
	private static final String TAG=GetNameInForeground.class.getName();

	public GetNameInForeground(Context context, String email, String scope, LinkListener listener, LoginWebView loginWebView) {
		super(context, email, scope, listener,loginWebView);
	}

	@Override
	protected String fetchToken() throws IOException {
		try {
			// A success returns the token at once; each caught exception below falls through to
			// the null return instead.
			return GoogleAuthUtil.getToken(mContext, mEmail, mScope);
		} catch (GooglePlayServicesAvailabilityException playEx) {
			Log.e("Infomation", "Google service is old");
			onError("Google service is old", playEx);
		} catch (UserRecoverableAuthException userRecoverableException) {
			Log.e("Infomation", "ACtivity");
			// The user has to act before a token can be issued, so show the UI provided by the exception
			((Activity) mContext).startActivityForResult(userRecoverableException.getIntent(), mRequestCode);

		} catch (GoogleAuthException fatalException) {
			Log.e("Infomation", "GoogleAuthException " + fatalException.toString());
			onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
		}
		// Reached only after a caught exception, so null means no token was issued.
		return null;
	}
	
	 /**
	  * Only the first account is used: with two Google accounts on the device, accountarrs[0] is
	  * chosen. Connectivity is checked through this instance's mContext, not the context argument.
	  */
	 public  void syncGoogleAccount(Context context,LinkListener listener, LoginWebView loginWebView) {
	        if (isNetworkAvailable()) {
	            String[] accountarrs = getAccountNames(context);
	            if (accountarrs.length > 0) {
					new GetNameInForeground(context, accountarrs[0], GoogleAccount.SCOPE,listener,loginWebView).execute();
				} else {
					Toast.makeText(context, "No Google Account Sync!", Toast.LENGTH_SHORT).show();
				}
	         
	        } else {
	            Toast.makeText(context, "No Network Service! ", Toast.LENGTH_SHORT).show();
	        }
	    }
	 /**
	  * True only when an active network exists and reports itself connected; a null active network
	  * counts as unavailable.
	  */
	 public boolean isNetworkAvailable() {
	      
		    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    // if no network is available networkInfo will be null
		    // otherwise check if we are connected
		    if (activeNetwork != null && activeNetwork.isConnected()) {
		    	Logger.e(TAG, "***Available***");
		        return true;
		    }
		    Logger.e(TAG, "***Not Available***");
		     return false;
		     
		}

	 private AccountManager mAccountManager;
	/**
	 * Gives the names of all accounts of the Google type, in the order AccountManager returns
	 * them, or an empty array when there are none, which syncGoogleAccount reports with a toast.
	 */
	private String[] getAccountNames(Context context) {
	        mAccountManager = AccountManager.get(context);
	        Account[] accounts = mAccountManager.getAccountsByType(
	                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
	        String[] names = new String[accounts.length];
	        for (int i = 0; i < names.length; i++) {
	            names[i] = accounts[i].name;
	        }
	        return names;
	    }

}
