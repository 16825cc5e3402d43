package vn.zenridor.killgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.StandInStore;

import example.Host;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.zalvonor.sdk.activites.PaymentActivity;
import vn.zalvonor.sdk.interfaces.SGN;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.Webconfig;

public class PaymentTest extends PluginTestBase {

	/**
	 * Every payment test needs the page open, so this assert fails early if showDialogPayment did
	 * not bring PaymentActivity to the front.
	 */
	private void openPayment() throws Exception {
		start();
		unity("showDialogPayment 5 9");
		assertTrue(Host.front() instanceof PaymentActivity);
	}

	@Test
	public void cardPaymentFinishesWithItsAmount() throws Exception {
		openPayment();
		String url = shadowOf(Host.webView()).getLastLoadedUrl();
		// The payload is the URL's tail after "&payload=", a 9-character marker, so indexOf plus 9
		// lands on its first character; it is URL-decoded before parsing.
		JSONObject payload = new JSONObject(URLDecoder.decode(url.substring(url.indexOf("&payload=") + 9), "UTF-8"));
		// Compared as a string, so key order counts as well as values; hero 5 and server 9 from
		// the Unity call show up as heroId and serverId.
		assertEquals("{\"channelId\":\"-100\",\"refcode\":\"-100\",\"heroId\":5,\"serverId\":9}", payload.toString());

		js("payCard T1 20000");
		assertEquals(1, broadcasts(SdkRecevier.ACTION_PAYMENT_FINISH).size());
		// The amount 20000 from the bridge reaches both trackers as 20000.0, and Facebook gets it
		// in VND.
		assertTrue(logs("AppsFlyer").contains("sendTrackingWithEvent purchase 20000.0"));
		assertTrue(logs("AppEventsLogger").contains("logPurchase 20000.0 VND"));
		assertTrue(Host.front() instanceof PluginActivity);
	}

	@Test
	public void payFailIsAPaymentFailure() throws Exception {
		openPayment();
		js("payFail");
		assertEquals(Webconfig.StatusCode.PAYMENT_FAILED, lastFailure());
		assertTrue(Host.front() instanceof PluginActivity);
	}

	@Test
	public void inAppPurchaseThatTheStoreLeavesUnpaidEndsThere() throws Exception {
		openPayment();
		js("payInapp gem.pack T2 20000");
		assertTrue(broadcasts(SdkRecevier.ACTION_PAYMENT_FINISH).isEmpty());
		assertTrue(broadcasts(SdkRecevier.ACTION_FAILED).isEmpty());
		assertTrue(Host.front() instanceof PaymentActivity);
	}

	@Test
	public void paidPurchaseNotSignedWithTheAppsKeyIsRefused() throws Exception {
		openPayment();
		// Makes the store return purchase data signed with its own key, so the app's signature
		// check must reject it.
		Host.store.setPaid(true);
		js("payInapp gem.pack T3 20000");
		// The log list is the assert message, so a failure shows what IabHelper did log.
		assertTrue(logs("IabHelper").toString(), logs("IabHelper").get(0).startsWith("Signature verification failed"));
		assertTrue(broadcasts(SdkRecevier.ACTION_PAYMENT_FINISH).isEmpty());
		assertEquals(Webconfig.StatusCode.PAYMENT_FAILED, lastFailure());
		assertTrue(Host.front() instanceof PluginActivity);
	}

	@Test
	public void withoutABillingServicePurchasesFailCleanly() throws Exception {
		start();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StandInStore.BIND_ACTION).setPackage(StandInStore.PACKAGE), null, null);
		unity("showDialogPayment 5 9");
		js("payInapp gem.pack T4 20000");
		assertTrue(broadcasts(SdkRecevier.ACTION_PAYMENT_FINISH).isEmpty());
		assertTrue(Host.front() instanceof PaymentActivity);
	}

	@Test
	public void consumeIapLeavesWhatItCannotVerifyAndReportsNothing() throws Exception {
		openPayment();
		Host.store.setPaid(true);
		js("payInapp gem.pack T5 20000");
		// The count is taken after the refused purchase, so only reports from consumeIAP could
		// change it.
		int reports = Host.server.errorReports().size();
		SGN.Factory.getInstance(plugin, plugin, null).consumeIAP();
		Host.settle();
		assertEquals(reports, Host.server.errorReports().size());
		// The purchase stays owned: getPurchases with apiVersion 3 still lists its one data entry.
		assertEquals("refused when bought, then when found owned", 2, logs("IabHelper").size());
		assertEquals(1, Host.store.getPurchases(3, plugin.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}
}
