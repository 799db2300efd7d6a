/*
 * Runs a two-step popup that adds action data to an existing action group. The constructor takes
 * the first bean in the handler's current selection as the action and registers this instance
 * under CID, so EL expressions bound to that key resolve here. Selection events from the entity
 * selector pick a group. A closing, non-cancelled event then swaps the popup content for a task
 * data editor in ADD mode. The editor calls back into invokeAction, which appends the data to the
 * group through IActionGroupService, saves it, then closes the popup and refreshes the handler.
 * setPopupReference must run before any selection event or close, because popup is used without a
 * null check.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Controller class for entering in action data for an existing Action Group.
 */
public class AddToActionGroup
		implements IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener, IPopupCloseHook, IActionController<ActionDataDTO> {

	/**
	 * Key used both for registration and in the EL "rendered" binding built in selectionView, so
	 * the two uses must stay the same string.
	 */
	static final String CID = "actionGroupAddCntrl";
	static final String MSG_CAT = "actions.popup.input";

	private IPopupPanel<?, ?> popup;
	private IDataSourceHandler<List<BeanEntity>> handler;
	private boolean isSelection;
	private HtmlPanelGroup root;
	private IMessages msg;
	private BeanEntity actionGroupBean;
	private BeanEntity actionBean;
	private String actionGroupId;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;

	public static AddToActionGroup executeAddAction(IDataSourceHandler<List<BeanEntity>> handler) {
		return new AddToActionGroup(handler);
	}

	AddToActionGroup(IDataSourceHandler<List<BeanEntity>> handler) {
		this.handler = handler;
		this.msg = MessageFactory.load("localization.rctask");
		// Requires a non-empty current selection, since get(0) fails on an empty list; any further
		// selected beans are ignored.
		this.actionBean = handler.getCurrentSelection().get(0);

		ComponentRegistry.register(CID, this);
	}

	@Override
	public UIComponent getComponent() {
		return selectionView();
	}

	@Override
	public void initDataModel() {
		// no op
	}

	/**
	 * Each call builds a new selector and root and sets isSelection back to true; the inner panel
	 * renders only while isSelection() returns true.
	 */
	public UIComponent selectionView() {
		entitySelector = Component.entitySelectionPanel("ActionGroup");
		entitySelector.listener(this).hideOverlayFloatPanel(true);
		this.isSelection = true;
		this.root = (HtmlPanelGroup) Component.panel().autoPanelWidth().add(
				Component.panel().add(entitySelector)
				.ve("rendered", EL.get(CID, "selection"), Boolean.class))
				.build();

		// The model is loaded only after the panel tree exists, so the selector is already
		// attached to root.
		entitySelector.loadModel();

		return root;
	}

	public void onClose(ActionEvent e) {
		close();
	}

	/**
	 * The handler is refreshed after closing, so its list reflects any change made by
	 * invokeAction; a null handler just skips the refresh.
	 */
	private void close() {
		popup.close();
		if (handler != null) {
			handler.refresh();
		}
	}

	public boolean isSelection() {
		return isSelection;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	/**
	 * An event can both select and close, so the selection is stored first and the closing check
	 * below already sees it; an earlier selection stays in place if a later closing event carries
	 * none.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// process action group selection
		if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
			actionGroupBean = event.getSelection().get(0);
		}

		// go to editor
		if (event.getType().isClosingAction()) {
			// if we selected something, and selection wasn't cancelled, go forward
			if (actionGroupBean != null && event.getType() != EntitySelectionEvent.Type.CANCEL) {
				// Turning isSelection off hides the selector panel through its EL binding before
				// the editor replaces it.
				this.isSelection = false;
				// The group's name attribute becomes the argument of the localized title message.
				popup.setTitle(msg.fetch("action.addToGroupName", actionGroupBean.getValue("com.obviro.redcell.common.action.ActionGroup_name")));
				showActionDataView();
			}
			else {
				popup.close();
			}
		}
	}

	private void showActionDataView() {
		// This instance is the editor's controller, so the editor's ADD action comes back to
		// invokeAction and validateAction here.
		TaskDataEditorView te = TaskDataEditorView.createActionGroupView(ACTION.ADD, this, new TaskDataParams());
		te.setPreselectedActionMode(true);
		te.setPopupReference(popup);
		te.initDataModel();

		// reset popup content
		if (root == null) {
			// Root is null only if selectionView never ran; an empty panel is built so the editor
			// has a container.
			root = (HtmlPanelGroup) Component.panel().build();
		}
		// Clearing before adding leaves the editor as the only child, which discards the selector.
		root.getChildren().clear();
		root.getChildren().add(te.getComponent());
		popup.resetToCenterPosition();
		// reselect same action
		if (actionBean != null) {
			// Preselects the action taken from the handler selection in the constructor, so the
			// user does not have to pick it again.
			te.setActionSelection(actionBean.getEntityID());
		}
	}

	@Override
	public boolean isClosePermitted() {
		return true;
	}

	@Override
	public void invokeAction(ACTION action, ActionDataDTO actionData) {
		// actionGroupBean is read outside the try, so this method requires a group to have been
		// selected first.
		BeanEntity agBean = actionGroupBean;
		String actionGroupName = agBean.getValue("com.obviro.redcell.common.action.ActionGroup_name");
		try {
			// only processing Add Action for now
			if (action == ACTION.ADD && actionData != null) {
				actionGroupId = agBean.getEntityID();
				ActionGroupDTO agDTO = ServiceFactory.get(IActionGroupService.class).findById(actionGroupId);
				if (agDTO != null) {
					List<ActionDataDTO> actions = agDTO.getActions();
					// A group with no action list gets a new list that is set on the DTO, so the
					// appended entry is part of what is saved.
					if (actions == null) {
						actions = Lists.newArrayList();
						agDTO.setActions(actions);
					}
					actions.add(actionData);
				}

				ServiceFactory.get(IActionGroupService.class).save(agDTO);
				Notify.getInstance().success(msg.fetch("actiongroup.action.added", actionGroupName));
			}
		}
		catch (Exception e) {
			// Any exception from the lookup or the save is reported as an error notice naming the
			// group, and the popup still closes.
			e.printStackTrace();
			Notify.getInstance().error("Could not save action to action group: " + actionGroupName);
		}

		close();
	}

	@Override
	public String validateAction(ACTION action, ActionDataDTO model) {
		return null;
	}

	@Override
	public String getLoadingText() {
		return null;
	}
}
