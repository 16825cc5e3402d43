package vn.zalvonor.sdk.facebook;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * This class encapsulates an invitable Facebook friend. An InvitableFriend is a
 * friend of the user that can be invited to his app. It has specific properties
 * like an invite token and so on.
 * 
 */
public class InvitableFriend implements Serializable
{

	/**
	 * The token that needs to be used when sending the invitation.
	 */
	public String inviteToken;
	public String name;
	public URL picture;

	/**
	 * Initializes a new InvitableFriend.
	 * 
	 * @param inviteToken
	 *            The invite token of the invitable friend.
	 * @param name
	 *            The name of the invitable friend.
	 * @param pictureUrl
	 *            The URL of the profile picture as a String of the invitable
	 *            friend.
	 * @throws MalformedURLException
	 *             if the provided pictureUrl String cannot be converted to a
	 *             URL.
	 */
	public InvitableFriend(String inviteToken, String name, String pictureUrl)
			throws MalformedURLException
	{
		this(inviteToken, name, new URL(pictureUrl));
	}

	public InvitableFriend(String inviteToken, String name, URL picture)
	{
		this.inviteToken = inviteToken;
		this.name = name;
		this.picture = picture;
	}

}
