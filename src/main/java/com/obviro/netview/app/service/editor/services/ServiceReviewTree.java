/*
 * Shows a tree of services where an authorized user approves, rejects or clears each service's
 * review status from a context menu. displayMenu records the right-clicked service as
 * currentContext and builds menu items from its status; each item id is "MI" plus an action value,
 * which onReviewAction strips and resolves. With confirmation on, onReviewAction opens a popup
 * whose confirm step calls back into an onReviewAction* handler; with it off, the handler runs at
 * once. applyReviewAction sends the new status to the review service for one node or its
 * reviewable subtree, mirrors it on the local nodes, and on approval may share the service with
 * users the service returns. It reads approveOptions, which onReviewAction sets on first use, so
 * it depends on onReviewAction having run.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.app.service.editor.actionitem.ActionItemEditor;
import com.obviro.netview.app.service.editor.services.vo.ReviewAction;
import com.obviro.netview.app.service.editor.services.vo.ServiceReviewUserObject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.nvsi.sc.ISCTopics;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.redcell.service.adaptive.api.model.ReviewStatus;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.synergy.dm.social.dto.EntityAsset;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.context.effects.Appear;
import com.icesoft.faces.context.effects.Effect;
import com.icesoft.faces.context.effects.Fade;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Uses ServiceReviewUserObject as the node user object type, the type applyReviewAction and
 * refreshReviewCascadeNodes cast to when refreshing nodes.
 */
public class ServiceReviewTree extends AbstractServicePreviewTree<ServiceReviewUserObject> {
	static final String MSG_CAT_REV = "service.review";
	/**
	 * Message category for action labels: lblForAction looks up action.value() under it for both
	 * menu item labels and the confirmation text.
	 */
	static final String MSG_CAT_REV_ACT = "service.review.action";
	static final String MSG_CAT_APPROVE = "service.approve";

	boolean isTitleChanged;
	/**
	 * Starts true and is flipped by onLegendToggle, which picks the Appear or Fade effect from the
	 * new value.
	 */
	boolean isLegendEnabled = Boolean.TRUE;
	/**
	 * Set by getHeaderContent and used as the target of the legend effect, so onLegendToggle
	 * relies on getHeaderContent having built it.
	 */
	UIComponent header;
	/**
	 * Action listener expression bound to each review menu item built in addReviewMenuItems; it
	 * points at onReviewAction under servTreeId.
	 */
	String reviewAL = EL.get("servTreeId", "onReviewAction");
	/**
	 * Action listener expression for the action item menu entry, pointing at onActionItemAction.
	 */
	String actionItemAL = EL.get("servTreeId", "onActionItemAction");
	/**
	 * Counts per review status
	 */
	Map<ReviewStatus, Integer> summaryCounts;

	/**
	 * Bound to the "rcp" checkbox in the panel bar; when true, review actions go through a popup
	 * before they are applied.
	 */
	boolean confirmEnabled = true;

	/**
	 * Resolved once when the object is built; getReviewService resolves it again if this returned
	 * null.
	 */
	ISCServiceReview reviewService = ServiceFactory.get(ISCServiceReview.class);

	/**
	 * Default notification on approval
	 */
	String defaultNotification;
	/**
	 * User option on the approval popup
	 */
	Tuples.T3<Boolean, ApprovePopup.NotifyScope, String> approveOptions;

	/**
	 * Package-private, so create is the public way to build the tree.
	 */
	ServiceReviewTree(IDataSourceHandler<List<BeanEntity>> handler, ISEController controller) {
		super(handler, controller);
	}

	public static ServiceReviewTree create(IDataSourceHandler<List<BeanEntity>> handler, ISEController controller) {
		return new ServiceReviewTree(handler, controller);
	}

