/*
 * Backs the action item context menu: each handler reads the single selected row and either opens
 * an ActionItemEditor popup or calls the action item or service catalog service. The visibility
 * checks decide which entries are offered, using the row's status, owner, group and solution
 * attributes together with the user data the constructor loads once. Archiving is asynchronous:
 * the service returns a token, the instance registers itself under ARCHIVE_KEY, and onMessage
 * later shows an alert and refreshes. The service solution actions start jobs, register for their
 * completion and open a job popup.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.editor.actionitem.ActionItemEditor;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.actionitem.ActionItemSubject;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ActionItemActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	private static final long serialVersionUID = -896463029463333816L;
	public static final String FACTORY_ID = "ActionItemMenuActions";
	public static final String MSGCAT = "actionitem.popup.title";
	public static final String MSGCAT_MSG = "msg.actionitem";
	/**
	 * Icon keys (100 and up) and item keys (0 to 8) are both looked up as ints in the MSGCAT
	 * category; opening, for example, uses title key 2 and icon key 102. Item keys are also passed
	 * to ActionItemEditor.create.
	 */
	public static final int NEW_ICON_KEY = 100;
	private static final int NEW_TEMPLATE_ICON_KEY = 101;
	private static final int OPEN_ICON_KEY = 102;
	private static final int REPLY_ICON_KEY = 105;
	private static final int FORWARD_ICON_KEY = 106;
	public static final int NEW_ITEM_KEY = 0;
	public static final int NEW_TEMPLATE_ITEM_KEY = 1;
	public static final int OPEN_KEY = 2;
	public static final int ARCHIVE_KEY = 4;
	public static final int REPLY_KEY = 5;
	public static final int FORWARD_KEY = 6;
	public static final int NEW_SERVICE_ITEM_KEY = 7;
	public static final int NEW_SERVICE_ITEM_REJECT_KEY = 8;

	public static final String MSG_CAT = "service.actions";

	/**
	 * Login taken from getRedcellLogin of the matching domain user; the archive call and the user
	 * service lookups use it, and it stays null if no domain user matches.
	 */
	private String currentUserId;
	/**
	 * Compared with an item's RC-ActionItem_Owner value in the reply and forward checks.
	 */
	private String currentUserOid;
	/**
	 * Groups assigned to the current user; forward is offered for an open item whose group is
	 * among them.
	 */
	private List<String> userGroups;
	/**
	 * Message bundle for titles, icons and alerts, read by category and key.
	 */
	IMessages msg = MessageFactory.load("localization.services_messages");

	/**
	 * Looks the user up once: finds the domain user whose id matches the portlet user and takes
	 * its login, then asks the user service for that login's groups and OID. Any exception is
	 * printed, and every field not yet set stays null, so later checks must allow for null.
	 */
	public ActionItemActionImpl() {
		try {
			IPortletUser currentUser = (Factory.getInstance(IPortletUser.class));
			IAuthProvider provider = (Factory.getInstance(IAuthProvider.class));
			List<IAuthPortletUser> result = provider.getUsersForDomain(NVContext.getCurrent().getInstanceId());

			for (IAuthPortletUser portletUser : result) {
				if (portletUser.getUserId() == currentUser.getUserId()) {
					this.currentUserId = portletUser.getRedcellLogin();
					break;
				}
			}
			IUserService userService = ServiceFactory.get(IUserService.class);

			// Both lookups use currentUserId, so they must run after the loop.
			this.userGroups = userService.getAssignedGroups(this.currentUserId);
			this.currentUserOid = userService.getUser(this.currentUserId).getOid();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(Message message) {
		PayloadAction action = (PayloadAction) message.getPayload();
		// Negative user keys are ignored; of the keys registered in this class, only ARCHIVE_KEY
		// has a case.
		if (message.getUserKey() > -1) {
			switch (message.getUserKey()) {
			case ARCHIVE_KEY:
				if (action.isSuccess()) {
					// If a row is still selected, its RC-ActionItem_ID fills the archived message;
					// otherwise a generic text is shown.
					if (isSelected()) {
						getAlerts(message).success(
								msg.fetch("msg.actionitemarchivedItem",
										new String[] { getCurrentSelection().get(0).getValue("RC-ActionItem_ID") }));
					} else {
						getAlerts(message).success(msg.get("msg.actionitem", "archived"));
					}
				} else {
					getAlerts(message).warn(action.getError().getMessage());
				}
				// Refreshes after both success and failure so the list reflects the archive
				// result.
				refresh();
				break;
			}
		}
	}

	public void openActionItem(ActionEvent e) {
		openAction(OPEN_KEY, OPEN_ICON_KEY);
	}

	public void addActionItem(ActionEvent e) {
		// Inside a request context the editor is displayed for that context's id in
		// NEW_SERVICE_ITEM_KEY mode, and the return skips the plain new-item popup.
		if (hasRequestContext()) {
			getView().display(ActionItemEditor.createPopop(getRequestContext().getId(), getHandler(), NEW_SERVICE_ITEM_KEY));
			return;
		}
		ActionItemEditor editor = ActionItemEditor.create(getHandler(), NEW_ITEM_KEY);
		showPopupAsync(msg.get(MSGCAT, NEW_ITEM_KEY), msg.get(MSGCAT, NEW_ICON_KEY), editor);
	}

	public void addActionItemFromTemplate(ActionEvent e) {
		ActionItemEditor editor = ActionItemEditor.create(getHandler(), NEW_TEMPLATE_ITEM_KEY);
		showPopupAsync(msg.get(MSGCAT, NEW_TEMPLATE_ITEM_KEY), msg.get(MSGCAT, NEW_TEMPLATE_ICON_KEY), editor);
	}

	/**
	 * Acts only when exactly one row is selected; otherwise nothing happens. The archive is passed
	 * a one-element list of that row's entity ID.
	 */
	public void archiveActionItem(ActionEvent e) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if ((entities != null) && (entities.size() == 1)) {
				String actionItemOid = entities.get(0).getEntityID();
				ReturnParams params = ServiceFactory.get(IActionItemService.class).archiveActionItems(Lists
						.newArrayList(new String[] { actionItemOid }), this.currentUserId, this.userGroups);
				// Registers this instance for that token under ARCHIVE_KEY, which is how onMessage
				// receives the result; the refresh that follows runs before the result arrives.
				getListenerFactory().registerActionComplete(params.getToken(), this, Integer.valueOf(ARCHIVE_KEY), true);
				refresh();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void replyCloseActionItem(ActionEvent e) {
		openAction(REPLY_KEY, REPLY_ICON_KEY);
	}

	public void forwardActionItem(ActionEvent e) {
		openAction(FORWARD_KEY, FORWARD_ICON_KEY);
	}

	/**
	 * Shared by open, reply and forward. With exactly one row selected, the title is the MSGCAT
	 * entry for the action key with the item's RC-ActionItem_Title filled in, and the editor opens
	 * on that item in the same mode. For example, forward uses key 6 for the title and key 106 for
	 * the icon. Exceptions are only printed.
	 */
	void openAction(int menuActionKey, int menuIconKey) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if ((entities != null) && (entities.size() == 1)) {
				BeanEntity actionItemEntity = entities.get(0);
				String actionItemOid = actionItemEntity.getEntityID();
				String actionItemName = actionItemEntity.getAttribute("RC-ActionItem_Title").getValue();
				String title = msg.get(MSGCAT, menuActionKey, new String[] { actionItemName });
				ActionItemEditor editor = ActionItemEditor.create(actionItemOid, getHandler(), menuActionKey);
				showPopupAsync(title, msg.get(MSGCAT, menuIconKey), editor);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Archive is offered only for a single selected item whose status equals COMPLETED or LAPSED.
	 */
	public boolean isShowArchive() {
		if (isSingleSelected()) {
			String status = getCurrentSelection().get(0).getValue("RC-ActionItem_Status");
			if ((ActionItemStatus.COMPLETED.valueAsString().equals(status)) || (ActionItemStatus.LAPSED.valueAsString().equals(status))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reply needs an open item whose owner is the current user.
	 */
	public boolean isShowReply() {
		if (isSingleSelected()) {
			String status = getCurrentSelection().get(0).getValue("RC-ActionItem_Status");
			String owner = getCurrentSelection().get(0).getValue("RC-ActionItem_Owner");
			// currentUserOid is null when the constructor lookup failed; no item is that user's then.
			if ((ActionItemStatus.OPEN.valueAsString().equals(status)) && (this.currentUserOid != null) && (this.currentUserOid.equals(owner))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looser than reply: an open item qualifies if the user owns it or if its group is one of the
	 * user's groups. A null field only fails its own half of the test.
	 */
	public boolean isShowForward() {
		if (isSingleSelected()) {
			String status = getCurrentSelection().get(0).getValue("RC-ActionItem_Status");
			String owner = getCurrentSelection().get(0).getValue("RC-ActionItem_Owner");
			String group = getCurrentSelection().get(0).getValue("RC-ActionItem_UserGroup");
			if ((ActionItemStatus.OPEN.valueAsString().equals(status))
					&& (((this.currentUserOid != null) && (this.currentUserOid.equals(owner))) || ((this.userGroups != null) && (this.userGroups.contains(group))))) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case, so a missing attribute
	 * hides the entry; the subject OID must also be non-empty.
	 */
	public boolean isSolutionAvailable() {
		if (isSingleSelected()) {
			String hasSolution = getCurrentSelection().get(0).getValue("RC-ActionItem_HasSolution");
			if ((Boolean.parseBoolean(hasSolution)) && (getSubjectOid(false) != null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each of these visibility checks calls checkSolutionItem with its own solution command.
	 */
	public boolean isShowServiceReview() {
		return checkSolutionItem(SolutionItem.SERVICE_REVIEW);
	}

	public boolean isShowServiceEdit() {
		return checkSolutionItem(SolutionItem.SERVICE_EDIT);
	}

	public boolean isShowServiceSubmit() {
		return checkSolutionItem(SolutionItem.SERVICE_SUBMIT);
	}

	public boolean isShowServiceDeploy() {
		return checkSolutionItem(SolutionItem.SERVICE_DEPLOY);
	}

	public boolean isShowServiceDelete() {
		return checkSolutionItem(SolutionItem.SERVICE_DELETE);
	}

	/**
	 * Submit, deploy and delete follow one pattern: resolve the subject OID, alerting if that
	 * fails, start a job for a one-element list, register for its completion under key 1, and show
	 * a job popup. Any Throwable becomes an error alert.
	 */
	public void serviceSubmitAction(ActionEvent e) {
		try {
			if (isSingleSelected()) {
				String serviceOid = getSubjectOid(true);
				if (serviceOid != null) {
					String jobId = ServiceFactory.get(ISCServiceReview.class).submitService(Lists
							.newArrayList(new String[] { serviceOid }));
					getListenerFactory().registerJobComplete(jobId, this, Integer.valueOf(1), false);
					showJobPopup(jobId, msg.get("service.actions", "submit"), true);
				}
			}
		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	public void serviceDeployAction(ActionEvent e) {
		try {
			if (isSingleSelected()) {
				String serviceOid = getSubjectOid(true);
				if (serviceOid != null) {
					String jobId = ServiceFactory.get(ISCService.class).deploy(Lists.newArrayList(new String[] { serviceOid }));
					getListenerFactory().registerJobComplete(jobId, this, Integer.valueOf(1), false);
					showJobPopup(jobId, "Deploy Service", true);
				}
			}
		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	public void serviceDeleteAction(ActionEvent e) {
		try {
			if (isSingleSelected()) {
				String serviceOid = getSubjectOid(true);
				if (serviceOid != null) {
					String jobId = ServiceFactory.get(ISCService.class).deleteService(Lists
							.newArrayList(new String[] { serviceOid }));
					getListenerFactory().registerJobComplete(jobId, this, Integer.valueOf(1), false);
					showJobPopup(jobId, msg.get("service.actions", "delete"), true);
				}
			}
		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	/**
	 * Returns the selected item's subject OID, mapping null or "" to null. If reading the
	 * selection throws, the catch returns null and alerts only when showAlert is true, so
	 * visibility checks pass false to stay silent.
	 */
	private String getSubjectOid(boolean showAlert) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			String subjectOid = entities.get(0).getValue("RC-ActionItem_SubjectOID");
			return StringUtils.isNotEmpty(subjectOid) ? subjectOid : null;
		} catch (Exception e) {
			if (showAlert) {
				getAlerts().error("Could not find a Subject in the Action Item to execute solution.");
			}
		}
		return null;
	}

	/**
	 * An entry is shown only if one row is selected, it has a subject OID, its subject type is
	 * SERVICE, its solution list holds this command, and isSingleSelectedLink is true; the first
	 * test that fails returns false.
	 */
	private boolean checkSolutionItem(SolutionItem solutionItem) {
		if (isSingleSelected()) {
			if (getSubjectOid(false) != null) {
				List<BeanEntity> entities = getCurrentSelection();
				// Check Subject Type
				String subjectType = (String) entities.get(0).getTypedValue("RC-ActionItem_SubjectType");
				if (ActionItemSubject.SERVICE.value().equals(subjectType)) {
					// Check SolutionList
					AttributeListValue solutions = (AttributeListValue) entities.get(0).getTypedValue("RC-ActionItem_SolutionList");
					if ((solutions != null) && (solutions.contains(solutionItem.getSolutionCmd()))) {
						return isSingleSelectedLink();
					}
				}
			}
		}
		return false;
	}
}
