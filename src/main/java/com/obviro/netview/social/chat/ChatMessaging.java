package com.obviro.netview.social.chat;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.MessageView;
import com.obviro.netview.messaging.view.providers.GeneralProvider;
import com.obviro.netview.social.chat.support.AlertMessageDelegate;
import com.obviro.netview.social.chat.support.MessageViewFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.synergy.dm.alerts.IAlertService;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.social.IMessageManager;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * The "My Alerts" panel of the chat bar: the user's alert and action history (stored by the
 * message center), with a details popup per message from the view provider of its topic, and the
 * popup controller the chat bar shows its popups in.
 */
public class ChatMessaging implements IMessageManager<HtmlPanelGroup>, IDataSourceHandler<Message>, Serializable {

	private static final long serialVersionUID = 1L;

	static final String MSG_CAT = "social.messaging";
	private static final String POPUP_ID = "chatMsgPC";

	final String accessor;
	/**
	 * This user's messages are the ones read in refresh.
	 */
	final IPortletUser user;
	GenericPopupController<Message> pc;

	/** The user's messages, newest first, and the view of each (same index). */
	List<AlertMessageDelegate> messages;
	/**
	 * Must have the same length and order as messages; refresh replaces both together.
	 */
	List<MessageView> views;

	private ChatMessaging(String accessor, IPortletUser user) {
		this.accessor = accessor;
		this.user = user;
	}

	/**
	 * @param accessor EL path of this object, without #{ }
	 */
	public static ChatMessaging create(String accessor, IPortletUser user) {
		return new ChatMessaging(accessor, user);
	}

	@Override
	public HtmlPanelGroup getComponent() {
		IMessages msg = MessageFactory.loadAppBundle();
		// The message column and the popup link find a row's view through this expression, which
		// is why views lines up with messages.
		String viewsEL = EL.chain(accessor, "views");
		return Component.panel()
				.styleClass("msgHistory")
				.add(Component.table()
						.bean("amvTbl")
						.paginated(8)
						.style(SkinType.SIMPLE_CLEAN)
						.modelEL(EL.get(accessor, "messages"))
						.column("formattedDate", msg.get(MSG_CAT, "date"), MessageViewFunctions.message(true, viewsEL), 130)
						.column("message", msg.get(MSG_CAT, "message"))
						.column("auditId", "", MessageViewFunctions.linkPopup(viewsEL, EL.get(accessor, "viewAction")), 24)
						.column("auditId", "", MessageViewFunctions.archiveDeleteAction(EL.get(accessor, "deleteAction")), 24))
				.build();
	}

	/**
	 * The messages are read again each time the panel opens.
	 */
	@Override
	public void notifyManagerVisible(boolean visible) {
		if (visible) {
			// Hiding the panel keeps the old list; it is read again the next time it opens.
			refresh();
		}
	}

	/**
	 * The container of the popups of the chat bar; build it once, in the chat bar's form.
	 */
	public UIComponent getPopup() {
		return getPopupController().getComponent();
	}

	public GenericPopupController<Message> getPopupController() {
		if (pc == null) {
			// Made once per instance, so every popup of the chat bar shares one container.
			pc = GenericPopupController.create(POPUP_ID, this);
		}
		return pc;
	}

	public List<AlertMessageDelegate> getMessages() {
		if (messages == null) {
			refresh();
		}
		return messages;
	}

	public List<MessageView> getViews() {
		if (views == null) {
			refresh();
		}
		return views;
	}

	/**
	 * Opens the details popup of the message whose audit id the row's link posts.
	 */
	public void viewAction(ActionEvent e) {
		// Searches only the list already loaded; an id no longer there is ignored.
		AlertMessageDelegate message = find(MessageViewFunctions.ACTION_VIEW_PARAM_ID);
		if (message == null) {
			return;
		}
		IAlertMessage alert = message.unwrap();
		IPopupPanel<Message, PanelPopup> popup = provider(alert).getPopup(alert);
		// The viewed flag is stored only once, on first view, before the popup opens.
		if (!message.isViewed()) {
			message.setViewed(true);
			service().update(alert);
		}
		// A provider with no popup for the message leaves only the viewed flag set.
		if (popup != null) {
			getPopupController().display(popup);
		}
	}

	/**
	 * Deletes the message whose audit id the row's link posts.
	 */
	public void deleteAction(ActionEvent e) {
		AlertMessageDelegate message = find(MessageViewFunctions.ACTION_DELETE_PARAM_ID);
		if (message != null) {
			try {
				service().delete(message.getAuditId());
			} catch (RuntimeException t) {
				Notify.getInstance().error(t.getMessage());
			}
			// The list is read again even after a failed delete, so it matches what the service
			// holds.
			refresh();
		}
	}

	private AlertMessageDelegate find(String param) {
		String id = FacesUtils.getRequestParameter(param);
		// Before the first read, nothing can be found.
		if (id != null && messages != null) {
			for (AlertMessageDelegate m : messages) {
				if (String.valueOf(m.getAuditId()).equals(id)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * The view provider bound to the message's topic, else the general one.
	 */
	private static IMessageViewProvider provider(IAlertMessage message) {
		if (message.getTopicName() != null) {
			try {
				return Factory.getNamedInstance(IMessageViewProvider.class, Topic.get(message.getTopicName()));
			} catch (ConfigurationException e) {
				// no provider for the topic
			}
		}
		return GeneralProvider.getInstance();
	}

	private static IAlertService service() {
		return Factory.getInstance(IAlertService.class);
	}

	/**
	 * Reads the user's messages from the alert service.
	 */
	@Override
	public void refresh() {
		List<AlertMessageDelegate> m = Lists.newArrayList();
		List<MessageView> v = Lists.newArrayList();
		List<IAlertMessage> alerts = service().getMessages(user.getUserId());
		// A null result from the service counts as no messages.
		if (alerts != null) {
			for (IAlertMessage alert : alerts) {
				m.add(MessageViewFunctions.WRAP_ALERTS.apply(alert));
				v.add(provider(alert).getMessageView(alert));
			}
		}
		// Both lists are replaced only after both are built, so messages and views stay aligned.
		messages = m;
		views = v;
	}

	@Override
	public void updateView() {
		refresh();
	}

	@Override
	public Message getCurrentSelection() {
		// The table has no selection; rows are picked by the audit id their links post.
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		// The columns are defined in getComponent, not here.
		return null;
	}

	/**
	 * The popups are shown inside the chat bar's form.
	 */
	@Override
	public boolean rendersForm() {
		return true;
	}
}
