package com.obviro.nva;

import com.obviro.common.binder.AbstractModule;
import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.standalone.StandAloneChat;
import com.obviro.nva.standalone.StandAloneSocial;

/**
 * Binds the chat service; kept apart from {@link AdapterModule} because the chat model comes from
 * the social data model.
 */
class ChatModule extends AbstractModule {

	private final StandAloneChat chat;

	ChatModule(StandAloneSocial social) {
		// Built on the social service passed in, so the chat works on that service's data;
		// AdapterLoader passes AdapterFactory's one.
		this.chat = new StandAloneChat(social);
	}

	@Override
	protected void configure() {
		bind(ChatService.class).toInstance(chat);
	}
}
