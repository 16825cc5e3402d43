/*
 * Callbacks for Facebook actions: failures carry a StatusCode, invites report the invited friend
 * ids or a cancel, and a friend-list request reports the invitable friends.
 */
package vn.zalvonor.sdk.interfaces;

import java.util.List;

import vn.zalvonor.sdk.facebook.InvitableFriend;
import vn.zalvonor.sdk.facebook.InvitableFriendId;
import vn.zalvonor.sdk.utils.Webconfig;

public interface FacebookListener {

	void onFail(Webconfig.StatusCode code);

	void onShareFacebookSucceed();

	void onInviteFacebookSucceed(List<InvitableFriendId> friendsId);

	void onInviteFacebookCancel();

	void onGetFriendListSucceed(List<InvitableFriend> listfriends);
}
