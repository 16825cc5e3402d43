/*
 * Callbacks the host gets for SDK results, called by SdkRecevier from broadcast intents; a failed
 * payment arrives as onFail with INNAPP_FAILED, not as onPaymentFinish(false, ...).
 */
package vn.zalvonor.sdk.interfaces;

import java.util.List;

import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;

public interface SGNListener {

	void onLinkAccountSucceed(boolean switchUser, User user);

	void onUnLinkAccount(User user);

	void onPaymentFinish(boolean isSucceeded, PaymentInfo paymentInfo);

	void onShareFacebookSucceed();

	void onInviteFacebookSucceed(List<InvitableFriendId> friendsId);

	void onInviteFacebookCancel();

	void onFail(Webconfig.StatusCode statusCode);

	void onGetInviteFacebookSucceed(List<InvitableFriend> listfriends);
}
