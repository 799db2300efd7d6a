/*
 * Supplies one shared message center that turns messages into stored alerts, on-screen
 * notifications and render requests. A delivery through a subscriber runs that subscriber and may
 * store the message. A delivery by topic alone handles only notifications, which go either to one
 * user with an open view or to every active push user. The alert service, chat manager, user push
 * service and correlators all come from Factory, and the last three are cached after first use.
 */
package com.obviro.netview.messaging;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IProvider;
import com.obviro.netview.app.core.domain.IPortalUserPush;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.messaging.common.MessageSubscriber;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.synergy.dm.alerts.IAlertService;
import com.obviro.transport.messaging.IMessageCorrelator;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.NotificationTopic;
import com.obviro.transport.messaging.RemoteContext;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Maps;
import com.icesoft.faces.async.render.SessionRenderer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MessageCenterProvider implements IProvider<IMessageCenter> {

	@Override
	public IMessageCenter get() {
		return MessageCenter.getInstance();
	}
	
	static class MessageCenter implements IMessageCenter {

		private static MessageCenter instance = new MessageCenter();
		private IChatManager manager;
		private IPortalUserPush userPush;
		/**
		 * Static cache of correlators by topic; a topic with no bound correlator is stored as null
		 * so that lookup is not tried again.
		 */
		private final static Map<Topic, IMessageCorrelator<?>> correlators = Maps.newHashMap();
		
		static MessageCenter getInstance() {
			return instance;
		}
		
		@Override
		public <T extends Topic, K> void doDeliver(Message message, MessageSubscriber<T, K> listener) {
			if(listener != null) {
				listener.onMessage(message);
			} 
			// A message with no subscriber is always stored and also triggers a render through the
			// sender's global PushWorker; errors there are printed rather than thrown, so delivery
			// still completes.
			if (listener==null || listener.addToAudit) {
				persistMessage(message, true);

				if(listener == null) {
					try {
						PushWorker pw = PushWorker.getGlobalInstance(message.getRemoteContext().getRemoteUserId());
						if(pw != null) {
						    pw.renderPortlet();
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				} 
			}
		}

		@Override
		public void doDeliver(Message message) {
			// Messages on any other topic are ignored here.
			if(message.getTopic().getTopicName().equals("NotificationTopic")) {
				doNotify(message);
			}
		}
		
		private void doNotify(Message message) {
			NotificationTopic topic = (NotificationTopic)message.getTopic();
			final long userId = message.getRemoteContext().getRemoteUserId();
			switch(topic.target) {
			
				// Only a user with a view gets anything; for any other user the message is neither
				// shown nor stored.
				case CURRENT_USER :
					if(getPush().hasUserView(userId)) {
						// messages with a non-default priority are also persisted
						if(message.getPriority() != Message.Priority.DEFAULT) {
							persistMessage(message, true);
						}
						// A PayloadAction holding an error with text shows an error built as
						// message text, a colon, then the error text; otherwise a missing priority
						// falls back to ALERT.
						if(message.getPayload() != null && message.getPayload() instanceof PayloadAction) {
							PayloadAction action = (PayloadAction)message.getPayload();
							if(action.hasError() && action.getError().getMessage() != null) {
								Notify.getInstance(getPush().contextForUser(userId))
							          .error(message.getMessage() + ": " + action.getError().getMessage());
							} else {
								Notify.getInstance(getPush().contextForUser(userId))
								.show(Notify.alertFromPriority(message.getPriority() != null ? message.getPriority() : Message.Priority.ALERT), "System Alert", message.getMessage());
							}
						} else {
							Notify.getInstance(getPush().contextForUser(userId))
							.show(Notify.alertFromPriority(message.getPriority() != null ? message.getPriority() : Message.Priority.ALERT), "System Alert", message.getMessage());
						}
						render(userId);
						
					}
					break;
		    
				// Every other target fans out to all active push users, storing and showing the
				// message for each, then renders the shared render group once.
				default: 
					List<Long> users = PushWorker.getActiveUsers();
					for(Long u : users) {
						persistMessage(message, u, true);
						Notify.getInstance(getPush().contextForUser(u))
								.show(Notify.alertFromPriority(message.getPriority()), "System Alert", message.getMessage());
					}

					SessionRenderer.render("CPRenderGroup");
					break;
			}
		
		}
		
		private IChatManager getManager() {
			if(manager == null) {
				manager = Factory.getInstance(IChatManager.class);
			}
			return manager;
		}
		
		private void persistMessage(Message message, boolean alertMailbox) {
			persistMessage(message, message.getRemoteContext().getRemoteUserId(), alertMailbox);
		}
		
		private void persistMessage(Message message, long userId, boolean alertMailbox) {
			// A null message or one with empty text is skipped, so nothing is stored and the
			// mailbox is not alerted.
			if(message != null && !StringUtils.isEmpty(message.getMessage())) {
				RemoteContext context = message.getRemoteContext();
				IAlertService service = Factory.getInstance(IAlertService.class);
				IMessageCorrelator<?> correlator = getCorrelator(message);
				// The correlation key is null when the topic is not correlatable or has no
				// correlator.
				String ckey = correlator != null ? correlator.correlateKeyFor(message) : null;
				service.add(userId, 
						    context.getInstanceId(), 
							context.getDomainId(), 
							message.getTopic().getTopicName(), 
							message.getMessage(), 
							ckey,
							message.getPayload());
				if(alertMailbox) {
					getManager().notifyNewMessage(userId);
				}
			}
		}
		
		private IMessageCorrelator<?> getCorrelator(Message message) {
			if(message.getTopic().isCorrelatable) {
				if(correlators.containsKey(message.getTopic())) {
					return correlators.get(message.getTopic());
				}
				try {
					IMessageCorrelator<?> correlator = (IMessageCorrelator<?>)Factory.getNamedInstance(IMessageCorrelator.class, message.getTopic());
					correlators.put(message.getTopic(), correlator);
					return correlator;
				} catch(ConfigurationException ce) {
					correlators.put(message.getTopic(), null);
					return null;
				}
			}
			return null;
		}

		@Override
		public void render(long userId) {
			getPush().requestRender(userId);
		}
		
		private IPortalUserPush getPush() {
			if(userPush == null) {
				userPush = Factory.getInstance(IPortalUserPush.class);
			}
			return userPush;
		}

	}
	
}