	@Override
	public void initDataModel() {
		try {
			ListenerFactory.getInstance().registerListener(ISCTopics.PREVIEW_TOPIC, this);
			// Expects the handler's current selection to be a non-empty List whose first element
			// is a BeanEntity. The listener is registered first, so it stays registered even if
			// the load fails. Any failure is printed and swallowed, leaving serviceNode unchanged.
			serviceNode = getReviewService().getReview(((BeanEntity) ((List) handler.getCurrentSelection()).get(0)).getEntityID());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected Class<ServiceReviewUserObject> getUserObjectType() {
		return ServiceReviewUserObject.class;
	}

	@Override
	protected PanelBarBuilder getTreePanelBar() {
		// Title group plus three items: the confirmation checkbox bound to confirmEnabled, its
		// label, and a button that calls onLegendToggle.
		return Component.panelBar().titleGroup()
				.icon(msg.get("service.editor", 2))
				.headingVE(EL.get("servTreeId", "treePanelTitle")).end()

				.itemGroup()
				.add(Component.checkbox("rcp")
						.style().margin(Corner.RIGHT, 5).end()
						.ve("value", EL.get("servTreeId", "confirmEnabled"), Boolean.class).title(msg.get("service.review.confirmTooltip"))
						.build())
						.add(Component.text()
								.style().margin(Corner.RIGHT, 20).end()
								.value(msg.get("service.review.confirm")).build())
								.add(Component.panel().styleCSS("line-height:100%; vertical-align:middle;display:inline-block;")
										.add(Component.button().image(ButtonImageType.TRANSFER_THICK_RL, msg.get("service.review", "legend.showHide"))
												.actionListener(EL.get("servTreeId", "onLegendToggle")))
												.build())
												.end();
	}

	/**
	 * Builds a legend with five status entries and stores it in header so onLegendToggle can apply
	 * effects to it; each call builds a new panel and replaces the stored one.
	 */
	@Override
	public UIComponent getHeaderContent() {
		// @formatter:off
		header = Component.panel().styleCSS("margin-bottom:8px;")
				.add(Component.panelBar().styleBlueBackground()
						.itemGroup().orientation(BarGroup.Orientation.LEFT)
						.add(Component.label().value(msg.get("service.review", "legend") + ": ").build())
						.add(Component.panel().inlineBlock()
								.add(Component.image().imagePath("/images/application/tick.png").textRight())
								.add(Component.text().value(msg.get("service.review", "legend.approved")))
								.build())
								.divider()
								.add(Component.panel().inlineBlock()
										.add(Component.image().imagePath("/images/application/slash.png").textRight())
										.add(Component.text().value(msg.get("service.review", "legend.rejected")))
										.build())
										.divider()
										.add(Component.panel().inlineBlock()
												.add(Component.image().imagePath("/images/services/preview_submitted.png").textRight())
												.add(Component.text().value(msg.get("service.review", "legend.submitted")))
												.build())
												.divider()
												.add(Component.panel().inlineBlock()
														.add(Component.image().imagePath("/images/application/star.png").textRight())
														.add(Component.text().value(msg.get("service.review", "legend.pending")))
														.build())
														.divider()
														.add(Component.panel().inlineBlock()
																.add(Component.image().imagePath("/images/services/preview_na.png").textRight())
																.add(Component.text().value(msg.get("service.review", "legend.noapproval")))
																.build())
																.end())
																.build();
		// @formatter:on
		return header;
	}

	/**
	 * Toggles the legend's visibility
	 */
	public void onLegendToggle(ActionEvent e) {

		// The flag is flipped before the effect is chosen, so true after the flip means the legend
		// is being shown (Appear).
		isLegendEnabled = !isLegendEnabled;
		Effect effect;
		if (isLegendEnabled) {
			effect = new Appear();
		} else {
			effect = new Fade();
		}
		JavascriptContext.fireEffect(effect, header);
	}

	/**
	 * Adds the last deployment and last resync fields
	 */
	@Override
	protected void appendDetails(FormLayoutBuilder.FormColumnBuilder colInstance) {
		// @formatter:off
		(colInstance).addField(
				Component.text().ve("value", EL.get("servTreeId", "selectedNode.data.lastDeployment"), Date.class)
				, "lastDeployment")
				.addField(Component.text().ve("value", EL.get("servTreeId", "selectedNode.data.lastResync"), Date.class)
						, "lastResync");
		// @formatter:on
	}

	/**
	 * Returns true (disabled) when nothing is selected. ACTION_ITEM is never disabled. Other
	 * actions are enabled only when the node is SUBMITTIED, and even then CLEAR stays disabled.
	 * For example, a SUBMITTIED node with the REJECT id gives false, while an APPROVED node gives
	 * true for every action except ACTION_ITEM.
	 */
	public boolean isActionDisabled(String id) {
		final ServiceTreeNode node = getSelectedNode();
		if (node == null) {
			return true;
		}
		ReviewAction ra = ReviewAction.resolve(id);
		if (ra == ReviewAction.ACTION_ITEM) {
			return false;// always enabled
		}
		ReviewStatus rs = node.service().getReviewStatus();
		if (rs == ReviewStatus.SUBMITTIED) {
			if (ra == ReviewAction.CLEAR) {
				return true;
			}
			// enable all others
			return false;
		}
		// in every other case, disable all actions
		return true;
	}

	public boolean isConfirmEnabled() {
		return confirmEnabled;
	}

	public void setConfirmEnabled(boolean enabled) {
		confirmEnabled = enabled;
	}

	public void onReviewAction(ActionEvent event) {
		String id = event.getComponent().getId();
		// Menu items are created with id "MI" + action value in displayMenu, so the prefix is
		// removed before resolving; ids without it are resolved unchanged.
		if (id != null && id.startsWith("MI")) {
			id = id.substring(2);
		}

		ReviewAction reviewAction = ReviewAction.resolve(id);
		String actionEL = "";

		// Sets defaults on first use: notify on, scope SELECTION_ONLY, empty custom message, plus
		// the catalog default message. applyReviewAction reads these fields, so they must exist
		// before any handler runs.
		if (approveOptions == null) {
			approveOptions = new Tuples.T3<Boolean, ApprovePopup.NotifyScope, String>(true, ApprovePopup.NotifyScope.SELECTION_ONLY, "");
			defaultNotification = msg.get("service.approve", "defaultMessage");
		}
		// With confirmation on, each case only records the handler name that the confirmation
		// later calls through EL; with it off, the handler runs now. ACTION_ITEM always opens the
		// editor without confirmation.
		switch (reviewAction) {
		case APPROVE:
			if (isConfirmEnabled()) {
				actionEL = "onReviewActionApprove";
			} else {
				onReviewActionApprove(event);
			}
			break;
		case APPROVE_ALL:
			if (isConfirmEnabled()) {
				actionEL = "onReviewActionApproveAll";
			} else {
				onReviewActionApproveAll(event);
			}
			break;
		case REJECT:
			if (isConfirmEnabled()) {
				actionEL = "onReviewActionReject";
			} else {
				onReviewActionReject(event);
			}
			break;
		case REJECT_ALL:
			if (isConfirmEnabled()) {
				actionEL = "onReviewActionRejectAll";
			} else {
				onReviewActionRejectAll(event);
			}
			break;
		case CLEAR:
			if (isConfirmEnabled()) {
				actionEL = "onReviewActionClear";
			} else {
				onReviewActionClear(event);
			}
			break;
		case ACTION_ITEM:
			onActionItemAction(event);
			break;
		}

		if (isConfirmEnabled() && reviewAction != ReviewAction.ACTION_ITEM) {
			// Approve actions open an ApprovePopup given this tree and the action. Reject,
			// reject-all and clear open a question alert whose confirm item is bound to the
			// recorded handler name, with the action label inserted into the message.
			if (reviewAction == ReviewAction.APPROVE || reviewAction == ReviewAction.APPROVE_ALL) {
				controller.viewController().display(
						new GenericPopup(getApprovePopupTitle(reviewAction), null, new ApprovePopup(
								this, reviewAction)));

			} else {
				String actionLabel = lblForAction(reviewAction);
				Confirmation confirm = Confirmation.createUserMenuItemConfirm(EL.get("servTreeId", actionEL),
						AlertType.QUESTION, msg.fetch("service.review.confirmMsg", new String[] { actionLabel })
						, msg.get("service.review.confirmBtn"), MessageFactory.get("button.cancel", 1));
				controller.viewController().display(new AlertPanel<>(AlertType.QUESTION, confirm));
			}
		}
	}

	/**
	 * Each handler maps to a status and a cascade flag; only the "All" variants cascade to the
	 * subtree.
	 */
	public void onReviewActionApprove(ActionEvent event) {
		applyReviewAction(ReviewStatus.APPROVED, false);
	}

	public void onReviewActionApproveAll(ActionEvent event) {
		applyReviewAction(ReviewStatus.APPROVED, true);
	}

	public void onReviewActionReject(ActionEvent event) {
		applyReviewAction(ReviewStatus.REJECTED, false);
	}

	public void onReviewActionRejectAll(ActionEvent event) {
		applyReviewAction(ReviewStatus.REJECTED, true);
	}

	public void onReviewActionClear(ActionEvent event) {
		// Clearing returns the service to SUBMITTIED and never cascades.
		applyReviewAction(ReviewStatus.SUBMITTIED, false);
	}

	/**
	 * Gets the approval popup title
	 */
	private String getApprovePopupTitle(ReviewAction reviewAction) {
		if (reviewAction == ReviewAction.APPROVE) {
			return msg.get("service.approve.popup", "title1");
		} else if (reviewAction == ReviewAction.APPROVE_ALL) {
			return msg.get("service.approve.popup", "title2");
		}
		// Only the two approve actions have titles; any other action gets an empty title.
		return "";
	}

	/**
	 * Performs the review action on the selected node
	 */
	private void applyReviewAction(ReviewStatus reviewStatus, boolean cascade) {
		try {
			// Works on currentContext, which displayMenu sets, not on a selection made elsewhere.
			String serviceOid = currentContext.service().getOID();

			// display action item editor if action is "REJECTED"
			if (reviewStatus == ReviewStatus.REJECTED) {
				// The action item editor is displayed before the status update, so it still
				// appears if the update below fails.
				controller.viewController().display(ActionItemEditor.createPopop(serviceOid, null, 8));
			}

			SimpleMapModelParams<String, Serializable> retParams;
			// Cascade collects the OIDs of the node and its reviewable descendants, updates them
			// all in one call, then sets the same status on those local nodes. The single case
			// updates only this OID. approveOptions.e0 is passed along as the notify flag.
			if (cascade) {
				// cascade action type
				retParams = getReviewService().updateStatus(getReviewCascadeOids(currentContext), reviewStatus, approveOptions.e0);
				refreshReviewCascadeNodes(currentContext, reviewStatus);
			} else {
				// single service
				retParams = getReviewService().updateStatus(Lists.newArrayList(serviceOid), reviewStatus, approveOptions.e0);
				currentContext.service().setReviewStatus(reviewStatus);
				((ServiceReviewUserObject) currentContext.getUserObject()).refresh();
			}

			// send notifications
			if (approveOptions.e0 && reviewStatus == ReviewStatus.APPROVED && retParams != null) {
				NVContext c = NVContext.getCurrent();
				for (String serviceId : retParams.getModel().keySet()) {
					if (retParams.getModel().get(serviceId) != null) {
						if (cascade && approveOptions.e1 == ApprovePopup.NotifyScope.SELECTION_ONLY && !serviceOid.equals(serviceId)) {
							continue;
						}
						String message = defaultNotification;
						// A non-empty custom message from the approve options replaces the catalog
						// default.
						if (StringUtils.isNotEmpty(approveOptions.e2)) {
							message = approveOptions.e2;
						}
						// Assumes the model value is a Long; it is unboxed here.
						long toUserId = (Long) retParams.getModel().get(serviceId);
						System.out.println(String.format("Sending notification message on[%s] to user[%d] [%s]"
								, Calendar.getInstance().getTime(), toUserId, message));
						// Shares the service as an "SC_Service" asset from the current user, then
						// signals the chat manager for that sender and recipient pair.
						AdapterFactory.getSocial().shareAsset(toUserId
								, message
								, EntityAsset.create("SC_Service", serviceId, c.getInstanceId(), c.getUserId()));
						Factory.getInstance(IChatManager.class).notifyListener(c.getUserId(), toUserId);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and reported to the user, with "Unknown Error" when it has
			// no message. Status changes made before the failure are not rolled back.
			e.printStackTrace();
			Notify
					.getInstance()
					.error("Service Review Action failed: " + (e.getMessage() == null ? "Unknown Error" : e.getMessage()));
		}
	}

	/**
	 * Executes Approve with all flag set to true when needed
	 */
	void approvalAction(ReviewAction reviewAction) {
		// Approves with cascade only for APPROVE_ALL; any other action approves just the current
		// node.
		applyReviewAction(ReviewStatus.APPROVED, reviewAction == ReviewAction.APPROVE_ALL);
	}

	public void onActionItemAction(ActionEvent event) {
		// Dereferences getSelectedNode(), so a node must be selected. It passes the node id,
		// whereas applyReviewAction passes the service OID.
		controller.viewController().display(
				ActionItemEditor.createPopop(getSelectedNode().getId(), null, 7));
	}

	/************************** Context menu for the tree ***********************************/

	private String lblForAction(ReviewAction action) {
		// Label lookup shared by menu items and confirmation text, keyed by the action's value.
		return msg.get(MSG_CAT_REV_ACT, action.value());
	}

	@Override
	public void displayMenu(DisplayEvent event) {
		final MenuPopup menu = (MenuPopup) event.getComponent();
		// The context value is turned into a string to look up the node in the tree model.
		currentContext = (ServiceTreeNode) TreeUtil.findTreeNode(getModel(), event.getContextValue() + "");
		// clear children
		menu.getChildren().clear();

		// handle only for services
		if (currentContext == null || currentContext.getType() != ServiceTreeNode.Type.SERVICE_INSTANCE) {
			return;
		}

		// Selects the node so isActionDisabled and onActionItemAction work on the right-clicked
		// service.
		super.setSelectedNode(currentContext);
		List<UIComponent> items = Lists.newArrayList();

		// add review menu items
		addReviewMenuItems(items);

		// Action item
		items.add(Component.menuItem("MI" + ReviewAction.ACTION_ITEM.value())
				.label(lblForAction(ReviewAction.ACTION_ITEM)).icon("/images/application/document--pencil.png")
				.actionListener(actionItemAL).build());

		menu.getChildren().addAll(items);
	}

	/**
	 * Add Review menu items
	 */
	private void addReviewMenuItems(List<UIComponent> items) {
		// Adds nothing when review is NOT_REQUIRED or the user is not authorized. SUBMITTIED gives
		// Approve and Reject, plus Approve All and Reject All when the node has children. APPROVED
		// gives Clear only, REJECTED gives Clear and Approve, and any other status gives nothing.
		// For example, a submitted leaf shows Approve and Reject.
		ServiceNode sn = currentContext.getData();
		ReviewStatus reviewStatus = sn.getReviewStatus();
		boolean hasChildren = !currentContext.isLeaf();
		boolean isAuthorized = sn.isAuthorizedForApproval();

		// skip if either reviewStatus is NOT_REQUIRED or isAuthorized is false
		if (reviewStatus == ReviewStatus.NOT_REQUIRED || !isAuthorized) {
			return;
		}

		if (reviewStatus == ReviewStatus.SUBMITTIED) {
			items.add(Component.menuItem("MI" + ReviewAction.APPROVE.value()).label(lblForAction(ReviewAction.APPROVE))
					.icon(ReviewAction.APPROVE.menuIcon()).actionListener(reviewAL).build());
			if (hasChildren) {
				items.add(Component.menuItem("MI" + ReviewAction.APPROVE_ALL.value())
						.label(lblForAction(ReviewAction.APPROVE_ALL)).icon(ReviewAction.APPROVE_ALL.menuIcon())
						.actionListener(reviewAL).build());
			}
			items.add(Component.menuItem("MI" + ReviewAction.REJECT.value()).label(lblForAction(ReviewAction.REJECT))
					.icon(ReviewAction.REJECT.menuIcon()).actionListener(reviewAL).build());
			if (hasChildren) {
				items.add(Component.menuItem("MI" + ReviewAction.REJECT_ALL.value())
						.label(lblForAction(ReviewAction.REJECT_ALL)).icon(ReviewAction.REJECT_ALL.menuIcon())
						.actionListener(reviewAL).build());
			}
		} else if (reviewStatus == ReviewStatus.APPROVED) {
			items.add(Component.menuItem("MI" + ReviewAction.CLEAR.value()).label(lblForAction(ReviewAction.CLEAR))
					.icon(ReviewAction.CLEAR.menuIcon()).actionListener(reviewAL).build());
		} else if (reviewStatus == ReviewStatus.REJECTED) {
			items.add(Component.menuItem("MI" + ReviewAction.CLEAR.value()).label(lblForAction(ReviewAction.CLEAR))
					.icon(ReviewAction.CLEAR.menuIcon()).actionListener(reviewAL).build());
			items.add(Component.menuItem("MI" + ReviewAction.APPROVE.value()).label(lblForAction(ReviewAction.APPROVE))
					.icon(ReviewAction.APPROVE.menuIcon()).actionListener(reviewAL).build());
		}
	}

	/**
	 * Gets All Service OIDs 'review-able' from the selectedNode's breadthFirst Enumeration
	 */
	List<String> getReviewCascadeOids(ServiceTreeNode selectedNode) {
		// Breadth-first order includes the selected node itself, then each level in turn. Nodes
		// that fail isReviewableNode are left out, but their descendants are still visited.
		List<String> oids = Lists.newArrayList();
		Enumeration<ServiceTreeNode> en = selectedNode.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			ServiceTreeNode tn = en.nextElement();
			if (isReviewableNode(tn)) {
				oids.add(tn.service().getOID());
			}
		}
		return oids;
	}

	/**
	 * Refresh the nodes which are 'review-able' from the selectedNode's breadthFirst Enumeration
	 */
	void refreshReviewCascadeNodes(ServiceTreeNode selectedNode, ReviewStatus reviewStatus) {
		// Uses the same traversal and filter as getReviewCascadeOids, so the local nodes updated
		// here match the OIDs sent to the service; change both together.
		Enumeration<ServiceTreeNode> en = selectedNode.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			ServiceTreeNode tn = en.nextElement();
			if (isReviewableNode(tn)) {
				tn.service().setReviewStatus(reviewStatus);
				((ServiceReviewUserObject) tn.getUserObject()).refresh();
			}
		}
	}

	private boolean isReviewableNode(ServiceTreeNode tn) {
		// A node is reviewable when it is a service node whose status is anything other than
		// NOT_REQUIRED.
		return tn.isServiceNode() && tn.service().getReviewStatus() != ReviewStatus.NOT_REQUIRED;
	}

	// lazily resolves the review service if it was not available at construction
	ISCServiceReview getReviewService() {
		if (reviewService == null) {
			reviewService = ServiceFactory.get(ISCServiceReview.class);
		}
		return reviewService;
	}

}
