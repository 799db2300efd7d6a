/*
 * Edits the target list of one compliance policy inside a popup. When the component loads
 * asynchronously, initDataModel fetches the policy and its target entities from the
 * change-management service and splits them into inherited targets, which are read-only, and
 * direct targets, which can be edited. getComponent builds tables and buttons whose EL bindings
 * resolve to this controller's getters and action methods under CONTROLLER_ID. Direct targets are
 * added through an entity selection popup and removed per row or all at once, and isModified
 * enables Save. saveAction writes only the direct target OIDs back to the policy and closes, and
 * close refreshes the caller's data source only after a successful save.
 */
package com.obviro.netview.app.changemgmt.view;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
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
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ChangeMgmtPolicyTargetEditor implements IController, IAsyncComponent<UIComponent>, IPopupContext,
		IEntitySelectorListener
{
	static Log LOG = Logger.getLogger(ChangeMgmtPolicyTargetEditor.class);

	/**
	 * Serves both as the registry key in the constructor and as the EL name in every binding built
	 * by getComponent, so the two must stay the same.
	 */
	private static final String CONTROLLER_ID = "proscanTargetViewPanel";
	private static final String MSG_CAT = "policy.target.edit";

	private IChangeMgmtService service;
	private String entityId;
	private List<BeanEntity> targetList = Lists.newArrayList();
	private IPopupPanel<?, ?> popup;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * Filled only by initInternal and never written back by saveAction.
	 */
	private List<BeanEntity> inheritedTargetList = Lists.newArrayList();
	private boolean saved = false;
	private EntityTableBuilder implicitPanel;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/**
	 * Drives the rendered state of the selection popup through isEquipmentPopupVisible.
	 */
	private boolean isAddingTargets;
	/**
	 * Exposed as authModified, which keeps the Save button disabled until a change is made.
	 */
	private boolean isModified = false;
	private CompliancePolicyDTO policyModel;
	private EntityTableBuilder inheritedPanel;

	public ChangeMgmtPolicyTargetEditor(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler)
	{
		this.entityId = EntityFunctions.toOid().apply(entity);
		this.service = ServiceFactory.get(IChangeMgmtService.class);
		this.msg = MessageFactory.load("localization.cm_messages");
		this.handler = handler;
		ComponentRegistry.register(CONTROLLER_ID, this);
	}

	/**
	 * Takes the policy from the first element of the model list. If either service call fails, a
	 * notification is shown and the lists keep whatever they held. Entities are appended to the
	 * existing list objects rather than to new ones, so tables already bound to them see the
	 * loaded data.
	 */
	private void initInternal()
	{
		// first load policy model.
		SimpleModelParams<CompliancePolicyDTO> result = service.getCompliancePolicy(entityId);
		if (result.isSuccess())
		{
			policyModel = result.getModel().get(0);

			List<String> targets = policyModel.getTargetOids();
			// An empty or null list is replaced so that the contains check below never runs on
			// null.
			if (CollectionUtils.isEmpty(targets))
				targets = Lists.newArrayList();

			List<String> inheritedTargets = policyModel.getInheritedTargetOids();
			if (CollectionUtils.isEmpty(inheritedTargets))
				inheritedTargets = Lists.newArrayList();

			// load target objects.
			SimpleModelParams<BeanEntity> targetResult = service.getCompliancePolicyTargets(entityId);
			if (targetResult.isSuccess())
			{
				List<BeanEntity> allTargets = targetResult.getModel();
				// For example, if the inherited OIDs are [A] and the service returns A and B, A
				// goes to the inherited list and B to the direct list.
				if (CollectionUtils.isNotEmpty(allTargets))
				{
					// separate inherited and direct targets.
					for (BeanEntity entity : allTargets)
						if (inheritedTargets.contains(entity.getEntityID()))
							inheritedTargetList.add(entity);
						else
							targetList.add(entity);
				}
			}
			else
				Notify.getInstance().error("Error loading targets", targetResult.getResponse().getMessage());
		}
		else
			Notify.getInstance().error("Error loading Proscan", result.getResponse().getMessage());
	}

	@Override
	public String getELName()
	{
		return CONTROLLER_ID;
	}

	@Override
	public UIComponent getComponent()
	{
		PanelBuilder rootPanel = Component.panel().id("proscanTargetRoot").retain().style().width(675).end();

		try
		{
			// The inherited table has no action column, so its rows cannot be removed.
			this.inheritedPanel = Component.table().entity("inheritedTable", NVManager.getInstance().getBeanInfo("EquipmentManager")).sort(true)
					.dataModel(inheritedTargetList).style(SkinType.DEFAULT).column("entityId", MessageFactory.get("tablecolumn.name"), UserColumnFunctions.summary())
					.paginated(6);

			// Each DELETE cell button calls tableAction, which reads the button and row from
			// request parameters.
			this.implicitPanel = Component.table().entity("targetTable", NVManager.getInstance().getBeanInfo("EquipmentManager")).sort(true).dataModel(targetList)
					.style(SkinType.DEFAULT).column("entityId", MessageFactory.get("tablecolumn.name"), UserColumnFunctions.summary())
					.column("action", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE))
					.paginated(6);

			// Rendered only while isRenderInheritance finds inherited targets.
			PanelBuilder inheritedPanel = Component
					.panel()
					.ve("rendered", EL.get(getELName(), "renderInheritance"), Boolean.class)
					.add(Component.panelSection().heading(msg.get(MSG_CAT, "title.inherited")).add(this.inheritedPanel));

			// The remove-all button is hidden when there are no direct targets, and its
			// client-side confirm returns false to stop the action when the user cancels.
			PanelBuilder implicitPanel = Component
					.panel()
					.add(Component
							.panelSection()
							.heading(msg.get(MSG_CAT, "title.implicit"))
							.items()
							.add(Component
									.button()
									.imageButton(ButtonImageType.MINUS, msg.get(MSG_CAT, "removeall.button"), true, EL.get(getELName(), "onRemoveAll"))
									.ve("rendered", EL.get(getELName(), "removeRendered"), Boolean.class)
									.onClick("if (!confirm('" + msg.get(MSG_CAT, "removeall.confirm") + "')) return false;"))
							.add(Component.button().imageButton(ButtonImageType.PLUS, msg.get(MSG_CAT, "add.button.title"), true, EL.get(getELName(), "addAction"))).end()
							.add(this.implicitPanel));

			// Offers two bean types with multi-select and reports choices to selectionApplied.
			this.entitySelector = Component.entitySelectionPanel(Lists.newArrayList("EquipmentManager", "RC_EquipmentGroup")).listener(this).multiSelect(true).usedInPopup(true);

			ButtonGroupBuilder buttonPanel = Component.buttonGroup().addButton(ButtonType.SAVE, EL.get(getELName(), "saveAction")).ve("disabled", EL.not(getELName(), "authModified"), Boolean.class)
					.end().addCloseButton(EL.get(getELName(), "closeAction"));

			rootPanel.add(Component.simplePopup("chgMgmtPolicyTargetSelectPanId").ve("rendered", EL.get(getELName(), "equipmentPopupVisible"), Boolean.class).body(entitySelector))
					.add(Component.panel().add(Component.panel().add(Component.panel().add(inheritedPanel).add(implicitPanel))).add(buttonPanel));
		}
		catch (Throwable e)
		{
			// On any failure the whole panel is replaced by an error label showing the exception
			// message.
			e.printStackTrace();
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}

		return rootPanel.build();
	}

	public boolean isRenderInheritance()
	{
		return CollectionUtils.isNotEmpty(inheritedTargetList);
	}

	public void addAction(ActionEvent event)
	{
		// Seeds the selector with both direct and inherited OIDs before opening the popup, so the
		// current selection reflects every existing target.
		entitySelector.currentSelection(getOIDs());
		isAddingTargets = true;
		entitySelector.loadModel();
	}

	public boolean isRemoveRendered()
	{
		return CollectionUtils.isNotEmpty(targetList);
	}

	public void onRemoveAll(ActionEvent event)
	{
		// Clears in place so the target table keeps the same list reference.
		targetList.clear();
		isModified = Boolean.TRUE;
	}

	/**
	 * Direct target OIDs come first, followed by inherited ones.
	 */
	private List<String> getOIDs()
	{
		List<String> completeList = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(targetList))
			completeList.addAll(EntityFunctions.toOid().each(targetList));

		if (CollectionUtils.isNotEmpty(inheritedTargetList))
			completeList.addAll(EntityFunctions.toOid().each(inheritedTargetList));

		return completeList;
	}

	public void saveAction(ActionEvent event)
	{
		try
		{
			// Only direct targets are stored, so inherited targets never become direct ones on
			// save.
			policyModel.setTargetOids(EntityFunctions.toOid().each(targetList));
			ReturnParams saveParams = service.saveCompliancePolicy(policyModel);

			if (saveParams.isSuccess())
			{
				// The summary lookup supplies the policy's display name for the success message.
				BeanSummary summary = NVManager.getInstance().getSummary().get(entityId);
				Notify.getInstance().success(msg.fetch(MSG_CAT + ".save", summary.getName()));
				saved = true;
				// saved must be set before close so that close refreshes the handler.
				close();
			}
			else
				Notify.getInstance().show(AlertType.ERROR, msg.get(MSG_CAT + ".save.error"), saveParams.getResponse().getMessage(), 10);
		}
		catch (Exception e)
		{
			Notify.getInstance().show(AlertType.ERROR, msg.get(MSG_CAT + ".save.error"), "Exception: " + e.getMessage(), 10);
			e.printStackTrace();
		}
	}

	public void closeAction(ActionEvent e)
	{
		close();
	}

	private void close()
	{
		if (popup != null)
			popup.close();

		// Closing without a successful save leaves the caller's data untouched.
		if (handler != null && saved)
			handler.refresh();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup;
	}

	public void tableAction(ActionEvent e)
	{
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		// The row index is used directly as a position in targetList.
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		switch (buttonClicked)
		{
		case DELETE:
			targetList.remove(rowIndex);
			isModified = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event)
	{
		try
		{
			if (targetList == null)
			{
				targetList = Lists.newArrayList();
			}

			// Selected beans are appended without a duplicate check, so picking an entity that is
			// already listed adds it again.
			switch (event.getType())
			{

			case SELECT_MULTI:
			case SELECT_SINGLE:
				List<BeanEntity> beans = event.getSelection();
				if (CollectionUtils.isNotEmpty(beans))
					targetList.addAll(beans);
				// Marks the editor modified even when the selection is empty.
				isModified = true;
				break;

			default:
				break;
			}

			// Only event types that close the selector hide the popup; other events leave it open.
			if (event.getType().isClosingAction())
			{
				isAddingTargets = false;
			}
		}
		catch (Exception e)
		{
			// Failures are only logged, not shown to the user.
			LOG.error("Exception:", e);
		}
	}

	public boolean isEquipmentPopupVisible()
	{
		return isAddingTargets;
	}

	public boolean isAuthModified()
	{
		return isModified;
	}

	@Override
	public String getLoadingText()
	{
		return msg.get(MSG_CAT, "loading");
	}

	@Override
	public void initDataModel()
	{
		// Runs as the asynchronous load hook, so the service calls happen here rather than in the
		// constructor.
		initInternal();
	}
}
