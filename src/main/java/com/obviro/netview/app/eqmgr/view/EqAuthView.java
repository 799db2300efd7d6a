/*
 * Edits the list of authentication entries attached to one equipment entity inside a popup.
 * initDataModel loads that list from the resource service, and getComponent binds a table to it
 * with per-row delete buttons, an add button, and a Save button that stays disabled until
 * isModified is set. The add button fills a nested selection popup, whose visibility follows
 * isAddingTargets. selectionApplied appends the chosen entries and hides the nested popup again
 * when the selector closes. Every edit stays in the in-memory authList until saveAction sends the
 * whole list. Only a successful save sets saved, so closing refreshes the handler only after a
 * save.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class EqAuthView implements IAsyncComponent<UIComponent>, IController,
						   IPopupContext, IEntitySelectorListener
{
	/**
	 * Used only by selectionApplied; the other failure paths just print the stack trace.
	 */
	static Log LOG = Logger
		.getLogger(EqAuthView.class);
	private static final String CONTROLLER_ID = "eqAuthViewPanel";
	private static final String VIEW_MSG_CAT = "view.resource.auth.edit";

	public static final String ICON =
		"/images/application/locked.png";

	private IResourceService eqService;
	private String entityId;
	private List<BeanEntity> authList;
	private IPopupPanel<?, ?> popup;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * Set only after a successful save; close() refreshes the handler only when it is true, so
	 * cancelling leaves the parent view untouched.
	 */
	private boolean saved = false;
	private EntityTableBuilder tablePanel;
	private SimplePopupBuilder selectionPanel;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/**
	 * Backs equipmentPopupVisible, which controls whether the nested selection popup is rendered.
	 */
	private boolean isAddingTargets;
	/**
	 * Backs authModified; Save is disabled while it is false, and it is set by row deletion and by
	 * selection events.
	 */
	private boolean isModified = false;

	public EqAuthView(BeanEntity entity,
					  IDataSourceHandler<List<BeanEntity>> handler) {
		// Only the oid is kept; on save, the entity's display name is looked up again by this oid.
		this.entityId = EntityFunctions.toOid().apply(entity);
		this.eqService =
			ServiceFactory.get(IResourceService.class);
		this.msg = MessageFactory.loadByType("EquipmentManager");
		this.handler = handler;
		ComponentRegistry.register(CONTROLLER_ID, this);
	}

	@Override
	public String getELName() {

		return CONTROLLER_ID;
	}

	@Override
	public UIComponent getComponent() {
		// Kept in a field so that addAuthAction can later set this popup's body to the entity
		// selector.
		selectionPanel =
			Component
				.simplePopup("myEqpSelPopId")
				.ve("rendered",
					EL.get(getELName(),
						   "equipmentPopupVisible"),
					Boolean.class);

		PanelBuilder rootPanel =
			Component.panel().id("eqAuthRoot")
				.add(selectionPanel).retain()
				.autoPanelWidth();
		// If any part of the build throws, the whole root is replaced by an error label with the
		// exception message, dropping the selection popup and the buttons.
		try {
			// The table is bound to whatever authList holds when this runs, and the "action"
			// column's delete button calls tableAction.
			tablePanel =
				Component
					.table()
					.entity(
						"authEntityTable",
						NVManager.getInstance().getBeanInfo(
							"RC-Authentication"))
					.sort(true).dataModel(authList)
					.style(SkinType.DEFAULT)
					.column("RC-Authentication_ID", "Name",
							UserColumnFunctions.summary())
					.column(
						"RC-Authentication_DesignatorForEMS",
						"EMS Designated")
					.column("RC-Authentication_Type",
							"Communication Type")
					.column(
						"action",
						"Action",
						UserColumnFunctions
							.cellButtons(
								EL.get(getELName(),
									   "tableAction"),
								UserColumnFunctions.TableCellButton.CellButton.DELETE))
					.paginated(10);

			PanelBuilder mainPanel =
				Component
					.panel()
					.add(Component
						.panelSection()
						.heading(
							msg.get(VIEW_MSG_CAT, "title"))
						.items()
						.add(Component
							.button()
							.imageButton(
								ButtonImageType.PLUS,
								msg.get(
									VIEW_MSG_CAT,
									"add.button.title"),
								true,
								EL.get(getELName(),
									   "addAuthAction")))
						.end().add(tablePanel));
			// Save is disabled through EL.not on authModified, so it becomes enabled only after a
			// delete or a selection.
			ButtonGroupBuilder buttonPanel =
				Component
					.buttonGroup()
					.addTitleImageButton(
						"Save",
						false,
						EL.get(getELName(),
							   "saveAction"),
						ButtonImageType.DISK)
					.ve("disabled",
						EL.not(getELName(),
							   "authModified"),
						Boolean.class).end()
					.addCloseButton(
						EL.get(getELName(),
							   "closeAction"));
			rootPanel.add(Component.panel().add(mainPanel))
				.add(buttonPanel);
		} catch (Throwable e) {
			e.printStackTrace();
			rootPanel =
				Component.panel().add(
					Component.label().error()
						.value(e.getMessage()));
		}

		return rootPanel.build();
	}

	public void addAuthAction(ActionEvent event) {
		// The selector is seeded with the oids of entries already in the list, so they show as
		// selected, and it reports back to selectionApplied.
		entitySelector =
			Component
				.entitySelectionPanel("RC-Authentication")
				.currentSelection(getAuthsAsOIDs())
				.listener(this).usedInPopup(true)
				.multiSelect(true);
		selectionPanel.body(entitySelector);
		entitySelector.loadModel();
		// Set only after the selector's model is loaded, so the nested popup renders with its
		// content ready.
		isAddingTargets = true;
	}

	private List<String> getAuthsAsOIDs() {
		return EntityFunctions.toOid().each(authList);
	}

	public void saveAction(ActionEvent event) {
		try {
			// Sends the full current list, including every add and delete since load.
			ReturnParams saveParams =
				eqService.saveResourceAuths(entityId,
											authList);
			// On an unsuccessful result, nothing is shown and the popup stays open; exceptions are
			// only printed.
			if (saveParams.isSuccess()) {
				BeanSummary summary =
					NVManager
						.getInstance()
						.getSummary()
						.get(entityId);
				Notify.getInstance()
					.success(
						msg.fetch(
							VIEW_MSG_CAT
								+ ".save",
							new String[]{summary.getName()}));
				saved = true;
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeAction(ActionEvent e) {
		close();
	}

	@Override
	public String getLoadingText() {

		return null;
	}

	@Override
	public void initDataModel() {
		SimpleModelParams<BeanEntity> results =
			eqService.getResourceAuths(entityId);
		this.authList = results.getModel();
	}

	private void close() {
		if (popup != null) {
			popup.close();
		}
		if (handler != null && saved) {
			handler.refresh();
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;

	}

	/**
	 * This is the callback method for the table
	 * cell button that is clicked. The params
	 * actionId and rowIndex are passed in via request
	 * parameters from JSF.
	 */
	public void tableAction(ActionEvent e) {
		// Enum.valueOf throws on an unknown or missing actionId, and parseInt throws on a
		// non-numeric rowIndex.
		UserColumnFunctions.TableCellButton.CellButton buttonClicked =
			UserColumnFunctions.TableCellButton.CellButton
				.valueOf(FacesUtils
					.getRequestParameter("actionId"));
		int rowIndex =
			Integer.parseInt(FacesUtils
				.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
			case DELETE:
				// Removes by list position, so rowIndex must match an index in authList.
				authList.remove(rowIndex);
				isModified = true;
				break;
			default:
				break;
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// authList may still be null if no model was loaded, so it is created here so that
			// additions have somewhere to go.
			if (authList == null) {
				authList = Lists.newArrayList();
			}

			// Only select events add entries; any other event type can at most close the selector.
			if (event.getType()
			== EntitySelectionEvent.Type.SELECT_MULTI
			|| event.getType()
			== EntitySelectionEvent.Type.SELECT_SINGLE) {
				List<BeanEntity> beans =
					event.getSelection();
				if (CollectionUtils
					.isNotEmpty(beans)) {
					// No duplicate check is made here, so the entries are appended exactly as the
					// selector returns them.
					authList.addAll(beans);
				}
				// Marks the list modified even when the selection was empty.
				isModified = true;
			}
			// Any closing event hides the nested popup by clearing the flag bound to its rendered
			// attribute.
			if (event.getType().isClosingAction()) {
				isAddingTargets = false;
			}
		} catch (Exception e) {
			LOG.error("Exception:", e);
		}
	}

	/**
	 * Bound to the rendered attribute of the selection popup built in getComponent.
	 */
	public boolean isEquipmentPopupVisible() {

		return isAddingTargets;
	}

	/**
	 * Read through EL to disable Save until the list has been changed.
	 */
	public boolean isAuthModified() {

		return isModified;
	}
}
