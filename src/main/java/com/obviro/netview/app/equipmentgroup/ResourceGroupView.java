/*
 * Backs the popup that creates or edits one equipment group. The constructors record what to load
 * and register this instance as "resourceGroupView", so the tab and button EL bindings call back
 * into it. initDataModel then loads or creates the model through the group service, and
 * getComponent builds the tabs and buttons from it. Saving runs asynchronously with the tag
 * "SAVE"; serviceAction either closes the popup and refreshes the parent handler, or passes the
 * field messages to the viewer. setPopupReference must be called before close.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupParams;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ResourceGroupView implements IServiceCallback, IPopupContext, IAsyncComponent<UIComponent>, IController {
	private static final String CONTROLLER = "resourceGroupView";
	private static final String VIEW_MSG_CAT = "edit.equipmentgroup";
	private String equipmentGroupOid;
	private EquipmentGroupType groupType;
	private EquipmentGroupData model;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	private IPopupPanel<?, ?> popup;
	private List<BeanEntity> preselectedEquipment;
	private Filter preselectedFilter;
	private DynamicGroupPreviewPanel preview;
	private IEquipmentGroupService service;
	private PanelTabSet tabSet;
	private GenericGroupPanel viewer;

	/**
	 * Edit case: groupType stays null until initDataModel reads it from the loaded model.
	 */
	public ResourceGroupView(BeanEntity beanEntity, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this(parentHandler);
		equipmentGroupOid = beanEntity.getEntityID();
	}

	public ResourceGroupView(EquipmentGroupType groupType, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this(parentHandler);
		this.groupType = groupType;
		// A new dynamic group starts from the parent table's filter, but only when that filter
		// targets "EquipmentManager" entities.
		if (this.groupType == EquipmentGroupType.DYNAMIC) {
			Filter tableFilter = parentHandler.getFilter();
			if (tableFilter != null && tableFilter.getEntityType().equals("EquipmentManager")) {
				preselectedFilter = parentHandler.getFilter();
			}
		}
	}

	public ResourceGroupView(EquipmentGroupType groupType, IDataSourceHandler<List<BeanEntity>> parentHandler,
			List<BeanEntity> equipmentEntities) {
		this(parentHandler);
		this.groupType = groupType;
		preselectedEquipment = equipmentEntities;
	}

	/**
	 * Every other constructor chains here. Registering under CONTROLLER is what makes the EL
	 * expressions built in getComponent resolve to this instance.
	 */
	public ResourceGroupView(IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this.parentHandler = parentHandler;
		msg = MessageFactory.loadByType("RC_EquipmentGroup");
		getService();
		ComponentRegistry.register(CONTROLLER, this);
	}

	public void close() {
		// Needs the popup set by setPopupReference, or this throws NullPointerException.
		popup.close();
		if (parentHandler != null) {
			parentHandler.refresh();
		}
	}

	public void closeClicked(ActionEvent event) {
		close();
	}

	@Override
	public UIComponent getComponent() {
		try {
			// Builds the UI only once, and only after a model exists. A call before the model
			// loads, or any later call, returns an empty panel.
			if (model != null && viewer == null) {
				UIComponent previewComp = null;
				viewer = new GenericGroupPanel(CONTROLLER + ".viewer", model);
				if (groupType == EquipmentGroupType.DYNAMIC) {
					preview = new DynamicGroupPreviewPanel(CONTROLLER + ".preview", model);
					previewComp = preview.getComponent();
				}
				tabSet = (PanelTabSet) Component
						.tabset()
						.tabsTop()
						.immediate(false)
						.selected(0)
						.tabChangeListener(EL.get(CONTROLLER, "tabChanged"))
						.retain()
						.add(Component.tab().label(msg.get(VIEW_MSG_CAT, "general.tab"))
								.add(this.viewer.getComponent()))
						.add(previewComp != null,
								Component.tab().label(msg.get(VIEW_MSG_CAT, "preview.tab")).add(previewComp))
						.build();
				ButtonGroupBuilder taskBtnGrp = Component.buttonGroup().addSaveButton(EL.get(CONTROLLER, "saveClicked"));
				// The preview button appears only when the preview tab exists, which keeps
				// previewClicked's index-1 lookup valid.
				if (previewComp != null) {
					taskBtnGrp.addButton(ButtonType.SEARCH, EL.get(CONTROLLER, "previewClicked")).title(
							msg.get(VIEW_MSG_CAT, "preview.btn"));
				}
				taskBtnGrp.addCancelButton(EL.get(CONTROLLER, "closeClicked"));

				return Component.panel().style().height(630).end()
						.add(this.tabSet).add(
								Component.panel().style().size(770, 30).end().add(taskBtnGrp)).build();
			}
		} catch (Exception e) {
			// A failure while building is printed and falls through to the empty panel below.
			e.printStackTrace();
		}
		return Component.panel().build();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	@Override
	public String getLoadingText() {
		return msg.get(VIEW_MSG_CAT, "loading");
	}

	public EquipmentGroupData getModel() {
		return model;
	}

	public DynamicGroupPreviewPanel getPreview() {
		return preview;
	}

	private IEquipmentGroupService getService() {
		if (service == null) {
			service = ServiceFactory.get(IEquipmentGroupService.class);
		}
		return service;
	}

	public GenericGroupPanel getViewer() {
		return viewer;
	}

	@Override
	public void initDataModel() {
		try {
			EquipmentGroupParams result = null;
			// Precedence decides the source: an existing OID is loaded first; otherwise a static
			// group with preselected equipment, a dynamic group with a preselected filter, or else
			// a blank group of groupType.
			if (equipmentGroupOid != null) {
				result = getService().getEquipmentGroup(equipmentGroupOid);
			} else if (groupType == EquipmentGroupType.STATIC && CollectionUtils.isNotEmpty(preselectedEquipment)) {
				result = getService().createStaticEquipmentGroup(preselectedEquipment);
			} else if (groupType == EquipmentGroupType.DYNAMIC && preselectedFilter != null) {
				result = getService().createDynamicEquipmentGroup(preselectedFilter);
			} else {
				result = getService().createEquipmentGroup(groupType);
			}
			model = result.getModel();
			// Taking the type from the model fills groupType in the edit case, so getComponent
			// knows whether to add the preview.
			groupType = model.getType();
		} catch (Exception e) {
			// If the service call fails, model stays null and getComponent shows only an empty
			// panel.
			e.printStackTrace();
		}
	}

	public void previewClicked(ActionEvent event) {
		// Tab 1 is the preview tab. It is enabled and selected, and the preview then runs against
		// the viewer's current, unsaved model.
		PanelTab jobTab = (PanelTab) tabSet.getChildren().get(1);
		jobTab.setDisabled(false);
		tabSet.setSelectedIndex(1);
		preview.preview(viewer.getModel());
	}

	public void saveClicked(ActionEvent event) {
		// The edited model comes from the viewer, so serviceAction later reads the name and OID
		// that were actually saved.
		model = viewer.getModel();

		// The "SAVE" tag comes back as the event's user object, and the result is delivered to
		// serviceAction.
		ServiceExecutor.runAsync(getService(), this, "SAVE").saveEquipmentGroup(model);
	}

	@Override
	public void serviceAction(IServiceEvent event) {
		try {
			String type = (String) event.getUserObject();
			if (type.equals("SAVE")) {
				ModificationParams result = (ModificationParams) event.getResult();
				if (result.isSuccess()) {
					Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", new String[] { getModel().getName() }));
					// A group without an OID skips the cache update. Otherwise the cached summary
					// is renamed so other views show the new name.
					if (model.getOid() != null) {
						BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, model.getOid());
						summary.setName(model.getName());
					}
					close();
				} else {
					// On failure the popup stays open, and the service's message map is shown on
					// the viewer's inputs.
					Map<String, String> msgMap = result.getMessageMap();
					viewer.setInputMessages(msgMap);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	public void tabChanged(TabChangeEvent e) {
		// Selecting tab 1 reruns the preview with the current edits each time; tab 0 needs no
		// work.
		switch (e.getNewTabIndex()) {
		case 0:
			break;
		case 1:
			if (preview != null) {
				preview.preview(viewer.getModel());
			}
		}
	}
}
