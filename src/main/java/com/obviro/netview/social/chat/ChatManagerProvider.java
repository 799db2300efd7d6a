package com.obviro.netview.social.chat;

import com.obviro.common.binder.IProvider;
import com.obviro.nva.social.chat.IChatManager;

/**
 * Hands out the application's chat manager through the binder.
 */
public class ChatManagerProvider implements IProvider<IChatManager> {

	@Override
	public IChatManager get() {
		// Always the one shared instance, since its state is static.
		return ChatManager.getInstance();
	}
}
