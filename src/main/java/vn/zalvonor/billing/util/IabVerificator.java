/*
 * Sends a purchase's data and signature, with an access token, as a form POST to the configured
 * in-app verification endpoint, and reports the result through IabVerificationListener. The caller
 * builds the task with the token, payment and listener, then executes it. doInBackground turns the
 * HTTP status or a caught exception into one of the listener's two callbacks. Those callbacks are
 * invoked from doInBackground on the AsyncTask worker thread, so a listener that touches views
 * must post to the UI thread itself.
 */
package vn.zalvonor.billing.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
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

import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.Webconfig;

public class IabVerificator extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Receives the outcome; the PaymentInfo given to the constructor is handed back unchanged in
	 * both callbacks.
	 */
	public interface IabVerificationListener{
		void onVerificationSucceed(PaymentInfo payment);
		void onVerificationFail(IabVerificationError errType, PaymentInfo payment);
	}
	
	public enum IabVerificationError{
		NETWORK_ERROR, SERVER_ERROR, INVALID_PURCHASE_DATA
	}
	
	private String token;
	private PaymentInfo payment;
	private IabVerificationListener listener;
	
	/**
	 * Package-private, so only code in this package can create the task.
	 */
	IabVerificator(String token, PaymentInfo payment, IabVerificationListener listener){
		this.token = token;
		this.payment = payment;
		this.listener = listener;
	}
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected Void doInBackground(Void... params) {
    	
    	HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Webconfig.INAPP_VERIFY);
        
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
        nameValuePair.add(new BasicNameValuePair("provider", "google"));
        nameValuePair.add(new BasicNameValuePair("purchase_data", payment.getPurchase_data()));
        nameValuePair.add(new BasicNameValuePair("signature", payment.getSignature()));
        nameValuePair.add(new BasicNameValuePair("access_token", token));
        
        try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			// Only 200 counts as verified. A status from 400 to 499 is reported as rejected
			// purchase data, and any other status, such as 201, 302 or 503, reports SERVER_ERROR.
			if(code == HttpStatus.SC_OK){
				listener.onVerificationSucceed(payment);
				return null;
			}
			if(400<=code && code<=499){
				listener.onVerificationFail(IabVerificationError.INVALID_PURCHASE_DATA, payment);
				return null;
			}
			listener.onVerificationFail(IabVerificationError.SERVER_ERROR, payment);
			return null;
			
		} catch (UnsupportedEncodingException e) {
			Log.e("IabVerificationError", e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("IabVerificationError", e.getMessage());
		} catch (IOException e) {
			Log.e("IabVerificationError", e.getMessage());
		}
        // Reached only after one of the caught exceptions, which is logged before the failure is
        // reported as NETWORK_ERROR.
        listener.onVerificationFail(IabVerificationError.NETWORK_ERROR, payment);

        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
	
}
