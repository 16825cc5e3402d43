package vn.zalvonor.sdk.facebook;

import java.io.Serializable;

/**
 * The id of a friend who was sent an invitation.
 */
public class InvitableFriendId implements Serializable {

	public String Id;

	public InvitableFriendId(String id) {
		Id = id;
	}
}
