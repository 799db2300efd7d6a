package com.obviro.nva.social;

import com.obviro.nva.social.chat.model.IFriend;

import java.io.Serializable;
import java.util.List;

/**
 * The portal users as seen by the social features, and sharing with them.
 */
public interface SocialService {

	/** The user as a friend, or null when there is no such user. */
	IFriend getUser(long userId);

	/** Every user except the current one, as new objects each time. */
	List<IFriend> getAllUsers();

	/** Number of users the current user can share with. */
	int getScopedUsersCount();

	/**
	 * Sends the message with the asset (an entity or conference asset) from the current user to the
	 * user.
	 *
	 * @throws SocialException when nobody is signed in or there is no such recipient
	 */
	void shareAsset(long toUserId, String message, Serializable asset) throws SocialException;
}
